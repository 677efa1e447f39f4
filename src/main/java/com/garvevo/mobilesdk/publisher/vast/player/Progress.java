/*
 * Turns elapsed time over duration into a percentage capped at 100, giving 0 for a zero duration;
 * 15 of 60 gives 25.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

public class Progress {

	private final long elapsedTime;
	private final long duration;

	public Progress(long elapsedTime, long duration) {
		this.elapsedTime = elapsedTime;
		this.duration = duration;
	}

	public float getPercentage() {
		if (this.duration == 0) {
			return 0;
		} else {
			float percentage = (this.elapsedTime * 100f) / this.duration;
			if (percentage > 100) {
				percentage = 100;
			}
			return percentage;
		}
	}

}
