/*
 * Reads two screen facts from a Context's resources: whether the screen size class is at least
 * large, and the display width in pixels.
 */
package com.galritro.songs.amardig;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size facts that ColumnGridLayoutManager uses.
 */
public final class ScreenUtils {

	private ScreenUtils() {
	}

	/**
	 * @return true when the configuration's screen size class is large or extra large
	 */
	public static boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits. The size constants rise from small to extra large, so
		// >= LARGE also accepts XLARGE.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * @return the width of the display in pixels
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
