package com.lorsalor.ads;

/**
 * Built-in images, kept as PNG bytes so the SDK ships without resources.
 */
public class LorsalorIcon {

	/**
	 * Close button placeholder: a plain 16x16 dark grey square.
	 */
	public static byte[] close() {
		return new byte[] {
				-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 6, 0, 0, 0, 31, -13, -1,
				97, 0, 0, 0, 25, 73, 68, 65, 84, 120, -38, 99, 8, 13, 13, -3, 79, 9, 102, 24, 53, 96, -44, -128, 81, 3, -122, -117, 1, 0,
				49, -75, -2, 16, 82, 21, -89, -47, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	}
}
