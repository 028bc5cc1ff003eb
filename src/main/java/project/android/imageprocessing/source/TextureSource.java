/*
 * Base of every node that produces textures. It renders into its own frame buffer object and then
 * hands the texture id to each registered target. drawFrame creates the frame buffer on demand,
 * binds it, draws through drawToFrameBuffer, unbinds it and calls passTextureToTargets. listLock
 * guards the target list and getLockObject exposes it to subclasses, while a separate lock guards
 * a count of deliveries not yet released.
 */
package project.android.imageprocessing.source;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.GLFrameBuffer;
import project.android.imageprocessing.renderer.TextureInput;

/**
 * A renderer that draws into its own frame buffer and hands the texture to its targets.
 */
public class TextureSource extends GLRenderer {
    /**
     * Targets receive frames in the order they were added; null and duplicates are refused.
     */
    protected final List<TextureInput> targets = new ArrayList<>();
    protected final Object listLock = new Object();
    protected GLFrameBuffer glFrameBuffer;
    private final Object lock = new Object();
    /**
     * Raised once per delivery to a target and lowered by unlockRenderBuffer; it never goes below
     * 0.
     */
    private int lockCount;

    public void addTarget(TextureInput target) {
        synchronized (listLock) {
            if (target != null && !targets.contains(target)) {
                targets.add(target);
            }
        }
    }

    public void removeTarget(TextureInput target) {
        synchronized (listLock) {
            targets.remove(target);
        }
    }

    public void clearTarget() {
        synchronized (listLock) {
            targets.clear();
        }
    }

    /**
     * Returns a copy, so callers can iterate while the graph changes.
     */
    public List<TextureInput> getTargets() {
        synchronized (listLock) {
            return new ArrayList<>(targets);
        }
    }

    public Object getLockObject() {
        return listLock;
    }

    public int getTextOutID() {
        // Returns 0 until a frame buffer with a texture exists.
        return glFrameBuffer == null || glFrameBuffer.getTexture() == null ? 0 : glFrameBuffer.getTexture()[0];
    }

    public void lockRenderBuffer() {
        synchronized (lock) {
            lockCount++;
        }
    }

    public void unlockRenderBuffer() {
        synchronized (lock) {
            if (lockCount > 0) {
                lockCount--;
            }
        }
    }

    public boolean isRenderBufferLocked() {
        synchronized (lock) {
            return lockCount > 0;
        }
    }

    @Override
    protected void handleSizeChange() {
        super.handleSizeChange();
        // A size change rebuilds the frame buffer at the new size.
        initFBO();
    }

    protected void initFBO() {
        if (glFrameBuffer == null) {
            glFrameBuffer = new GLFrameBuffer(getWidth(), getHeight());
        }
        glFrameBuffer.create(getWidth(), getHeight());
    }

    /** Draws into the frame buffer, then passes the result on to every target. */
    @Override
    protected void drawFrame() {
        if (glFrameBuffer == null || glFrameBuffer.getFrameBuffer() == null) {
            // With no size yet there is nothing to allocate, so the frame is skipped and the
            // targets get nothing.
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            initFBO();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glFrameBuffer.getFrameBuffer()[0]);
        drawToFrameBuffer();
        // Unbinds before the targets run, so this buffer is not left bound while they draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        passTextureToTargets();
    }

    /** Draws this renderer's program into the bound frame buffer. */
    protected void drawToFrameBuffer() {
        super.drawFrame();
    }

    public void releaseFrameBuffer() {
        if (glFrameBuffer != null) {
            glFrameBuffer.release();
        }
    }

    protected void passTextureToTargets() {
        List<TextureInput> copy;
        synchronized (listLock) {
            copy = new ArrayList<>(targets);
        }
        for (TextureInput target : copy) {
            // Locks once per target before the call, and a BasicFilter or ScreenEndPoint target
            // unlocks after drawing. With two such targets the count goes 1, 0, 1, 0.
            lockRenderBuffer();
            // dirty tells each target whether this frame carries new content, and a BasicFilter
            // marks itself dirty when it does.
            target.newTextureReady(getTextOutID(), this, dirty);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the field makes the next drawFrame build a new frame buffer.
        if (glFrameBuffer != null) {
            glFrameBuffer.release();
            glFrameBuffer = null;
        }
    }
}
