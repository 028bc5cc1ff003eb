/*
 * Keeps the root renderers that draw runs each frame, plus a queue of renderers that draw destroys
 * afterwards. rootRenderers and running are guarded by this object's lock, and the renderers list
 * by its own monitor. start sets running only when at least one root renderer exists, and stop
 * clears it.
 */
package project.android.imageprocessing.render;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FrameRenderer;

public class RendererManager {
    /**
     * Renderers waiting to be destroyed; draw and clear destroy them and empty the list.
     */
    private List<FrameRenderer> renderers;
    private int width, height;
    /**
     * Guarded by this object's lock: every access is inside a synchronized method or block.
     */
    private List<FrameRenderer> rootRenderers;
    private boolean running = false;
    private int textureIn;

    public RendererManager() {
        renderers = new ArrayList<FrameRenderer>();
        rootRenderers = new ArrayList<FrameRenderer>();
    }

    public void addRenderer(FrameRenderer renderer) {
        synchronized (renderers) {
            renderers.add(renderer);
        }
    }

    public synchronized void addRootRenderer(FrameRenderer rootRenderer) {
        rootRenderers.add(rootRenderer);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    private synchronized boolean isRunning() {
        return running;
    }

    /**
     * Draws the root renderers while running, then destroys the pending renderers.
     */
    public void draw() {
        if (isRunning()) {
            List<FrameRenderer> roots;
            // Only the copy is locked, so onDrawFrame runs without holding the manager lock.
            synchronized (this) {
                roots = new ArrayList<FrameRenderer>(rootRenderers);
            }
            for (FrameRenderer rootRenderer : roots) {
                rootRenderer.onDrawFrame();
            }
        }
        // This runs even when stopped, so queued renderers are destroyed on every draw call.
        synchronized (renderers) {
            for (FrameRenderer renderer : renderers) {
                renderer.destroy();
            }
            renderers.clear();
        }
    }

    public void clear() {
        synchronized (this) {
            for (FrameRenderer renderer : rootRenderers) {
                renderer.destroy();
            }
            rootRenderers.clear();
        }

        synchronized (renderers) {
            for (FrameRenderer renderer : renderers) {
                renderer.destroy();
            }
            renderers.clear();
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void stop() {
        this.running = false;
    }

    public synchronized void removeRootRenderer(FrameRenderer rootRenderer) {
        rootRenderers.remove(rootRenderer);
    }

    public synchronized void start() {
        // With no root renderers, start returns early and running stays false, so draw only
        // empties the destroy queue.
        if (rootRenderers.size() == 0) {
            return;
        }
        this.running = true;

    }

    public synchronized void setTextureIn(int textInId) {
        this.textureIn = textInId;
    }
}
