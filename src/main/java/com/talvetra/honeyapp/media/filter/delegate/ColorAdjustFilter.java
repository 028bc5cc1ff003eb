/*
 * Holds four colour values and copies them into a new filter each time createFilter runs, so every
 * filter built gets the values given to the constructor.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The draft's brightness, contrast, colour temperature and saturation adjustments.
 */
public class ColorAdjustFilter extends EffectFilter {
    private float brightness;
    private float contrast;
    private float temperature;
    private float saturation;

    public ColorAdjustFilter(float brightness, float contrast, float temperature, float saturation) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.temperature = temperature;
        this.saturation = saturation;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        // The class name is written in full because this delegate has the same simple name as the
        // filter class it builds.
        com.talvetra.honeyapp.media.filter.ColorAdjustFilter filter = new com.talvetra.honeyapp.media.filter.ColorAdjustFilter();
        filter.setBrightness(brightness);
        filter.setContrast(contrast);
        filter.setTemperature(temperature);
        filter.setSaturation(saturation);
        return filter;
    }
}
