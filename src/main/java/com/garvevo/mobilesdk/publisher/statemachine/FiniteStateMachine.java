package com.garvevo.mobilesdk.publisher.statemachine;

import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineAction.ActionCallback;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineAction.ActionType;

import java.util.HashMap;
import java.util.Map;

/**
 * A state machine whose rules lead from a state, on an event, through a list of actions to a
 * target state.
 * <ul>
 * <li>While a rule's actions run, the current state is the processing state: an event that comes
 * meanwhile only goes to the listener, unless a rule is added for it from the processing state,
 * which then abandons the running rule.</li>
 * <li>When all actions finished, the machine is in the rule's target state.</li>
 * <li>An event with no rule from the current state only goes to the listener
 * ({@link FiniteStateMachineListener#onNoRuleForEvent}).</li>
 * </ul>
 * See {@link FiniteStateMachineAction} for how each action lets the machine go on. Events may come
 * from any thread; the machine is synchronized on itself.
 */
public class FiniteStateMachine<S, E> {

    private final S processingState;
    private final String name;
    private final Map<S, Map<E, Rule>> rules = new HashMap<S, Map<E, Rule>>();

    private S currentState;
    private FiniteStateMachineListener<S, E> listener;
    /** The rule being processed, or null; a callback of any other run is stale. */
    private Run currentRun;

    public FiniteStateMachine(S initialState, S processingState, String name) {
        this.currentState = initialState;
        this.processingState = processingState;
        this.name = name;
    }

    public synchronized void setCallback(FiniteStateMachineListener<S, E> listener) {
        this.listener = listener;
    }

    @SafeVarargs
    public final synchronized void addRule(S from, E event, S to, FiniteStateMachineAction<S, E>... actions) {
        Map<E, Rule> byEvent = rules.get(from);
        if (byEvent == null) {
            byEvent = new HashMap<E, Rule>();
            rules.put(from, byEvent);
        }
        byEvent.put(event, new Rule(to, actions));
    }

    public synchronized S getCurrentState() {
        return currentState;
    }

    /**
     * Sets the state at once, abandoning any rule still being processed.
     */
    public synchronized void setState(S state) {
        currentRun = null;
        changeState(currentState, state, null);
    }

    public synchronized void processEvent(E event) {
        Map<E, Rule> byEvent = rules.get(currentState);
        Rule rule = byEvent == null ? null : byEvent.get(event);
        if (rule == null) {
            if (listener != null) {
                listener.onNoRuleForEvent(currentState, event, name);
            }
            return;
        }
        Run run = new Run(currentState, event, rule);
        currentRun = run;
        currentState = processingState;
        run.runActionsFrom(0);
    }

    /** oldState is the state the rule started from, not the processing state. */
    private void changeState(S oldState, S newState, E event) {
        currentState = newState;
        if (listener != null) {
            listener.onStateChanged(oldState, newState, event);
        }
    }

    private class Rule {
        final S to;
        final FiniteStateMachineAction<S, E>[] actions;

        Rule(S to, FiniteStateMachineAction<S, E>[] actions) {
            this.to = to;
            this.actions = actions;
        }
    }

    /** One processing of a rule. */
    private class Run {
        final S from;
        final E event;
        final Rule rule;

        Run(S from, E event, Rule rule) {
            this.from = from;
            this.event = event;
            this.rule = rule;
        }

        /** Called with the machine's lock held. */
        void runActionsFrom(int index) {
            for (int i = index; i < rule.actions.length; i++) {
                Callback callback = new Callback(this, i);
                callback.running = true;
                ActionType type = rule.actions[i].doAction(callback);
                callback.running = false;
                if (currentRun != this) {
                    // a new event, or setState, took over while the action ran
                    return;
                }
                if (type == ActionType.BREAK) {
                    callback.waitingForNewEvent = true;
                    return;
                }
                if (type == ActionType.ASYNC && !callback.finishedEarly) {
                    callback.waitingForFinish = true;
                    return;
                }
            }
            currentRun = null;
            changeState(from, rule.to, event);
        }
    }

    private class Callback implements ActionCallback<S, E> {
        final Run run;
        final int index;
        boolean running;
        boolean finishedEarly;
        boolean waitingForFinish;
        boolean waitingForNewEvent;

        Callback(Run run, int index) {
            this.run = run;
            this.index = index;
        }

        @Override
        public void notifyActionFinished() {
            synchronized (FiniteStateMachine.this) {
                if (currentRun != run) {
                    return;
                }
                if (running) {
                    // finished before doAction returned; counts if it returns ASYNC
                    finishedEarly = true;
                } else if (waitingForFinish) {
                    waitingForFinish = false;
                    run.runActionsFrom(index + 1);
                }
            }
        }

        @Override
        public void notifyActionFinishedWithNewEvent(E newEvent, S state) {
            synchronized (FiniteStateMachine.this) {
                if (currentRun != run || !(running || waitingForNewEvent || waitingForFinish)) {
                    return;
                }
                currentRun = null;
                waitingForNewEvent = false;
                waitingForFinish = false;
                changeState(run.from, state, run.event);
                processEvent(newEvent);
            }
        }
    }
}
