/*
 * Draws the input frame, then draws each placed sticker as an extra textured quad over the same
 * framebuffer with alpha blending. It reuses the base draw by swapping in the sticker's texture
 * and vertices for each pass. Stickers sit in an insertion-ordered map guarded by its own lock and
 * shared with the editor subclass; drawing works on a copy. Textures are made during drawing and
 * deleted on destroy.
 */
package com.dorviria.mcamera.mask;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.welnotec.MMCVImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the input, then each sticker over it: a quad centred on the sticker's point (in 0..1 of
 * the frame), turned by its angle and scaled, showing the sticker's current frame.
 */
public class StickerBlendFilter extends FaceDetectFilter {
    public interface StickerStateChangeListener {
        void stickerStateChanged(int stickerGroupId, int totalCount);

        void stickerGestureTypeChanged(String enabledGestureType, boolean enterOrLeave);

        void playStateChanged(int playStatus, boolean isPlaying);

        void faceDetected(boolean result);
    }

    /**
     * Per-sticker draw state: centre in 0..1 frame units, angle in degrees, scale, the GL texture
     * of the current frame (0 before the first load), and that frame's width-to-height ratio.
     */
    protected static class Placed {
        final MaskModel model;
        final StickerBitmapCache cache;
        PointF center = new PointF(0.5f, 0.5f);
        float angle;
        float scale = 1f;
        int texture;
        float aspect = 1f;

        Placed(MaskModel model, StickerBitmapCache cache) {
            this.model = model;
            this.cache = cache;
        }
    }

    /**
     * Keyed by sticker id. Insertion order is draw order, so later stickers are drawn on top.
     */
    protected final Map<Integer, Placed> stickers = new LinkedHashMap<>();
    protected StickerStateChangeListener stateListener;
    /**
     * When set, a sticker that already has a texture keeps its current frame instead of loading
     * the next one.
     */
    private boolean textureLocked;

    public void setStickerStateChangeListener(StickerStateChangeListener listener) {
        stateListener = listener;
    }

    public void lockTexture() {
        textureLocked = true;
    }

    public void unlockTexture() {
        textureLocked = false;
    }

    public boolean isTextureLocked() {
        return textureLocked;
    }

    public int getStickerCount() {
        synchronized (stickers) {
            return stickers.size();
        }
    }

    @Override
    protected void drawToFrameBuffer() {
        super.drawToFrameBuffer();
        List<Placed> placed;
        synchronized (stickers) {
            // Copies the values under the lock so the GL work below runs without holding it.
            placed = new ArrayList<>(stickers.values());
        }
        if (placed.isEmpty()) {
            return;
        }
        int input = texture_in;
        java.nio.FloatBuffer quad = renderVertices;
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Turns clearing off so each sticker pass draws over the frame already in the buffer
        // instead of wiping it.
        clearOnDraw = false;
        for (Placed sticker : placed) {
            // A new frame is loaded when unlocked or when there is no texture yet. The old texture
            // is deleted only once a new image has arrived, so a failed load keeps the previous
            // frame.
            if (!textureLocked || sticker.texture == 0) {
                MMCVImage image = sticker.cache == null ? null : sticker.cache.getBitmap();
                if (image != null) {
                    if (sticker.texture != 0) {
                        GLES20.glDeleteTextures(1, new int[]{sticker.texture}, 0);
                    }
                    sticker.texture = com.dorviria.mcamera.util.TextureHelper.bitmapToTexture(image);
                    sticker.aspect = image.height == 0 ? 1f : (float) image.width / image.height;
                }
            }
            texture_in = sticker.texture;
            renderVertices = toBuffer(quadOf(sticker));
            super.drawToFrameBuffer();
        }
        // Restores clearing, the vertices, and the input texture so the next frame's base draw is
        // as before.
        clearOnDraw = true;
        renderVertices = quad;
        texture_in = input;
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Corners of the sticker in clip space: a quarter of the frame width at scale 1. */
    protected float[] quadOf(Placed sticker) {
        // Example: 1280x720 output (aspect 1.78), square sticker, scale 1. halfW is 0.25 and halfH
        // is 0.25 * 1.78 = 0.44 clip units, and both come to 160 pixels, so the sticker stays
        // square and spans a quarter of the width.
        float frameAspect = getHeight() == 0 ? 1f : (float) getWidth() / getHeight();
        float halfW = 0.25f * sticker.scale;
        float halfH = halfW / sticker.aspect * frameAspect;
        // Maps 0..1 frame units to clip space with y flipped: (0.5, 0.5) goes to (0, 0) and (0, 0)
        // to (-1, 1).
        float cx = sticker.center.x * 2f - 1f;
        float cy = 1f - sticker.center.y * 2f;
        double r = Math.toRadians(sticker.angle);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        float[] corners = {-halfW, -halfH, halfW, -halfH, -halfW, halfH, halfW, halfH};
        float[] out = new float[8];
        // Rotates each corner offset by the angle, then adds the centre.
        for (int i = 0; i < 8; i += 2) {
            out[i] = cx + corners[i] * cos - corners[i + 1] * sin;
            out[i + 1] = cy + corners[i] * sin + corners[i + 1] * cos;
        }
        return out;
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (stickers) {
            // Deletes each sticker texture and zeroes its id so it is not deleted twice.
            for (Placed sticker : stickers.values()) {
                if (sticker.texture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{sticker.texture}, 0);
                    sticker.texture = 0;
                }
            }
        }
    }
}
