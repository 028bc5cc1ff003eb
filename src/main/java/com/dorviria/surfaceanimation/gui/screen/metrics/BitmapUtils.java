/*
 * Converts between Android Bitmaps and drawables, files, byte arrays, views and video frames, and
 * keeps a static map of bitmaps. putCache, getCache and recycleCache share that map under
 * synchronized blocks; buildCacheKey gives them a common "SimpleName_key" format, so one class's
 * entries can be found by prefix. toPngBytes, putCache (for the bitmap it replaces) and
 * scaleBitmap recycle a bitmap passed to or held by them, so callers must not use that bitmap
 * afterwards. Most failures come back as a null bitmap or byte array rather than an exception.
 */
package com.dorviria.surfaceanimation.gui.screen.metrics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {

	/**
	 * Every access is inside synchronized(bitmapCache), since callers may be on different threads.
	 */
	private static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Drawable转Bitmap
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			// Drawables that are not opaque get ARGB_8888 to keep alpha; opaque ones get the
			// smaller RGB_565. A drawable with no intrinsic size reports -1, createBitmap then
			// throws, and the catch returns null.
			bitmap = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			canvas.setBitmap(null);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 加载bitmap并缩放到指定尺寸
	 */
	public static Bitmap loadScaledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap oldBitmap = BitmapFactory.decodeFile(path, options);
		if (oldBitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 image asked
		// for 50x50 scales by 0.25 and 0.5. The whole image is decoded at full size first.
		float scaleWidth = (float) width / oldBitmap.getWidth();
		float scaleHeight = (float) height / oldBitmap.getHeight();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
				oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

		return newBitmap;
	}

	/**
	 * 直接从字节数组加载到Bitmap对象，空数组返回null
	 */
	public static Bitmap decodeBytes(byte[] srcBytes) {
		Bitmap result;
		if (srcBytes.length == 0) {
			result = null;
		} else {
			// Bytes that are not a decodable image also give null.
			result = BitmapFactory.decodeByteArray(srcBytes, 0,
					srcBytes.length);
		}
		return result;
	}

	/**
	 * 把bitmap转为png对应的byte数组，转换后回收bitmap
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bitmapByte = null;
		try {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			bitmapByte = baos.toByteArray();

		} catch (Exception e) {
		} finally {
			try {
				// Runs in finally, so the bitmap is recycled even when compression failed.
				bitmap.recycle();
				baos.close();
			} catch (IOException e) {
			}
		}
		return bitmapByte;
	}

	public static void recycleCache(Class claz) {
		synchronized (bitmapCache) {
			// Matching entries are set to null instead of removed, which leaves the key set
			// unchanged during iteration; getCache then returns null for those keys.
			for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
				String key = entry.getKey();
				Bitmap bitmap = entry.getValue();
				if (key.startsWith(claz.getSimpleName() + "_")) {
					try {
						bitmapCache.put(key, null);
						bitmap.recycle();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	private static String buildCacheKey(Class claz, String key) {
		String ak = claz.getSimpleName() + "_" + key;
		return ak;
	}

	public static void putCache(Class claz, final String key, Bitmap bitmap) {
		synchronized (bitmapCache) {
			// Any bitmap already stored under the same key is recycled before the new one takes
			// its place.
			Bitmap ob = bitmapCache.remove(buildCacheKey(claz, key));
			if (ob != null) {
				ob.recycle();
			}
			bitmapCache.put(buildCacheKey(claz, key), bitmap);
		}
	}

	public static Bitmap getCache(Class activity, String key) {
		synchronized (bitmapCache) {
			return bitmapCache.get(buildCacheKey(activity, key));
		}
	}

	/**
	 * 截图一个view为bitmap
	 */
	public static Bitmap captureView(View view) {
		view.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the view take its preferred size; layout then places it at the
		// origin with that size so the drawing cache has something to hold.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0,
				view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();

		// Copying the cache keeps the result usable after the cache is disabled on the next line.
		Bitmap obmp = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return obmp;
	}

	/**
	 * 获取视频的帧图片
	 */
	public static Bitmap getVideoFrame(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// With no time argument a representative frame is returned; on any RuntimeException
			// bitmap stays null.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// release runs whether or not the frame was read; its own failures are only
				// printed.
				retriever.release();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * 加载本地res目录的Drawable
	 */
	public static Bitmap getDrawableBitmap(Context context, int resid) {
		Drawable drawable = context.getResources().getDrawable(resid);
		return toBitmap(drawable);
	}

	/**
	 * Bitmap缩放
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		Bitmap newBitmap;
		if (bitmap == null) {
			newBitmap = null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Matrix matrix = new Matrix();
			// The same factor on both axes, with filtering off. createBitmap can hand back the
			// source itself when nothing changes, which is why the source is recycled only if a
			// new bitmap was made.
			matrix.preScale(scale, scale);

			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, false);
			if (!newBitmap.equals(bitmap)) {
				bitmap.recycle();
			}
		}
		return newBitmap;
	}

	/**
	 * Bitmap保存为JPEG
	 */
	public void saveAsJpeg(Bitmap bitmap, String path) {
		File file;
		file = new File(path);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// JPEG quality 20 keeps the file small at the cost of detail.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
