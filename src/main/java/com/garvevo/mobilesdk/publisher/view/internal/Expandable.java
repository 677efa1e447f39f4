package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.ViewGroup;

/**
 * Views whose expanded state can be collapsed or reoriented.
 */
public interface Expandable {

	/**
	 * If the view is expanded then close it
	 * 
	 * @return previous layout params
	 */
	ViewGroup.LayoutParams closeExpand();
	
	/**
	 * Method called when orientation of the device is changed.
	 * 
	 * @param newOrientation new device orientation
	 * @throws ResizeException
	 */
	void onOrientationChanged(final int newOrientation) throws ResizeException;
}
