/*
 * Zooms and vignettes its input in one of two modes. Both modes wire a ScaleFilter into a
 * VignetteCenterFilter centred at (0.5, 0.5). onValueChanged maps a value from 0 to 1 to a scale
 * and a vignette radius, using an exponential curve for ZOOM_IN and a cubic one for every other
 * type.
 */
package com.talvetra.honeyapp.media.filter;

import android.graphics.PointF;

import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.FilterGroup;

public class ZoomTypeFilter extends FilterGroup implements ValueListener {
    private ScaleFilter scaleFilter;
    private VignetteCenterFilter vignetteFilter;
    public static int ZOOM_IN = 0;
    public static int ZOOM_OUT = 1;

    public int type = ZOOM_IN;
    public ZoomTypeFilter(int type) {
        this.type = type;
        // Any type other than ZOOM_IN takes the zoom-out setup, which builds the same chain.
        if (this.type == ZOOM_IN) {
            initZoomIn();
        } else {
            initZoomOut();
        }
    }
    public void initZoomIn() {
        scaleFilter = new ScaleFilter();
        vignetteFilter = new VignetteCenterFilter(0, new PointF(0.5f, 0.5f));

        scaleFilter.addTarget(vignetteFilter);
        vignetteFilter.addTarget(this);

        registerInitialFilter(scaleFilter);
        registerTerminalFilter(vignetteFilter);
    }

    public void initZoomOut() {
        scaleFilter = new ScaleFilter();

        vignetteFilter = new VignetteCenterFilter(0, new PointF(0.5f, 0.5f));

        scaleFilter.addTarget(vignetteFilter);
        vignetteFilter.addTarget(this);

        registerInitialFilter(scaleFilter);
        registerTerminalFilter(vignetteFilter);
    }

    @Override
    public void onValueChanged(float value) {
        if (vignetteFilter != null) {
            if (type == ZOOM_IN) {
                float scaleProgress = (float)elasticEaseOut(value);
                // Example: value 0.5 gives 2^-5 = 0.03125, scale about 1.016 and radius 2; value 1
                // gives scale 1.5 and radius 4.
                scaleFilter.setScale((float)(1 + 0.5 * scaleProgress));
                vignetteFilter.setRadius(4 * value);
            } else {
                float progress = (float)cubicEaseOut(value);
                float scaleProgress = progress;
                // Example: value 0.5 gives progress 0.875, scale 0.9625 and radius 1.0; value 0
                // gives scale 0.7 and radius 8, and value 1 gives scale 1.0 and radius 0.
                scaleFilter.setScale((float)(0.7 + 0.3 * scaleProgress));
                vignetteFilter.setRadius(8 * (1 - progress));
            }
        }
    }

    // exponential curve: 2^(10 * (t - 1)), exactly 1 at t == 1
    static double elasticEaseOut(double t) {
        if (t == 1.0f) {
            return 1.0f;
        } else {
            // At t = 0 this is 2^-10, about 0.001, not 0.
            return 1.0 * Math.pow(2.0f, 10 * (t / 1.0f - 1));
        }
    }

    static double cubicEaseOut(double t) {
        double f = t - 1;
        return f * f * f + 1;
    }
}
