/*
 * Keeps one GlRender per graph, keyed by the toString of the graph's head node, and lets callers
 * queue work and filter teardown onto the matching render thread. Each render thread calls back
 * into drawFilters to draw its head for a frame. It calls encodeFrame after that while its
 * encoding flag is on, and onRenderReleased when its loop ends. Recorders are prepared with the
 * current render's EGL context, and on the render thread each one gets its own GlContext on its
 * input surface, made on first use. The maps and the recorder list are shared between caller and
 * render threads, and each is locked on itself. setSurface only reaches currentRender, so
 * setRenderTarget has to run first.
 */
package com.dorviria.pipline;

import com.core.glcore.egl.GlContext;
import com.dorviria.pipline.api.MediaFilter;
import com.dorviria.pipline.config.RecordParameters;
import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVInfo;
import com.welnotec.MMCVInfoDetectInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.ImageRenderer;
import project.android.imageprocessing.input.RenderTarget;

/**
 * Runs filter graphs on render threads: each graph head (a camera or texture input) gets a
 * GlRender that draws it into the output surface each frame, and hands frames to the recorders
 * (media filters) while they record. Filters taken out of a graph are destroyed on its thread.
 */
public class FilterPipeline {
    public interface PipelineCallback {
        void onPipelineStart();

        void onPipelineStop();

        /** The pipeline's owner lets go of the callback; it holds nothing by default. */
        default void release() {
        }
    }

    public interface FpsRateCallback {
        void onFpsRate(GlRender render, int fps, int renderUse, int codecUse, int codeFps);
    }

    public interface StatsListener {
        void onStats(GlRender render, int fps, int costMs, int encodeFPS, int costBitRate);
    }

    public interface PipelineListener {
        void onFirstFrame(GlRender render);
    }

    /**
     * Renders by key; the key is the toString of the graph's head node, so two heads with equal
     * toString share one render.
     */
    protected final Map<String, GlRender> renderMap = new HashMap<>();
    /**
     * Filters waiting to be destroyed, per render key; they are drained on that render's thread at
     * the end of each draw and again when the render ends.
     */
    protected final Map<String, ArrayList<ImageRenderer>> pendingDestroyFilters = new HashMap<>();
    /**
     * Head node of each graph, per render key; drawFilters draws nothing for a key that has no
     * head.
     */
    protected final Map<String, GLRenderer> rootFilters = new HashMap<>();
    protected FaceDetectInterface mmcvFilter;
    protected MMCVInfoDetectInterface musicDetector;
    protected final List<MediaFilter> mediaFilters = new ArrayList<>();
    /**
     * One encoder GlContext per recorder, made on its first encodeFrame and released when the
     * recorder is removed or the pipeline is released.
     */
    private final Map<MediaFilter, GlContext> encoderContexts = new HashMap<>();
    protected RecordParameters recordParameters;
    protected PipelineCallback pipelineCallback;
    protected FpsRateCallback fpsRateCallback;
    protected StatsListener statsListener;
    protected PipelineListener pipelineListener;
    /**
     * Render of the latest setRenderTarget; setSurface, the recorders' encoding flag and
     * first-frame events all go through this one only.
     */
    private GlRender currentRender;
    private RenderTarget input;
    private final Map<String, Boolean> drawing = new HashMap<>();
    private boolean ready = true;

    /** The render of a graph whose last node is endFilter, made on first use. */
    public GlRender getRender(GLRenderer endFilter) {
        // Lookup and insertion share the renderMap lock, so two threads asking for the same head
        // get the same render.
        synchronized (renderMap) {
            GlRender render = renderMap.get(endFilter.toString());
            if (render == null) {
                render = new GlRender();
                render.setRenderKey(endFilter.toString());
                renderMap.put(endFilter.toString(), render);
            }
            return render;
        }
    }

