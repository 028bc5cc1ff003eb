/*
 * Returns the width or height, in pixels, of the default display as reported by the WindowManager
 * system service for the given Context. Each call fills a new Point from the display, so the
 * values follow the current orientation.
 */
package com.dorviria.surfaceanimation.gui.screen.metrics;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		Point size = new Point();
		WindowManager  wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(size);
		return size.x;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		Point size = new Point();
		WindowManager  wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(size);
		return size.y;
	}
}
