package com.garvevo.mobilesdk.publisher.controller;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.EnumMap;
import java.util.Map;

/**
 * State machine driving an {@link AdController}. A rule moves the machine from one state to
 * another on an event and runs the rule's action after the state has changed, so an action may
 * raise further events. An event with no rule for the current state is ignored.
 */
public class AdFSM {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdFSM.class);

    /** The states of an ad controller. */
    public enum AdState {
        INIT,
        LOADING,
        DOWNLOADED,
        LOADED,
        NORMAL,
        ERROR,
        EXPANDED,
        EXPANDED_TIMED_OUT,
        EXPANDED_VIDEO,
        EXPANDED_VIDEO_TIMED_OUT,
        NOT_VIEWABLE,
        NOT_VIEWABLE_DOWNLOADED
    }

    /** The events an ad controller reacts to. */
    public enum AdEvent {
        LOAD,
        NEW_AD_DOWNLOAD_OK,
        NEW_AD_DOWNLOAD_ERROR,
        NEW_AD_LOADED_OK,
        NEW_AD_LOADED_ERROR,
        NEW_AD_DISPLAY_OK,
        NEW_AD_DISPLAY_NEEDS_TO_WAIT,
        NEW_AD_DISPLAY_ERROR,
        NEW_AD_TYPE_ERROR,
        KEEP,
        EXPAND,
        CLOSE,
        CUSTOM_EVENT,
        VIDEO_START,
        VIDEO_END,
        SCREEN_ON,
        SCREEN_OFF,
        SHOW,
        HIDE,
        AUTO_HIDE,
        VIEWABLE_ON,
        VIEWABLE_OFF,
        NETWORK_CONNECTED
    }

    private static class Rule {
        final AdState to;
        final Runnable action;

        Rule(AdState to, Runnable action) {
            this.to = to;
            this.action = action;
        }
    }

    private final Map<AdState, Map<AdEvent, Rule>> rules = new EnumMap<AdState, Map<AdEvent, Rule>>(AdState.class);

    private AdState currentState = AdState.INIT;

    /**
     * Adds a rule. A later rule for the same state and event replaces the earlier one.
     *
     * @param from   the state the rule applies in
     * @param event  the event that triggers it
     * @param to     the state the machine moves to
     * @param action run after the move, or null for none
     */
    public synchronized void addRule(AdState from, AdEvent event, AdState to, Runnable action) {
        Map<AdEvent, Rule> fromRules = rules.get(from);
        if (fromRules == null) {
            fromRules = new EnumMap<AdEvent, Rule>(AdEvent.class);
            rules.put(from, fromRules);
        }
        fromRules.put(event, new Rule(to, action));
    }

    /**
     * Processes an event. Only one thread processes events at a time; an action may process
     * further events on the same thread.
     *
     * @param event the event
     */
    public synchronized void processEvent(AdEvent event) {
        Map<AdEvent, Rule> fromRules = rules.get(currentState);
        Rule rule = fromRules != null ? fromRules.get(event) : null;
        if (rule == null) {
            LOGGER.d("Ignoring " + event + " in state " + currentState);
            return;
        }
        LOGGER.d(currentState + " --" + event + "--> " + rule.to);
        currentState = rule.to;
        if (rule.action != null) {
            rule.action.run();
        }
    }

    public synchronized AdState getCurrentState() {
        return currentState;
    }

    public synchronized void setCurrentState(AdState state) {
        currentState = state;
    }

    /**
     * Drops all rules, so every later event is ignored.
     */
    public synchronized void killFSM() {
        rules.clear();
    }
}
