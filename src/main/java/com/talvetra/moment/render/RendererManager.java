/*
 * Drives a set of root renderers once per renderFrame call and tears down renderers queued for
 * disposal. The root list is guarded by the manager's own monitor, and the queued list by the list
 * itself. renderFrame draws every root while running is set. It then destroys and clears all
 * queued renderers, whether or not it drew. start sets running only when at least one root exists,
 * and stop clears it.
 */
package com.talvetra.moment.render;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLRenderer;

public class RendererManager {
    private List<GLRenderer> renderers;
    private List<GLRenderer> rootRenderers;
    private int width;
    private int height;
    private boolean running = false;
    private int inputTextureId;


    public RendererManager() {
        renderers = new ArrayList<GLRenderer>();
        rootRenderers = new ArrayList<GLRenderer>();
    }

    /**
     * Renderers added here are destroyed and dropped at the end of the next renderFrame.
     */
    public void addRenderer(GLRenderer renderer) {
        synchronized ((renderers)) {
            renderers.add(renderer);
        }
    }

    public synchronized void addRootRenderer(GLRenderer rootRenderer) {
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

    public void renderFrame() {
        if (isRunning()) {
            // The bound is rechecked under the lock on each pass, so a root removed concurrently
            // ends the loop instead of causing an index error. onDrawFrame runs outside the lock.
            for (int i = 0; i < rootRenderers.size(); i++) {
                GLRenderer rootRenderer = null;
                synchronized (this) {
                    if (i >= rootRenderers.size()) {
                        break;
                    }
                    rootRenderer = rootRenderers.get(i);
                }
                rootRenderer.onDrawFrame();
            }
        }

        synchronized (renderers) {
            for (GLRenderer renderer : renderers) {
                renderer.destroy();
            }

            renderers.clear();
        }
    }

    /**
     * Takes only the lock of the queued list; root renderers are destroyed before queued ones.
     */
    public void destroyAll() {
        for (GLRenderer renderer : rootRenderers) {
            renderer.destroy();
        }

        rootRenderers.clear();

        synchronized (renderers) {
            for (GLRenderer renderer : renderers) {
                renderer.destroy();
            }

            renderers.clear();
        }
    }

    /**
     * Width and height are only stored for the getters.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void removeRootRenderer(GLRenderer rootRenderer) {
        rootRenderers.remove(rootRenderer);
    }

    /**
     * With no roots, running is left unchanged.
     */
    public synchronized void start() {
        if (rootRenderers.size() != 0) {
            running = true;
        }
    }

    /**
     * Only stored; nothing in this class reads it.
     */
    public synchronized void setInputTextureId(int textInId) {
        inputTextureId = textInId;
    }
}
