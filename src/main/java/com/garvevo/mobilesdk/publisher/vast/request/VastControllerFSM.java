/*
 * Holds the state of a VAST controller state machine. It starts in IDLE, with an alive flag set to
 * true. It also has an empty table that maps each state to the events it handles, with a Runnable
 * to run for each of those events.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * A Finite State Machine Implementation for handling logic flows between the various VAST controller states
 */
public class VastControllerFSM {
    private static SDKLogger LOGGER = SDKLogger.getInstance(VastControllerFSM.class);

    // VastControllerState
    // //////////////////////////////////////////////////////////////////

    public enum VastControllerState {
        /**
         * IDLE is the starting state set by the constructor.
         */
        IDLE, GETTING_PRE_ROLL, PLAYING_PRE_ROLL, PLAYING_CONTENT
    }

    // VastControllerEvent
    // //////////////////////////////////////////////////////////////////

    public enum VastControllerEvent {
        PLAY, PREPARE_TO_PLAY, PRE_ROLL_RECEIVED, PRE_ROLL_COMPLETE, CONTENT_COMPLETE, ERROR, STOP
    }

    private VastControllerState currentState;
    /**
     * The outer key is the current state and the inner key is the incoming event. A missing entry
     * means that event has no action in that state.
     */
    private Map<VastControllerState, Map<VastControllerEvent, Runnable>> eventRunnables;

    /**
     * Set to true at construction.
     */
    private boolean alive;

    public VastControllerFSM() {
        currentState = VastControllerState.IDLE;
        eventRunnables = new HashMap<VastControllerState, Map<VastControllerEvent, Runnable>>();
        alive = true;
    }
}
