/*
 * Extends the filter pipeline for AR drawing. For each frame it updates the ARCore session, passes
 * the frame to registered listeners, draws the root filter registered under the renderer's key,
 * and then destroys the filters queued under that key. ArRenderer.renderFrame calls drawFrame
 * whenever its pipeline is an ArFilterPipeline. Listeners and the destroy queue have separate
 * locks, so adding or clearing them can run alongside drawing.
 */
package com.talvetra.honeyapp.arcore;

import com.core.glcore.egl.GlContext;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;
import com.talvetra.honeyapp.arcore.callback.PlaneListener;
import com.dorviria.pipline.FilterPipeline;
import com.dorviria.pipline.GlRender;
import com.welnotec.MMCVInfo;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.ImageRenderer;

public class ArFilterPipeline extends FilterPipeline {
    protected List<ArEventListener> arDetectListeners = new ArrayList<>();
    /**
     * Guards arDetectListeners. drawFrame holds it across the session update and all callbacks, so
     * the list cannot change while it is being iterated.
     */
    protected Object listenerLock = new Object();
    /**
     * Guards pendingDestroyFilters between bindRenderer and the destroy step at the end of
     * drawFrame.
     */
    protected Object filterLock = new Object();
    protected PlaneListener arDetector;

    /**
     * Adds the listener only if an equal listener is not already registered.
     */
    public void addDetectListener(ArEventListener arDetectInterface) {
        synchronized (listenerLock) {
            if (!arDetectListeners.contains(arDetectInterface)) {
                arDetectListeners.add(arDetectInterface);
            }
        }
    }

    public void clearDetectListeners() {
        synchronized (listenerLock) {
            arDetectListeners.clear();
        }
    }


    @Override
    public GlRender getRender(GLRenderer endFilter) {
        // One renderer per end filter, keyed by the filter's toString, so repeated calls with the
        // same filter return the same renderer, and filters bound under that name are found.
        GlRender render = renderMap.get(endFilter.toString());
        if (render == null) {
            render = new ArRenderer();
            render.setRenderKey(endFilter.toString());
            renderMap.put(endFilter.toString(), render);
        }

        return render;
    }

    /**
     * Queues the filter in pendingDestroyFilters under the given name, creating the list on first
     * use. The next drawFrame for a renderer whose key equals that name destroys the filter.
     */
    @Override
    public void bindRenderer(ImageRenderer filter, String name) {
        synchronized (filterLock) {
            ArrayList<ImageRenderer> list = pendingDestroyFilters.get(name);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(filter);
            pendingDestroyFilters.put(name, list);
        }
    }


    public void drawFrame(GlContext eglCore, GlRender render, MMCVInfo info, Session arSession) {

        // The body between beginDraw and endDraw always runs; when isReady is false, only the
        // queued destroys happen.
        beginDraw(render.getRenderKey());

        if (isReady()) {

            if (mmcvFilter != null && info != null) {
                mmcvFilter.setMMCVInfo(info);
            }

            if (arSession != null) {

                synchronized (listenerLock) {

                    Frame frame = null;

                    try {
                        // If the camera throws, frame stays null and every listener still receives
                        // onTrackingUpdate with that null frame, so listeners must accept null.
                        frame = arSession.update();

                    } catch (com.google.ar.core.exceptions.CameraException e) {
                        e.printStackTrace();
                    }
                    int size = arDetectListeners.size();
                    for (int i = 0; i < size; i++) {
                        arDetectListeners.get(i).onTrackingUpdate(arSession, frame);
                    }
                }
            }

            // Only the root filter registered under this renderer's key is drawn; a key with no
            // root filter draws nothing.
            synchronized (rootFilters) {

                GLRenderer rootFilter = rootFilters.get(render.getRenderKey());

                if (rootFilter != null) {
                    rootFilter.onDrawFrame();
                }
            }

        }

        // destroy the filters queued for this render
        synchronized (filterLock) {
            // Runs whether or not the pipeline was ready. The list is emptied but stays in the
            // map, so later bindRenderer calls reuse it.
            ArrayList<ImageRenderer> list = pendingDestroyFilters.get(render.getRenderKey());
            if (list != null) {
                for (ImageRenderer filter : list) {
                    filter.destroy();
                }
                list.clear();
            }
        }

        endDraw(render.getRenderKey());
    }
}
