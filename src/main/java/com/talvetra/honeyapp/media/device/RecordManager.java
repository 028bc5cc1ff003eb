/*
 * Runs camera preview and video recording for a capture screen. prepare builds a render chain from
 * the camera pipeline through a beauty filter group to a screen end point, and wires either AR
 * listeners or face and music detection into an ArFilterPipeline. startPreview binds the preview
 * surface, starts the camera and readies a file-writing record input for the next take.
 * startRecord hangs that input off the filter group and turns its listener callbacks into
 * RecorderCallback calls and RecordState changes; after a stop, error or failed stop, resetCodec
 * builds a fresh input. Most state-changing calls hold syncLock, and a static orientation detector
 * keeps a shared rotation that is stamped onto each take.
 */
package com.talvetra.honeyapp.media.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;

import com.core.glcore.camera.CameraHelper;
import com.core.glcore.config.CameraConfig;
import com.core.glcore.util.AudioFrame;
import com.core.glcore.util.DebugLog;
import com.core.glcore.util.FileUtils;
import com.core.glcore.util.JsonUtils;
import com.core.glcore.util.RotationUtils;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.utils.PreferenceUtil;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.arcore.ArFilterPipeline;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;
import com.talvetra.honeyapp.arcore.control.ArMotionEventHub;
import com.talvetra.honeyapp.arcore.control.ArSceneHost;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.filter.ArBrushFilter;
import com.talvetra.honeyapp.arcore.filter.ArGroupFilter;
import com.talvetra.honeyapp.arcore.filter.ArMaskFilter;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.BaseEvent;
import com.talvetra.honeyapp.clip.FaceEffectEvent;
import com.talvetra.honeyapp.clip.ResetEvent;
import com.talvetra.honeyapp.foundation.location.LocationHelper;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.media.filter.BeautyFilterGroup;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.mdlog.MDLog;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;
import com.dorviria.hanimedia.draft.Tracker.TrackerInfo;
import com.dorviria.hanimedia.draft.Tracker.TrackerItem;
import com.dorviria.hanimedia.draft.VideoItem;
import com.dorviria.mcamera.mask.gesture.MusicDetector;
import com.dorviria.pipline.FilterPipeline;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.audio.record.AudioCapture;
import com.dorviria.pipline.callback.ProcessorHost;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.api.MediaFilter;
import com.dorviria.pipline.api.node.CameraController;
import com.dorviria.pipline.recorder.BaseFilter;
import com.dorviria.pipline.recorder.MediaRecorderFilter;
import com.dorviria.pipline.recorder.VideoFileInput;
import de.greenrobot.event.EventBus;
import project.android.imageprocessing.ImageRenderer;
import project.android.imageprocessing.filter.ImageFilter;
import project.android.imageprocessing.input.RenderTarget;
import project.android.imageprocessing.renderer.BitmapReader;
import project.android.imageprocessing.render.ScreenEndPoint;

import java.math.BigDecimal;
import java.util.Collection;

public class RecordManager {

    private static final String TAG = "HaniRecorder";
    private static final boolean ENABLED = true;

    /**
     * Recording phases: startRecord sets WAIT, the record listener's onStart and onProgress set
     * RECORD, cancelRecord sets CANCEL, onError and onStopFail set FAIL, and the end of a stop or
     * error returns to IDLE.
     */
    private enum RecordState {
        IDLE, WAIT, RECORD, CANCEL, FAIL, SUCCEED
    }

    /**
     * Type codes that applyFilter hands to BeautyFilterGroup.setSkinSmoothType; applyFilter maps
     * string ids onto them and uses -1 when no id matches.
     */
    public static final int FILTER_BLUR = 0;
    public static final int FILTER_SKETCH = 1;
    public static final int FILTER_GRAYSCALE = 2;
    public static final int FILTER_GLITTER = 3;
    public static final int FILTER_DESERT = 4;
    public static final int FILTER_OLD_FILM = 5;
    public static final int FILTER_RESERVED = 6;

    /**
     * Surface wrapped around surfaceTexture by startPreview; each successful start replaces it,
     * and release frees the last one.
     */
    private Surface previewSurface;

    private Activity activity;
    /**
     * Beauty filter group made by prepare. It sits between the camera pipeline and the screen
     * output, and the record input and any switched filter are attached to it as targets; null
     * until prepare runs.
     */
    public BeautyFilterGroup filter;
    private SurfaceTexture surfaceTexture;
    /**
     * The take being recorded or about to be recorded; prepareRecorder creates it, and it is set
     * back to null after a stop, an error or resetCodec.
     */
    private VideoItem currentVideo;
    private ScreenEndPoint outputFilter;
    private CameraConfig cameraConfig;
    private FilterPipeline.PipelineCallback renderListener;
    private FilterPipeline.StatsListener statsListener;
    private BitmapReader.BitmapCallback bitmapCallback;
    /**
     * Recording settings: set by prepare, then replaced by each prepareRecorder call with the copy
     * it receives.
     */
    private RecordParameters cameraParameters;

    /**
     * Camera render target from createRenderPipeline; prepare casts the same object to
     * cameraInput, and its toString() is the key used to reach its render thread.
     */
    private RenderTarget renderPipeline;
    /**
     * The same object as renderPipeline, seen through its camera controls; null before prepare and
     * after release.
     */
    private CameraController cameraInput;
    /**
     * Owns the render threads, preview surface, media filters and detectors; every recording
     * start, stop and renderer rebinding goes through it.
     */
    private ArFilterPipeline arManager;
    /**
     * The group's AR filter, kept so release can remove it from the recording-state observers.
     */
    private ArGroupFilter arDetector;

    /**
     * File-writing filter for currentVideo. It is attached to the filter group only between
     * startRecord and the end of that take, and resetCodec replaces it.
     */
    private BaseFilter recordInput;
    private TrackerInfo trackerInfo;
    private ImageFilter currentFilter;
    /**
     * Set only by the camera-set listener installed through setCameraListener; startRecord uses it
     * to cancel autofocus.
     */
    private Camera camera;
    /**
     * Becomes true only at the end of prepare, after the whole chain is built.
     */
    private boolean prepared = false;
    private MusicDetector musicDetector;
    /**
     * Guards startDetect and stopDetect on musicDetector so starting and stopping a take cannot
     * interleave them.
     */
    private Object musicLock = new Object();

    /**
     * Static, so all instances share it. Holds the last raw sensor reading in degrees, or -1
     * before the first one.
     */
    private static int previousOrientation = -1;
    /**
     * Static raw reading at the last accepted orientation change, or at the last rejected jump.
     */
    private static int lastOrientation;
    /**
     * Static snapped rotation, one of 0, 90, 180 or 270, written by OrientationDetector and
     * stamped onto each take when recording starts.
     */
    private static int rotation;

    /**
     * Microphone capture used only when the record input cannot take audio itself (canRecord() is
     * false); stopAudioRecord hands it to a background thread and clears the field.
     */
    private AudioCapture audioRecorder = null;

