/*
 * A semi-transparent label pinned to the top-left corner of its RelativeLayout parent, showing the
 * time left in the current linear ad and where that ad sits in the sequence. update() works out
 * minutes and seconds from the bundle's duration and progress and fills a localized template,
 * while dismiss() hides the view. Both run their work through the context cast to Activity, so the
 * context must be an Activity or the cast fails.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.Locale;

/**
 * Extends a {@link android.widget.TextView} and provides the logic needed for a countdown counter
 * during video playback.
 */
public class LinearCountdownView extends TextView implements LinearOverlay {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(LinearCountdownView.class);

    /**
     * Creates a new count-down view.
     *
     * @param context the context, expected to be an {@link android.app.Activity}.
     */
    public LinearCountdownView(Context context) {
        super(context);
        // ARGB value: partly transparent black behind the white text.
        setBackgroundColor(0x88000000);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(10, 10, 10, 10);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(lp);
    }

    private String getCountdownText(long min, long sec, int currentAdIndex, int numberOfAds) {
        String result = new LocalizedTextsProvider()
                .getText(getContext(), LocalizedTextsProvider.TextResources.TXT_COUNTDOWN_LABEL);
        // the label holds the placeholders $mm, $ss, $current and $total

        // with no minutes left, the "$mm:" part is dropped
        if (min == 0) {
            result = result.replace("$mm:", "");
        }
        result = result.replace("$mm", String.valueOf(min));
        // With no minutes, seconds print as they are; with minutes, they are padded to two digits.
        // Example: 75 s gives $mm 1 and $ss 01, while 9 s gives $ss 9 with the "$mm:" part
        // removed. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        result = result.replace("$ss", String.format(Locale.ENGLISH, min == 0 ? "%d" : "%02d", sec));
        result = result.replace("$current", String.valueOf(currentAdIndex));
        result = result.replace("$total", String.valueOf(numberOfAds));

        return result;
    }

    @Override
    public void dismiss() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    @Override
    public void update(final Bundle updateParams) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long duration = updateParams.getLong("LINEAR_DURATION");
                long currentPosition = updateParams.getLong("LINEAR_PROGRESS");
                int currentAdIndex = updateParams.getInt("CURRENT_AD_INDEX");
                int totalNumberOfAds = updateParams.getInt("TOTAL_NUMBER_OF_ADS");

                // A negative remaining time keeps the previous text on screen.
                long remainingTime = duration - currentPosition;
                if (remainingTime < 0) {
                    LOGGER.v("Received errornous data regarding remaining time. " +
                            "Will not update the count-down label");
                    return;
                }

                // Update the TextView.
                long sec = (remainingTime / 1000) % 60;
                // Integer division drops the milliseconds. Example: 75,900 ms remaining gives 75
                // s, so min is 1 and sec is 15.
                long min = (remainingTime / 1000) / 60;
                String text = getCountdownText(min, sec, currentAdIndex, totalNumberOfAds);
                setText(text);
            }
        });
    }
}
