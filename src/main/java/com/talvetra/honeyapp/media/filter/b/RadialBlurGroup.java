/*
 * Applies three radial blur passes in series around a shared centre, and each pass's scale is four
 * times the one before (1, 4, 16). setCenter is the only place that gives the passes their centre,
 * scale and weight tables; QuadrantGroup calls it once on each group right after construction.
 */
package com.talvetra.honeyapp.media.filter.b;

/**
 * 径向模糊算子
 */
public class RadialBlurGroup extends project.android.imageprocessing.filter.FilterGroup {

    /**
     * Three radial blur passes run in series, pass1 to pass2 to pass3.
     */
    RadialBlurPassFilter pass1;
    RadialBlurPassFilter pass2;
    RadialBlurPassFilter pass3;
    /**
     * Width and height are used only to turn the integer centre into a fraction; a zero value
     * makes that division give an infinite or NaN centre.
     */
    int width;
    int height;

    public RadialBlurGroup(int width, int height) {
        this.width = width;
        this.height = height;
        pass1 = new RadialBlurPassFilter();
        pass2 = new RadialBlurPassFilter();
        pass3 = new RadialBlurPassFilter();

        pass1.addTarget(pass2);
        pass2.addTarget(pass3);
        pass3.addTarget(this);

        registerInitialFilter(pass1);
        registerFilter(pass2);
        registerTerminalFilter(pass3);
    }

    /**
     * 两趟模糊
     */
    @SuppressWarnings("unused")
    private void setupTwoPass() {
        pass1.addTarget(pass2);
        pass2.addTarget(this);

        registerInitialFilter(pass1);
        registerTerminalFilter(pass2);
    }

    public void setCenter(int x, int y) {
        // The float cast keeps the fraction: x = 1 with width 540 gives about 0.00185, where int
        // division would give 0.
        pass1.setCenter((float) x / width, (float) y / height);
        pass1.setScale(1f);
        // Every weight table is a constant that ignores x and y, so all groups get the same
        // weights and only their centres differ.
        pass1.setNearWeights(0.95f, 0.9025f, 0.85499996f, 0.95f);
        pass1.setMidWeights(0.684f, 0.684f, 0.6156f, 0.85499996f);
        pass1.setFarWeights(0.69236f, 0.6232f, 0.69236f, 0.7695f);
        pass1.setFarthestWeights(0.6232f, 0.6232f, 0.56087995f, 0.69236f);

        pass2.setCenter((float) x / width, (float) y / height);
        pass2.setScale(4.0f);
        pass2.setNearWeights(0.95f, 0.85499996f, 0.76f, 0.95f);
        pass2.setMidWeights(0.6232f, 0.3724f, 0.3116f, 0.6232f);
        pass2.setFarWeights(0.204478f, 0.204478f, 0.122664005f, 0.40888f);
        pass2.setFarthestWeights(0.160968f, 0.06441f, 0.160968f, 0.268318f);

        pass3.setCenter((float) x / width, (float) y / height);
        pass3.setScale(16.0f);
        pass3.setNearWeights(0.95f, 0.95f, 0.95f, 0.95f);
        pass3.setMidWeights(0.176054f, 0.105602f, 0.105602f, 0.176054f);
        pass3.setFarWeights(0.019573798f, 0.019573798f, 0.011742f, 0.0326192f);
        pass3.setFarthestWeights(0.0036252f, 0.0021774f, 0.0036252f, 0.0060458f);
    }
}
