package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.configuration.CloseButtonConfiguration;

public class CloseButtonFactory {

	private CloseButtonConfiguration closeButtonConfiguration;

	
	public CloseButtonFactory(CloseButtonConfiguration closeButtonConfiguration) {
		
		this.closeButtonConfiguration = closeButtonConfiguration;
	}
	
	/**
	 * Returns the default MRAID close area.
	 * @param activityContext  context of the Activity
	 */
	public Button getTopRightCloseAreaWithMargins(Context activityContext) {
		
		// The configuration is not used here. The area already sizes itself to 50dp and aligns
		// top-right.
		Button mraidCloseButton = new MRAIDCloseArea(activityContext);
		
		return mraidCloseButton;
	}

	/**
	 * Returns the close button aligned to the top right corner of the parent.
	 * @param activityContext  context of the Activity
	 */
	public Button getTopRightCloseButtonWithMargins(Context activityContext) {

		Button closeButton = closeButtonConfiguration.getCloseButtonProvider().getCloseButton(activityContext);

		// The copy constructor takes only width and height from the provider's params. Any rules
		// or margins set there are dropped. The provider must already have set layout params.
		RelativeLayout.LayoutParams topRightCornerLP = new RelativeLayout.LayoutParams(
				closeButton.getLayoutParams());
		// -1 is RelativeLayout.TRUE.
		topRightCornerLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		topRightCornerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		closeButton.setLayoutParams(topRightCornerLP);

		return closeButton;
	}
	
	/**
	 * Returns the close button positioned at top(right edge of the screen).
	 * @param activityContext  context of the Activity
	 */
	public Button getTopRightCloseButton(Context activityContext) {

		// Builds the same params as getTopRightCloseButtonWithMargins.
		Button closeButton = closeButtonConfiguration.getCloseButtonProvider().getCloseButton(activityContext);

		RelativeLayout.LayoutParams topRightCornerLP = new RelativeLayout.LayoutParams(
				closeButton.getLayoutParams());
		topRightCornerLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		topRightCornerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		closeButton.setLayoutParams(topRightCornerLP);

		return closeButton;
	}
}
