/*
 * Supplies a new SDKCloseButton, 25 dp square with the bundled drawable, for each request.
 */
package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.content.Context;
import android.widget.Button;

public class SDKCloseButtonProvider extends CloseButtonProvider {

	@Override
	public Button getCloseButton(Context activityContext) {
				
		Button closeButton = new SDKCloseButton(activityContext);
				
		return closeButton;
	}
}
