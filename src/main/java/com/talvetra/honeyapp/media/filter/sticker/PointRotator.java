/*
 * Rotates a point a quarter turn about the origin, then shifts it back into the bounds.
 */
package com.talvetra.honeyapp.media.filter.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class PointRotator {

    public static PointF rotatePointClockwise(PointF p, RectF marginBounds) {

        Matrix matrix = new Matrix();
        // (x,y) becomes (-y,x), plus the bounds width on x. For example, (10,20) with width 100
        // gives (80,10).
        matrix.setRotate(90.0f, 0, 0);

        float[] r = {p.x, p.y};
        matrix.mapPoints(r);

        r[0] += marginBounds.right - marginBounds.left;

        return new PointF(r[0], r[1]);
    }

    public static PointF rotatePointCounterClockwise(PointF p, RectF marginBounds) {

        Matrix matrix = new Matrix();
        // (x,y) becomes (y,-x), plus the bounds height on y. For example, (10,20) with height 50
        // gives (20,40).
        matrix.setRotate(-90.0f, 0, 0);

        float[] r = {p.x, p.y};
        matrix.mapPoints(r);

        r[1] += marginBounds.bottom - marginBounds.top;

        return new PointF(r[0], r[1]);
    }

}
