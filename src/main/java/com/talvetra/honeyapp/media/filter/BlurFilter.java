package com.talvetra.honeyapp.media.filter;

import project.android.imageprocessing.filter.FilterGroup;

/**
 * Separable blur: a horizontal pass then a vertical pass of DirectionalBlurFilter. blurSize is
 * the sample step in pixels, so 0 leaves the picture sharp.
 */
public class BlurFilter extends FilterGroup {
    private DirectionalBlurFilter horizontalBlur;
    private DirectionalBlurFilter verticalBlur;

    public BlurFilter(float blurSize) {
        horizontalBlur = new DirectionalBlurFilter(blurSize, 0);
        verticalBlur = new DirectionalBlurFilter(blurSize, 90);
        horizontalBlur.addTarget(verticalBlur);
        verticalBlur.addTarget(this);
        registerInitialFilter(horizontalBlur);
        registerTerminalFilter(verticalBlur);
    }

    public void setBlurSize(float blurSize) {
        horizontalBlur.setBlurSize(blurSize);
        verticalBlur.setBlurSize(blurSize);
    }
}
