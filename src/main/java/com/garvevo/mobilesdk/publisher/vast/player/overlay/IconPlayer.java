/*
 * Wraps each valid icon of one linear creative in an IconView and passes every overlay call on to
 * each of them, so a player can treat all icons as a single LinearOverlay. Icons whose isValid()
 * is false are dropped in the constructor and are never shown or tracked.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;

import java.util.ArrayList;

public class IconPlayer implements LinearOverlay {

    private ArrayList<IconView> icons = new ArrayList<IconView>();

    public IconPlayer(Context context, Linear linear, DeviceMonitors monitors) {
        for (Icon icon : linear.getIcons()) {
            if (icon.isValid()) {
                icons.add(new IconView(context, icon, monitors));
            }
        }
    }

    public void addToParent(RelativeLayout parent) {
        for (IconView iconView : icons) {
            iconView.addToParent(parent);
        }
    }

    public void setOnIconClickedListener(OnIconClickedListener listener) {
        for (IconView iconView : icons) {
            iconView.setOnIconClickedListener(listener);
        }
    }

    @Override
    public void dismiss() {
        for (IconView iconView : icons) {
            iconView.dismiss();
        }
    }

    /**
     * Dismisses only icons whose resource has loaded and that have no end time; timed icons keep
     * running until their window closes.
     */
    public void clearTemporaryOverlays() {
        for (IconView iconView : icons) {
            iconView.clearIfTemporary();
        }
    }

    @Override
    public void update(Bundle updateParams) {
        for (IconView iconView : icons) {
            iconView.update(updateParams);
        }
    }
}
