/*
 * Plain FrameLayout subclass with no added behaviour; its three constructors match those used for
 * building from code and for XML inflation.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandedFrameLayout extends FrameLayout {

	public ExpandedFrameLayout(Context context) {
		super(context);
	}

	public ExpandedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
