/*
 * Abstract source of close buttons, each built for a given Activity context.
 */
package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.content.Context;
import android.widget.Button;

public abstract class CloseButtonProvider {

	abstract Button getCloseButton(Context activityContext);
}
