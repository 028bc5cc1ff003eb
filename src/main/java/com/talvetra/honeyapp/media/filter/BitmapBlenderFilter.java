/*
 * Blends animated overlays over video frames in a two-input GL filter: timed text, location and
 * weather panels, and a logo. Input 0 is the video texture. Input 1 is a bitmap drawn with Canvas
 * and uploaded as a texture, and the fragment shader composites it over the video. Timestamps
 * arrive through setTimeStamp or setPlaybackTime, shifted by timeOffset. In draw-to-texture mode
 * the effect maps are refreshed inline and drawn on the next newTextureReady; otherwise a
 * RenderLoop on a background executor draws onto the bound preview surface. setDraft must precede
 * onEvent, which picks the current clip, and effects live in string-keyed concurrent maps shared
 * across threads under separate locks.
 */
package com.talvetra.honeyapp.media.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates.PlayingState;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.utils.thread.ThreadManager.ExecutorType;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.progress.PreviewSurface;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.a.PoiInfo;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.account.UserManager;
import com.talvetra.moment.mediautils.model.EditProject;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;
import com.dorviria.hanimedia.draft.Tracker.TrackerInfo;
import com.dorviria.hanimedia.draft.Tracker.TrackerItem;
import com.dorviria.hanimedia.draft.Tracker.impl.GpsWeatherTrackerData;
import com.dorviria.hanimedia.draft.Tracker.impl.TextFilterTrackerData;
import com.dorviria.hanimedia.draft.Tracker.impl.ViewAnimationTracker;
import com.dorviria.hanimedia.draft.VideoItem;
import com.dorviria.surfaceanimation.gui.screen.base.AbstractScreen;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.effect.SingleWordEffectSegment;
import com.dorviria.surfaceanimation.gui.screen.effect.StyledEffectGroup;
import com.dorviria.surfaceanimation.gui.screen.effect.TextSegmentEffect;
import com.dorviria.surfaceanimation.gui.screen.effect.logo.HoneyLogoEffect;
import com.dorviria.surfaceanimation.gui.screen.overlay.InfoOverlay;
import com.dorviria.surfaceanimation.gui.screen.overlay.PlacedEffect;
import com.dorviria.surfaceanimation.gui.screen.overlay.PoiEffect;
import com.dorviria.surfaceanimation.gui.screen.overlay.PosterEffect;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于画中画叠加，包括水印、文字等滤镜
 */
