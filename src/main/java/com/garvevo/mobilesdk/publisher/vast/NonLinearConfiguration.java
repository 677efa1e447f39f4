/*
 * Holds serializable settings for a non-linear ad: edge placement, duration, start time, dismiss
 * timing, margin percentage and a close-button configuration. The close-button configuration is
 * transient, so it is dropped on serialization and rebuilt with defaults on first access
 * afterwards.
 */
package com.garvevo.mobilesdk.publisher.vast;

import com.garvevo.mobilesdk.publisher.configuration.CloseButtonConfiguration;

import java.io.Serializable;

public class NonLinearConfiguration implements Serializable {

    private static final long serialVersionUID = -516199869257069563L;
    private static final Placement DEFAULT_PLACEMENT = Placement.BOTTOM;


    /**
     * Special values accepted by setSecondsUntilDismissible, alongside ordinary second counts.
     */
    public static final int SHOW_DISMISS_BUTTON_FROM_BEGINNING = 0;

    public static final int SHOW_DISMISS_BUTTON_HALFWAY_THROUGH = -10;

    public static final int DISABLE_DISMISS_BUTTON = -1;

    public enum Placement {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    /**
     * Starts at BOTTOM unless setPlacement changes it.
     */
    private Placement placement = DEFAULT_PLACEMENT;
    private int duration = 86400;
    private int startTime = 5;
    private int secondsUntilDismissible = SHOW_DISMISS_BUTTON_FROM_BEGINNING;
    private int percentOfMargin = 0;
    private transient CloseButtonConfiguration closeButtonConfiguration = new CloseButtonConfiguration();


    public int getPercentOfMargin() {
        return percentOfMargin;
    }

    public void setPercentOfMargin(int percentOfMargin) {
        this.percentOfMargin = percentOfMargin;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getSecondsUntilDismissible() {
        return secondsUntilDismissible;
    }

    public void setSecondsUntilDismissible(int secondsUntilDismissible) {
        this.secondsUntilDismissible = secondsUntilDismissible;
    }

    public CloseButtonConfiguration getCloseButtonConfiguration() {
        // Deserialization does not run field initializers, so the transient field comes back null;
        // this rebuilds a default instance the first time it is read.
        if (closeButtonConfiguration == null) {
            closeButtonConfiguration = new CloseButtonConfiguration();
        }
        return closeButtonConfiguration;
    }

}
