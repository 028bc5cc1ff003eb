/*
 * Zooms an overlay by a progress value received through onValueChanged, such as the animator value
 * from FlashLockFilterGroup. Before each frame it sets the overlay position and scale from the
 * eased progress and builds a projection fitted to the output aspect ratio, then renders and
 * clears mvpLists.
 */
package com.talvetra.honeyapp.media.filter;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.talvetra.honeyapp.animation.ValueListener;
import project.android.imageprocessing.source.TextureSource;

public class ZoomOverlayFilter extends project.android.imageprocessing.filter.TransformFilter implements ValueListener {
    private float progress = 0.f;
    /**
     * Returns 0 below 0.3, then maps linearly so that 1.0 gives 1. Example: 0.65 gives (0.65 -
     * 0.3) / 0.7 = 0.5.
     */
    private float easeProgress(float progress) {
        if (progress < 0.3f) return 0.f;
        return (progress - 0.3f) / 0.7f;
    }
    public ZoomOverlayFilter(float maxScale) {
        super(maxScale);
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        // At eased 0 the first two arguments are 2.0 and the last is 0. At eased 1 they are 2.1,
        // 2.1 and 2.0.
        setOverlayPosition(easeProgress(progress) * 0.1f + 2.f,
                easeProgress(progress) * 0.1f + 2.f,
                new PointF(0.5f, 0.5f),
                easeProgress(progress) * (4.0f - 2.f));
        float aspectRatio = (float) getWidth() / (float) getHeight();
        // x spans -1 to 1 and y spans ±1/aspect, with near 3 and far 7. Example: 720x1280 gives
        // aspect 0.5625 and y of about ±1.78.
        Matrix.orthoM(mProjectionMatrix, 0, -1.0f, 1.0f, -1.f / aspectRatio, 1.f / aspectRatio, 3.f, 7.f);
        super.newTextureReady(texture, source, newData);
        if (mvpLists != null) {
            mvpLists.clear();
        }
    }

    @Override
    public void onValueChanged(float val) {
        progress = val;
    }

}
