/*
 * Builds a GL chain of an input stage fed the decoder's external texture, an optional filter and a
 * screen end point, and draws frames through it. prepare creates the chain only once;
 * setFrameSize, setFilter and updateTexture call it first, so any of them may come before it.
 * updateTexture stores the texture id and a sampling matrix made from the decoder's transform and
 * the optional crop, and drawFrame then renders from the input stage. Every state change and draw
 * holds the instance lock. release tears the chain down, and a later prepare builds a new one.
 */
package com.talvetra.moment.render;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.talvetra.moment.mediautils.EncodeConfig;
import com.talvetra.moment.model.Frame;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.render.ScreenEndPoint;

/**
 * The editor's frame renderer: the decoded external texture (with the decoder's transform and the
 * crop) goes through the current filter to the surface that is current when drawing.
 */
public class VideoRenderer implements FrameRenderer {
    private final EncodeConfig config;
    private MatrixTextureFilter input;
    private ScreenEndPoint output;
    private BasicFilter filter;
    private RectF crop;
    private boolean encodeMode;
    private boolean surfaceMode;
    private final float[] transform = new float[16];

    public VideoRenderer(EncodeConfig config) {
        this.config = config;
        Matrix.setIdentityM(transform, 0);
    }

    @Override
    public synchronized void prepare(Object shareContext, Object surface) {
        if (input == null) {
            input = new MatrixTextureFilter();
            output = new ScreenEndPoint();
            output.setMirror(false);
            // Wires any filter that was set before the chain existed.
            connect();
        }
    }

    private void connect() {
        // Drops the input's old link, to output or to a previous filter, so a rewire never leaves
        // both attached.
        input.clearTarget();
        if (filter != null) {
            // Unhooks output from this filter before linking it again, so that calling connect
            // again for the same filter starts from one link.
            filter.removeTarget(output);
            input.addTarget(filter);
            filter.addTarget(output);
        } else {
            input.addTarget(output);
        }
    }

    public void setEncodeMode(boolean encodeMode) {
        this.encodeMode = encodeMode;
    }

    public void setSurfaceMode(boolean surfaceMode) {
        this.surfaceMode = surfaceMode;
    }

    public boolean isEncodeMode() {
        return encodeMode;
    }

    public boolean isSurfaceMode() {
        return surfaceMode;
    }

    /** Shows only this part of the frame, in 0..1 of its width and height. */
    public synchronized void setCropRegion(RectF region) {
        crop = region;
    }

    /** The frame's size; a 90 or 270 rotation swaps width and height. */
    @Override
    public synchronized void setFrameSize(Frame frame, boolean mirror, int rotation) {
        prepare(null, null);
        int width = frame.getWidth();
        int height = frame.getHeight();
        input.setRotation(rotation);
        input.setRenderSize(width, height);
        // A negative rotation also swaps, since -90 % 180 is -90, which is not zero.
        boolean swap = rotation % 180 != 0;
        // A configured encode size wins over the frame's. For example, a 1920x1080 frame at
        // rotation 90 with no encode size gives a 1080x1920 output.
        int outWidth = config.encodeWidth > 0 ? config.encodeWidth : (swap ? height : width);
        int outHeight = config.encodeHeight > 0 ? config.encodeHeight : (swap ? width : height);
        output.setRenderSize(outWidth, outHeight);
        output.setMirror(mirror);
    }

    public void addFilter(BasicFilter filter) {
        setFilter(filter);
    }

    @Override
    public synchronized void setFilter(BasicFilter newFilter) {
        prepare(null, null);
        // Detaches the old filter from output before the new chain is wired, so it no longer draws
        // into the end point.
        if (filter != null) {
            filter.removeTarget(output);
        }
        filter = newFilter;
        connect();
    }

    @Override
    public synchronized void updateTexture(SurfaceTexture texture, int textureId) {
        prepare(null, null);
        texture.getTransformMatrix(transform);
        // The clone gives the input its own array, because transform is rewritten on every call.
        float[] matrix = transform.clone();
        if (crop != null) {
            float[] cropMatrix = new float[16];
            Matrix.setIdentityM(cropMatrix, 0);
            // Crop rows count down from the top and texture y counts up, so the bottom edge maps
            // to 1 - bottom. For example, crop (0.25, 0.1, 0.75, 0.6) translates by (0.25, 0.4)
            // and scales by 0.5 on both axes, so texture (0,0) samples (0.25, 0.4) and (1,1)
            // samples (0.75, 0.9).
            Matrix.translateM(cropMatrix, 0, crop.left, 1f - crop.bottom, 0f);
            Matrix.scaleM(cropMatrix, 0, crop.width(), crop.height(), 1f);
            float[] combined = new float[16];
            // Multiplying in the order transform × crop applies the crop to the coordinates first
            // and the decoder's transform after it.
            Matrix.multiplyMM(combined, 0, transform, 0, cropMatrix, 0);
            matrix = combined;
        }
        input.setTextureId(textureId);
        input.setMatrix(matrix);
    }

    @Override
    public synchronized void drawFrame(long timeUs) {
        if (input != null) {
            input.onDrawFrame();
        }
    }

    @Override
    public synchronized void drawEncodeFrame() {
        // Renders only the end point and skips the input stage.
        if (output != null) {
            output.onDrawFrame();
        }
    }

    @Override
    public synchronized void release() {
        if (input != null) {
            // Unlinks the stages before destroying them. Nulling input lets a later prepare
            // rebuild the chain.
            if (filter != null) {
                filter.removeTarget(output);
            }
            input.clearTarget();
            input.destroy();
            output.destroy();
            input = null;
            output = null;
        }
    }
}
