/*
 * A close-button label for a non-linear ad that counts down in whole seconds, shown as its text,
 * until it may be used, then clears its text and enables itself. The delay is worked out on the
 * first attach to a window, from the configuration's dismiss delay and the ad duration. While a
 * clock exists, later attaches leave it alone. Tick and finish work is posted to the main looper.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.NonLinearConfiguration;

public class NonLinearCloseButton extends TextView {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(NonLinearCloseButton.class);

    private NonLinearConfiguration nonLinearConfig;

    private NonLinearOverlayClock timerClock;

    protected NonLinearCloseButton(Context context, NonLinearConfiguration nonLinearConfig) {
        super(context);
        this.nonLinearConfig = nonLinearConfig;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (timerClock == null) {
            int secondsUntilDismissible = nonLinearConfig.getSecondsUntilDismissible();
            int adDuration = nonLinearConfig.getDuration();

            // A delay that is not shorter than the ad is replaced by the halfway marker. Example:
            // a delay of 30 with a duration of 20 becomes 10.
            if (secondsUntilDismissible >= adDuration) {
                secondsUntilDismissible = NonLinearConfiguration.SHOW_DISMISS_BUTTON_HALFWAY_THROUGH;
            }

            // 0 means the button is enabled right away,
            // -10 marks an invalid value (such as one that is not less than the ad duration).
            if (secondsUntilDismissible == NonLinearConfiguration.SHOW_DISMISS_BUTTON_HALFWAY_THROUGH) {
                // fall back to half of the duration
                secondsUntilDismissible = adDuration / 2;
            } else if (secondsUntilDismissible < -1) {
                // in this case secondsUntilDismissible is invalid, so we take the half
                secondsUntilDismissible = adDuration / 2;
            } // else secondsUntilDismissible is valid, so nothing to change

            // A positive delay starts a clock and zero enables the button at once. Any other value
            // that is neither positive nor zero leaves the button unchanged.
            if (secondsUntilDismissible > 0) {
                setText(secondsUntilDismissible + "");
                timerClock = new NonLinearOverlayClock(secondsUntilDismissible * 1000) {

                    // Set in onFinish so that a tick already posted but not yet run cannot write a
                    // number back after the button is enabled.
                    private boolean isFinished = false;

                    @Override
                    public void onTick(final long millisUntilFinished) {
                        Handler handler = new Handler(getContext().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinished) {
                                    // Truncating division shows whole seconds left. Example: 4,999
                                    // ms shows 4.
                                    setText((int) (millisUntilFinished / 1000) + "");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        isFinished = true;
                        Handler handler = new Handler(getContext().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                enableButton();
                            }
                        });
                    }
                };
                timerClock.start();
            } else if(secondsUntilDismissible == 0) {
                enableButton();
            }
        }
    }

    private void enableButton() {
        setText("");
        setEnabled(true);
    }
}
