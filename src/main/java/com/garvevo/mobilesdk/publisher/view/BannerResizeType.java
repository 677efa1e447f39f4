package com.garvevo.mobilesdk.publisher.view;

/**
 * INLINE resizes the banner's container in the layout; OVERLAY draws the ad over the content
 * without changing the layout.
 */
public enum BannerResizeType {
    INLINE,
    OVERLAY
}
