/*
 * Creates a fresh ResourceBasedCloseButton on each call from one drawable resource and fixed pixel
 * width and height; -1 for either side keeps the 50 dp default.
 */
package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.content.Context;
import android.widget.Button;

public class ResourceBasedCloseButtonProvider extends CloseButtonProvider {

	private int drawableResource;
	private final int width;
	private final int height;

	public ResourceBasedCloseButtonProvider(int resId, int width, int height) {
		
		this.drawableResource = resId;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public Button getCloseButton(Context activityContext) {
		return new ResourceBasedCloseButton(activityContext, drawableResource, width, height);
	}
}
