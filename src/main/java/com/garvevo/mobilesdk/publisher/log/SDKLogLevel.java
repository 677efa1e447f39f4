package com.garvevo.mobilesdk.publisher.log;

/***
 * Public publisher SDK logging levels, ordered from the most verbose
 * (<b>A</b>) to <b>OFF</b>.
 */
public enum SDKLogLevel {
	/**
	 * Numbers rise by one from A to OFF, and SDKLogger compares them to decide what prints.
	 */
	A (0),
	V (1),
	D (2),
	I (3),
	W (4),
	E (5),
	/**
	 * All the logs are switched off.
	 */
	OFF (6);

	private int level;

	public int getLevel() {
		return level;
	}

	private SDKLogLevel(int level) {
		this.level = level;

	}
}
