/*
 * Static helpers for screen metrics, unit conversion, resource lookup, bitmap decoding, the soft
 * keyboard and window flags. Most methods reach resources and system services through the context
 * returned by DeviceUtils.getContext(). An Activity is needed only where a method takes one as a
 * parameter. getDensity and getScaledDensity cache their first reading in shared static fields.
 * Decoding from a file goes through decodeBitmapFile into decodeBitmapStream, which scales the
 * bitmap by a resource's density and closes the stream.
 */
package com.talvetra.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.talvetra.framework.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class DisplayUtils {
	/**
	 * Filled by getDensity on its first call; null means not read yet, and later calls keep that
	 * first value even if the display metrics change.
	 */
	public static Float density = null;
	/**
	 * Same lazy cache for getScaledDensity, so it keeps the font scale that was in effect at the
	 * first read.
	 */
	public static Float scaledDensity = null;


	/**
	 * Reads the theme's actionBarSize attribute as whole pixels; a missing attribute or a result
	 * of zero or less falls through to the default below.
	 */
	public static int getActionBarHeight(Context pContext){
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (pContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, pContext.getResources().getDisplayMetrics());
		}

		// fall back to a default height of 52dp
		if (actionBarHeight <= 0){
			float scale = pContext.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 78 + 0.5
			// gives 78, and at density 2.0, 104.5 gives 104.
			actionBarHeight = (int) (52 * scale + 0.5f);
		}

		return actionBarHeight;
	}



	/**
	 * Estimates the scroll offset by assuming every row is as tall as the first visible child, and
	 * adds pHeaderHeight once the first visible position is 1 or more. For example, position 3,
	 * row height 100, top -20 and header 50 give 20 + 300 + 50 = 370. An empty list gives 0.
	 */
	public static int getListViewScrollY(AbsListView listView, int pHeaderHeight) {
		int scrollY = 0;
		View firstVisibleChild = listView.getChildAt(0);
		if (firstVisibleChild != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int margin = firstVisiblePosition >= 1 ? pHeaderHeight : 0;
			// getTop is zero or negative for a partly scrolled-off child, so negating it adds the
			// hidden part.
			scrollY = -firstVisibleChild.getTop() + (firstVisibleChild.getHeight() * firstVisiblePosition) + margin;
		}

		return scrollY;
	}

	public static float getDensity() {
		if (density == null) {
			density = getDisplayMetrics().density;
		}
		return density;
	}

	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static Resources getResources() {
		return DeviceUtils.getContext().getResources();
	}

	public static DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public static float getScaledDensity() {
		if (scaledDensity == null) {
			scaledDensity = getDisplayMetrics().scaledDensity;
		}
		return scaledDensity;
	}

	public static String getString(int resourceId) {
		return DeviceUtils.getContext().getString(resourceId);
	}

	public static String getFormattedString(int resId, Object... args) {
		return DeviceUtils.getContext().getString(resId, args);
	}

	/**
	 * No default type or package is passed, so the name must carry its type, such as
	 * "drawable/icon"; getIdentifier returns 0 when nothing matches.
	 */
	public static int getResourceId(String name) {
		return getResources().getIdentifier(name, null, DeviceUtils.getContext().getPackageName());
	}

	public static Drawable getDrawable(int rid) {
		return getResources().getDrawable(rid);
	}

	public static int getColor(int rid) {
		return getResources().getColor(rid);
	}

	public static Bitmap getBitmapResource(int resId) {
		return BitmapFactory.decodeResource(getResources(), resId);
	}

	/**
	 * applyDimension multiplies by the density and Math.round rounds the result, so 10dp at
	 * density 1.5 gives 15.
	 */
	public static int dipToPx(float dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getDisplayMetrics()));
	}

	/**
	 * Divides by the density and rounds half up, so 301px at density 2 gives (int)(150.5 + 0.5) =
	 * 151; any negative input gives 0.
	 */
	public static int pxToDip(float pix) {
		if (pix >= 0)
			return (int) (pix / getDisplayMetrics().density + 0.5f);
		else
			return 0;
	}

	public static int getDimensionPixelSize(int dimenId) {
		return getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * 将sp单位转化为px
	 */
	public static int spToPx(float sp) {
		// Scales by scaledDensity, so the result follows the user's font-size setting.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics()));
	}

	/**
	 * 从文件中解析出图片数据
	 */
	public static Bitmap decodeBitmapFile(File filepath, int resid) {
		// Returns null for a missing file. resid only supplies the density used for scaling, and
		// decodeBitmapStream closes the stream this opens.
		if (filepath.exists()) {
			try {
				return decodeBitmapStream(new FileInputStream(filepath), resid);
			} catch (FileNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * 从流中解析出图片数据
	 */
	public static Bitmap decodeBitmapStream(InputStream is, int resid) {
		Bitmap result = null;
		try {
			Rect pad = new Rect();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScreenDensity = getDisplayMetrics().densityDpi;
			TypedValue value = new TypedValue();
			Resources res = getResources();
			// Reads only resid's density, without resolving references; an unknown resid makes
			// getValue throw, which the catch below turns into null.
			res.getValue(resid, value, false);
			int density = value.density;
			// A resource in the default bucket maps to the 160dpi baseline, while DENSITY_NONE
			// leaves inDensity at 0 so the bitmap is not density-scaled.
			if (density == TypedValue.DENSITY_DEFAULT) {
				opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			} else if (density != TypedValue.DENSITY_NONE) {
				opts.inDensity = density;
			}
			// Targets the device dpi, so a 160dpi source shown on a 320dpi screen decodes at twice
			// its size.
			opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
			result = BitmapFactory.decodeStream(is, pad, opts);
		} catch (Throwable e) {
			result = null;
		} finally {
			// The stream is closed on every path, including failure, so callers must not reuse it;
			// errors from close are ignored.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) DeviceUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Does nothing when no view in the activity has focus; HIDE_NOT_ALWAYS leaves a keyboard that
	 * was shown with SHOW_FORCED open.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager im = (InputMethodManager) DeviceUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		if (currentFocus != null)
			im.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Builds the view's bounds in screen coordinates from its measured size, so before the first
	 * measure pass the width and height are 0.
	 */
	public static RectF getViewRect(View v)
	{
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		int vx = location[0];
		int vy = location[1];
		RectF viewRectF = new RectF(vx, vy, v.getMeasuredWidth() + vx, v.getMeasuredHeight() + vy);
		return viewRectF;
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN; setAttributes must be called again for the changed flags to
	 * take effect.
	 */
	public static void setFullscreen(Activity context,boolean enable){
		if (enable) {
			WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			context.getWindow().setAttributes(attrs);
		} else {
			WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			context.getWindow().setAttributes(attrs);
		}
	}

	/**
	 * Adds offsetTemp at bit 24 only when it is 1 to 252 and src shifted right by 24 equals 0x7f
	 * or 0x01; otherwise src comes back unchanged. Values of 126 and up get one extra, so 125 adds
	 * 125 but 126 adds 127. For example, src 0x01000005 with offset 2 gives 0x03000005.
	 */
	public static long withOffset(long src,long offsetTemp){
		long result = src;
		if(offsetTemp>0 && offsetTemp<253 && ((src >>24 == 0x7f) ||(src >>24 == 0x01))){
			long offset = offsetTemp  ;
			if(offset>=126) offset+=1;
			result += offset << 24;
		}
		return result;
	}
	  /**
	   * The full display height minus the usable height from resource metrics; this is 0 when
	   * getRealScreenHeight falls back to getScreenHeight.
	   */
	  public static int getNavigationBarHeight() {
		  return getRealScreenHeight()-getScreenHeight();
       }
	public static int getRealScreenHeight() {
		WindowManager mWindowManager = (WindowManager) DeviceUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		int realHeight = 0;
		try {
			// Display.getRealMetrics is called by reflection; any failure is printed and leaves
			// realHeight at 0, which triggers the fallback below.
			Class<?> c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			realHeight = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (realHeight <= 0)
			realHeight = DisplayUtils.getScreenHeight();
		return realHeight;
	}
}
