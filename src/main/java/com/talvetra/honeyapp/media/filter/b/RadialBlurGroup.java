package com.talvetra.honeyapp.media.filter.b;

/**
 * 径向模糊算子
 */
public class RadialBlurGroup extends project.android.imageprocessing.filter.FilterGroup {

    /**
     * Three tone-curve passes run in series, curve1 to curve2 to curve3.
     */
    ToneCurveFilter curve1;
    ToneCurveFilter curve2;
    ToneCurveFilter curve3;
    int width;
    int height;

    public RadialBlurGroup(int width, int height) {
        this.width = width;
        this.height = height;
        curve1 = new ToneCurveFilter();
        curve2 = new ToneCurveFilter();
        curve3 = new ToneCurveFilter();

        curve1.addTarget(curve2);
        curve2.addTarget(curve3);
        curve3.addTarget(this);

        registerInitialFilter(curve1);
        registerFilter(curve2);
        registerTerminalFilter(curve3);
    }

    /**
     * 两趟模糊
     */
    @SuppressWarnings("unused")
    private void setupTwoPass() {
        curve1.addTarget(curve2);
        curve2.addTarget(this);

        registerInitialFilter(curve1);
        registerTerminalFilter(curve2);
    }

    /**
     * x and y are in pixels and are divided by the group's size. The float cast keeps small values
     * like ±1 from dropping to 0 through integer division.
     */
    public void setCenter(int x, int y) {
        curve1.setCenter((float) x / width, (float) y / height);
        curve1.setScale(1f);
        curve1.setNearWeights(0.95f, 0.9025f, 0.85499996f, 0.95f);
        curve1.setMidWeights(0.684f, 0.684f, 0.6156f, 0.85499996f);
        curve1.setFarWeights(0.69236f, 0.6232f, 0.69236f, 0.7695f);
        curve1.setFarthestWeights(0.6232f, 0.6232f, 0.56087995f, 0.69236f);

        curve2.setCenter((float) x / width, (float) y / height);
        // Scale grows by a factor of 4 on each pass: 1, 4, 16.
        curve2.setScale(4.0f);
        curve2.setNearWeights(0.95f, 0.85499996f, 0.76f, 0.95f);
        curve2.setMidWeights(0.6232f, 0.3724f, 0.3116f, 0.6232f);
        curve2.setFarWeights(0.204478f, 0.204478f, 0.122664005f, 0.40888f);
        curve2.setFarthestWeights(0.160968f, 0.06441f, 0.160968f, 0.268318f);

        curve3.setCenter((float) x / width, (float) y / height);
        // On the widest pass the outer weights are smallest; every farthest weight here is below
        // 0.01.
        curve3.setScale(16.0f);
        curve3.setNearWeights(0.95f, 0.95f, 0.95f, 0.95f);
        curve3.setMidWeights(0.176054f, 0.105602f, 0.105602f, 0.176054f);
        curve3.setFarWeights(0.019573798f, 0.019573798f, 0.011742f, 0.0326192f);
        curve3.setFarthestWeights(0.0036252f, 0.0021774f, 0.0036252f, 0.0060458f);
    }
}
