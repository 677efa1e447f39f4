package com.garvevo.mobilesdk.publisher.model;

/**
 * Transition applied when a new ad replaces the current one; the X-Animation-Type header carries
 * it per ad.
 */
public enum AdAnimation {

	/**
	 * No animation. Transitioning from the current ad to a new one will be
	 * instant.
	 */
	ANIMATION_NONE,

	/**
	 * Slide animation. The current ad will slide down and the new one will drop
	 * in from the top of the screen.
	 */
	TOP_TO_BOTTOM,

	/**
	 * Slide animation. The current ad will slide to the right and the new one
	 * will enter from the left of the screen.
	 */
	LEFT_TO_RIGHT,

	/**
	 * Slide animation. The current ad will slide to the left and the new one
	 * will enter from the right of the screen.
	 */
	RIGHT_TO_LEFT,

	/**
	 * Flip animation. The current ad will flip to the left and the new one will
	 * be revealed from the right.
	 */
	FLIP_FROM_RIGHT,

	/**
	 * Flip animation. The current ad will flip to the right and the new one
	 * will be revealed from the left.
	 */
	FLIP_FROM_LEFT
}
