/*
 * Common type of the inline and overlay resizers, through which ResizeStrategy closes the active
 * one.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;
import android.view.ViewGroup;

public interface Resizable {
	public ViewGroup.LayoutParams closeResize();

	public View getRichMediaView();

	public void onOrientationChanged(int orientation) throws ResizeException;
}