    /**
     * Caller's fps listener; fpsRateCallback forwards every report to it after its own checks.
     */
    private FilterPipeline.FpsRateCallback fpsListener;
    /**
     * Installed on the pipeline by prepare. Each report may count GL extensions, may drop the
     * device to a reduced profile, is forwarded to fpsListener and ends with a posted ResetEvent.
     */
    private FilterPipeline.FpsRateCallback fpsRateCallback = new FilterPipeline.FpsRateCallback() {
        @Override
        public void onFpsRate(GlRender render, int fps, int renderUse, int codecUse, int codeFps) {
            // A negative count means none was stored yet. Counting happens once, and the result is
            // saved under GPU_EXT_COUNT so the next constructor reads it back instead of -1.
            if (gpuExtensionCount < 0) {
                String elgExtentions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
                if (!TextUtils.isEmpty(elgExtentions)) {
                    // The extensions come as one space-separated string, so the count is the
                    // number of tokens.
                    String[] extentions = elgExtentions.split(" ");
                    gpuExtensionCount = extentions.length;
                    PreferenceUtil.putDefault("GPU_EXT_COUNT", gpuExtensionCount);
                }
            }
            // Below 70 extensions the device gets a reduced profile: beauty level 3, no preview
            // mirror, no face detection, no shake defence. Since supportsCameraShakeDefend was
            // just cleared, the skin level set here is 0. If the extension string was empty the
            // count stays -1, which is also below 70, so this branch runs on every report.
            if (gpuExtensionCount < 70) {
                BeautyDeviceConfig.getInstance().setBeautyLevel(3f);
                setPreviewMirror(false);
                BeautyDeviceConfig.getInstance().supportsFaceDetect = false;
                BeautyDeviceConfig.getInstance().supportsCameraShakeDefend = false;
                if(filter != null) {
                    filter.setSkinLevel(BeautyDeviceConfig.getInstance().supportsCameraShakeDefend ?
                            BeautyDeviceConfig.getInstance().getBeautyLevel() : 0f);
                }
            }

            if (fpsListener != null) {
                fpsListener.onFpsRate(render, fps, renderUse, codecUse, codeFps);
            }

            SystemEventPoster.postEvent(new ResetEvent());
        }
    };
    /**
     * Start of the take as timestamp_nanos / 1000 from onStart, or -1 when no take is running;
     * recordDuration is measured from it in the same units.
     */
    private long recordStartTime = -1;
    /**
     * True while a filter placed by the one-argument switchFilter is active; the two-argument
     * switchFilter acts only while this is true.
     */
    private boolean splitScreen = false;
    /**
     * The initial 80 is replaced in the constructor by the stored count, or -1 when nothing is
     * stored.
     */
    private int gpuExtensionCount = 80;
    TaggedLogger logger = new TaggedLogger(this);

    /**
     * Gives AR controllers a way to send touches, the group's AR filter and a scene size. Touches
     * go through ArMotionEventHub to its observers.
     */
    public ArSceneHost arSceneHost = new ArSceneHost() {
        @Override
        public void handleEvent(TouchInput honeyMotionEvent) {
            dispatchArEvent(honeyMotionEvent);
            MDLog.i("debuggle_dev", "dispatchArTouch ");
        }

        @Override
        public ArGroupFilter getCamera() {
            // Needs prepare to have created filter.
            return filter.arFilter;
        }

        // The scene size is fixed at 720 by 1080 and does not follow the preview or record size.
        @Override
        public float getWidth() {
            return 720.0F;
        }

        @Override
        public float getHeight() {
            return 1080.0F;
        }
    };

    /**
     * Created on first enableOrientation and cleared by disableOrientation, so each enable after a
     * disable makes a new one for the given activity.
     */
    OrientationDetector orientationDetector;
    /**
     * Static, so setting it through any instance replaces the listener for all of them; the
     * detector calls it on every accepted orientation change.
     */
    private static OrientationChangedListener orientationChangedListener;