    /** Makes target the head of a graph drawn by its render, and starts that render. */
    public void setRenderTarget(GLRenderer target) {
        GlRender render = getRender(target);
        render.setPipeline(this);
        synchronized (rootFilters) {
            rootFilters.put(render.getRenderKey(), target);
        }
        // The list is only made when absent, so filters queued for this key before the render
        // started are kept and still destroyed.
        synchronized (pendingDestroyFilters) {
            if (!pendingDestroyFilters.containsKey(render.getRenderKey())) {
                pendingDestroyFilters.put(render.getRenderKey(), new ArrayList<ImageRenderer>());
            }
        }
        // The new render becomes current even when another graph was current before, and
        // onPipelineStart fires on every call.
        currentRender = render;
        // start makes no second thread for a render that already has one, so calling this again
        // with the same head starts nothing new.
        render.start();
        if (pipelineCallback != null) {
            pipelineCallback.onPipelineStart();
        }
    }

    /** The head of the graph this pipeline shows. */
    public void setInput(RenderTarget input) {
        this.input = input;
    }

    public RenderTarget getInput() {
        return input;
    }

    /** Starts the render that draws the graph of head onto the surface given later. */
    public GlRender createSurfaceRender(RenderTarget head) {
        // The head is also the lookup key, so the render returned is the one just started.
        setRenderTarget(head);
        return getRender(head);
    }

    /** A SurfaceHolder's surface, or a Surface or SurfaceTexture itself, to draw into. */
    public void setSurfaceHolder(Object surface) {
        // A SurfaceHolder is unwrapped to its Surface; any other object goes to setSurface as it
        // is.
        setSurface(surface instanceof android.view.SurfaceHolder ? ((android.view.SurfaceHolder) surface).getSurface() : surface);
    }

    public void runOnDraw(Runnable runnable, String name) {
        runOnRenderThread(runnable, name);
    }

    /** The filter is destroyed on the named graph's render thread. */
    public void destroyFilter(GLRenderer filter, String name) {
        // This goes through the same queue as addRenderer, so the filter is destroyed at the end
        // of that graph's next draw, or when its render ends.
        bindRenderer(filter, name);
    }

    public void addRenderer(GLRenderer renderer, String name) {
        // Like destroyFilter, this queues the renderer to be destroyed on the named graph's render
        // thread.
        bindRenderer(renderer, name);
    }

    public GlRender getCurrentRender() {
        return currentRender;
    }

    private String keyOf(String name) {
        // A name with a registered render resolves to that render's key, else the name itself is
        // used, so filters can be queued for a graph whose render does not exist yet.
        synchronized (renderMap) {
            GlRender render = renderMap.get(name);
            return render != null ? render.getRenderKey() : name;
        }
    }

    /** Hands a filter to the render thread of the named graph, which destroys it in its context. */
    public void bindRenderer(ImageRenderer filter, String name) {
        String key = keyOf(name);
        synchronized (pendingDestroyFilters) {
            ArrayList<ImageRenderer> list = pendingDestroyFilters.get(key);
            if (list == null) {
                list = new ArrayList<>();
                pendingDestroyFilters.put(key, list);
            }
            // A filter queued twice is destroyed once.
            if (!list.contains(filter)) {
                list.add(filter);
            }
        }
    }

    /** Drops the filters still waiting to be destroyed on the named graph's thread. */
    public void detachRenderer(String name) {
        synchronized (pendingDestroyFilters) {
            // The key stays present with an empty list; the pipeline never destroys the filters
            // dropped here.
            pendingDestroyFilters.put(keyOf(name), new ArrayList<ImageRenderer>());
        }
    }

    public void runOnRenderThread(Runnable runnable, String name) {
        GlRender render;
        synchronized (renderMap) {
            render = renderMap.get(name);
        }
        // The runnable runs on the caller's thread when no render is registered under the name, or
        // it has not started, or it is released.
        if (render != null && render.isStarted() && !render.isReleased()) {
            render.runOnRender(runnable);
        } else {
            runnable.run();
        }
    }

    /** Like runOnRenderThread, but always queued, never run on the caller's thread. */
    public void runOnRenderThreadLater(Runnable runnable, String name) {
        GlRender render;
        synchronized (renderMap) {
            render = renderMap.get(name);
        }
        // A render that is not yet started still takes the task and runs it once its thread runs;
        // with no live render under the name the task is dropped.
        if (render != null && !render.isReleased()) {
            render.runOnRender(runnable);
        }
    }

