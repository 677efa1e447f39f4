/*
 * Turns a close button into a countdown label that changes once a second. The constructor saves
 * the button's text, gravity and padding, then centres it with no padding and creates a 1000 ms
 * ticker. countdown() disables the button and starts the ticker. Each tick shows the remaining
 * seconds and decrements the counter; at zero, stop() halts the ticker, restores the saved look
 * and re-enables the button. Every view change goes through post(), so it runs on the button's UI
 * thread whichever thread the tick arrives on.
 */
package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.view.Gravity;
import android.widget.Button;

import com.garvevo.mobilesdk.publisher.vast.player.Ticker;

public class CloseButtonCountdownDecorator {

	private Ticker ticker;
	private Button closeButton;
	private int[] closeButtonPadding;
	private CharSequence closeButtonText;
	private int timeTillCountdown;
	private int closeButtonTextGravity;
	
	/**
	 * 
	 * @param closeButton button that shows the countdown
	 * @param timeTillCountdown [s]
	 */
	public CloseButtonCountdownDecorator(Button closeButton, int timeTillCountdown) {
		
		this.closeButton = closeButton;
		this.timeTillCountdown = timeTillCountdown;
		
		// The original settings must be captured before the countdown layout is applied, or stop()
		// would restore the centred, zero-padding look instead.
		rememberCloseButtonConfigs();
		
		setCloseButtonConfigsForCountdown();
		
		ticker = new Ticker(1000);
	}


	private void setCloseButtonConfigsForCountdown() {
		
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setPadding(0, 0, 0, 0);	
	}


	private void rememberCloseButtonConfigs() {
		
		closeButtonText = closeButton.getText();
		closeButtonTextGravity = closeButton.getGravity();
		closeButtonPadding = new int[] {
				closeButton.getPaddingLeft(),
				closeButton.getPaddingTop(),
				closeButton.getPaddingRight(),
				closeButton.getPaddingBottom()
				};
	}


	public void countdown() {
		
		if (timeTillCountdown > 0) {
			
			setCloseButtonEnabledState(false);		
			ticker.start(tickerListener);
		} else {
			
			// With zero or a negative time the ticker never starts: the button only loses its
			// text, stays enabled and keeps the countdown layout.
			closeButton.setText("");
		}
		
	}
	
	public void pause() {
		
		// Unlike stop(), this keeps the countdown text and layout and leaves timeTillCountdown as
		// it is, so a later countdown() resumes from the same second.
		ticker.stop();
		setCloseButtonEnabledState(true);
	}
	
	public void stop() {
		
		ticker.stop();
		restoreCloseButtonConfigs();
		setCloseButtonEnabledState(true);
	}


	private void restoreCloseButtonConfigs() {

		closeButton.post(new Runnable() {
			
			@Override
			public void run() {
				closeButton.setText(closeButtonText);
				closeButton.setGravity(closeButtonTextGravity);
				closeButton.setPadding(
						closeButtonPadding[0],
						closeButtonPadding[1],
						closeButtonPadding[2],
						closeButtonPadding[3]);
			}
		});
	}
	
	
	private final Ticker.TickerListener tickerListener = new Ticker.TickerListener() {

		@Override
		public void tick() {
			
			// Example: starting from 3, successive ticks show 3, 2 and 1, and the next tick sees 0
			// and calls stop().
			if (timeTillCountdown == 0) {
				stop();
			} else {
				
				updateCloseButtonCounter();
				timeTillCountdown--;
			}
		}
	};


	private void updateCloseButtonCounter() {

		// Copied to a final local because the posted Runnable runs later, after the field has
		// already been decremented.
		final int secondsLeft = timeTillCountdown;

		closeButton.post(new Runnable() {
			
			@Override
			public void run() {
				closeButton.setText(String.valueOf(secondsLeft));
			}
		});
		
	}


	private void setCloseButtonEnabledState(final boolean enabled) {
		
		// The current state is compared right away, while the change itself is posted, so no post
		// is queued when the button already has the wanted state.
		if (closeButton.isEnabled() != enabled) {
			closeButton.post(new Runnable() {				
				@Override
				public void run() {
					closeButton.setEnabled(enabled);
				}
			});
		}
	}
}
