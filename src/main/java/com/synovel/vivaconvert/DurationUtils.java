package com.synovel.vivaconvert;

/**
 * Formats media store durations for the video grid the way the viewers' labels do.
 */
public class DurationUtils {

	// Milliseconds as mm:ss, for example 75500 gives "01:15".
	public static String toFormattedTime(int milliseconds) {
		// Minutes are always two digits and never roll into hours, so 3725000 gives "62:05".
		return VidViewer.getTimeForTrackFormat(milliseconds, true);
	}
}
