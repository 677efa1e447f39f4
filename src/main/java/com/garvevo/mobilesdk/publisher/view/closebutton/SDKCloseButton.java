/*
 * Close button using the SDK's bundled drawable, resized from the inherited 50 dp default to 25 dp
 * square, with white 12 sp text.
 */
package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.garvevo.mobilesdk.R;

/**
 * Close Button implementation based on drawables from resources
 * 
 * 
 */
class SDKCloseButton extends ResourceBasedCloseButton {
	
	public SDKCloseButton(Context activityContext) {
		
		super(activityContext, R.drawable.publisher_sdk_close_button_drawable);
		
		setSDKCloseButtonSize();
		
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	}
	
	private void setSDKCloseButtonSize() {
		
		// Edits in place the layout parameters the superclass constructor created, so it must run
		// after that constructor.
		getLayoutParams().width = (int) convertToPixel(25);
		getLayoutParams().height = (int) convertToPixel(25);
	}
}
