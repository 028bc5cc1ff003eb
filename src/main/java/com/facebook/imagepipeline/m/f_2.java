package com.facebook.imagepipeline.m;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import javax.annotation.Nullable;

public interface f_2 {
    String getName();

    /**
     * Takes the source bitmap and a bitmap factory and returns a CloseableReference holding a Bitmap.
     */
    CloseableReference<Bitmap> process(
            Bitmap sourceBitmap,
            PlatformBitmapFactory bitmapFactory);

    @Nullable
    CacheKey getPostprocessorCacheKey();
}
