/*
 * Checks FiniteStateMachine with IDLE as the start state and PROCESSING as the state held while a
 * rule's actions run. The listener writes transitions and missing rules to `log`, and each test
 * compares the whole log string, so order matters. action() builds actions that log their name and
 * the current state, keep their callback in `pending`, and return the given type: SYNC continues,
 * ASYNC waits for a notify, and BREAK stops the rule's action list.
 */
package com.garvevo.mobilesdk.publisher.statemachine;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FiniteStateMachineTest {

    enum S { IDLE, BUSY, READY, PLAYING, DONE, PROCESSING }

    enum E { GO, PLAY, STOP }

    private final List<String> log = new ArrayList<String>();
    private FiniteStateMachine<S, E> fsm;
    private FiniteStateMachineAction.ActionCallback<S, E> pending;

    @Before
    public void setUp() {
        // "[test]" is the name passed back in onNoRuleForEvent.
        fsm = new FiniteStateMachine<S, E>(S.IDLE, S.PROCESSING, "[test]");
        fsm.setCallback(new FiniteStateMachineListener<S, E>() {
            @Override
            public void onStateChanged(S oldState, S newState, E event) {
                log.add(oldState + ">" + newState + ":" + event);
            }

            @Override
            public void onNoRuleForEvent(S state, E event, String name) {
                log.add("norule " + state + " " + event + " " + name);
            }
        });
    }

    private FiniteStateMachineAction<S, E> action(final String name, final FiniteStateMachineAction.ActionType type) {
        return new FiniteStateMachineAction<S, E>() {
            @Override
            protected ActionType doAction(ActionCallback<S, E> callback) {
                log.add(name + "@" + fsm.getCurrentState());
                // Overwritten by each action, so it always holds the callback of the most recent
                // action run.
                pending = callback;
                return type;
            }
        };
    }

    @Test
    public void syncActionsRunInOrderThenTargetState() {
        fsm.addRule(S.IDLE, E.GO, S.READY, action("a", FiniteStateMachineAction.ActionType.SYNC),
                action("b", FiniteStateMachineAction.ActionType.SYNC));
        fsm.processEvent(E.GO);
        // Both actions run while in PROCESSING. Then one transition is logged, from IDLE rather
        // than PROCESSING, to the rule's target.
        assertEquals("[a@PROCESSING, b@PROCESSING, IDLE>READY:GO]", log.toString());
        assertEquals(S.READY, fsm.getCurrentState());
    }

    @Test
    public void asyncActionWaitsForNotifyAndEventsMeanwhileHaveNoRule() {
        fsm.addRule(S.IDLE, E.GO, S.READY, action("a", FiniteStateMachineAction.ActionType.ASYNC),
                action("b", FiniteStateMachineAction.ActionType.SYNC));
        fsm.addRule(S.READY, E.PLAY, S.PLAYING);
        // The ASYNC action halts the run in PROCESSING. PLAY arriving then finds no rule.
        // Notifying resumes with b and reaches READY. A second notify of the same callback is
        // ignored, so the later PLAY is handled from READY.
        fsm.processEvent(E.GO);
        assertEquals(S.PROCESSING, fsm.getCurrentState());
        fsm.processEvent(E.PLAY);
        FiniteStateMachineAction.ActionCallback<S, E> async = pending;
        async.notifyActionFinished();
        assertEquals(S.READY, fsm.getCurrentState());
        fsm.processEvent(E.PLAY);
        // a second notify of the same action is stale
        async.notifyActionFinished();
        assertEquals("[a@PROCESSING, norule PROCESSING PLAY [test], b@PROCESSING, IDLE>READY:GO, READY>PLAYING:PLAY]",
                log.toString());
        assertEquals(S.PLAYING, fsm.getCurrentState());
    }

    @Test
    public void breakDropsRemainingActionsAndNewEventGoesOnFromGivenState() {
        FiniteStateMachineAction<S, E> selector = new FiniteStateMachineAction<S, E>() {
            @Override
            protected ActionType doAction(ActionCallback<S, E> callback) {
                log.add("select");
                // Notifying with a new event inside doAction and returning BREAK drops "never".
                // The machine enters BUSY instead of DONE and handles PLAY from there.
                callback.notifyActionFinishedWithNewEvent(E.PLAY, S.BUSY);
                return ActionType.BREAK;
            }
        };
        fsm.addRule(S.IDLE, E.GO, S.DONE, selector, action("never", FiniteStateMachineAction.ActionType.SYNC));
        fsm.addRule(S.BUSY, E.PLAY, S.PLAYING, action("play", FiniteStateMachineAction.ActionType.SYNC));
        fsm.processEvent(E.GO);
        assertEquals("[select, IDLE>BUSY:GO, play@PROCESSING, BUSY>PLAYING:PLAY]", log.toString());
        assertEquals(S.PLAYING, fsm.getCurrentState());
    }

    @Test
    public void laterNewEventFromBreakAndAsyncAndSetStateAbandonsRun() {
        fsm.addRule(S.IDLE, E.GO, S.DONE, action("a", FiniteStateMachineAction.ActionType.BREAK));
        fsm.addRule(S.READY, E.STOP, S.IDLE);
        fsm.processEvent(E.GO);
        assertEquals(S.PROCESSING, fsm.getCurrentState());
        // A later notify after BREAK first moves to READY, logged with the original GO event, then
        // handles STOP from READY and ends in IDLE.
        pending.notifyActionFinishedWithNewEvent(E.STOP, S.READY);
        assertEquals(S.IDLE, fsm.getCurrentState());

        fsm.addRule(S.IDLE, E.PLAY, S.PLAYING, action("b", FiniteStateMachineAction.ActionType.ASYNC));
        fsm.processEvent(E.PLAY);
        // setState during an ASYNC run logs PROCESSING>READY with a null event. Both later
        // notifications from that run are then ignored.
        fsm.setState(S.READY);
        pending.notifyActionFinished();
        pending.notifyActionFinishedWithNewEvent(E.STOP, S.READY);
        assertEquals(S.READY, fsm.getCurrentState());
        assertEquals("[a@PROCESSING, IDLE>READY:GO, READY>IDLE:STOP, b@PROCESSING, PROCESSING>READY:null]",
                log.toString());
    }

    @Test
    public void eventWithoutRuleOnlyGoesToListener() {
        // An event with no rule only reaches the listener and leaves the state unchanged.
        fsm.processEvent(E.STOP);
        assertEquals("[norule IDLE STOP [test]]", log.toString());
        assertEquals(S.IDLE, fsm.getCurrentState());
    }
}