    /**
     * Reads the stored extension count, -1 when absent. Only a known count below 70 turns shake
     * defence off here; an unknown count waits for the first fps report.
     */
    public RecordManager() {
        gpuExtensionCount = PreferenceUtil.getDefault("GPU_EXT_COUNT", -1);
        if (gpuExtensionCount > 0 && gpuExtensionCount < 70) {
            BeautyDeviceConfig.getInstance().supportsCameraShakeDefend = false;
        }
        // The music detector exists only when the device config supports it. Its result is written
        // onto the current take when detection finishes and is dropped when no take exists.
        if (BeautyDeviceConfig.getInstance().supportsMusicDetect) {
            musicDetector = new MusicDetector();
            musicDetector.setMusicDetectListener(new MusicDetector.MusicDetectListener() {
                @Override
                public void onDetectFinish(String moveBuffer, String cameraBuffer) {
                    if (currentVideo != null) {
                        currentVideo.setCameraMoveInfo(cameraBuffer);
                        currentVideo.setObjectMoveInfo(moveBuffer);
                    }
                }
            });
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * prepare hands the value held at that moment to the pipeline, so this must be called before
     * prepare to take effect.
     */
    public void setRenderListener(FilterPipeline.PipelineCallback renderListener) {
        this.renderListener = renderListener;
    }

    /**
     * Like the render listener, kept until prepare hands it to the pipeline.
     */
    public void setStatsListener(FilterPipeline.StatsListener statsListener) {
        this.statsListener = statsListener;
    }

    /**
     * prepare casts the returned target to CameraController, so the config must return an object
     * of that type.
     */
    public RenderTarget createRenderPipeline(RecordParameters recordParameters, Activity context, boolean isAR, Session arSession, Config arConfig) {
        return BeautyDeviceConfig.getInstance().createRenderTarget(recordParameters, context, isAR, arSession, arConfig);
    }

    /**
     * Builds the whole chain under syncLock and returns true or throws. AR mode needs both a
     * session and a config, otherwise IllegalArgumentException. Each call creates a new pipeline,
     * filter group and screen output. Listeners set by setRenderListener and setStatsListener must
     * be in place before this runs.
     */
    public boolean prepare(Activity context, RecordParameters recordParameters, CameraConfig cameraConfig, boolean isAR, Session arSession, Config arConfig) {
        synchronized (syncLock) {
            MDLog.i("mediaRecord", "prepare()");
            if (isAR && (arSession == null || arConfig == null)) {
                throw new IllegalArgumentException("session, arconfig参数错误");
            }
            this.cameraParameters = recordParameters;
            MDLog.i("mediaRecord", "prepare encodeWidth = %d, encodeHeight = %d", recordParameters.encodeWidth, recordParameters.encodeHeight);
            this.cameraConfig = cameraConfig;
            this.activity = context;

            //创建ArFilterPipeline
            arManager = new ArFilterPipeline();

            //创建输出栈
            filter = new BeautyFilterGroup(isAR);
            outputFilter = new ScreenEndPoint();

            //创建相机对象
            renderPipeline = createRenderPipeline(cameraParameters, context, isAR, arSession, arConfig);
            // A render target that is not a CameraController fails here with ClassCastException.
            cameraInput = (CameraController) renderPipeline;

            //创建renderNode对象，并与arManager防区联系
            cameraInput.setRender(arManager.getRender(renderPipeline));
            arManager.setRenderTarget(renderPipeline);

            outputFilter.setMirror(false);
            // The screen output is sized to the camera preview size, not to the record or encode
            // size.
            outputFilter.setRenderSize(cameraConfig.getPreviewSize().getWidth(), cameraConfig.getPreviewSize().getHeight());

            // The default graph is camera pipeline, then beauty group, then screen output;
            // switchFilter and startRecord later add targets to the group.
            renderPipeline.addTarget(filter);
            filter.addTarget(outputFilter);

            if (isAR) {
                // In AR mode the beauty group is given to addDetectListener, and so is the camera
                // pipeline when it listens. Face and music detection are wired only outside AR.
                arManager.addDetectListener(filter);

                if (cameraInput instanceof ArEventListener) {
                    arManager.addDetectListener((ArEventListener) cameraInput);
                }

                // Registers the AR filter with the shared motion-event hub and the recording
                // state, so touches and record start or stop reach it; release removes it from
                // both.
                if (filter != null && filter.arFilter != null) {
                    arDetector = filter.arFilter;
                    ArMotionEventHub.getInstance().addObserver(arDetector);
                    ObservableStates.RecordingState.getInstance().addObserver(arDetector);
                }
            } else {
                arManager.setMusicDetector(musicDetector);
                arManager.setFaceDetector(filter);
            }

            // The listeners held right now are given to the pipeline; later setter calls don't
            // reach it.
            arManager.setPipelineCallback(renderListener);
            arManager.setStatsListener(statsListener);
            arManager.setFpsRateCallback(fpsRateCallback);

            // Runs last because it needs both cameraInput and the filter group.
            applyBeautyParams();

            //系统属性标记为准备好后，才能进行其他操作
            prepared = true;
            return true;
        }
    }

    /**
     * Face-lift and big-eye levels reach the camera only while face recognition is on; otherwise
     * both are set to 0. The skin level equals the stored beauty level only when shake defence is
     * supported, else 0.
     */
    private void applyBeautyParams() {
        if (BeautyDeviceConfig.getInstance().isFaceRecognitionEnabled()) {
            cameraInput.setFaceLift(BeautyDeviceConfig.getInstance().getFaceLiftLevel());
            cameraInput.setBigEye(BeautyDeviceConfig.getInstance().getBigEyeLevel());
        } else {
            cameraInput.setBigEye(0f);
            cameraInput.setFaceLift(0f);
        }

        filter.setSkinLevel(BeautyDeviceConfig.getInstance().supportsCameraShakeDefend ?
                BeautyDeviceConfig.getInstance().getBeautyLevel() : 0f);

        if (!BeautyDeviceConfig.getInstance().isBeautyEnabled()) {
            BeautyDeviceConfig.getInstance().setBeautyLevel(BeautyDeviceConfig.getInstance().getBeautyLevel());
        }
        if (!BeautyDeviceConfig.getInstance().isBigEyeEnabled()) {
            BeautyDeviceConfig.getInstance().setBigEyeLevel(BeautyDeviceConfig.getInstance().getBigEyeLevel());
        }
        if (!BeautyDeviceConfig.getInstance().isFaceLiftEnabled()) {
            BeautyDeviceConfig.getInstance().setFaceLiftLevel(BeautyDeviceConfig.getInstance().getFaceLiftLevel());
        }
    }

    /**
     * Builds a VideoFileInput that writes to the take's video path; the caller sets its render
     * size.
     */
    private BaseFilter createRecordInput(VideoItem video, RecordParameters recordParameters) {
        MDLog.i("mediaRecord", "getrecordInput");
        VideoFileInput mediaRecorderFilter = new VideoFileInput(activity);
        mediaRecorderFilter.setVideoPath(video.getVideoPath());
        return mediaRecorderFilter;
    }

    /**
     * Hands a touch to the shared hub, which passes it on to its observers such as the AR filter.
     */
    public void dispatchArEvent(TouchInput motionEvent) {
        ArMotionEventHub.getInstance().setEvent(motionEvent);
    }

    /**
     * Starts a new take: points VideoItem's static folder at the record directory, creates the
     * item and its path, builds a record input sized to recordWidth by recordHeight and keeps its
     * tracker info. startPreview and resetCodec call it, so each successful preview start and each
     * finished take leaves a fresh, unstarted take ready. The parameters become cameraParameters.
     */
    public void prepareRecorder(RecordParameters recordParameters) {
        MDLog.i("mediaRecord", "prepareRecorder");
        cameraParameters = recordParameters;
        int audioSampleRate = recordParameters.audioSampleRate;
        // Sample size and buffer length are fixed; sample rate and channel count come from the
        // parameters.
        int audioBits = 16;
        int audioChannels = recordParameters.audioChannels;
        int audioBitRate = recordParameters.audioBitrate;
        int mAudiobufferSize = 1024;

        // The folder is a static field shared by every VideoItem and must be set before the item
        // generates its path.
        VideoItem.folderPath = StorageDirs.getRecordPath();
        currentVideo = VideoItem.generateVideoItem();
        currentVideo.generateVideoPath(activity);

        recordInput = createRecordInput(currentVideo, recordParameters);

        recordInput.setRenderSize(recordParameters.recordWidth, recordParameters.recordHeight);
        trackerInfo = currentVideo.getTrackerInfo();

        if (BeautyDeviceConfig.getInstance().isFaceRecognitionEnabled()) {
            setPreviewMirror(true);
        }

        //设置定位信息
        if (LocationHelper.isLocationAvailable()) {
            // Coordinates are narrowed to float, which keeps about seven significant digits.
            BigDecimal lat = new BigDecimal(LocationHelper.getLatitude());
            BigDecimal lng = new BigDecimal(LocationHelper.getLongitude());
            recordInput.setLocation(lat.floatValue(), lng.floatValue());
        }

        boolean audioStartResult = false;

        // A microphone capture is made only when none exists and the input cannot record audio
        // itself.
        if (audioRecorder == null && !recordInput.canRecord()) {
            audioRecorder = new AudioCapture();

            // A capture failure stops the microphone and reports a RecordException at the PREPARE
            // stage to the current recorder callback, if one is set.
            audioRecorder.setErrorListener(new AudioCapture.ErrorListener() {
                @Override
                public void onError(Exception exp) {
                    stopAudioRecord();
                    if (recorderCallback != null) {
                        recorderCallback.onRecordError(
                                new MediaRecorderFilter.RecordException(exp,
                                        MediaRecorderFilter.RecordException.FailureStage.PREPARE));
                    }
                }
            });

            audioStartResult = audioRecorder.init("", audioSampleRate, audioBits, audioChannels, mAudiobufferSize);
        }

        // audioStartResult is true only if init succeeded in this same call, so a capture that
        // already existed is not started again here.
        if (!recordInput.canRecord() && audioStartResult) {
            audioRecorder.start();
        }
    }

    /**
     * "ar_brush" loads a brush model and enables only the brush filter; "ar_object" loads a mask
     * model and enables only the mask filter. A failed model load shows a short toast. Any other
     * type, or an empty path or type, is ignored.
     */
    public void applyArItem(String path, String type) {
        if (filter == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(type)) {
            return;
        }

        if (type.equals("ar_brush")) {
            filter.arFilter.setBrushModelByName(path);
            filter.arFilter.maskFilter.setEnabled(false);
            filter.arFilter.brushFilter.setEnabled(true);
        } else if (type.equals("ar_object")) {
            boolean isLoaded = filter.arFilter.setMaskModelByName(path);
            filter.arFilter.maskFilter.setEnabled(true);
            filter.arFilter.brushFilter.setEnabled(false);

            if (!isLoaded) {
                MessageToaster.showShortText("模型正在下载中");
            }
        }
    }

    /**
     * For "ar_object" removes the last placed model, for "ar_brush" undoes the last stroke; each
     * acts only if the filter is of the concrete class that offers that action.
     */
    public void startArEffect(String arType) {
        if (filter == null || filter.arFilter == null || TextUtils.isEmpty(arType)) {
            return;
        }

        if (arType.equals("ar_object")) {
            if (filter.arFilter.maskFilter instanceof ArMaskFilter) {
                ((ArMaskFilter) filter.arFilter.maskFilter).removeLastModel();
            }
        }

        if (arType.equals("ar_brush")) {
            if (filter.arFilter.brushFilter instanceof ArBrushFilter) {
                ((ArBrushFilter) filter.arFilter.brushFilter).undoLastBrush();
            }
        }
    }

    /**
     * Clears every placed model and every brush stroke, whatever the type; arType only has to be
     * non-empty.
     */
    public void stopArEffect(String arType) {
        if (filter == null || filter.arFilter == null || TextUtils.isEmpty(arType)) {
            return;
        }

        if (filter.arFilter.maskFilter instanceof ArMaskFilter) {
            ((ArMaskFilter) filter.arFilter.maskFilter).clearModels();
        }

        if (filter.arFilter.brushFilter instanceof ArBrushFilter) {
            ((ArBrushFilter) filter.arFilter.brushFilter).clearBrushes();
        }

    }

    /**
     * Maps an id to a type code; an empty or unknown id gives -1. Example: "desert" gives 4 and
     * selects the mirrored branch, while "glitter" gives 3 and the mirror then follows the
     * face-recognition setting. Nothing happens before prepare.
     */
    public void applyFilter(String id) {
        if (filter != null) {
            int type = -1;

            if (TextUtils.isEmpty(id)) {
                type = -1;
            } else if (id.equals("old_film")) {
                type = FILTER_OLD_FILM;
            } else if (id.equals("desert")) {
                type = FILTER_DESERT;
            } else if (id.equals("background_blur")) {
                type = FILTER_BLUR;
            } else if (id.equals("background_sketch")) {
                type = FILTER_SKETCH;
            } else if (id.equals("background_grayscale")) {
                type = FILTER_GRAYSCALE;
            } else if (id.equals("glitter")) {
                type = FILTER_GLITTER;
            }
            filter.setSkinSmoothType(type);
            if (type == FILTER_DESERT || type == FILTER_RESERVED || type == FILTER_OLD_FILM) {
                setPreviewMirror(true);
            } else {
                setPreviewMirror(BeautyDeviceConfig.getInstance().isFaceRecognitionEnabled());
            }
        }
    }

    /**
     * Does nothing before prepare or after release, when cameraInput is null.
     */
    public void setPreviewMirror(boolean mirror) {
        if (cameraInput != null) {
            cameraInput.setMirror(mirror);
        }
    }

    /**
     * Stored on the current take only; with no take the index is dropped.
     */
    public void setLookupIndex(int filterIndex) {
        if (currentVideo != null) {
            currentVideo.setLookupIndex(filterIndex);
        }
    }

    /**
     * Sends the activity's display rotation to the camera. When the preview runs and shake defence
     * is supported, the stored beauty level is applied again as the skin level; otherwise the skin
     * level is left as it is.
     */
    public void updateDisplayOrientation(Activity activity) {
        synchronized (syncLock) {
            if (renderPipeline != null) {
                cameraInput.setDisplayOrientation(RotationUtils.getDisplayRotation(activity), cameraConfig);
                if (cameraInput.isPreviewRunning() && BeautyDeviceConfig.getInstance().supportsCameraShakeDefend) {
                    if (filter != null) {
                        filter.setSkinLevel(BeautyDeviceConfig.getInstance().getBeautyLevel());
                    }
                }
            }
        }
    }

    /**
     * Any exception is reported and counted as not running.
     */
    public boolean isPreviewRunning() {
        try {
            if (renderPipeline != null) {
                return cameraInput.isPreviewRunning();
            }

            return false;
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
            return false;
        }
    }

    /**
     * Guards prepare, startPreview, updateDisplayOrientation, startRecord, stopRecord, tracker
     * updates, setSurfaceTexture and release; Java monitors are reentrant, so startRecord can call
     * itself while holding it.
     */
    private final Object syncLock = new Object();

    /**
     * setSurfaceTexture must run first, otherwise this throws. Only when the camera starts is a
     * new Surface made and handed to the pipeline, and a new take prepared from a copy of
     * cameraParameters. Returns whether the camera started.
     */
    public boolean startPreview(Activity activity) throws Throwable {
        synchronized (syncLock) {
            MDLog.i("mediaRecord", "startPreview");

            if (surfaceTexture == null) {
                throw new Exception("Invalid surfaceHolder");
            }

            this.activity = activity;

            //启动相机
            boolean cameraStarted = cameraInput.start(this.activity, cameraConfig);

            if (cameraStarted && surfaceTexture != null) {
                // The new surface goes to the pipeline before the old one is released, so the
                // pipeline is never left holding a released surface.
                Surface oldSurface = previewSurface;
                previewSurface = new Surface(surfaceTexture);
                arManager.setSurface(previewSurface);
                if (oldSurface != null) {
                    oldSurface.release();
                }

                // prepareRecorder gets a copy, which then becomes cameraParameters.
                RecordParameters recordPara = copyRecordParameters(cameraParameters);
                MDLog.i("mediaRecord", "startPreview 2 encodeWidth = %d, encodeHeight = %d",  cameraParameters.encodeWidth,  cameraParameters.encodeHeight);
                prepareRecorder(recordPara);
            }
            return cameraStarted;
        }
    }

    /**
     * Builds a new RecordParameters carrying the source's record and encode sizes, bitrate, frame
     * timing, codec modes and crop mode.
     */
    private RecordParameters copyRecordParameters(RecordParameters cameraParameters) {
        RecordParameters recordPara = new RecordParameters();

        recordPara.recordWidth = cameraParameters.recordWidth;
        recordPara.recordHeight = cameraParameters.recordHeight;
        recordPara.videoBitrate = cameraParameters.videoBitrate;
        recordPara.frameInterval = cameraParameters.frameInterval;
        recordPara.iFrameInterval = cameraParameters.iFrameInterval;
        recordPara.encodeWidth = cameraParameters.encodeWidth;
        recordPara.maxFrameRate = cameraParameters.maxFrameRate;
        recordPara.encodeHeight = cameraParameters.encodeHeight;

        recordPara.videoCodecMode = cameraParameters.videoCodecMode;
        recordPara.audioCodecMode = cameraParameters.audioCodecMode;
        recordPara.cropMode = cameraParameters.cropMode;

        return recordPara;
    }

    public boolean isSplitScreen() {
        return splitScreen;
    }


    /**
     * Leaves split mode; does nothing unless splitScreen is true. The flag is cleared at once, and
     * the graph change runs later on the render thread. The old filter is bound back to the
     * pipeline only when destory is true.
     */
    public void switchFilter(final ImageFilter filter, final boolean destory) {
        if (splitScreen) {
            splitScreen = false;
            // The renderer key is renderPipeline's string form, the same key runOnRenderThread
            // uses.
            arManager.detachRenderer(renderPipeline.toString());
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    // A null filter, or the one already current, leaves the graph unchanged,
                    // though split mode has already ended.
                    if (filter != null && filter != currentFilter) {
                        if (currentFilter != null) {
                            currentFilter.clearTarget();
                            RecordManager.this.filter.removeTarget(currentFilter);
                            if (destory) {
                                arManager.bindRenderer(currentFilter, renderPipeline.toString());
                            }
                        }
                        currentFilter = filter;
                        RecordManager.this.filter.clearTarget();
                        RecordManager.this.filter.addTarget(currentFilter);
                        currentFilter.addTarget(outputFilter);
                        DebugLog.log("dev_log", "set filter normal");
                    }
                }
            });
        }
    }

    /**
     * Makes sure a capture delivers only its first bitmap.
     */
    private boolean bitmapCaptured = false;

    /**
     * Adds a BitmapReader as an extra target of the current filter. The first bitmap goes to the
     * callback, then the reader is removed and handed to the one-argument switchFilter, which
     * installs it only when split mode is off. A new call replaces any pending callback and rearms
     * the flag. Without a current filter nothing is attached.
     */
    public void captureBitmap(final BitmapReader.BitmapCallback callback) {
        bitmapCaptured = false;
        bitmapCallback = callback;
        if (currentFilter != null) {
            final BitmapReader bitmapOutput = new BitmapReader();
            bitmapOutput.setCallback(new BitmapReader.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (!bitmapCaptured) {
                        bitmapCaptured = true;
                        bitmapOutput.setCallback(null);
                        if (bitmapCallback != null) {
                            bitmapCallback.onBitmapReady(bitmap);
                        }
                        bitmapCallback = null;
                        // The reader leaves the graph before switchFilter runs, so it stops
                        // producing bitmaps.
                        currentFilter.removeTarget(bitmapOutput);
                        switchFilter(bitmapOutput);
                    }
                }
            });
            currentFilter.addTarget(bitmapOutput);
        }
    }

    /**
     * Enters split mode; does nothing while split is on. The graph becomes group, then the given
     * filter, then screen output. splitScreen turns true only when the posted task runs, so calls
     * made before that all pass the check.
     */
    public void switchFilter(final ImageFilter filter) {
        if (!splitScreen) {
            arManager.detachRenderer(renderPipeline.toString());
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    if (filter != null && filter != currentFilter) {
                        resetFilter();
                        // resetFilter has just cleared the flag, so it is set again here after the
                        // old filter is unhooked.
                        splitScreen = true;
                        currentFilter = filter;
                        RecordManager.this.filter.clearTarget();
                        RecordManager.this.filter.addTarget(currentFilter);
                        currentFilter.addTarget(outputFilter);
                        DebugLog.log("dev_log", "set filter split");
                    }
                }
            });
        }
    }

    /**
     * Clears split mode and unhooks the current filter from the group, binding it back to the
     * pipeline under renderPipeline's key. currentFilter keeps its value, so renderPipeline must
     * still be set when this runs, which is why release calls it before clearing that field.
     */
    private void resetFilter() {
        splitScreen = false;
        if (currentFilter != null) {
            currentFilter.clearTarget();
            filter.removeTarget(currentFilter);
            if (arManager != null) {
                arManager.bindRenderer(currentFilter, renderPipeline.toString());
            }
        }
    }

    /**
     * Unhooks the beauty group from the camera pipeline and binds it to the pipeline, using an
     * empty key when no render target remains.
     */
    private void detachFilterGroup() {
        if (filter != null) {
            filter.clearTarget();
            if (renderPipeline != null) {
                renderPipeline.removeTarget(filter);
            }
            if (arManager != null) {
                // An empty key is used when renderPipeline is already null.
                arManager.bindRenderer(filter,
                        renderPipeline == null ? "" : renderPipeline.toString());
            }
        }
    }

    /**
     * Stored in a static field, so the last setter on any instance wins.
     */
    public void setOrientationListener(OrientationChangedListener listener) {
        orientationChangedListener = listener;
    }

    public void clearOrientationListener() {
        orientationChangedListener = null;
    }

    /**
     * Take-relative time of the last progress report, or -1 when no take is running.
     */
    private long recordDuration = -1;

    /**
     * Stored under the data's class name. Ignored while recordDuration is negative, so data from
     * before the first progress report of a take is dropped.
     */
    public void addTrackerData(AbsTrackerData trackerData) {
        synchronized (syncLock) {
            if (trackerInfo != null) {
                if (recordDuration >= 0) {
                    TrackerItem trackerItem = new TrackerItem(trackerData, recordDuration);
                    trackerInfo.putTrackerItem(trackerData.getClass().getName(), trackerItem);
                }
            }
        }
    }

    /**
     * Each item goes through addTrackerData, which takes the lock separately for each one.
     */
    public void addTrackerDatas(Collection<AbsTrackerData> trackerDatas) {
        for (AbsTrackerData trackerData : trackerDatas) {
            addTrackerData(trackerData);
        }
    }

    /**
     * Stored under the given key, and trackerInfo is refreshed from the current take first. Unlike
     * addTrackerData, data that arrives before the first progress report is kept with time 0,
     * since -1 is clamped.
     */
    public void putTrackerData(String key, AbsTrackerData trackerData) {

        synchronized (syncLock) {
            if (currentVideo != null) {
                trackerInfo = currentVideo.getTrackerInfo();
                if (trackerInfo != null) {
                    TrackerItem trackerItem = new TrackerItem(trackerData, Math.max(0, recordDuration));
                    trackerInfo.putTrackerItem(key, trackerItem);
                    DebugLog.log("tracker", "addTrackerData " + trackerData.getTrackerType());
                }
            }
        }
    }

    public void setTrackerGpsIndex(int index) {
        synchronized (syncLock) {
            if (trackerInfo != null) {
                trackerInfo.setGpsIndex(index);
            }
        }
    }

    public void setTrackerFilterIndex(int filterIndex) {
        synchronized (syncLock) {
            if (trackerInfo != null) {
                trackerInfo.setFilterIndex(filterIndex);
            }
        }
    }

    private boolean pending;
    /**
     * Set by pausePreview only when a camera exists, and cleared by resumePreview.
     */
    private boolean paused = false;


    /**
     * Posted through SystemEventPoster by OrientationDetector. isForced is false unless the
     * two-argument constructor sets it.
     */
    public static class OrientationEvent extends BaseEvent {
        public OrientationChangedListener.Orientation orientation;
        public boolean isForced = false;

        public OrientationEvent(OrientationChangedListener.Orientation orientation) {
            this.orientation = orientation;
        }

        public OrientationEvent(OrientationChangedListener.Orientation orientation, boolean isForced) {
            this.orientation = orientation;
            this.isForced = isForced;
        }
    }

    /**
     * In RECORD the take is marked, the pipeline stopped and the callback told of the cancel on
     * the calling thread. In WAIT only the state changes, and the next progress report finishes
     * the cancel. In any other state the call does nothing.
     */
    public void cancelRecord() {
        MDLog.i("mediaRecord", "cancelRecord");
        if (recordState == RecordState.RECORD) {
            setState(RecordState.CANCEL);
            // Marked before the stop, whose onStop runs on this thread and clears a cancelled video.
            currentVideo.setCanceld(true);
            cancelRecording();
            recorderCallback.onRecordCancel();
        } else if (recordState == RecordState.WAIT) {
            setState(RecordState.CANCEL);
        }
    }

    /**
     * Read and written both by callers and by record-listener callbacks.
     */
    private RecordState recordState = RecordState.IDLE;

    /**
     * Setting the current state again is a no-op.
     */
    private void setState(RecordState state) {
        if (recordState != state) {
            this.recordState = state;
        }
    }

    public RecordState getRecordState() {
        return recordState;
    }


    /**
     * Set by startRecord; cancelRecord and the audio error handler from prepareRecorder call it.
     */
    private RecorderCallback recorderCallback;

    /**
     * Under syncLock: cancels autofocus, starts music detection, stores the callback and enters
     * WAIT. The record input is then attached to the group and to the pipeline's media filters,
     * rotation and sizes are stamped on the take, the microphone is started when the input needs
     * outside audio, and the listener is installed. Any exception is reported on the UI thread at
     * the RECORD stage, followed by resetCodec.
     */
    public void startRecord(@NonNull final RecorderCallback callback, final TextureView textureView) {
        MDLog.i("mediaRecord", "startRecord");
        synchronized (syncLock) {

            if (camera != null) {
                camera.cancelAutoFocus();
            }

            if (musicDetector != null) {
                synchronized (musicLock) {
                    musicDetector.startDetect();
                }
            }

            recorderCallback = callback;
            setState(RecordState.WAIT);

            // With no take, or a cancelled one, resetCodec prepares a fresh take and the method
            // calls itself once more with the same arguments.
            if (currentVideo == null || currentVideo.isCanceld()) {
                resetCodec();

                startRecord(recorderCallback, textureView);
                return;
            }
            trackerInfo = currentVideo.getTrackerInfo();
            filter.addTarget(recordInput);
            arManager.addMediaFilter((MediaFilter) recordInput);

            // rotation is the static value at this moment; turning the device later does not
            // change the take.
            if (recordInput != null) {
                recordInput.setVideoOrientation(rotation);
            }
            try {
                arManager.setRecordParameters(cameraParameters);
                currentVideo.setVideoWidth(cameraParameters.recordWidth);
                currentVideo.setVideoHeight(cameraParameters.recordHeight);
                currentVideo.setRotation(rotation);
                // canRecord() false means the input takes audio from outside, so the microphone is
                // started and its frames forwarded to the media filters.
                boolean needAudioRecord = recordInput.canRecord();
                if (!needAudioRecord) {
                    startAudioRecord(cameraParameters);
                }
                recordInput.setRecordListener(new BaseFilter.RecordListener() {
                    // Records the start as timestamp_nanos / 1000, marks the shared recording
                    // state as 0 and enters RECORD. The callback runs on the UI thread.
                    @Override
                    public void onStart(final long timestamp_nanos) {
                        ObservableStates.RecordingState.getInstance().setRecordState(0);
                        MDLog.i("mediaRecord", "listener recordstart");
                        setState(RecordState.RECORD);
                        if (callback != null) {
                            recordStartTime = timestamp_nanos / 1000;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRecordStart(recordStartTime);
                                }
                            });
                        }
                    }

                    // Duration is now minus start in the same units: a start at 5,000,000,000 ns
                    // gives 5,000,000, and a report at 5,250,000,000 ns gives 250,000. The first
                    // report at 200 or more grabs a fifth-size thumbnail from the TextureView, for
                    // example 216 by 384 for a 1080 by 1920 view.
                    @Override
                    public void onProgress(final long timestamp_nanos) {
                        if (recordState != RecordState.CANCEL) {
                            setState(RecordState.RECORD);
                            if (callback != null) {
                                recordDuration = timestamp_nanos / 1000 - recordStartTime;
                                DebugLog.log("tracker", "onRecord time" + timestamp_nanos);
                                DebugLog.log("tracker", "onRecord diff time" + recordDuration);
                                if (currentVideo.getPreviewBitmap() == null && recordDuration >= 200) {
                                    Bitmap bitmap = textureView.getBitmap(textureView.getWidth() / 5, textureView.getHeight() / 5);
                                    currentVideo.setPreviewBitmap(bitmap);
                                }


                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRecordProgress(recordDuration);
                                    }
                                });
                            }
                        } else {
                            // cancelRecord only acts in RECORD or WAIT, so the state is forced
                            // back to RECORD to take the full cancel path: mark the video
                            // cancelled, stop the pipeline, notify the caller.
                            setState(RecordState.RECORD);
                            cancelRecord();
                        }
                    }

                    // Marks the shared recording state as 1, then detaches the input. A live take
                    // gets its duration and a tracker JSON file; a cancelled take has its files
                    // cleared. The whole block runs only while arManager exists.
                    @Override
                    public void onStop() {
                        ObservableStates.RecordingState.getInstance().setRecordState(1);
                        MDLog.i("mediaRecord", "listener onRecordStop");
                        if (arManager != null) {
                            filter.removeTarget(recordInput);
                            arManager.removeMediaFilter((MediaFilter) recordInput);

                            try {
                                if (activity != null) {
                                    if (currentVideo != null && !currentVideo.isCanceld()) {
                                        currentVideo.setDuration(recordDuration);
                                        currentVideo.generateTrackerPath(activity);

                                        FileUtils.writeString(currentVideo.getTrackerPath(), JsonUtils.getInstance().toJson(currentVideo));
                                    } else {
                                        if (currentVideo != null) {
                                            currentVideo.clear(activity);
                                        }
                                    }
                                }
                            } catch (final Exception e) {
                                // When saving fails, the error is reported at the STOP stage and a
                                // new take is prepared, but the state is not returned to IDLE.
                                MDLog.i("mediaRecord", "listener onRecordStop exception");
                                MDLog.printErrStackTrace("honey_exception", e);
                                EventReporter.getInstance().reportException(e);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRecordError(new MediaRecorderFilter.RecordException(e
                                                , MediaRecorderFilter.RecordException.FailureStage.STOP));
                                    }
                                });
                                resetCodec();
                                return;
                            }

                            // Timing is reset before the success or cancel decision, so tracker
                            // data arriving afterwards is dropped until the next take starts.
                            recordStartTime = -1;
                            recordDuration = -1;

                            // A live take is also posted on the event bus through onRecordFinished
                            // before the success call.
                            synchronized (syncLock) {
                                if (callback != null) {
                                    if (currentVideo != null && !currentVideo.isCanceld()) {
                                        onRecordFinished(currentVideo);
                                    }

                                    // The state at stop time decides between success and cancel.
                                    // onRecordSuccess runs on the listener's thread, while
                                    // onRecordCancel is posted to the UI thread unless cancelRecord
                                    // already delivered it.
                                    if (recordState == RecordState.RECORD) {
                                        callback.onRecordSuccess(currentVideo);
                                    } else if (recordState != RecordState.CANCEL) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onRecordCancel();
                                            }
                                        });
                                    }
                                    setState(RecordState.IDLE);

                                    currentVideo = null;
                                }
                                resetCodec();
                            }
                        }
                    }

                    // Marks the shared recording state as 2 and enters FAIL, then detaches the
                    // input, clears timing and the take's files and reports the error on the
                    // listener's thread. If that report throws, it is reported again on the UI
                    // thread and a new take is prepared.
                    @Override
                    public void onError(final Exception exp) {
                        ObservableStates.RecordingState.getInstance().setRecordState(2);
                        MDLog.i("mediaRecord", "listener onerror");
                        setState(RecordState.FAIL);
                        if (arManager != null) {
                            filter.removeTarget(recordInput);
                            arManager.removeMediaFilter((MediaFilter) recordInput);
                            recordStartTime = -1;
                            recordDuration = -1;
                            try {
                                if (activity != null && currentVideo != null) {
                                    currentVideo.clear(activity);
                                }
                                callback.onRecordError(exp);
                            } catch (final Exception e) {
                                MDLog.printErrStackTrace("honey_exception", e);
                                EventReporter.getInstance().reportException(e);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRecordError(e);
                                    }
                                });

                                resetCodec();
                                return;
                            }

                            // The state was set to FAIL on entry, so unless it changed meanwhile
                            // neither the success branch nor the cancel branch runs; the block
                            // returns to IDLE and drops the take.
                            if (callback != null) {
                                if (recordState == RecordState.RECORD) {
                                    onRecordFinished(currentVideo);
                                }

                                if (recordState == RecordState.RECORD) {
                                    callback.onRecordSuccess(currentVideo);
                                } else if (recordState != RecordState.FAIL) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onRecordCancel();
                                        }
                                    });
                                }

                                setState(RecordState.IDLE);

                                currentVideo = null;
                            }
                            resetCodec();
                        }
                    }

                    // Marks the shared recording state as 3 and enters FAIL. It tears down the
                    // take, tracker info and input, prepares a new take, then reports the error on
                    // the UI thread. The state stays FAIL until that UI task sets IDLE.
                    @Override
                    public void onStopFail(final Exception exp) {
                        ObservableStates.RecordingState.getInstance().setRecordState(3);
                        MDLog.i("mediaRecord", "listener onRecordStopFail");
                        setState(RecordState.FAIL);
                        if (arManager != null) {
                            DebugLog.log("onRecordStopFail", "-------onRecordStopFail");
                            recordStartTime = -1;
                            recordDuration = -1;
                            filter.removeTarget(recordInput);

                            arManager.removeMediaFilter((MediaFilter) recordInput);
                            // Tracker info is dropped so tracker calls made before the next take
                            // are ignored.
                            trackerInfo = null;
                            if (activity != null && currentVideo != null) {
                                currentVideo.clear(activity);
                            }

                            currentVideo = null;

                            resetCodec();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRecordError(exp);
                                    setState(RecordState.IDLE);
                                }
                            });
                        }
                    }
                });
            } catch (final Exception exp) {
                // The state is left as it was at the failure, and the error is reported on the UI
                // thread.
                MDLog.i("mediaRecord", "start exception");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRecordError(new MediaRecorderFilter.RecordException(exp, MediaRecorderFilter.RecordException.FailureStage.RECORD));
                    }
                });
                resetCodec();
            }
        }
    }


    /**
     * Detaches the microphone's frame forwarding, binds the old input back to the current render,
     * drops the take and input, and prepares a new take from a copy of the settings. An existing
     * microphone capture is kept, so prepareRecorder does not make a new one.
     */
    private void resetCodec() {
        MDLog.i("mediaRecord", "resetCodec");
        if (audioRecorder != null) {
            audioRecorder.setFrameFilter(null);
        }

        // Binding needs a current render; without one the old input is simply dropped.
        if (recordInput != null && arManager.getCurrentRender() != null) {
            arManager.bindRenderer(recordInput, arManager.getCurrentRender().getTag());
        }

        currentVideo = null;
        recordInput = null;
        RecordParameters cameraParameters1 = copyRecordParameters(cameraParameters);

        prepareRecorder(cameraParameters1);
    }

    /**
     * Acts only while a record input exists: stops music detection and the microphone, then the
     * pipeline. The end of the take is reported through the record listener's onStop.
     */
    public void stopRecord() {
        MDLog.i("mediaRecord", "stopRecord");
        synchronized (syncLock) {
            if (recordInput != null) {
                if (musicDetector != null) {
                    synchronized (musicLock) {
                        musicDetector.stopDetect();
                    }
                }
                stopAudioRecord();
                if (arManager != null) {
                    arManager.stop();
                }
            }
        }
    }

    /**
     * Needs a current render in the pipeline, since its tag is the binding key.
     */
    public void addRenderer(ImageRenderer renderer) {
        if (arManager != null) {
            arManager.bindRenderer(renderer, arManager.getCurrentRender().getTag());
        }
    }

    /**
     * Runs on the render thread keyed by renderPipeline's string form, so prepare must have run.
     */
    protected void runOnRenderThread(Runnable runnable) {
        arManager.runOnRenderThread(runnable, renderPipeline.toString());
    }

    /**
     * Queues the task on the same render thread as runOnRenderThread, through the pipeline's later
     * variant; prepare must have run.
     */
    protected void runOnRenderThreadLater(Runnable runnable) {
        arManager.runOnRenderThreadLater(runnable, renderPipeline.toString());
    }

    /**
     * Applies face-effect events on the main thread while registered through registerEvents. TAP
     * does nothing.
     */
    MainThreadEventSubscriber<FaceEffectEvent> eventListener = new MainThreadEventSubscriber<FaceEffectEvent>() {
        @Override
        public void onEventMainThread(FaceEffectEvent event) {
            // STABLE maps intensity 1 to 1 and anything else to 0, then passes it to the device
            // config as shake defence.
            if (event.getFaceEffect() == FaceEffectEvent.FaceEffect.TAP) {

            } else if (event.getFaceEffect() == FaceEffectEvent.FaceEffect.STABLE) {
                int intensity = 0;
                switch (event.getFaceEffect().getIntensity()) {
                    case 0:
                        break;
                    case 1:
                        intensity = 1;
                        break;
                    default:
                        break;
                }
                BeautyDeviceConfig.getInstance().setCameraShakeDefend(intensity);
            } else if (event.getFaceEffect() == FaceEffectEvent.FaceEffect.SMOOTH) {
                // SMOOTH maps 0 to 3 onto 0, 30, 60 and 90 percent, with anything else 0. Example:
                // intensity 2 gives 60, then 0.6. The skin filter gets 0.6 only when shake defence
                // is supported, but the beauty level is stored as 0.6 either way.
                float intensity = 0;
                switch (event.getFaceEffect().getIntensity()) {
                    case 0:
                        intensity = 0;
                        break;
                    case 1:
                        intensity = 30;
                        break;
                    case 2:
                        intensity = 60;
                        break;
                    case 3:
                        intensity = 90;
                        break;
                    default:
                        break;
                }
                intensity = intensity / 100;
                filter.setSkinLevel(BeautyDeviceConfig.getInstance().supportsCameraShakeDefend ? intensity : 0f);
                BeautyDeviceConfig.getInstance().setBeautyLevel(intensity);
            } else if (event.getFaceEffect() == FaceEffectEvent.FaceEffect.BIG_EYE) {
                // BIG_EYE and FACE_LIFT map 0, 1 and 2 to 0, 0.4 and 0.8, with anything else 0,
                // and apply the value to the camera directly, whatever the face-recognition
                // setting.
                float intensity = 0;
                switch (event.getFaceEffect().getIntensity()) {
                    case 0:
                        intensity = 0;
                        break;
                    case 1:
                        intensity = 0.4f;
                        break;
                    case 2:
                        intensity = 0.8f;
                        break;
                    default:
                        break;
                }
                cameraInput.setBigEye(intensity);
                BeautyDeviceConfig.getInstance().setBigEyeLevel(intensity);
            } else if (event.getFaceEffect() == FaceEffectEvent.FaceEffect.FACE_LIFT) {
                float intensity = 0;
                switch (event.getFaceEffect().getIntensity()) {
                    case 0:
                        intensity = 0;
                        break;
                    case 1:
                        intensity = 0.4f;
                        break;
                    case 2:
                        intensity = 0.8f;
                        break;
                    default:
                        break;
                }
                cameraInput.setFaceLift(intensity);
                BeautyDeviceConfig.getInstance().setFaceLiftLevel(intensity);
            }
        }
    };

    /**
     * Also stops the microphone capture, not only event delivery.
     */
    public void unregisterEvents() {
        stopAudioRecord();
        eventListener.unregister();
    }

    public void registerEvents() {
        eventListener.register();
    }

    /**
     * Restarts the microphone only when a record input exists that needs outside audio.
     */
    public void restartAudioRecord() {
        if (recordInput != null && !recordInput.canRecord()) {
            startAudioRecord(cameraParameters);
        }
    }

    /**
     * Tears everything down under syncLock; after it, cameraInput, renderPipeline and arManager
     * are null, most camera calls become no-ops, and prepare must run again. The order matters:
     * the filter group and current filter are unhooked while renderPipeline still exists, and the
     * camera is released last.
     */
    public void release() {
        synchronized (syncLock) {
            // Removes every observer on the shared motion-event hub, not only this instance's AR
            // filter.
            ArMotionEventHub.getInstance().deleteObservers();
            ObservableStates.RecordingState.getInstance().deleteObserver(arDetector);

            if (recordInput != null) {
                // The listener is removed before stopping, so this stop does not run the save,
                // cancel or reset logic in startRecord's listener.
                recordInput.setRecordListener(null);
                recordInput.stop();
                recordInput = null;
            }

            if (previewSurface != null) {
                previewSurface.release();
            }

            if (currentVideo != null) {
                currentVideo.clear(activity);
                currentVideo = null;
            }

            if (renderListener != null) {
                renderListener.release();
                renderListener = null;
            }
            surfaceTexture = null;
            detachFilterGroup();
            // Needs renderPipeline still set, since it binds the current filter under that key.
            resetFilter();

            if (arManager != null) {
                // Pipeline teardown runs on a background executor with a local reference, and the
                // field is cleared at once so later calls see no pipeline.
                final ArFilterPipeline pipeline = arManager;
                ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
                    @Override
                    public void run() {
                        pipeline.setPipelineCallback(null);
                        pipeline.setMusicDetector(null);
                        pipeline.setFaceDetector(null);
                        pipeline.clearDetectListeners();
                        pipeline.stop();
                        pipeline.release();
                    }
                });
                arManager = null;
            }

            if (renderPipeline != null) {
                renderPipeline.clearTarget();
            }

            if (cameraInput != null) {
                final CameraController pipeline = cameraInput;
                pipeline.pausePreview();
                pipeline.release();
                cameraInput = null;
            }
            renderPipeline = null;
            currentFilter = null;
        }
    }

    public void setFpsListener(FilterPipeline.FpsRateCallback onFPSRateListener) {
        fpsListener = onFPSRateListener;
    }

    /**
     * Creates and starts a capture only when none exists; an existing one is reused as it is. Its
     * error handler only stops the microphone, unlike the one in prepareRecorder, which also
     * reports.
     */
    private void startAudioRecord(RecordParameters recordParameters) {
        MDLog.i("mediaRecord", "startAudioRecord");
        int audioSampleRate = recordParameters.audioSampleRate;
        int audioBits = 16;
        int audioChannels = recordParameters.audioChannels;
        int audioBitRate = recordParameters.audioBitrate;
        int mAudiobufferSize = 1024;

        // The capture starts only if init reports an audio source.
        if (audioRecorder == null) {
            audioRecorder = new AudioCapture();
            audioRecorder.setErrorListener(new AudioCapture.ErrorListener() {
                @Override
                public void onError(Exception exp) {
                    stopAudioRecord();
                }
            });

            boolean gotAudioSource = audioRecorder.init("", audioSampleRate, audioBits, audioChannels, mAudiobufferSize);

            if (gotAudioSource) {
                audioRecorder.start();
            }
        }
        // Needs recordInput to be non-null. Each frame goes to every media filter the pipeline
        // holds and is returned unchanged.
        boolean needAudioRecord = recordInput.canRecord();
        if (!needAudioRecord) {
            // forwards captured audio frames to every attached media filter
            audioRecorder.setFrameFilter(new ProcessorHost.FrameFilter() {
                @Override
                public AudioFrame apply(AudioFrame samples) {
                    if (arManager != null && arManager.getMediaFilters() != null) {
                        for (MediaFilter media : arManager.getMediaFilters()) {
                            media.processAudio(samples);
                        }
                    }
                    return samples;
                }
            });
        }
    }

    /**
     * Frame forwarding is cut and the capture stopped and released on a background executor. The
     * field is cleared at once, so a later start creates a new capture. Exceptions are logged.
     */
    private void stopAudioRecord() {
        try {
            MDLog.i("mediaRecord", "stopAudioRecord");
            if (audioRecorder != null) {
                final AudioCapture audio = audioRecorder;
                ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
                    @Override
                    public void run() {
                        audio.setFrameFilter(null);
                        audio.stop();
                        audio.release();
                    }
                });
                audioRecorder = null;
            }
        } catch (Exception e) {
            logger.error("sync error for audioMediaRecord", e);
        }
    }


    /**
     * Stops the pipeline only while a record input exists; the take's end then arrives through the
     * record listener.
     */
    private void cancelRecording() {
        MDLog.i("mediaRecord", "cancelRecording");
        if (recordInput != null) {
            arManager.stop();
        }
    }

    /**
     * After focusing at the touch point, the focus level is reset to 0. Exceptions are reported,
     * not thrown.
     */
    public void focusOnTouch(MotionEvent event, int childWidth, int childHeight, Camera.AutoFocusCallback callback) {
        try {
            if (cameraInput != null) {
                cameraInput.focusOnTouch(event, childWidth, childHeight, callback);
                setFocusLevel(0);
            }

        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
        }
    }

    public void setZoom(int progress) {
        try {
            if (cameraInput != null) {
                cameraInput.setZoom(progress);
            }
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
        }
    }

    /**
     * Returns 0 with no camera or when the camera throws; getCameraHeight works the same way.
     */
    public int getCameraWidth() {
        try {
            return cameraInput != null ? cameraInput.getCameraWidth() : 0;
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
            return 0;
        }
    }

    public int getCameraHeight() {
        try {
            return cameraInput != null ? cameraInput.getCameraHeight() : 0;
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
            return 0;
        }
    }


    public boolean isPaused() {
        return paused;
    }

    /**
     * Exceptions are swallowed; paused becomes true only after a successful pause.
     */
    public void pausePreview() {
        try {
            MDLog.i("mediaRecord", "pausePreview");
            if (cameraInput != null) {
                cameraInput.pausePreview();
                paused = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * After resuming, the skin level is the stored beauty level when the preview runs and shake
     * defence is supported, otherwise 0.
     */
    public void resumePreview() {
        MDLog.i("mediaRecord", "resumePreview");
        if (cameraInput != null) {
            cameraInput.resumePreview();
            paused = false;
            if (cameraInput.isPreviewRunning() && BeautyDeviceConfig.getInstance().supportsCameraShakeDefend) {
                if (filter != null) {
                    filter.setSkinLevel(BeautyDeviceConfig.getInstance().getBeautyLevel());
                }
            } else {
                if (filter != null) {
                    filter.setSkinLevel(0f);
                }
            }
        }
    }

    public boolean isCameraStarted() {
        try {
            return cameraInput != null && cameraInput.isCameraStarted();
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
            return false;
        }
    }

    public void switchCamera() {
        try {
            if (cameraInput != null) {
                cameraInput.switchCamera();
            }
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
        }
    }

    public void stopCamera() {
        if (cameraInput != null) {
            cameraInput.stopCamera();
        }
    }

    public FilterPipeline getPipeline() {
        return arManager;
    }

    /**
     * Posts the item on the default EventBus, where subscribers for VideoItem receive it; a null
     * item is not posted.
     */
    public void onRecordFinished(final VideoItem video) {
        MDLog.i("mediaRecord", "recordFinished");
        if (video != null) {
            EventBus.getDefault().post(video);
        }
    }

    /***************
     * Static Clazz
     ***************/
    public static class RecordResult {
        public RecordResult(VideoItem video) {
            this.video = video;
        }

        public VideoItem video;
    }

    /**
     * Turns raw sensor degrees into the shared rotation and notifies listeners. A reading that
     * jumps by more than 30 degrees from a positive previous one is stored and otherwise ignored.
     * A change is accepted only when the snapped value differs and the raw reading has moved more
     * than 20 degrees since the last accepted or rejected one.
     */
    public static class OrientationDetector extends OrientationEventListener {
        public OrientationDetector(Context context) {
            super(context);
        }

        public OrientationDetector(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            // Example: previous 10, now 50: the jump is 40, so 50 is stored as both previous and
            // last and nothing changes. A previous reading of exactly 0 does not arm this check.
            if (previousOrientation > 0 && Math.abs(previousOrientation - orientation) > 30) {
                previousOrientation = orientation;
                lastOrientation = orientation;
                return;
            }

            previousOrientation = orientation;
            // Snaps to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives 360, which
            // % 360 turns into 0.
            int tmp = (orientation + 45) / 90 * 90;
            int newOrientation = tmp % 360;
            if (newOrientation != RecordManager.rotation) {
                // Example: last 40, now 50 snaps to 90, but the difference is 10, so no change.
                // Readings are not wrapped: last 350 and now 10 differ by 340 and pass.
                if (Math.abs(orientation - lastOrientation) > 20) {
                    RecordManager.rotation = newOrientation;
                    DebugLog.log("haniRecorder", "orientation value " + orientation);
                    OrientationChangedListener.Orientation _orientation;
                    switch (RecordManager.rotation) {
                        case 90:
                            _orientation = OrientationChangedListener.Orientation.CLOCK_3;
                            break;
                        case 180:
                            _orientation = OrientationChangedListener.Orientation.CLOCK_6;
                            break;
                        case 270:
                            _orientation = OrientationChangedListener.Orientation.CLOCK_9;
                            break;
                        case 0:
                        default:
                            _orientation = OrientationChangedListener.Orientation.CLOCK_0;
                            break;
                    }
                    lastOrientation = orientation;
                    // Reads the system auto-rotate setting; the event is posted only when that
                    // setting is on and rotate notifications are valid, while the direct listener
                    // hears every accepted change.
                    boolean isAutoRotateOpened = android.provider.Settings.System.getInt(DeviceInfoUtil.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                    // Validity is recomputed from the current activity on each accepted change.
                    ObservableStates.UiState.getInstance().setRotateNotifyValid(isAutoRotateAllowed());


                    if (isAutoRotateOpened && ObservableStates.UiState.getInstance().isRotateNotifyValid()) {
                        OrientationEvent event = new OrientationEvent(_orientation);
                        SystemEventPoster.postEvent(event);
                    }
                    if (orientationChangedListener != null) {
                        orientationChangedListener.onOrientationChanged(_orientation);
                    }
                }
            }
        }

        /**
         * True when no activity is current, when it is not the home activity, or when the home
         * activity shows tab 0.
         */
        public boolean isAutoRotateAllowed() {
            return AppManager.getInstance().getCurrentActivity() == null ||
                    !(AppManager.getInstance().getCurrentActivity() instanceof HoneyHomeActivity) ||
                    ObservableStates.UiState.getInstance().getMainTabIndex() == 0;
        }
    }

    /**
     * Made on first use at the UI sensor rate and enabled only if the device can report
     * orientation.
     */
    public void enableOrientation(Activity activity) {
        if (orientationDetector == null) {
            orientationDetector = new OrientationDetector(activity, SensorManager.SENSOR_DELAY_UI);
        }
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }
    }

    /**
     * Clearing the field makes the next enable build a new detector; the static rotation keeps its
     * last value.
     */
    public void disableOrientation() {
        if (orientationDetector != null) {
            orientationDetector.disable();
            orientationDetector = null;
        }
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Cancels focus when a camera exists; returns false either way.
     */
    public boolean cancelCameraFocus() {
        if (cameraInput != null) {
            cameraInput.cancelCameraFocus();
        }
        return false;
    }

    public void setFocusLevel(int level) {
        try {
            if (cameraInput != null) {
                cameraInput.setFocusLevel(level);
            }
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
        }
    }

    public int getCurrentZoom() {
        try {
            return cameraInput != null ? cameraInput.getCurrentZoom() : 0;
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
            return 0;
        }
    }

    public int getMaxZoom() {
        try {
            return cameraInput != null ? cameraInput.getMaxZoom() : 0;
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
            return 0;
        }
    }

    public void resetCameraState() {
        if (cameraInput != null) {
            cameraInput.resetCameraState();
        }
    }

    /**
     * Must be called before startPreview, which throws while this is null; release sets it back to
     * null.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        synchronized (syncLock) {
            this.surfaceTexture = surfaceTexture;
        }
    }

    /**
     * Has effect only after prepare. The wrapper forwards the camera, keeps it for startRecord's
     * autofocus cancel and resets the skin level: the beauty level when the preview runs and shake
     * defence is supported, else 0.
     */
    public void setCameraListener(final CameraHelper.CameraSetListener onCameraSetListener) {
        if (renderPipeline != null) {
            cameraInput.setCameraSetListener(new CameraHelper.CameraSetListener() {
                @Override
                public void onCameraSet(Camera camera) {
                    if (onCameraSetListener != null) {
                        onCameraSetListener.onCameraSet(camera);
                    }
                    RecordManager.this.camera = camera;
                    if (cameraInput.isPreviewRunning() && BeautyDeviceConfig.getInstance().supportsCameraShakeDefend) {
                        if (filter != null) {
                            filter.setSkinLevel(BeautyDeviceConfig.getInstance().getBeautyLevel());
                        }
                    } else {
                        if (filter != null) {
                            filter.setSkinLevel(0f);
                        }
                    }
                }
            });
        }
    }

    /**
     * onRecordStart and onRecordProgress arrive on the UI thread. onRecordSuccess arrives on the
     * record listener's thread. onRecordError and onRecordCancel may arrive on the UI thread or on
     * the thread that triggered them.
     */
    public interface RecorderCallback {
        void onRecordStart(long startTimeStamp_millis);

        void onRecordProgress(long timeStamp_millis);

        void onRecordSuccess(VideoItem item);

        void onRecordError(Exception t);

        void onRecordCancel();
    }

    public interface OrientationChangedListener {
        void onOrientationChanged(Orientation orientation);

        /**
         * Degrees per direction; UNKNOWN also carries 0, and OrientationDetector never produces
         * it, since unmatched rotations fall to CLOCK_0.
         */
        enum Orientation {
            CLOCK_0(0), CLOCK_3(90), CLOCK_6(180), CLOCK_9(270), UNKNOWN(0);
            int degree = 0;

            Orientation(int i) {
                this.degree = i;
            }

            public int getDegree() {
                return degree;
            }
        }
    }
}
