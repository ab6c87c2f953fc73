package com.norlenex.engine.util;

/**
 * Time formatting and geometry helpers.
 */
public class Utils {

	/**
	 * @return ms as "MM:SS" (total minutes), 0 for negative values.
	 */
	public static String formatTime(long ms) {
		long seconds = Math.max(0, ms) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * @return ms as "MM:SS.mmm".
	 */
	public static String formatTimeWithMillis(long ms) {
		return formatTime(ms) + String.format(".%03d", Math.max(0, ms) % 1000);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}
}