    public void setSurface(Object surface) {
        // With no current render the surface is dropped.
        if (currentRender != null) {
            currentRender.setSurface(surface);
        }
    }

    public void setFaceDetector(FaceDetectInterface detector) {
        mmcvFilter = detector;
    }

    public void setMusicDetector(MMCVInfoDetectInterface detector) {
        musicDetector = detector;
    }

    public void setPipelineCallback(PipelineCallback callback) {
        pipelineCallback = callback;
    }

    public void setFpsRateCallback(FpsRateCallback callback) {
        fpsRateCallback = callback;
    }

    public void setStatsListener(StatsListener listener) {
        statsListener = listener;
    }

    public void setPipelineListener(PipelineListener listener) {
        pipelineListener = listener;
    }

    /** Sets the recording's parameters and starts every recorder with them. */
    public void setRecordParameters(RecordParameters parameters) {
        recordParameters = parameters;
        // Recorders share the EGL context of the current render, or get null when there is no
        // render or its context is not made yet.
        android.opengl.EGLContext shared = currentRender != null && currentRender.glContext != null
                ? currentRender.glContext.eglContext : null;
        for (MediaFilter filter : getMediaFilters()) {
            filter.prepare(parameters, shared);
        }
    }

    public RecordParameters getRecordParameters() {
        return recordParameters;
    }

    public void addMediaFilter(MediaFilter filter) {
        synchronized (mediaFilters) {
            // Duplicates are ignored; only the current render's encoding flag is set, so only that
            // render calls encodeFrame.
            if (!mediaFilters.contains(filter)) {
                mediaFilters.add(filter);
            }
        }
        if (currentRender != null) {
            currentRender.setEncoding(true);
        }
    }

    public void removeMediaFilter(MediaFilter filter) {
        GlContext encoder;
        synchronized (encoderContexts) {
            // The recorder's encoder context is released first; encoding is switched off only once
            // no recorders are left.
            encoder = encoderContexts.remove(filter);
            if (encoder != null) {
                encoder.release();
            }
        }
        boolean empty;
        synchronized (mediaFilters) {
            mediaFilters.remove(filter);
            empty = mediaFilters.isEmpty();
        }
        if (empty && currentRender != null) {
            currentRender.setEncoding(false);
        }
    }

    public List<MediaFilter> getMediaFilters() {
        synchronized (mediaFilters) {
            // Callers get a copy, so recorders can be added or removed while a loop runs over the
            // result.
            return new ArrayList<>(mediaFilters);
        }
    }

    public boolean isReady() {
        return ready;
    }

    protected void beginDraw(String key) {
        synchronized (drawing) {
            drawing.put(key, true);
        }
    }

    protected void endDraw(String key) {
        synchronized (drawing) {
            drawing.put(key, false);
        }
    }

    /** Draws the graph of the render: face data first, then the head, then frees dropped filters. */
    public void drawFilters(GlContext context, GlRender render, MMCVInfo info) {
        // Called from GlRender.renderFrame on the render's own thread, right after it makes its
        // context current.
        String key = render.getRenderKey();
        beginDraw(key);
        if (isReady()) {
            // Face data reaches both detectors before the head draws, so the graph draws with this
            // frame's data; null info skips the update.
            if (info != null) {
                if (mmcvFilter != null) {
                    mmcvFilter.setMMCVInfo(info);
                }
                if (musicDetector != null) {
                    musicDetector.setMMCVInfo(info);
                }
            }
            GLRenderer root;
            synchronized (rootFilters) {
                root = rootFilters.get(key);
            }
            if (root != null) {
                root.onDrawFrame();
            }
        }
        // Queued filters are destroyed after the frame is drawn, even when the pipeline is not
        // ready, so none is freed in the middle of a draw.
        destroyPending(key);
        endDraw(key);
    }

    protected void destroyPending(String key) {
        List<ImageRenderer> due = null;
        synchronized (pendingDestroyFilters) {
            ArrayList<ImageRenderer> list = pendingDestroyFilters.get(key);
            // The list is copied and cleared under the lock and destroyed outside it, so filters
            // queued during destroy calls wait for the next round and other threads are not held
            // up.
            if (list != null && !list.isEmpty()) {
                due = new ArrayList<>(list);
                list.clear();
            }
        }
        if (due != null) {
            for (ImageRenderer filter : due) {
                filter.destroy();
            }
        }
    }

