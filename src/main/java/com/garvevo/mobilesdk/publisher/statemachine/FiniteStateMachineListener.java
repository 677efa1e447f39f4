package com.garvevo.mobilesdk.publisher.statemachine;

/**
 * Hears what a {@link FiniteStateMachine} does.
 */
public interface FiniteStateMachineListener<S, E> {

    /**
     * The machine settled in a new state. The event is the one that led there, or null when the
     * state was set with {@link FiniteStateMachine#setState}.
     */
    void onStateChanged(S oldState, S newState, E event);

    /**
     * No rule leads from the current state with this event; the event was dropped.
     *
     * @param machineName the name the machine was given
     */
    void onNoRuleForEvent(S state, E event, String machineName);
}
