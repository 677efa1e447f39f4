/*
 * Close button drawn from a drawable resource, with zero padding and RelativeLayout parameters
 * that start at 50 dp square. The four-argument constructor can replace either side with a size in
 * raw pixels.
 */
package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Close Button implementation based on drawables
 * 
 *
 */
public class ResourceBasedCloseButton extends Button {

	/**
	 * Initialised after the Button superclass constructor but before this class's constructor
	 * body, so convertToPixel can already use it during construction.
	 */
	private final float screenDensity = getResources().getDisplayMetrics().density;

	public ResourceBasedCloseButton(Context activityContext, int drawableResource) {

		super(activityContext);

		setBackgroundResource(drawableResource);
		setPadding(0, 0, 0, 0);
		
		setDefaultButtonSize();
	}

	public ResourceBasedCloseButton(Context activityContext, int drawableResource,
			int buttonWidthInPixels, int buttonHeightInPixels) {
		
		this(activityContext, drawableResource);
		
		// -1 keeps the 50 dp default for that side; any other value replaces it as pixels,
		// unscaled by density.
		if (buttonWidthInPixels != -1) {
			getLayoutParams().width = buttonWidthInPixels;
		}
		
		if (buttonHeightInPixels != -1) {
			getLayoutParams().height = buttonHeightInPixels;
		}
	}
	
	private void setDefaultButtonSize() {
		
		// The result is truncated; at density 3.0, 50 dp becomes 150 px.
		int defaultButtonSize = (int) convertToPixel(50);

		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(
				defaultButtonSize, defaultButtonSize);

		setLayoutParams(closeBtnLP);
	}
	
	/**
	 * Converts valueInDip to value in pixels using the screen density
	 * @param valueInDip
	 * @return equivalent in pixels
	 */
	protected float convertToPixel(int valueInDip) {
		return valueInDip * screenDensity;
	}
}
