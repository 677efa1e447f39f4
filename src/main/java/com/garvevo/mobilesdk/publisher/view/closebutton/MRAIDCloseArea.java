/*
 * Builds an invisible close button: a transparent square, 50 dp on each side with no padding,
 * pinned to the top-right corner of a RelativeLayout parent. The size is taken from the default
 * display's density.
 */
package com.garvevo.mobilesdk.publisher.view.closebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
class MRAIDCloseArea extends Button {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(MRAIDCloseArea.class); 
	private ColorDrawable backgroundColor;
	
	@SuppressLint("NewApi")
	public MRAIDCloseArea(Context context) {
		
		super(context);
		
		setLayoutParams();
		setTransparentBackground();
		setPadding(0, 0, 0, 0);
	}

	private void setLayoutParams() {
		
		int buttonSize = computeButtonSize();

		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);

		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

		setLayoutParams(closeBtnLP);
	}

	private int computeButtonSize() {
		
		float displayDensity;
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		displayDensity = metrics.density;

		// Converts 50 dp to pixels and truncates: a density of 1.5 gives 75 px, and 2.625 gives
		// 131.25, cut to 131 px.
		int buttonSize = (int) (50 * displayDensity);
		
		return buttonSize;
	}
	
	private void setTransparentBackground() {
		
		backgroundColor = new ColorDrawable(Color.TRANSPARENT);
		
		// setBackground exists only from Jelly Bean on, so older versions use the deprecated
		// setBackgroundDrawable for the same effect.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			          setBackgroundDrawable(backgroundColor);
		    } else{
		          setBackground(backgroundColor);
		    }
	}
}
