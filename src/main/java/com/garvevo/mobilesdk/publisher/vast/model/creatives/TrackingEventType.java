package com.garvevo.mobilesdk.publisher.vast.model.creatives;

/**
 * The VAST tracking events. Each constant is named exactly as the event attribute value in the
 * VAST document, so TrackingEventHandler can call valueOf without changing case.
 */
public enum TrackingEventType {
	creativeView,
	start,
	firstQuartile,
	midpoint,
	thirdQuartile,
	complete,
	mute,
	unmute,
	pause,
	rewind,
	resume,
	fullscreen,
	exitFullscreen,
	expand,
	collapse,
	acceptInvitation,
	acceptInvitationLinear,
	close,
	closeLinear,
	skip,
	progress,
	adExpand,
	adCollapse,
	minimize,
	overlayViewDuration,
	stop;
}
