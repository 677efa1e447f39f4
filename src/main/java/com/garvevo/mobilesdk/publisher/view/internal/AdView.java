/*
 * Contract for an ad's view. Callers read its ad, status, animation and refresh interval, attach a
 * callback and load content. They also report its parent, container position and viewability,
 * toggle clicking, expanding and hardware acceleration, and finally dismiss it.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;

public interface AdView {

    Ad getAd();
    
    AdStatus getAdStatus();
	
	AdAnimation getAdAnimation();
	
	Integer getRefreshInterval();
	
	void setAdViewCallback(AdViewCallback adViewCallback); 
	
	void setClickingEnabled(boolean clickingEnabled);
	
	void loadContent(int contentDepth);

	void onAddedToParent(ViewGroup newParent);

	void onContainerPositionChanged(int x, int y, int width, int height);

	void setExpandingEnabled(boolean isEnabled);

	void setViewable(boolean isViewable);

	void dismiss();
	
	void setHardwareAccelerationEnabled(boolean isEnabled);
}