    /** Draws the frame again into the input surface of every recorder that has one. */
    public void encodeFrame(GlRender render, MMCVInfo info) {
        for (MediaFilter filter : getMediaFilters()) {
            android.view.Surface surface = filter.getSurface();
            // Recorders without an input surface yet, and a render without a context, are skipped
            // for this frame.
            if (surface == null || render.glContext == null) {
                continue;
            }
            GlContext encoder;
            synchronized (encoderContexts) {
                encoder = encoderContexts.get(filter);
                if (encoder == null) {
                    encoder = new GlContext();
                    // The encoder context shares the render's EGL context, so the recorder can
                    // draw textures made on the render thread.
                    encoder.createEncoderSurface(render.glContext.eglContext, surface);
                    encoderContexts.put(filter, encoder);
                }
                // The render's context is made current again after each recorder, so the next
                // recorder or frame does not draw into an encoder surface.
                encoder.makeCurrent();
                filter.drawNow();
                encoder.swapBuffers();
                render.glContext.makeCurrent();
            }
        }
    }

    public void changeSize(int width, int height) {
        // Only the view size in the record parameters changes; before setRecordParameters the new
        // size is not kept.
        if (recordParameters != null) {
            recordParameters.viewWidth = width;
            recordParameters.viewHeight = height;
        }
    }

    public void afterSizeChanged() {
    }

    public void onFirstFrame() {
        // This reports currentRender, not the render whose first frame it was.
        if (pipelineListener != null && currentRender != null) {
            pipelineListener.onFirstFrame(currentRender);
        }
    }

    /**
     * Both listeners get the same values: statsListener's costMs is the draw time, encodeFPS the
     * encode time and costBitRate the render's statsInfo.
     */
    public void onRenderStats(GlRender render, int fps, int renderUse, int codecUse, int codeFps) {
        if (fpsRateCallback != null) {
            fpsRateCallback.onFpsRate(render, fps, renderUse, codecUse, codeFps);
        }
        if (statsListener != null) {
            statsListener.onStats(render, fps, renderUse, codecUse, codeFps);
        }
    }

    void onRenderReleased(GlRender render) {
        // Called on the ending render thread, so its remaining queued filters are destroyed there.
        synchronized (rootFilters) {
            rootFilters.remove(render.getRenderKey());
        }
        destroyPending(render.getRenderKey());
    }

    /** Stops every recorder; each tells its listener it stopped. */
    public void stop() {
        // The loop runs over a copy, so a recorder that removes itself during stop does not
        // disturb it.
        for (MediaFilter filter : getMediaFilters()) {
            filter.stop();
            // Recorders that also listen for record state are told the pipeline stopped.
            if (filter instanceof PipelineEventHandler.OnRecordStateListener) {
                ((PipelineEventHandler.OnRecordStateListener) filter).onRecordStopped(this);
            }
        }
    }

    /** Stops every render thread. */
    public void stopRenders() {
        List<GlRender> renders;
        synchronized (renderMap) {
            // The map is emptied first, so a later getRender for the same head makes a new render
            // instead of returning a released one.
            renders = new ArrayList<>(renderMap.values());
            renderMap.clear();
        }
        for (GlRender render : renders) {
            // release only signals the thread; each thread finishes its current pass, destroys its
            // queued filters and frees its context itself.
            render.release();
        }
        currentRender = null;
        if (pipelineCallback != null) {
            pipelineCallback.onPipelineStop();
        }
    }

    public void release() {
        // Recorders stop first, then the render threads are told to end, then the encoder contexts
        // are released and the recorder list cleared.
        stop();
        stopRenders();
        synchronized (encoderContexts) {
            for (GlContext encoder : encoderContexts.values()) {
                encoder.release();
            }
            encoderContexts.clear();
        }
        synchronized (mediaFilters) {
            mediaFilters.clear();
        }
    }
}
