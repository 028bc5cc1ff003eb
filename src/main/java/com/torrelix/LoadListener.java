/*
 * Callback contract that TypedImageLoader methods use to report load start, placeholder, success
 * with the bitmap, error and finish.
 */
package com.torrelix;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 加载状态监听
 */
public interface LoadListener {

    void onLoadStarted();

    void onResourceReady(Bitmap resource);

    void onPlaceholderShown(Drawable placeholder);

    void onLoadError(Exception e, Drawable errorDrawable);

    void onLoadFinished();

    void onPlaceholderCleared(Drawable placeholder);
}
