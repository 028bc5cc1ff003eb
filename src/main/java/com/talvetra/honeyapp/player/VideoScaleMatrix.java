/*
 * Builds an android.graphics.Matrix that lays out a video inside a view according to a
 * ScalableType. Each mode computes per-axis factors from the view and video Sizes and passes them,
 * with a pivot in view pixels, to scaleAroundPivot. Factors are relative to the video already
 * filling the view, so 1,1 is the FIT_XY stretch. Zero sizes are not checked and give infinite or
 * NaN factors rather than an exception.
 */
package com.talvetra.honeyapp.player;

import android.graphics.Matrix;

public class VideoScaleMatrix {

    private Size viewSize;
    private Size videoSize;

    public VideoScaleMatrix(Size viewSize, Size videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }


    /**
     * A null type throws from the switch; a constant without a case returns null.
     */
    public Matrix createMatrix(ScalableType scalableType) {
        switch (scalableType) {
            case NONE:
                return originalSizeMatrix();
            case FIT_XY:
                return stretchMatrix();
            case FIT_CENTER:
                return fitCenterMatrix();
            case FIT_START:
                return fitStartMatrix();
            case FIT_END:
                return fitEndMatrix();
            case FIT_WIDTH:
                return fitWidthMatrix();
            case LEFT_TOP:
                return positionAtPivot(PivotPoint.LEFT_TOP);
            case LEFT_CENTER:
                return positionAtPivot(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM:
                return positionAtPivot(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP:
                return positionAtPivot(PivotPoint.CENTER_TOP);
            case CENTER:
                return positionAtPivot(PivotPoint.CENTER);
            case CENTER_BOTTOM:
                return positionAtPivot(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP:
                return positionAtPivot(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER:
                return positionAtPivot(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM:
                return positionAtPivot(PivotPoint.RIGHT_BOTTOM);
            case LEFT_TOP_CROP:
                return cropAtPivot(PivotPoint.LEFT_TOP);
            case LEFT_CENTER_CROP:
                return cropAtPivot(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM_CROP:
                return cropAtPivot(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP_CROP:
                return cropAtPivot(PivotPoint.CENTER_TOP);
            case CENTER_CROP:
                return cropAtPivot(PivotPoint.CENTER);
            case CENTER_BOTTOM_CROP:
                return cropAtPivot(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP_CROP:
                return cropAtPivot(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER_CROP:
                return cropAtPivot(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM_CROP:
                return cropAtPivot(PivotPoint.RIGHT_BOTTOM);
            case START_INSIDE:
                return startInsideMatrix();
            case CENTER_INSIDE:
                return centerInsideMatrix();
            case END_INSIDE:
                return endInsideMatrix();
        }
        return null;
    }

    /**
     * Example: a 1080x1920 view (ratio 0.5625) with a 1920x1080 video (1.78) is wider, so it goes
     * to fit-center; a video equally or more tall in proportion is center-cropped so it fills the
     * view's width.
     */
    private Matrix fitWidthMatrix() {
        float viewRatio = viewSize.getWidth() * 1.0f / viewSize.getHeight();
        float videoRatio = videoSize.getWidth() * 1.0f / videoSize.getHeight();

        if (videoRatio > viewRatio) {
            return fitCenterMatrix();
        } else {
            return cropAtPivot(PivotPoint.CENTER);
        }

    }


    /**
     * setScale with a pivot keeps the point (px, py) fixed while scaling about it.
     */
    private Matrix scaleMatrix(float sx, float sy, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        return matrix;
    }


    /**
     * Pivot coordinates are the corners, the edge midpoints or the center of the view.
     */
    private Matrix scaleAroundPivot(float sx, float sy, PivotPoint pivotPoint) {
        switch (pivotPoint) {
            case LEFT_TOP:
                return scaleMatrix(sx, sy, 0, 0);
            case LEFT_CENTER:
                return scaleMatrix(sx, sy, 0, viewSize.getHeight() / 2.0f);
            case LEFT_BOTTOM:
                return scaleMatrix(sx, sy, 0, viewSize.getHeight());
            case CENTER_TOP:
                return scaleMatrix(sx, sy, viewSize.getWidth() / 2.0f, 0);
            case CENTER:
                return scaleMatrix(sx, sy, viewSize.getWidth() / 2.0f, viewSize.getHeight() / 2.0f);
            case CENTER_BOTTOM:
                return scaleMatrix(sx, sy, viewSize.getWidth() / 2.0f, viewSize.getHeight());
            case RIGHT_TOP:
                return scaleMatrix(sx, sy, viewSize.getWidth(), 0);
            case RIGHT_CENTER:
                return scaleMatrix(sx, sy, viewSize.getWidth(), viewSize.getHeight() / 2.f);
            case RIGHT_BOTTOM:
                return scaleMatrix(sx, sy, viewSize.getWidth(), viewSize.getHeight());
        }
        throw new IllegalArgumentException("Illegal PivotPoint");
    }


    /**
     * Example: a 640x360 video in a 1280x720 view gives 0.5 and 0.5 about the top-left, so the
     * picture appears at its own pixel size.
     */
    private Matrix originalSizeMatrix() {

        float sx = (float) videoSize.getWidth() / viewSize.getWidth();
        float sy = (float) videoSize.getHeight() / viewSize.getHeight();
        return scaleAroundPivot(sx, sy, PivotPoint.LEFT_TOP);
    }


    /**
     * Example: view 1080x1920, video 1920x1080 gives sx 0.5625, sy 1.778 and min 0.5625, so the
     * factors become 1 and 0.316 and the picture is 1080x607.5, fitting inside the view.
     */
    private Matrix fitAtPivot(PivotPoint pivotPoint) {

        float sx = (float) viewSize.getWidth() / videoSize.getWidth();
        float sy = (float) viewSize.getHeight() / videoSize.getHeight();
        float minScale = Math.min(sx, sy);
        sx = minScale / sx;
        sy = minScale / sy;
        return scaleAroundPivot(sx, sy, pivotPoint);
    }

    /**
     * With factors 1,1 the video stays stretched over the whole view.
     */
    private Matrix stretchMatrix() {
        return scaleAroundPivot(1, 1, PivotPoint.LEFT_TOP);
    }

    private Matrix fitStartMatrix() {
        return fitAtPivot(PivotPoint.LEFT_TOP);
    }

    private Matrix fitCenterMatrix() {
        return fitAtPivot(PivotPoint.CENTER);
    }

    private Matrix fitEndMatrix() {
        return fitAtPivot(PivotPoint.RIGHT_BOTTOM);
    }


    /**
     * Same factors as the original size, anchored at the given pivot instead of always at the
     * top-left.
     */
    private Matrix positionAtPivot(PivotPoint pivotPoint) {

        float sx = (float) videoSize.getWidth() / viewSize.getWidth();
        float sy = (float) videoSize.getHeight() / viewSize.getHeight();
        return scaleAroundPivot(sx, sy, pivotPoint);
    }

    /**
     * Same example as fitAtPivot but with the max scale 1.778: factors 3.16 and 1 make the picture
     * 3413x1920, overflowing the width and cropped around the pivot.
     */
    private Matrix cropAtPivot(PivotPoint pivotPoint) {

        float sx = (float) viewSize.getWidth() / videoSize.getWidth();
        float sy = (float) viewSize.getHeight() / videoSize.getHeight();
        float maxScale = Math.max(sx, sy);
        sx = maxScale / sx;
        sy = maxScale / sy;
        return scaleAroundPivot(sx, sy, pivotPoint);
    }

    /**
     * A video no larger than the view on both axes keeps its pixel size; one larger on either axis
     * is scaled down to fit. For example, 640x360 in 1080x1920 keeps its size.
     */
    private Matrix startInsideMatrix() {
        if (videoSize.getWidth() <= viewSize.getWidth() && videoSize.getHeight() <= viewSize.getHeight()) {
            return positionAtPivot(PivotPoint.LEFT_TOP);
        } else {
            return fitStartMatrix();
        }
    }

    /**
     * Same rule, anchored at the center.
     */
    private Matrix centerInsideMatrix() {
        if (videoSize.getWidth() <= viewSize.getWidth() && videoSize.getHeight() <= viewSize.getHeight()) {
            return positionAtPivot(PivotPoint.CENTER);
        } else {
            return fitCenterMatrix();
        }
    }


    /**
     * Same rule, anchored at the bottom-right.
     */
    private Matrix endInsideMatrix() {
        if (videoSize.getWidth() <= viewSize.getWidth() && videoSize.getHeight() <= viewSize.getHeight()) {
            return positionAtPivot(PivotPoint.RIGHT_BOTTOM);
        } else {
            return fitEndMatrix();
        }

    }
}
