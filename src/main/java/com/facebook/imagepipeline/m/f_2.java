package com.facebook.imagepipeline.m;

import android.graphics.Bitmap;

public interface f_2 {
    String b();

    /**
     * Takes the source bitmap and a bitmap factory and returns an a_2 holding a Bitmap.
     */
    com.facebook.common.j.a_2<Bitmap> a(
            Bitmap sourceBitmap,
            com.facebook.imagepipeline.a.f_2 bitmapFactory);

    @d.a.h
    com.facebook.b.a.e_2 a();
}