public class BitmapBlenderFilter extends project.android.imageprocessing.b.MultiInputFilter implements MediaResultCallback, EventCallback, Observer,
        project.android.imageprocessing.e.PlaybackTimeListener {
    /**
     * Keys into screenEffects. TEXT_KEY also serves as the prefix for per-segment text effects,
     * stored as TEXT_KEY followed by the tracker id, so each segment tracker gets its own slot.
     */
    public static final String TEXT_KEY = "TEXT";
    public static final String POI_KEY = "POI";
    public static final String GPS_WEATHER_KEY = "KEY_GPS_WEATHER";//天气
    public static final String LOGO_KEY = "KEY_LOGO";
    private static final String TAG = "BitmapBlenderFilter";

    /**
     * Per-instance logger used for draw and render failures; the catch around POI rendering uses
     * the global logger instead.
     */
    TaggedLogger logger = new TaggedLogger(this);
    //Bitmap 混合相关
    protected Bitmap blendBitmap;
    /**
     * blendCanvas draws into blendBitmap, the overlay image that becomes the second input texture.
     * ensureBitmaps creates the bitmap lazily at preview or filter size and creates this canvas
     * once over it; destroy recycles the bitmap and detaches the canvas.
     */
    protected Canvas blendCanvas;

    /**
     * GL name of the texture uploaded from blendBitmap; 0 means no texture is held, and both
     * newTextureReady and destroy delete it before resetting to 0.
     */
    private int textureId = 0;

    /**
     * Set under getLockObject() by invalidateMask and cleared right after the bitmap is uploaded
     * in newTextureReady.
     */
    private boolean maskDirty = false;
    private String pendingPath;
    /**
     * Path of the clip now playing, set by onEvent and reset to "" by onComplete; it keys
     * effectsByVideo and is matched against block paths when locating the current block.
     */
    private String currentVideoPath;
    /**
     * Subtracted from every incoming timestamp before rendering, and added back by pausePlayback
     * and resumePlayback so the same frame is re-rendered.
     */
    private long timeOffset = 0;
    /**
     * When false, PlayingState notifications are ignored and play or pause changes do not trigger
     * a re-render.
     */
    private boolean updateEnabled;
    EditProject mediaModel;
    /**
     * Guards mediaModel, which onMediaResult may write from another thread.
     */
    Object modelLock = new Object();
    /**
     * Every effect drawn for a frame, keyed by name. The map is concurrent because the drawing
     * loops iterate it while onEvent, onComplete and the update methods add or clear entries from
     * other threads. Its iteration order is unspecified, so the stacking order of overlapping
     * effects is not fixed by insertion.
     */
    protected Map<String, AbstractScreen> screenEffects = new ConcurrentHashMap<>();

    //视频url --> 当前视频的所有动画特效
    protected ConcurrentHashMap<String, ConcurrentHashMap<String, AbstractScreen>> effectsByVideo = new ConcurrentHashMap<>();


    /**
     * Runs under renderLock so a tracker is never added while the render callback is mid-frame.
     * Nothing is stored before onEvent has loaded currentVideo.
     */
    public void addTrackerItem(String key, AbsTrackerData data, long timestamp) {
        synchronized (renderLock) {
            if (currentVideo != null) {
                TrackerItem trackerItem = new TrackerItem(data, timestamp);
                currentVideo.getTrackerInfo().putTrackerItem(key, trackerItem);
            }
        }
    }

    /**
     * Only raises maskDirty; the bitmap argument is not read. The next newTextureReady then
     * re-uploads blendBitmap.
     */
    public void invalidateMask(Bitmap mask) {
        synchronized (getLockObject()) {
            maskDirty = true;
        }
    }


    /**
     * Coalescing render worker. setPendingFrame overwrites the requested time, so several requests
     * made within one polling interval produce a single render of the newest one. For example,
     * calls for 1000, 1016 and 1033 ms before the loop wakes render only 1033 ms.
     */
    public static class RenderLoop implements Runnable {
        /**
         * Time, playing flag and pending flag are written under the loop's monitor, so run always
         * reads a matching pair. Because onRender also runs under this monitor, a caller blocks
         * here while a frame is being drawn.
         */
        public void setPendingFrame(long renderTime, boolean playing) {
            synchronized (this) {
                this.playing = playing;
                pendingTime = renderTime;
                framePending = true;
            }
        }

        /**
         * Latest requested render time; only the newest value is kept.
         */
        private long pendingTime;
        private RenderCallback callback;

        /**
         * Must be set before the loop starts: run exits at once when the callback is null.
         */
        public void setRenderCallback(RenderCallback iRender) {
            synchronized (this) {
                callback = iRender;
            }
        }

        public static interface RenderCallback {
            public void onRender(long renderTime, boolean playing);
        }

        /**
         * Volatile because stop() is called from a different thread than the one running the loop.
         */
        private volatile boolean running = true;
        /**
         * True from setPendingFrame until the requested frame has been rendered.
         */
        private boolean framePending = false;
        /**
         * Forwarded to onRender so effects can tell playback from a paused frame.
         */
        private boolean playing = true;

        @Override
        public void run() {
            // The loop keeps going until stop() or a missing callback. When nothing is pending it
            // polls every 20 ms. An interrupt skips the continue and renders pendingTime again
            // even with no new request. framePending is cleared only after onRender returns,
            // inside the same monitor, so no request is lost between the render and the clear.
            while (running && callback != null) {
                boolean tempNeedRender;
                synchronized (this) {
                    tempNeedRender = framePending;
                }
                if (!tempNeedRender) {
                    try {
                        Thread.sleep(20);
                        continue;
                    } catch (InterruptedException e) {
                        // 被中断时直接渲染当前帧
                    }
                }
                synchronized (this) {
                    callback.onRender(pendingTime, playing);
                    framePending = false;
                }
            }
        }

        /**
         * Only lowers the flag; the loop notices it after its current sleep or render, and the
         * thread is not interrupted.
         */
        public void stop() {
            running = false;
        }
    }

    /**
     *是否打开mask
     */
    private boolean maskEnabled = false;
    /**
     *纹理是否需要重绘
     */
    private boolean textureNeedsRedraw = false;
    protected String tag = "";
    /**
     * Subtracted in renderFrame to get renderTimeMs, the time newTextureReady later draws at.
     */
    protected long startOffset = 0;
    /**
     * true means effects are drawn into blendBitmap and composited by the shader on the GL thread.
     * false means they are drawn straight onto the preview surface's canvas from the RenderLoop.
     * Set by bindPreview.
     */
    private boolean drawToTexture = true;

    /**
     * Draft item for the current clip, loaded in onEvent; addTrackerItem writes into its tracker
     * info.
     */
    protected VideoItem currentVideo;
    /**
     * Serializes the RenderLoop callback, drawing to the preview canvas, and addTrackerItem.
     */
    private Object renderLock = new Object();
    /**
     * Names of effects that stay in screenEffects but are skipped when drawing; guarded by its own
     * monitor.
     */
    private Set<String> hiddenKeys = new HashSet<>();
    protected VideoDraft videoDraft;
    private boolean rendering = false;
    /**
     * Weak so this filter does not keep the preview alive; getPreview returns null once it has
     * been collected.
     */
    private WeakReference<PreviewSurface> previewRef;
    private final Object videoLock = new Object();
    private boolean enabled = true;
    /**
     * Created lazily by the first scheduleRender and stopped in destroy.
     */
    private RenderLoop renderThread;
    /**
     * Most recent render time after subtracting timeOffset; pausePlayback and resumePlayback
     * re-render from it.
     */
    private long lastTimestamp = 0;
    /**
     * Written by renderFrame and read by newTextureReady, which draws the overlay for the frame it
     * receives at this time.
     */
    private long renderTimeMs;

    @Override
    protected String getFragmentShader() {
        // The overlay is sampled with a flipped vertical coordinate so the top-down canvas bitmap
        // lines up with the video frame. Its colour is un-premultiplied when alpha is above 0,
        // then composited source-over: a = a1 + a2(1 - a1), and each channel = (c1·a1 + c2·a2·(1 -
        // a1)) / a. Example: a half-transparent red overlay (premultiplied 0.5,0,0, alpha 0.5)
        // becomes 1,0,0. Over opaque blue video it gives a = 1, r = 0.5, b = 0.5.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main(){\n" +
                "  vec2 textCood = textureCoordinate;" +
                "  vec2 textCanvas = vec2(textCood.x,1.0 - textCood.y); " + //画布
                "  vec4 color2 = texture2D(inputImageTexture0,textCood);\n" + //原始
                "   vec4 color1 = texture2D(inputImageTexture1,textCanvas);\n" + //叠加
                "   vec4 outputColor;\n" +
                "   if (color1.a > 0.0) {color1.rgb = color1.rgb/color1.a;}" +
                "   float a = color1.a + color2.a * (1.0 - color1.a);\n" +
                "   outputColor.r = (color1.r * color1.a + color2.r * color2.a * (1.0 - color1.a))/a;\n" +
                "   outputColor.g = (color1.g * color1.a + color2.g * color2.a * (1.0 - color1.a))/a;\n" +
                "   outputColor.b = (color1.b * color1.a + color2.b * color2.a * (1.0 - color1.a))/a;\n" +
                "   outputColor.a = a;\n" +
                "   gl_FragColor = outputColor;\n" +
                "}\n";
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source,
                                boolean isNew) {
        // Draws the overlay for the last time recorded by renderFrame before uploading. In texture
        // mode this draws only if the previous call set textureNeedsRedraw; otherwise it goes to
        // the preview.
        renderToTextureStatic(renderTimeMs);
        if (blendBitmap != null && maskEnabled) {
            invalidateMask(blendBitmap);
        }

        // Slot 0 is bound to the video source and slot 1 to this filter itself, so the overlay
        // texture passed below with source this lands in slot 1. Rebinding happens only when fewer
        // than two inputs are registered or the video source has changed.
        if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(this, 1);
        }

        // The previous overlay texture is deleted every call. textureId is therefore 0 at the
        // upload check below, and the bitmap is re-uploaded each frame with the latest drawing.
        if (textureId != 0) {
            int textureIds[] = {textureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureId = 0;
        }

        // In preview mode the bitmap is still needed for input 1. It is filled with CLEAR, so
        // every pixel has alpha 0 and the shader leaves the video unchanged. createBitmap throws
        // on non-positive sizes; that exception is caught and the bitmap stays null.
        if (!drawToTexture && blendBitmap == null) {
            try {
                blendBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(blendBitmap);
                canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            } catch (Exception e) {

            }
        }
        if (textureId == 0 || maskDirty) {
            textureId = project.android.imageprocessing.c.TextureUtils.bitmapToTexture(blendBitmap);
            maskDirty = false;
        }
        // The overlay is handed to the parent as input 1 before the video as input 0. Then
        // textureNeedsRedraw is raised so the next frame's renderToTextureStatic redraws effects
        // into the bitmap in texture mode.
        super.newTextureReady(textureId, this, isNew);
        super.newTextureReady(texture, source, isNew);
        textureNeedsRedraw = true;
    }



    @Override
    public void destroy() {
        // Releases the GL texture and the overlay bitmap, stops the render loop, unregisters from
        // PlayingState (registered in the constructor) and drops all effects.
        super.destroy();
        if (textureId != 0) {
            int textureIds[] = {textureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureId = 0;
        }
        if (blendBitmap != null && !blendBitmap.isRecycled()) {
            blendBitmap.recycle();
        }
        if (blendCanvas != null) {
            blendCanvas.setBitmap(null);
        }
        if (renderThread != null) {
            renderThread.stop();
        }

        PlayingState.getInstance().deleteObserver(this);
        ThreadManager.getExecutor(ExecutorType.BITMAP_BLENDER_FILTER);
        if (screenEffects != null) {
            screenEffects.clear();
        }
    }


    public void setSize(int width, int height) {
        // Render size used for the overlay bitmap when no preview is bound, and for effect layout
        // and scale ratios.
        setWidth(width);
        setHeight(height);
    }

    public void bindPreview(PreviewSurface preview, boolean drawToTexture) {
        // Chooses the drawing mode and wires the preview back to this filter. Call it before
        // rendering starts, since scheduleRender and newTextureReady branch on drawToTexture.
        this.drawToTexture = drawToTexture;
        previewRef = new WeakReference<>(preview);
        preview.setFilter(this);
    }

    private PreviewSurface getPreview() {
        // Null both when no preview was bound and when the bound one has been garbage-collected.
        return previewRef == null ? null : previewRef.get();
    }

    private void ensureBitmaps() {
        // The bitmap is rebuilt when it is missing or recycled, sized to the preview when one is
        // bound, else to the filter when both sides are positive. With neither available it stays
        // null and callers return early on the null canvas.
        if (blendBitmap == null || blendBitmap.isRecycled()) {
            if (getPreview() != null) {
                blendBitmap = Bitmap.createBitmap(getPreview().getWidth(),
                        getPreview().getHeight(), Bitmap.Config.ARGB_8888);
            } else if (getWidth() > 0 && getHeight() > 0) {
                blendBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_8888);
            }
        }
        if (blendBitmap != null && blendCanvas == null) {
            blendCanvas = new Canvas(blendBitmap);
        }
    }

    public void removeEffect(String effectKey) {
        // Drops the effect entirely; it is recreated only if an update method builds it again.
        screenEffects.remove(effectKey);
    }

    public void hideEffect(String effectKey) {
        // Keeps the effect and its timing but skips it in both draw loops until showEffect removes
        // the key.
        synchronized (hiddenKeys) {
            hiddenKeys.add(effectKey);
        }
    }

    public void showEffect(String effectKey) {
        synchronized (hiddenKeys) {
            hiddenKeys.remove(effectKey);
        }
    }

    private long toLocalTime(long renderTime) {
        // Converts timeline time to time inside the current clip. Example: a clip starting at 5000
        // and renderTime 8500 give 3500.
        long currentStart = getCurrentBlockStart();
        return renderTime - currentStart;
    }

    private long getCurrentBlockStart() {
        // Sums the cut durations of the blocks before the current one. Blocks with another path
        // always add their duration. A block with the current path returns the sum only when its
        // index equals getCurrentIndex(), which tells apart repeated uses of one path. Example: A
        // 3000, B 2000, A 4000 with path A and seekOffset 5000 give index 2, and the loop returns
        // 3000 + 2000 = 5000. If no block matches, the full total is returned.
        long time = 0;
        int index = 0;
        for (VideoClip model : videoDraft.getBlockModels()) {
            if (!model.getVideoPath().equals(currentVideoPath)) {
                time = time + model.getCutDuration();
            } else {
                if (index == getCurrentIndex()) {
                    return time;
                }
                time = time + model.getCutDuration();
            }
            index++;
        }
        return time;
    }

    private VideoClip findCurrentBlock() {
        // Returns the first block with the current path, so for a path used twice it is always the
        // earlier block. Returns null when the path is not in the draft.
        for (VideoClip model : videoDraft.getBlockModels()) {
            if (model.getVideoPath().equals(currentVideoPath)) {
                return model;
            }
        }
        return null;
    }

    /**
     * @return 返回总电影时长
     */
    private long getTotalDuration() {
        // Whole timeline length as the sum of cut durations; 0 for an empty draft.
        long total = 0;
        for (VideoClip model : videoDraft.getBlockModels()) {
            total += model.getCutDuration();
        }
        return total;
    }

    public void setDraft(VideoDraft draft, PreviewSurface.StickerParser progressParser) {
        // A null draft is ignored and the parser is then left unchanged too. Most other methods
        // read videoDraft, so a draft must be set before onEvent or rendering.
        if (draft != null) {
            videoDraft = draft;
            this.progressParser = progressParser;
        }
    }

    private PreviewSurface.StickerParser progressParser;


    public AbstractScreen createTrackerEffect(Context context,
                                              AbsTrackerData trackerData, int width, int height, long renderTime, String screenKey) {
        // Builds a fresh effect for a tracker at renderTime. Text trackers yield a segment effect
        // and GPS trackers a styled group. null is returned for other tracker types, when no text
        // segment has started yet, or when the GPS bounds are null.
        AbstractScreen effect = null;
        if (trackerData instanceof TextFilterTrackerData) {
            TextFilterTrackerData filterTracker = (TextFilterTrackerData) trackerData;

            TextFilterTrackerData.TextSegmentEntity textSegment = null;
            // Assumes segments are ordered by start time. The loop keeps the last one starting at
            // or before renderTime and stops at the first later one. Example: starts 0, 2000, 5000
            // with renderTime 3000 pick the segment at 2000.
            for (TextFilterTrackerData.TextSegmentEntity entity : filterTracker.getSegmentText()) {
                long seg = entity.getStartTime();
                if (renderTime >= seg) {
                    textSegment = entity;
                } else {
                    break;
                }
            }

            if (textSegment == null) return null;

            final String text = textSegment.getText();
            final long duration = textSegment.getMaxDuration();
            final float offsetX = filterTracker.getOffsetX();
            final float offsetY = filterTracker.getOffsetY();

            TextSegmentEffect segmentEffect = null;
            // The filter type picks the layout factory; all three receive the segment's longest
            // duration and the tracker's offsets.
            switch (filterTracker.getFilterType()) {
                case TextFilterTrackerData.TYPE_SHAKE:
                    segmentEffect = TextSegmentEffect.createWrapped(context,
                            text, width, height, getScaleRatio(context, width, height), duration, offsetX, offsetY);
                    break;
                case TextFilterTrackerData.TYPE_HORIZONAL:
                    segmentEffect = TextSegmentEffect.createMultiLine(context,
                            width, height, text, getScaleRatio(context, width, height), duration, offsetX, offsetY);
                    break;
                case TextFilterTrackerData.TYPE_ROTATE:
                    segmentEffect = SingleWordEffectSegment.createSegmentEffect(context,
                            text, getScaleRatio(context, width, height), width,
                            height, filterTracker.getRealtedVideoPath() != null, duration, offsetX, offsetY);
                    break;
            }
            // The segment's start becomes the effect's delay, and the segment itself is attached
            // as tag.
            segmentEffect.setDelay(textSegment.getStartTime().longValue());
            segmentEffect.setTag(textSegment);
            return segmentEffect;

        } else if (trackerData instanceof GpsWeatherTrackerData) {
            GpsWeatherTrackerData gpsTracker = (GpsWeatherTrackerData) trackerData;
            // GPS panels are laid out at half the scale ratio given to text effects.
            Rect rect = gpsTracker.getBounds(width, height, 0.5f * getScaleRatio(context, width, height));

            if (rect == null) {
                return null;
            }

            StyledEffectGroup group = new StyledEffectGroup(context, rect, 0.5f * getScaleRatio(context, width, height));
            int type = gpsTracker.getType();
            // Only the field that matches the tracker type is set on the group; other types leave
            // it without a value.
            switch (type) {
                case GpsWeatherTrackerData.TYPE_WEATHER:
                    group.setWeather(gpsTracker.getTemperature(), gpsTracker.getWeather());
                    break;
                case GpsWeatherTrackerData.TYPE_HEIGHT:
                    group.setAltitude(gpsTracker.getAltitude());
                    break;
                case GpsWeatherTrackerData.TYPE_SPEED:
                    group.setSpeed(gpsTracker.getSpeed());
                    break;
            }
            return group;
        }
        return effect;
    }

    public static float getScaleRatio(Context context, int renderWidth, int renderHeight) {
        // Shorter render edge divided by screen width, or 0 with no context. Example: 720x1280
        // render on a 1080-wide screen gives 720 / 1080 ≈ 0.667.
        float scaleRatio = 0;
        if (context != null) {
            int screenWidth = ScreenUtils.getScreenWidth(context.getApplicationContext());
            int scaleBenchMarkValue = Math.min(renderWidth, renderHeight);
            scaleRatio = (float) scaleBenchMarkValue / (float) screenWidth;
        }
        return scaleRatio;
    }


    private PoiInfo findEnvironment(String currUrl) {
        // Null for an empty or null path, which covers the first clip, whose previous path is "".
        // Otherwise a linear scan of the environment map, returning the first clip whose path
        // matches in the map's iteration order.
        if (TextUtils.isEmpty(currUrl)) {
            return null;
        }
        for (Map.Entry<VideoClip, PoiInfo> entry : videoDraft.getEnvironmentInfoMap().entrySet()) {
            if (entry.getKey().getVideoPath().equals(currUrl)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Application context only, so the filter never holds an Activity.
     */
    private Context context;

    public BitmapBlenderFilter(Context activity) {
        // Two inputs: video and overlay. The observer added here is removed in destroy.
        super(2);
        PlayingState.getInstance().addObserver(this);
        context = activity.getApplicationContext();
    }

    private void ensureLogoEffect(String userName) {
        // Added once and kept until the maps are cleared. Its size ratio is the render's short
        // edge over the screen's short edge; 720x1280 on a 1080x1920 screen gives 0.667. The
        // effect is created paused. It assumes the draft has at least one block.
        if (!screenEffects.containsKey(LOGO_KEY)) {
            float shortEdge = Math.min(getWidth(), getHeight());
            float longEdge = Math.max(getWidth(), getHeight());
            String path = "";
            path = videoDraft.getBlockModels().get(videoDraft.getBlockModels().size() - 1).getVideoPath();
            float shortScreenEdge = Math.min(ScreenUtils.getScreenHeight(context), ScreenUtils.getScreenWidth(context));
            float ratio = shortEdge / shortScreenEdge;
            HoneyLogoEffect logoEffect = new HoneyLogoEffect(context, userName, ratio, getWidth(), getHeight());
            logoEffect.pause();
            screenEffects.put(LOGO_KEY, logoEffect);
        }
    }

    private void updatePoiEffect(String currVideoPath,String lastVideoPath, PoiInfo poiInfo, ConcurrentHashMap<String, AbstractScreen> screens, long renderTime, boolean isItemEnd) {
        // Builds, replaces or ends the POI effect for the current clip and stores it in both
        // screenEffects and the clip's map. It uses the same short-edge ratio as the logo.
        float shortEdge = Math.min(getWidth(), getHeight());
        float longEdge = Math.max(getWidth(), getHeight());
        String path = "";
        path = videoDraft.getBlockModels().get(videoDraft.getBlockModels().size() - 1).getVideoPath();
        float shortScreenEdge = Math.min(ScreenUtils.getScreenHeight(context), ScreenUtils.getScreenWidth(context));
        float ratio = shortEdge / shortScreenEdge;
        // Start of the current block as the sum of trimmed durations of earlier blocks. Blocks are
        // compared by identity with findCurrentBlock(). Example: trimmed 3000 and 2000 before it
        // give a delay of 5000.
        long currBlockDuration = 0l;
        for (int i = 0, itemLength = videoDraft.getBlockModels().size(); i < itemLength; ++i) {
            if (findCurrentBlock() == videoDraft.getBlockModels().get(i)) {//当前的block
                break;
            }
            currBlockDuration += videoDraft.getBlockModels().get(i).getTrimmedDuration();
        }

        // Anchor choice depends only on whether the render is landscape.
        Point anchor = InfoOverlay.getAnchor(getWidth() > getHeight());
        // Nothing is built without a position text or when the POI type is -1.
        if (poiInfo.getPosition() == null || poiInfo.getPosition().isEmpty()) {
            return;
        }
        if (poiInfo.getPoiType() == -1) {
            return;
        }
        String poi = poiInfo.getPosition();
        String time = poiInfo.getTime();
        String userName = poiInfo.getUserName();
        int temperature = poiInfo.getTemperature();
        int weatherCode = poiInfo.getWeatherCode();
        int altitude = poiInfo.getAltitude();
        int speed = poiInfo.getSpeed();
        String coverPath = poiInfo.getPath();
        logger.debug("RENDERisItemEnd " + isItemEnd);
        MDLog.i("poster","isItemEnd === "+isItemEnd+" this === "+this);
        MDLog.i("poster","environment.getPoiType() === "+poiInfo.getPoiType()+"\n");
        // isItemEnd comes from updateOverlays when an existing POI effect has finished showing.
        // false means build a new effect; true means end the current one.
        if (!isItemEnd) {
            // 第一个视频
            if (lastVideoPath.isEmpty()) {
                // Only the first clip, when its trimmed block lasts at least 2500, gets the
                // immediate overlay variants, and these carry no delay.
                if (findCurrentBlock().getTrimmedDuration() >= 2500) {
                    //首次块，不短于2.5s,立即播放
                    PlacedEffect poiEffect;
                    // The type value selects one factory. In the three branches whose data can be
                    // missing (weather code below 0, speed or altitude equal to Integer.MIN_VALUE)
                    // the POI effect is removed from both maps instead of shown. Unknown types
                    // fall back to the date-and-location layout.
                    switch (poiInfo.getPoiType()) {
                        case 17:
                            if(weatherCode < 0){
                                screenEffects.remove(POI_KEY);
                                screens.remove(POI_KEY);
                                return;
                            }
                            poiEffect = InfoOverlay.createWeather(context, poi, temperature, weatherCode, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 20:
                            if(speed == Integer.MIN_VALUE){
                                screenEffects.remove(POI_KEY);
                                screens.remove(POI_KEY);
                                return;
                            }
                            poiEffect = InfoOverlay.createSpeed(context, poi, speed, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 21:
                            if(altitude == Integer.MIN_VALUE){
                                screenEffects.remove(POI_KEY);
                                screens.remove(POI_KEY);
                                return;
                            }
                            poiEffect = InfoOverlay.createAltitude(context, poi, altitude, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 15:
                            poiEffect = InfoOverlay.createBigDate(context, time, poi, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 13:
                            poiEffect = InfoOverlay.createTwoLines(context, time, poi, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 11:
                            poiEffect = InfoOverlay.createDateLocation(context, time, poi, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 16:
                            poiEffect = PoiEffect.fromLocationUser(context, poi, userName, ratio, getWidth(), getHeight());
                            break;
                        case 14:
                            poiEffect = PoiEffect.fromLocationIcon(context, poi, ratio, getWidth(), getHeight());
                            break;
                        // Types 1 to 3 build a poster from the cover path, and only in this
                        // immediate branch; the later branches send them to the default layout.
                        case 1:
                        case 2:
                        case 3:
                            poiEffect = PosterEffect.fromCoverPath(context, anchor, ratio, coverPath, getWidth(), getHeight());
                            break;
                        default:
                            poiEffect = InfoOverlay.createDateLocation(context, time, poi, anchor, ratio, getWidth(), getHeight());
                    }
                    screenEffects.put(POI_KEY, poiEffect);
                    screens.put(POI_KEY, poiEffect);
                } else {
                    // A first clip shorter than 2500 gets PoiEffect variants, which support the
                    // fade-out copy used when the effect ends.
                    PoiEffect poiEffect;
                    switch (poiInfo.getPoiType()) {
                        case 17:
                            if(weatherCode < 0){
                                screenEffects.remove(POI_KEY);
                                screens.remove(POI_KEY);
                                return;
                            }
                            poiEffect = PoiEffect.fromWeather(context, poi, temperature, weatherCode, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 20:
                            if(speed == Integer.MIN_VALUE){
                                screenEffects.remove(POI_KEY);
                                screens.remove(POI_KEY);
                                return;
                            }
                            poiEffect = PoiEffect.fromWindSpeed(context, poi, speed, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 21:
                            if(altitude == Integer.MIN_VALUE){
                                screenEffects.remove(POI_KEY);
                                screens.remove(POI_KEY);
                                return;
                            }
                            poiEffect = PoiEffect.fromAltitude(context, poi, altitude, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 15:
                            poiEffect = PoiEffect.fromTitleBody(context, time, poi, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 13:
                            poiEffect = PoiEffect.fromTitleSubtitle(context, time, poi, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 11:
                            poiEffect = PoiEffect.fromDateLocation(context, time, poi, anchor, ratio, getWidth(), getHeight());
                            break;
                        case 16:
                            poiEffect = PoiEffect.fromLocationUser(context, poi, userName, ratio, getWidth(), getHeight());
                            break;
                        case 14:
                            poiEffect = PoiEffect.fromLocationIcon(context, poi, ratio, getWidth(), getHeight());
                            break;
                        default:
                            poiEffect = PoiEffect.fromDateLocation(context, time, poi, anchor, ratio, getWidth(), getHeight());
                    }
                    screenEffects.put(POI_KEY, poiEffect);
                    // The delay is applied only for blocks of at least 2500. Shorter blocks keep
                    // the effect without the block-start delay.
                    if(findCurrentBlock().getTrimmedDuration() >= 2500){
                        poiEffect.setDelay(currBlockDuration);
                    }
                    screens.put(POI_KEY, poiEffect);
                }
            } else {//非首个视频
                // Clips after the first always use PoiEffect variants, delayed to their block
                // start when the block lasts at least 2500.
                PoiEffect poiEffect;
                switch (poiInfo.getPoiType()) {
                    case 17:
                        if(weatherCode < 0){
                            screenEffects.remove(POI_KEY);
                            screens.remove(POI_KEY);
                            return;
                        }

                        poiEffect = PoiEffect.fromWeather(context, poi, temperature, weatherCode, anchor, ratio, getWidth(), getHeight());
                        break;
                    case 20:
                        if(speed == Integer.MIN_VALUE){
                            screenEffects.remove(POI_KEY);
                            screens.remove(POI_KEY);
                            return;
                        }
                        poiEffect = PoiEffect.fromWindSpeed(context, poi, speed, anchor, ratio, getWidth(), getHeight());
                        break;
                    case 21:
                        if(altitude == Integer.MIN_VALUE){
                            screenEffects.remove(POI_KEY);
                            screens.remove(POI_KEY);
                            return;
                        }

                        poiEffect = PoiEffect.fromAltitude(context, poi, altitude, anchor, ratio, getWidth(), getHeight());
                        break;
                    case 15:
                        poiEffect = PoiEffect.fromTitleBody(context, time, poi, anchor, ratio, getWidth(), getHeight());
                        break;
                    case 13:
                        poiEffect = PoiEffect.fromTitleSubtitle(context, time, poi, anchor, ratio, getWidth(), getHeight());
                        break;
                    case 11:
                        poiEffect = PoiEffect.fromDateLocation(context, time, poi, anchor, ratio, getWidth(), getHeight());
                        break;
                    case 16:
                        poiEffect = PoiEffect.fromLocationUser(context, poi, userName, ratio, getWidth(), getHeight());
                        break;
                    case 14:
                        poiEffect = PoiEffect.fromLocationIcon(context, poi, ratio, getWidth(), getHeight());
                        break;
                    default:
                        poiEffect = PoiEffect.fromDateLocation(context, time, poi, anchor, ratio, getWidth(), getHeight());
                }
                screenEffects.put(POI_KEY, poiEffect);
                if(findCurrentBlock().getTrimmedDuration() >= 2500){
                    poiEffect.setDelay(currBlockDuration);
                }
                screens.put(POI_KEY, poiEffect);
            }
        } else {
            //倒序
            if (screenEffects.get(POI_KEY) instanceof InfoOverlay) {
                InfoOverlay withLeftStickPoiEffect = (InfoOverlay) screenEffects.get(POI_KEY);
                InfoOverlay newEffect = InfoOverlay.rebuildEffect(withLeftStickPoiEffect);
                newEffect.setDelay(renderTime);
                screenEffects.put(POI_KEY, newEffect);
                screens.put(POI_KEY, newEffect);
            } else if (screenEffects.get(POI_KEY) instanceof PoiEffect) {
                PoiEffect poiEffect = (PoiEffect) screenEffects.get(POI_KEY);
                PoiEffect newEffect = PoiEffect.createFadeOutCopy(poiEffect);
                newEffect.setDelay(renderTime);
                screenEffects.put(POI_KEY, newEffect);
                screens.put(POI_KEY, newEffect);
            }
        }
    }

    private void updateOverlays(long renderTime, boolean renderPoi, boolean renderWaterMark) {
        String currentUrl;
        ConcurrentHashMap<String, AbstractScreen> screens;
        String previousUrl;
        // A zero-sized render has nothing to lay out.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        PoiInfo environment = null;
        try {
            // fetch current video state
            boolean waitForExit = false;
            // Path, per-clip map and previous path are read together under videoLock so onEvent
            // cannot switch clips midway. Maps are only created by onEvent, so before it or after
            // onComplete this returns early.
            synchronized (videoLock) {
                if (currentVideoPath == null) {
                    return;
                }
                currentUrl = currentVideoPath;
                screens = effectsByVideo.get(currentUrl);
                previousUrl = findPreviousUrl(currentUrl);
                if (screens == null) {
                    return;
                }
                // With no POI yet, the code goes on to build one. With an existing one it goes on
                // only after 3000 ms into the clip once the overlay is not visible, and then in
                // ending mode. It stays put if the overlay is ready and the block is shorter than
                // 3000. Example: block start 5000 and renderTime 8500 give 3500, past the limit.
                if (screens.containsKey(POI_KEY)) {   //是否是Poi特效
                    PlacedEffect poiOverlay = (PlacedEffect) screens.get(POI_KEY);
                    if (toLocalTime(renderTime) > 3000 && !poiOverlay.visible) {
                        if (poiOverlay.ready) {
                            if (findCurrentBlock().getTrimmedDuration() < 3000) {//新block比较短
                                return;
                            }
                        }
                        // 标记为结束状态
                        waitForExit = true;
                    } else {
                        return;
                    }
                }
                environment = findEnvironment(currentUrl);
            }
            if (environment == null) {
                return;
            }
            PoiInfo lastEnvironment = findEnvironment(previousUrl);
            if (!renderPoi) {
                return;
            }

            // When the previous clip has an equal environment the existing POI effect carries on
            // unchanged; equals is called on a non-null environment, so a null previous one always
            // counts as different.
            if (!environment.equals(lastEnvironment)) {
                updatePoiEffect(currentUrl,previousUrl, environment, screens, renderTime, waitForExit);
            }

            if (!renderWaterMark) {
                return;
            }

            // 显示水印
            if (TextUtils.isEmpty(environment.getPath())) {
                ensureLogoEffect(UserManager.getInstance().getNick());
            }
        } catch (Exception e) {
            TaggedLogger.getGlobal().error("BitmapBlenderFilter render poi exception " + currentVideoPath, e);
        }
    }

    public void onReset() {

    }

    private void updateTextEffects(long renderTime) {
        // effect and type carry over between loop iterations. After the loop, type is the data
        // type of the last text tracker visited and effect the last effect assigned in this call.
        TimedScreen effect = null;
        int type = 0;
            for (Map.Entry<String, AbsTrackerData> entry : videoDraft.trackerDataMap.entrySet()) {
                try {

                    if (entry.getValue() instanceof TextFilterTrackerData) {
                        TextFilterTrackerData tracker = (TextFilterTrackerData) entry.getValue();
                        type = tracker.getDataType();
                        // Normal and voice text are rebuilt every call into the single TEXT_KEY
                        // slot, so the segment for the current time replaces the previous one.
                        if (tracker.getDataType() == TextFilterTrackerData.TEXT_DATA_NORMAL
                                || tracker.getDataType() == TextFilterTrackerData.TEXT_DATA_VOICE) {
                            effect = (TimedScreen) createTrackerEffect(context, tracker, getWidth(), getHeight(), renderTime, TEXT_KEY);
                            if (effect != null) {
                                screenEffects.put(TEXT_KEY, effect);
                            }
                        } else if (tracker.getDataType() == TextFilterTrackerData.TEXT_DATA_SEGMENT) {
                            String effectKey = TEXT_KEY + tracker.getId();
                            // Segment text gets one slot per tracker id and is built once. It is
                            // rebuilt only when the tracker's change-location flag is set, and the
                            // flag is cleared here so the rebuild happens once per change.
                            if (screenEffects.containsKey(effectKey) && !tracker.isChangeLocation()) {
                                continue;//不重复添加
                            }
                            tracker.setChangeLocation(false);
                            effect = (TimedScreen) createTrackerEffect(context, tracker, getWidth(), getHeight(), renderTime, effectKey);
                            if (effect != null) {
                                screenEffects.put(effectKey, effect);
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }
        // When the last text tracker was segment or voice type and no effect was assigned, the
        // shared TEXT_KEY effect is dropped, so voice text disappears between segments.
        if (type == TextFilterTrackerData.TEXT_DATA_SEGMENT
                || type == TextFilterTrackerData.TEXT_DATA_VOICE) {
            if (effect == null) {
                screenEffects.remove(TEXT_KEY);
            }
        }
    }

    private void renderFrame(long renderTime) {
        // Draw-to-texture path: only refreshes the effect maps and records renderTimeMs. Drawing
        // and upload happen in the next newTextureReady, on the GL thread.
        if (!enabled) return;
        try {
            ensureBitmaps();
            updateOverlays(renderTime, true, true);
            updateTextEffects(renderTime);
            long seekTime = renderTime - startOffset;
            renderTimeMs = seekTime;
        } catch (Exception e) {
        }

    }

    private void renderSync(long renderTime, boolean playing) {
        // Preview-mode frame on the RenderLoop thread, already holding renderLock through the
        // callback. It refreshes overlays without the watermark, then draws straight onto the
        // preview surface.
        try {
            ensureBitmaps();
            updateOverlays(renderTime, true, false);
            updateTextEffects(renderTime);
            renderToTexture(renderTime, playing);
        } catch (Exception e) {
        }
        if (blendBitmap != null && maskEnabled) {
            invalidateMask(blendBitmap);
        }
    }

    private void scheduleRender(long renderTime, boolean playing) {
        // The first call creates the loop, queues this frame, and sets the callback before
        // submitting it, because run exits at once with no callback. Later calls only replace the
        // pending frame.
        if (renderThread == null) {
            renderThread = new RenderLoop();
            renderThread.setPendingFrame(renderTime, playing);
            renderThread.setRenderCallback(new RenderLoop.RenderCallback() {
                @Override
                public void onRender(final long renderTime, final boolean playing) {
                    // renderLock keeps this frame from interleaving with addTrackerItem or another
                    // preview draw.
                    synchronized (renderLock) {
                        try {
                            renderSync(renderTime, playing);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            ThreadManager.getExecutor(ExecutorType.BITMAP_BLENDER_FILTER).execute(renderThread);
        } else {
            renderThread.setPendingFrame(renderTime, playing);
        }
    }

    @Override
    public void setTimeStamp(long renderTime) {
        // Treated as playing; timeOffset is removed here and nowhere further down.
        if (!enabled) return;
        lastTimestamp = renderTime - timeOffset;

        if (drawToTexture) {
            renderFrame(renderTime - timeOffset);
        } else {
            scheduleRender(renderTime - timeOffset, true);
        }

    }


    public void setPlaybackTime(long renderTime, boolean playing) {
        if (!enabled) return;
        // Like setTimeStamp but carries the play state through to the effects in preview mode.
        lastTimestamp = renderTime - timeOffset;

        if (drawToTexture) {
            renderFrame(renderTime - timeOffset);
        } else {
            scheduleRender(renderTime - timeOffset, playing);
        }
    }

    public void pausePlayback() {
        // timeOffset is added back because setPlaybackTime subtracts it. Example: lastTimestamp
        // 4000 and offset 1000 pass 5000, which renders frame 4000 again as paused.
        setPlaybackTime(lastTimestamp + timeOffset, false);
    }

    public void resumePlayback() {
        setPlaybackTime(lastTimestamp + timeOffset, true);
    }

    /**
     * 绘制所有特效
     */
    public void drawEffectsPlaying(Canvas blenderBitmap, long renderTime, boolean playing) {
        // CLEAR mode empties the canvas to transparent whatever colour is given. Each non-hidden
        // effect then draws with the play state. The hiddenKeys lock is held per effect, so
        // hideEffect waits until that effect has drawn. One effect's failure is logged and the
        // rest still draw.
        blenderBitmap.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        if (getPreview() != null) {
            getPreview().setRenderTime(renderTime);
        }
        for (Map.Entry<String, AbstractScreen> entry : screenEffects.entrySet()) {
            AbstractScreen effect = entry.getValue();
            String tagEffect = entry.getKey();
            synchronized (hiddenKeys) {
                if (hiddenKeys.contains(tagEffect)) {
                    continue;
                }
                try {
                    effect.renderWithState(blenderBitmap, renderTime, playing);
                } catch (Exception e) {
                    logger.error("draw fail", e);
                }
            }
        }

    }



    public void drawEffects(Canvas blenderBitmap, long renderTime) {
        // Same loop as drawEffectsPlaying but calls render without a play state; used for texture
        // drawing and static preview frames.
        blenderBitmap.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        if (getPreview() != null) {
            getPreview().setRenderTime(renderTime);
        }
        for (Map.Entry<String, AbstractScreen> entry : screenEffects.entrySet()) {
            AbstractScreen effect = entry.getValue();
            String tagEffect = entry.getKey();
            synchronized (hiddenKeys) {
                if (hiddenKeys.contains(tagEffect)) {
                    continue;
                }
                try {
                    effect.render(blenderBitmap, renderTime);
                } catch (Exception e) {
                    logger.error("draw fail", e);
                }
            }
        }

    }


    private void drawToPreview(long renderTime) {
        // unlockCanvas sits in finally so the surface is released even when drawing throws. The
        // preview is fetched again there because the weak reference may have cleared meanwhile.
        synchronized (renderLock) {
            if (getPreview() != null) {
                Canvas canvas = getPreview().lockCanvas();
                if (canvas != null) {
                    try {
                        drawEffects(canvas, renderTime);
                    } catch (Exception e) {
                        logger.logError(e);
                    } finally {
                        if (getPreview() != null) {
                            getPreview().unlockCanvas(canvas);
                        }
                    }
                }
            }
        }

    }

    private void drawToPreviewPlaying(long renderTime, boolean playing) {
        // Playing-state twin of drawToPreview, called only from renderToTexture on the render
        // loop.
        synchronized (renderLock) {
            if (getPreview() != null) {
                Canvas canvas = getPreview().lockCanvas();
                if (canvas != null) {
                    try {
                        drawEffectsPlaying(canvas, renderTime, playing);
                    } catch (Exception e) {
                        logger.logError(e);
                    } finally {
                        if (getPreview() != null) {
                            getPreview().unlockCanvas(canvas);
                        }
                    }
                }
            }
        }

    }

    /**
     * 绘制特效到blendBitmap上
     */

    private void renderToTexture(long renderTime, boolean playing) {
        // Draws effects for one frame. In preview mode the drawing goes to the surface every time;
        // in texture mode it goes into blendBitmap only when textureNeedsRedraw is set, which
        // newTextureReady does after each upload. It returns early when no canvas could be made.
        try {
            if (blendCanvas == null) {
                ensureBitmaps();
            }
            if (blendCanvas == null) {
                return;
            }
            if (markerPaint == null) {
                markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                markerPaint.setColor(Color.GREEN);
            }
            // If the bitmap is missing while the canvas exists, a new one at filter size is
            // created and the canvas retargeted to it.
            if (blendBitmap == null) {
                blendBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_8888);
                blendCanvas.setBitmap(blendBitmap);
            }

            if (!drawToTexture) {
                drawToPreviewPlaying(renderTime, playing);
            } else {
                if (textureNeedsRedraw) {
                    drawEffects(blendCanvas, renderTime);
                    textureNeedsRedraw = false;
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    Bitmap spareBitmap;

    Paint markerPaint;


    private void renderToTextureStatic(long renderTime) {
        // Called from newTextureReady on the GL thread. It matches renderToTexture but draws
        // preview frames without a play state.
        try {
            if (blendCanvas == null) {
                ensureBitmaps();
            }
            if (blendCanvas == null) {
                return;
            }
            if (markerPaint == null) {
                markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                markerPaint.setColor(Color.GREEN);
            }
            if (blendBitmap == null) {
                blendBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_8888);
                blendCanvas.setBitmap(blendBitmap);
            }

            if (!drawToTexture) {
                drawToPreview(renderTime);
            } else {
                if (textureNeedsRedraw) {
                    drawEffects(blendCanvas, renderTime);
                    textureNeedsRedraw = false;
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    @Override
    public void onMediaResult(EditProject mediaModel) {
        // Stored under modelLock because it may arrive from a different thread than the readers.
        synchronized (modelLock) {
            this.mediaModel = mediaModel;
        }
    }

    public static Map<String, TrackerItem> getViewAnimationTrackers(TrackerInfo info, long timeStamp) {
        // A null info gives a new, modifiable empty map.
        if (info == null) {
            return new HashMap<>();
        }
        // Keeps only the entries whose data is a view animation tracker, under their original
        // keys, from the trackers returned for timeStamp.
        Map<String, TrackerItem> temp = info.getAllTrackers(timeStamp);
        Map<String, TrackerItem> viewTrackerList = new HashMap<>();
        for (Map.Entry<String, TrackerItem> entry : temp.entrySet()) {
            String key = entry.getKey();
            TrackerItem tracker = entry.getValue();
            if (tracker.getTrackerData() instanceof ViewAnimationTracker) {
                viewTrackerList.put(key, tracker);
            }
        }
        return viewTrackerList;
    }
    /**
     *
     * @param currUrl
     * @return 获取上一个视频URl
     */
    public String findPreviousUrl(String currUrl) {
        // Path of the block just before the first block with currUrl. Gives "" when currUrl is the
        // first block, and the last block's path when currUrl is not in the draft. Example: A, B,
        // C with currUrl C give B.
        String lastUrl = "";
        for (VideoClip model : videoDraft.getBlockModels()) {
            if (model.getVideoPath().equals(currUrl)) {
                break;
            } else {
                lastUrl = model.getVideoPath();
            }
        }
        return lastUrl;
    }

    public int getCurrentIndex() {
        long temp = 0;
        // Index of the block whose start equals seekOffset exactly; 0 when none does. Example:
        // durations 3000, 2000, 4000 with seekOffset 5000 give 2. A seekOffset of 9000 (the total)
        // or any value between block starts falls back to 0.
        for (int i = 0, length = videoDraft.getBlockModels().size(); i < length; ++i) {
            if (temp == seekOffset) {
                return i;
            }
            temp += videoDraft.getBlockModels().get(i).getCutDuration();
        }
        return 0;
    }
    /**
     * Timeline start of the current clip as reported by onEvent; getCurrentIndex matches it
     * against block starts.
     */
    long seekOffset = 0;
    @Override
    public void onEvent(String url, long seekOffset, int index) {
        // seekOffset is stored on every event. The clip switches when no path is set yet, when a
        // non-empty url differs from the current path, or when no item is loaded.
        this.seekOffset = seekOffset;
        if (TextUtils.isEmpty(currentVideoPath) || (!TextUtils.isEmpty(url) && !currentVideoPath.equals(url) || currentVideo == null)) {
            currentVideo = videoDraft.loadVideoItem(url);
            synchronized (videoLock) {
                // An event at or below 100 is treated as the start of the timeline, so all effects
                // from earlier clips are dropped. Later clips keep them so POI and logo continue.
                if (seekOffset <= 100) {
                    screenEffects.clear();
                    effectsByVideo.clear();
                }
                this.currentVideoPath = url;
                // putIfAbsent keeps the existing map when a path is revisited, so its POI state
                // survives.
                effectsByVideo.putIfAbsent(url, new ConcurrentHashMap<>());
            }
        }
    }

    @Override
    public void onComplete() {
        // Under videoLock with the path set to "", so updateOverlays finds no map and returns
        // until the next onEvent.
        synchronized (videoLock) {
            screenEffects.clear();
            effectsByVideo.clear();
            currentVideoPath = "";
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Reacts only when enabled and only to the "playing" notification. It re-renders the last
        // frame as playing or paused according to the current state.
        if (updateEnabled && observable instanceof PlayingState && "playing".equals(o)) {
            if (PlayingState.getInstance().isPlaying()) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    public void setUpdateEnabled(boolean enable) {
        // Off by default; until enabled, play and pause changes do not re-render.
        updateEnabled = enable;
    }

    public void setEnabled(boolean enable) {
        // When false, setTimeStamp, setPlaybackTime and renderFrame return at once, leaving the
        // last drawn overlay in place.
        this.enabled = enable;
    }

    public void setTimeOffset(long timeOffset) {
        // Read at render time, so a change applies from the next timestamp; pausePlayback and
        // resumePlayback add the then-current value back.
        this.timeOffset = timeOffset;
    }
}
