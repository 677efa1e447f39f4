package com.garvevo.mobilesdk.publisher.statemachine;

/**
 * One step of a {@link FiniteStateMachine} rule. {@link #doAction} says how the machine goes on:
 * <ul>
 * <li>{@link ActionType#SYNC}: the action is done; the next one runs.</li>
 * <li>{@link ActionType#ASYNC}: the action finishes later, through
 * {@link ActionCallback#notifyActionFinished()}; then the next one runs.</li>
 * <li>{@link ActionType#BREAK}: the remaining actions are dropped; the action calls (now or later)
 * {@link ActionCallback#notifyActionFinishedWithNewEvent}, which sets the given state and
 * processes the given event.</li>
 * </ul>
 */
public abstract class FiniteStateMachineAction<S, E> {

    public enum ActionType {
        SYNC, ASYNC, BREAK
    }

    /**
     * How an action reports that it finished. Calls that come when the action's rule is no longer
     * being processed (e.g. after {@link FiniteStateMachine#setState}) are ignored.
     */
    public interface ActionCallback<S, E> {

        /** Ends an ASYNC action; the rule's next action runs. */
        void notifyActionFinished();

        /**
         * Drops the rule's remaining actions, sets the given state and processes the given event
         * from there.
         */
        void notifyActionFinishedWithNewEvent(E event, S state);
    }

    protected abstract ActionType doAction(ActionCallback<S, E> callback);
}
