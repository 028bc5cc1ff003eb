/*
 * Runs the camera recording page: it sizes the preview, builds a RecordManager once the activity
 * exists, and starts the camera when the TextureView's surface becomes available. Recording is
 * driven by the record button's state callbacks through a three-state machine (idle, recording,
 * saving). Pressing starts a clip; releasing stops it only past a minimum length. A finished clip
 * gets its thumbnail written on a worker thread and is animated into the album thumbnail. The
 * recorder, the surface texture and the resumed, surfaceDestroyed and previewRunning flags are
 * shared between lifecycle callbacks, surface callbacks and AR mode switches. Location and weather
 * readings collect in a RecordTracker that is attached to each new recording, and first-use tip
 * popups are shown, hidden while the pager scrolls and shown again afterwards.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.core.glcore.camera.CameraSource;
import com.core.glcore.config.CameraConfig;
import com.talvetra.honeyapp.player.Size;
import com.core.glcore.util.JsonHelper;
import com.drarelio.location.LocationServiceClient;
import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.state.State;
import com.talvetra.framework.state.StateMachine;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.utils.TransitionAnim;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.utils.thread.ThreadTask;
import com.talvetra.framework.view.FieldMarker;
import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.arcore.control.ArResourceManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.PresetEvent;
import com.talvetra.honeyapp.clip.VideoRemoveEvent;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.edit.PoiPresenter;
import com.talvetra.honeyapp.gui.edit.PoiView;
import com.talvetra.honeyapp.gui.views.HoneySpecialViewpager;
import com.talvetra.honeyapp.gui.views.camera.FocusMaskView;
import com.talvetra.honeyapp.gui.views.camera.VideoEffectControlView;
import com.talvetra.honeyapp.gui.views.camera.VideoRecordControlView;
import com.talvetra.honeyapp.gui.views.camera.VideoRecordProgressButton;
import com.talvetra.honeyapp.kit.FirstUseRecords;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.media.filter.CopyAssetsToApp;
import com.talvetra.honeyapp.media.filter.MediaFilterManager;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.honeyapp.navigation.PageNavigator;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.gui.common.view.dialog.TipsPopup;
import com.talvetra.molive.gui.common.view.sticker.ZKInterpolator;
import com.dorviria.hanimedia.draft.Tracker.impl.GpsWeatherTrackerData;
import com.dorviria.hanimedia.draft.Tracker.impl.PoiTracker;
import com.dorviria.hanimedia.draft.VideoItem;
import com.dorviria.pipline.FilterPipeline;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.recorder.MediaRecorderFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecordFragment extends BaseHoneyLifeHoldFragment implements CameraSource.RecordEventListener, PoiView, VideoRecordProgressButton.StateChangedListener {
    /**
     * Bundle key for the JSON list of saved clip paths; onSaveInstanceState writes the same
     * literal rather than this constant.
     */
    private static final String KEY_VIDEO_PATH = "KEY_VIDEO_PATH";

    private View loadingView;

    private HoneySpecialViewpager viewPager;
    @FieldMarker
    LifeControlTextureView textureView;
    SurfaceTexture surfaceTexture;
    FrameLayout surfaceWrap;
    protected VideoRecordControlView recordControl;
    protected VideoEffectControlView effectControl;
    /**
     * Elapsed time of the current clip, updated from the recorder's progress callback and set back
     * to 0 on start, success, cancel and error; checkMinRecordTime and onStateChanged compare it
     * against the limits below.
     */
    long recordTimeMs;
    int screenWidth;
    int screenHeight;
    int previewWidth;
    int previewHeight;
    TaggedLogger logger = new TaggedLogger(this);
    /**
     * Presenter that loads POI and weather data; onResume attaches this fragment as its view and
     * onPause detaches it, so showWeather, showPoi and similar callbacks arrive only in between.
     */
    PoiPresenter arStateHolder = new PoiPresenter();
    /**
     * True while the view pager is dragging or settling; isLoading reports it.
     */
    private boolean pagerScrolling = false;

    private static int maxRecordTimeMs = 200000;
    /**
     * A release of the record button stops the clip only once at least this many milliseconds have
     * been recorded.
     */
    public static int minRecordTimeMs = 3000;

    /**
     * Upper bound on recordTimeMs for a press to start a new recording; at or past 33000 ms the
     * press is ignored.
     */
    public static int maxDurationMs = 33000;

    /**
     * Set when the pager starts scrolling while the album tip is up, so onPageSelected can show it
     * again on page 1; showAlbumTip clears it.
     */
    private boolean pendingAlbumTip;

    private boolean pendingWeeklyTip;

    /**
     * Mirrors whether showContent has paused the preview or onMessagesLoaded has resumed it, so
     * each call only acts on a change.
     */
    private boolean previewRunning;

    /**
     * Set in onResume and startCamera and cleared in onPause; onRecordSuccess and saveVideoItem
     * use it to skip saving UI and animations while the page is in the background.
     */
    private boolean resumed = false;

    /**
     * Both surface flags must allow it (available and not destroyed) before startCamera binds the
     * surface texture and starts the preview.
     */
    private boolean surfaceDestroyed = false;

    private boolean surfaceAvailable = false;

    /**
     * Chooses between 720x1280 and 352x640 buffers; startCamera sets it to true every time it
     * runs.
     */
    private boolean useLowResolution = true;

    private boolean textureReady = false;

    private boolean useFrontCamera = false;

    RecordManager mediaRecorder = null;
    protected RecordTracker tracker = new RecordTracker();
    public int pageIndex = 1;

    /**
     * SystemClock.uptimeMillis of the last camera switch; switchCamera ignores requests within
     * 1000 ms of it.
     */
    private long lastSwitchTimeMs = 0L;

    private int savedVideoCount = 0;

    /**
     * Last zoom value sent by onSlide, so a slide that maps to the same value does not call
     * setZoom again.
     */
    private int lastZoomLevel;

    /**
     * Thumbnail paths of recently selected clips, passed to the weekly tip popup; at most four are
     * kept.
     */
    private List<String> thumbPaths = new ArrayList<>();

    /**
     * Paths of every clip handed to saveVideoItem, serialized into the saved instance state.
     */
    protected ArrayList<String> savedVideoPaths = new ArrayList<>();
    private MediaFilterManager filterController;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * Refreshes the effect panel whenever a PresetEvent is posted; registered at the end of
     * setupViews and unregistered in onDestroy.
     */
    private MainThreadEventSubscriber<PresetEvent> presetSubscriber = new MainThreadEventSubscriber<PresetEvent>() {
        @Override
        public void onEventMainThread(PresetEvent param) {
            if (effectControl != null) {
                effectControl.refresh();
            }
        }
    };

    public RecordState getState() {
        return stateMachine.getState();
    }

    /**
     * Tracks whether the page is idle, recording or saving; runIfState gates UI actions on it, so
     * album, camera, focus and record presses only work in the state they name.
     */
    StateMachine<RecordState> stateMachine = new StateMachine<RecordState>() {
        @Override
        public RecordState getDefaultState() {
            return RecordState.IDLE;
        }

        @Override
        public boolean canTransition(Stack<RecordState> previous, RecordState current) {
            // Every transition is allowed; as a side effect it publishes 1 to the shared recording
            // state when moving to IDLE and 0 for any other target.
            ObservableStates.RecordingState.getInstance().setRecordState(current == RecordState.IDLE ? 1 : 0);
            return true;
        }

        @Override
        public void onTransitionRejected(Stack<RecordState> previous, RecordState current) {
        }
    };
    private TipsPopup startTipDialog;
    private TipsPopup albumTipDialog;
    private TipsPopup weeklyTipDialog;

    /**
     * Shows the first-use record tip once the record button has been laid out, creating the popup
     * on first need; its dismissal marks the tip as used.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getContext() != null) {
                if (startTipDialog == null) {
                    startTipDialog = new TipsPopup(getContext());
                    startTipDialog.setDismissListener(() -> FirstUseRecords.recordFirstUse("first_use_record_time"));
                }
                if (!startTipDialog.isShowing() && null != recordControl && null != getRecordButton() && null !=getRecordButton().getViewTreeObserver()) {
                    // A button not yet positioned (y at or above 0 from the top) returns before
                    // the listener removes itself, so the next layout pass tries again.
                    if (getRecordButton().getY() <= 0) return;
                    startTipDialog.showFullScreenTip(getRecordButton(), Html.fromHtml(DeviceInfoUtil.getStringRes(R.string.honey_start_record_tip)));
                }
                getRecordButton().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };
    boolean arEnabled;

    /**
     * Switches between AR and normal camera modes by tearing down and rebuilding the recorder; it
     * returns true only when the requested mode differed from the published one, and does nothing
     * otherwise.
     */
    public boolean setArEnabled(boolean open) {
        boolean change = false;

        if (ObservableStates.RecordingState.getInstance().isRecordIsAr() != open) {

            if (open) {
                // The published AR flag becomes whether the AR session actually resumed, so a
                // failed resume leaves the page in normal mode.
                ObservableStates.RecordingState.getInstance().setRecordIsAr(ArSessionManager.getInstance().resumeSession());
            } else {
                ArSessionManager.getInstance().pauseSession();
            }
            // Each cached image filter is handed back to the recorder as a renderer before the
            // recorder is released.
            if (FilterManager.filterCache != null && FilterManager.filterCache.size() > 0 && mediaRecorder != null) {
                for (project.android.imageprocessing.filter.BasicFilter imageFilter : FilterManager.filterCache.values()) {
                    mediaRecorder.addRenderer((project.android.imageprocessing.GLRenderer) imageFilter);
                }
            }
            // Example: open true but resumeSession returned false leaves the flag false; open
            // false always clears it.
            ObservableStates.RecordingState.getInstance().setRecordIsAr(open && ObservableStates.RecordingState.getInstance().isRecordIsAr());
            mediaRecorder.cancelRecord();
            mediaRecorder.release();
            stateMachine.setState(RecordState.IDLE);
            // surfaceDestroyed is true only while onDenied resets the record UI and button, and is
            // cleared before startCamera so its preview check can pass.
            surfaceDestroyed = true;
            onDenied(PermissionType.CAMERA.getRequestCode());

            surfaceDestroyed = false;
            // The camera restarts in whatever mode the flag now holds, which decides the camera
            // facing and whether the AR session is passed to prepare.
            startCamera(ObservableStates.RecordingState.getInstance().isRecordIsAr());
            change = true;

        }
        return change;
    }

    /**
     * Pauses the camera preview while other content covers it; the surface reference is dropped so
     * onSurfaceTextureUpdated binds the surface again when frames resume.
     */
    public void showContent() {
        surfaceTexture = null;
        if (previewRunning && mediaRecorder != null) {
            surfaceTexture = null;
            mediaRecorder.pausePreview();
            previewRunning = false;
        }
    }

    /**
     * Resumes a preview paused by showContent and puts both control panels back to the upright
     * orientation.
     */
    public void onMessagesLoaded() {
        if (!previewRunning) {
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.resumePreview();
                    previewRunning = true;
                }
            } catch (Exception e) {
                // If the preview cannot resume, the texture view is removed and the error
                // reported; previewRunning stays false so a later call retries.
                logger.debug("surfaceTexture resumePreview");
                textureView.removeTextureView();
                EventReporter.getInstance().reportError(e);
            }
            if (effectControl != null) {
                effectControl.applyOrientation(RecordManager.OrientationChangedListener.Orientation.CLOCK_0);
            }
            if (recordControl != null) {
                recordControl.applyOrientation(RecordManager.OrientationChangedListener.Orientation.CLOCK_0);

            }
        }
    }


    public void onRecordReady() {
    }

    /**
     * Page states: IDLE allows starting a clip and navigation, RECORDING while the recorder is
     * capturing, SAVING while a finished clip's thumbnail is written and animated.
     */
    protected enum RecordState implements State {
        IDLE,
        RECORDING,
        SAVING
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honey_activity_video_entrance;
    }


    /**
     * Finds the preview and control views (the record control lives in the activity layout, not in
     * this fragment's), wires the album thumbnail callbacks and installs the surface listener that
     * starts the camera.
     */
    @Override
    protected void setupViews(View view) {
        pageIndex = 1;
        textureView = (LifeControlTextureView) findViewById(R.id.surface_view);
        surfaceWrap = (FrameLayout) findViewById(R.id.surfaceWrap);
        recordControl = (VideoRecordControlView) getActivity().findViewById(R.id.video_record_control_view);
        effectControl = (VideoEffectControlView) findViewById(R.id.video_effect_control_view);
        effectControl.setRecorder(this);
        recordControl.registerEvents();
        recordControl.setAlbumThumbnailListener(new VideoRecordControlView.AlbumThumbnailListener() {
            @Override
            public void onThumbnailVideoSelected(VideoItem v) {
                if (v != null) {
                    String thumPath = v.getThumPath();
                    // When the list is full the newest entry is replaced: [a,b,c,d] plus e becomes
                    // [a,b,c,e].
                    if (thumbPaths.size() >= 4){
                        thumbPaths.remove(thumbPaths.size() - 1);
                    }
                    thumbPaths.add(thumPath);
                }
                // Selecting a thumbnail is the trigger for both the first-use album tip and the
                // weekly tip.
                showAlbumTip();
                showWeeklyTip();
            }

            @Override
            public void onThumbnailClick() {
                if (isAlbumTipShowing()) {
                    FirstUseRecords.recordFirstUse("first_use_add_record_time");
                    dismissAlbumTip();
                }
                if (isWeeklyTipShowing()) {
                    FirstUseRecords.recordFirstUse("add_video_weekly_tip");
                    dismissWeeklyTip();
                }
            }
        });
        // Ties camera start and teardown to the life of the preview surface: the camera starts
        // when the surface appears, and the recorder is released when it goes away.
        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                try {
                    MDLog.i("mediaARCamera", "onSurfaceTextureAvailable");
                    surfaceTexture = surface;
                    // The buffer size matches the 720x1280 preview size that startCamera
                    // configures.
                    surfaceTexture.setDefaultBufferSize(720, 1280);
                    surfaceAvailable = true;
                    surfaceDestroyed = false;
                    startCamera(ObservableStates.RecordingState.getInstance().isRecordIsAr());
                    // The camera starts even off the portrait page so the recorder is ready, but
                    // its preview is paused until page 1 is shown.
                    if (!isPortraitPage()) {
                        mediaRecorder.pausePreview();
                    }
                } catch (Throwable e) {
                    logger.error("create texture fail", e);
                    // Any failure to start the camera is reported to the host activity as a denied
                    // camera permission.
                    getPermissionActivity().onDenied(PermissionType.CAMERA.getRequestCode());
                }
                textureReady = true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                logger.debug("surfaceTexture onSurfaceTextureSizeChanged");
                MDLog.i("mediaARCamera", "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                logger.debug("surfaceTexture onSurfaceTextureDestroyed");
                MDLog.i("mediaARCamera", "onSurfaceTextureDestroyed");
                // Both the surface passed in and the stored reference are released, and the stored
                // one is cleared so nothing uses a dead surface.
                if (surface != null) {
                    surface.release();
                }

                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                // Cached filters go back to the recorder as renderers before the cache is cleared
                // and the recorder is released.
                if (FilterManager.filterCache != null && FilterManager.filterCache.size() > 0 && mediaRecorder != null) {
                    for (project.android.imageprocessing.filter.BasicFilter imageFilter : FilterManager.filterCache.values()) {
                        mediaRecorder.addRenderer((project.android.imageprocessing.GLRenderer) imageFilter);
                    }
                }
                FilterManager.getInstance().clearFilterCache();
                if (mediaRecorder != null) {
                    mediaRecorder.cancelRecord();
                    mediaRecorder.stopRecord();
                    mediaRecorder.release();
                    stateMachine.setState(RecordState.IDLE);
                }
                surfaceDestroyed = true;
                // Returning false tells TextureView not to release the surface itself, since it
                // was released above.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Rebinds the surface after onResume, onPause or showContent have cleared the
                // reference; the buffer size follows useLowResolution (true gives 720x1280).
                if (surfaceTexture == null) {
                    surfaceTexture = surface;
                    if (useLowResolution) {
                        surfaceTexture.setDefaultBufferSize(720, 1280);
                    } else {
                        surfaceTexture.setDefaultBufferSize(352, 640);
                    }
                    if (mediaRecorder != null) {
                        mediaRecorder.setSurfaceTexture(surfaceTexture);
                    }
                }
            }
        };
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        findViewPager();
        onRecordReady();
        presetSubscriber.register();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addLayoutTipListener(getContext());
        startLayoutAndPlayer();
    }

    private void findViewPager() {
        viewPager = (HoneySpecialViewpager) getActivity().findViewById(R.id.viewpager);
    }

    private int computeMaxRecordTime() {
        int delayMs = 0;

        if (FilterManager.getInstance().getPresetFilters(getContext()).size() > 0) {
            maxRecordTimeMs = (FilterManager.getInstance().getPresetFilters(getContext()).size() - 0) * 5000;
            delayMs = maxRecordTimeMs * 2;
        }

        return delayMs;
    }

    public boolean isPortraitPage() {
        return pageIndex == 1;
    }

    /**
     * Selects a preset filter by index, wrapping it into range: with 5 presets, -1 becomes 4 and 7
     * becomes 2. Only one wrap is applied to negatives, and an empty preset list throws on the
     * modulo, which is caught and reported.
     */
    @Override
    public void setTabIndex(int index) {
        try {
            if (index < 0) {
                index += FilterManager.getInstance().getPresetFilters(getContext()).size();
            }
            index = index % FilterManager.getInstance().getPresetFilters(getContext()).size();
            if (filterController != null) {
                filterController.setFilterPosition(index, true, 0);
            }
        } catch (Exception e) {
            EventReporter.getInstance().reportException(e);
        }
    }

    @Override
    public void showPoi(int position, String localPath, String type) {
        if (mediaRecorder != null && !TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(type)) {
            if (type.equals("normal")) {
                setArEnabled(false);
                mediaRecorder.applyFilter(localPath);
            } else {
                setArEnabled(true);
                mediaRecorder.applyArItem(localPath, type);
            }
        }
    }

    @Override
    public void showAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            mediaRecorder.startArEffect(address);
        }
    }

    @Override
    public void showTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mediaRecorder.stopArEffect(title);
        }
    }

    @Override
    public boolean isLoading() {
        return pagerScrolling;
    }

    /**
     * Quadratic Bezier point at t between 0 and 1: B(t) = (1-t)^2*begin + 2t(1-t)*control +
     * t^2*end. At t = 0.5 it is a quarter of begin, half of control and a quarter of end.
     */
    private PointF bezierPoint(PointF beginPoint, PointF endPoint, PointF controlPoint, float t) {
        PointF point = new PointF();
        point.x = (1 - t) * (1 - t) * beginPoint.x + 2 * t * (1 - t) * controlPoint.x + t * t * endPoint.x;
        point.y = (1 - t) * (1 - t) * beginPoint.y + 2 * t * (1 - t) * controlPoint.y + t * t * endPoint.y;
        return point;
    }

    /** The camera preview, for the home pager to hand its touches to (focus, zoom). */
    public View getCameraView() {
        return textureView;
    }

    /**
     * 返回videoRecordControlView
     */
    final VideoRecordControlView getRecordControl() {
        return recordControl;
    }

    @Override
    protected void initViews() {
        // Page 1 of the pager is the recording page; tips only belong there.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    dismissTips();
                } else if (position == 1) {
                    addLayoutTipListener(getContext());
                    if (pendingAlbumTip ) {
                        showAlbumTip();
                    }
                    if (pendingWeeklyTip) {
                        showWeeklyTip();
                    }
                } else {
                    dismissTips();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Any state other than idle (dragging or settling) counts as scrolling.
                pagerScrolling = state != ViewPager.SCROLL_STATE_IDLE;
                if (pagerScrolling) {
                    if (isAlbumTipShowing()) {
                        pendingAlbumTip = true;
                    } else if (isWeeklyTipShowing()) {
                        pendingWeeklyTip = true;
                    }
                    dismissTips();
                    dismissAlbumTip();
                    dismissWeeklyTip();
                }
            }
        });
        effectControl.setOnFocusListener(new FocusMaskView.FocusListener() {
            @Override
            public void onFocusTap(MotionEvent event) {
                try {
                    // Focuses on the tapped point, scaled by the preview's current size; the focus
                    // result is ignored and any camera error is reported.
                    mediaRecorder.focusOnTouch(event, textureView.getWidth(), textureView.getHeight(), new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                        }
                    });
                } catch (Exception e) {
                    EventReporter.getInstance().reportError(e);
                }
            }

            @Override
            public void onFocusProgress(float p) {
                // Blends maximum and current zoom by progress p: with max 60, current 20 and p
                // 0.25 this gives 60*0.75 + 20*0.25 = 50.
                int zoomLevel = (int) (mediaRecorder.getMaxZoom() * (1.0f - p) + mediaRecorder.getCurrentZoom() * p);
                mediaRecorder.setFocusLevel(zoomLevel);
            }

            @Override
            public void onFocusHide() {

            }
        });
        VideoRecordControlView.RecordController controller = new VideoRecordControlView.RecordController() {

            @Override
            public void onCancel() {
                // Requests camera permission, and only the grant callback performs the switch.
                PermissionType.CAMERA.setGrantCallback((manualGrant, hasBeenDenied) -> switchCamera()).requestPermission(getPermissionActivity());
            }

            @Override
            public void onSwitchChanged(boolean newFrontCamera) {
                // Switches the camera directly and takes the new facing from the control.
                mediaRecorder.switchCamera();
                useFrontCamera = newFrontCamera;
            }

            @Override
            public void onAlbumClick() {
                // Opening the album page is allowed only while idle, not during recording or
                // saving.
                stateMachine.runIfState(() -> selectRecordPage(), RecordState.IDLE);
            }

            @Override
            public void onCameraClick() {
                stateMachine.runIfState(() -> PageNavigator.open(PageNavigator.getDefaultPage(), TransitionAnim.Type.PRESENT_UP), RecordState.IDLE);
            }

            @Override
            public void onCancelRecord() {
                // Cancel discards the clip; in AR mode the AR controls return and the record
                // button is hidden.
                try {
                    logger.debug("CANCELcancelRecord");
                    stopRecordingQuietly();
                } catch (Exception e) {
                    logger.debug("CANCELcancel fail");
                }
                if (arEnabled) {
                    effectControl.showArControls();
                    getRecordButton().setVisibility(View.INVISIBLE);

                }
            }
        };
        getRecordControl().setController(controller);
        getRecordControl().setRecordButtonListener(this);
        effectControl.setController(controller);
        effectControl.setOnArListener(new VideoEffectControlView.ArEffectListener() {
            @Override
            public void onArStateChanged(boolean isAr) {
                // The AR resource manager is created on first use from the copied face asset path.
                if (ArResourceManager.getInstance() == null) {
                    ArResourceManager.init(CopyAssetsToApp.getFace3DPath());
                }
                arEnabled = true;
                recordControl.hideRecordMode(isAr);
                // If ARCore is not ready the user gets a toast, and the effect panel is told AR is
                // unsupported.
                if (!ArSessionManager.getInstance().isArCoreReady()) {
                    MessageToaster.showResourceShort(R.string.honey_can_not_use_ar_tip);
                }
                effectControl.setSupportAr(ArSessionManager.getInstance().isArCoreReady());
                dismissAlbumTip();
            }

            @Override
            public void onPrStateChanged(boolean isAr) {
                // Leaving AR mode rebuilds the recorder in normal mode and clears the applied
                // filter before the normal record UI returns.
                arEnabled = false;
                setArEnabled(false);
                mediaRecorder.applyFilter(null);
                recordControl.showRecordMode(isAr);
                dismissTips();
                dismissAlbumTip();
                dismissWeeklyTip();
            }

            @Override
            public void onEffectTabSelected(int position) {
                arEnabled = true;
                dismissAlbumTip();
                dismissTips();
                dismissWeeklyTip();
            }

            @Override
            public void onEffectReset() {
                // The record button stays disabled from an effect reset until a new effect is
                // chosen.
                getRecordButton().setEnabled(false);
            }

            @Override
            public void onEffectChanged(int pos, String name, String filterId) {
                getRecordButton().setEnabled(true);
                // Effects whose id contains "ar_" hide the camera switch; others show it.
                if (!TextUtils.isEmpty(filterId) && filterId.contains("ar_")) {
                    getRecordControl().hideCameraSwitch();
                } else {
                    getRecordControl().showCameraSwitch();
                }
            }
        });
    }

    final VideoRecordProgressButton getRecordButton() {
        return recordControl.getRecordButton();
    }

    private void simulateRecordTap() {
        int x = getRecordButton().getLeft() + getRecordButton().getMeasuredWidth() / 2;
        int y = getRecordButton().getTop() + getRecordButton().getMeasuredHeight() / 2;
        long eventTime = System.currentTimeMillis(); //when did the event happen
        MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0); //create the event.
        MotionEvent upEvent = MotionEvent.obtain(eventTime, System.currentTimeMillis(), MotionEvent.ACTION_UP, x, y, 0); //create the event.
        getRecordButton().onTouchEvent(downEvent);
        getRecordButton().onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    protected void selectRecordPage() {
        viewPager.setCurrentItem(2, true);
    }

    @Override
    protected void initDatas() {
        arStateHolder.loadPoi();
    }

    @Override
    protected void doLoadMore() {

    }


    /**
     * Creates the recorder and its listeners after sizing the preview; until this runs
     * mediaRecorder is null, which is why most methods check it first. The orientation listener
     * set here is cleared in onPause and set again in onResume's camera grant.
     */
    protected void startLayoutAndPlayer() {
        arStateHolder.loadPoi();
        logger.debug("layoutPlayer");
        layoutPlayer();
        mediaRecorder = new RecordManager();
        effectControl.setArController(mediaRecorder.arSceneHost);
        mediaRecorder.enableOrientation(getActivity());
        mediaRecorder.setOrientationListener(newOrientation -> {
            effectControl.onOrientationChanged(newOrientation);
            recordControl.applyOrientation(newOrientation);
        });
        mediaRecorder.setRenderListener(new FilterPipeline.PipelineCallback() {
            @Override
            public void onPipelineStart() {
                // Pipeline callbacks are posted to the UI thread before they enable or disable the
                // record button.
                getActivity().runOnUiThread(() -> getRecordControl().setBtnEnable(true));
            }

            @Override
            public void onPipelineStop() {
                getActivity().runOnUiThread(() -> getRecordControl().setBtnEnable(false));
            }
        });
        mediaRecorder.setStatsListener(new FilterPipeline.StatsListener() {
            @Override
            public void onStats(GlRender render, int fps, int costMs, int encodeFPS, int costBitRate) {
            }
        });
    }

    /**
     * Sizes the preview container to a 9:16 frame: first the full screen width, and if that is
     * shorter than the container's height, the full screen height. Example: screen 1080x2340 gives
     * 1080x1920; with a container 2000 high, 1920 is shorter, so it becomes 1316x2340.
     * MATCH_PARENT and WRAP_CONTENT heights are negative and never take that branch.
     */
    private void layoutPlayer() {
        int width = DeviceInfoUtil.getScreenWidth();
        int height = DeviceInfoUtil.getScreenHeight();

        float video = 9.0f/16.0f;
        float scaleScreen = width / (float)height;
        MDLog.i("mediaRecord", "layoutPlayer width = %d , height = %d, video = %f, scaleScreen = %f", width, height, video, scaleScreen);
        previewWidth = width;
        previewHeight = (int) (width / video);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceWrap.getLayoutParams();
        int finalWidth = lp.width;
        int finalHeight = lp.height;
        lp.gravity = Gravity.TOP;
        // Only the width-based height is compared; scaleScreen is just logged.
        if (previewHeight < finalHeight) {
            previewHeight = height;
            previewWidth = (int) (height * video);
        }
        lp.width = previewWidth;
        lp.height = previewHeight;
    }

    /**
     * Toggles camera facing at most once per second of uptime. When the preview is not running and
     * there is no second camera it shows a toast and stops.
     */
    final void switchCamera() {
        if (SystemClock.uptimeMillis() - lastSwitchTimeMs <= 1000 || mediaRecorder == null) {
            return;
        }

        if (mediaRecorder != null) {
            // Switching is refused only when both checks fail: the preview is not running and no
            // dual camera was found.
            boolean disableSwitch = !isFrontCameraAvailable() && !VideoScanner.hasDualCamera();

            if (disableSwitch) {
                LayoutToaster.showShortText("此手机不支持前置摄像头");
                return;
            }

            try {
                mediaRecorder.switchCamera();
            } catch (Exception e) {
                MessageToaster.showResourceShort(R.string.honey_switch_camera_failed);
            }
        }
        // The timestamp and facing flag are updated even when the switch threw and the failure
        // toast was shown.
        lastSwitchTimeMs = SystemClock.uptimeMillis();
        useFrontCamera = !useFrontCamera;
    }

    private void resetPendingState() {
    }

    /**
     * Puts the idle record UI back on the UI thread: effect panel, touch, camera switch, button,
     * timer, toolbar and zoom 0. If any step throws, the toolbar is still made visible.
     */
    private void resetRecordUi() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    effectControl.setVisibility(View.VISIBLE);
                    getRecordControl().setBlockTouch(false);
                    getRecordControl().showCameraSwitch();
                    getRecordControl().setBtnEnable(true);
                    getRecordControl().getmTimeRecordView().setVisibility(View.INVISIBLE);
                    getRecordControl().resetRecordButton();
                    ((HoneyHomeActivity) getActivity()).setToolBarVisible(true);
                    if (mediaRecorder != null) {
                        mediaRecorder.setZoom(0);
                    }
                } catch (Exception e) {
                    ((HoneyHomeActivity) getActivity()).setToolBarVisible(true);
                }
            }
        });
    }

    /**
     * 开始录制
     */
    final void beginRecording() {
        // The loading view is hidden on the UI thread only if the activity is still alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Without a recorder, the page returns to idle and shows the record error toast.
        if (mediaRecorder != null) {
            ((HoneyHomeActivity) getActivity()).setToolBarVisible(false);
            recordTimeMs = 0L;
            resetPendingState();
            // The clip records with the currently selected filter and the latest weather, altitude
            // and speed objects from the tracker.
            mediaRecorder.setLookupIndex(effectControl.getCurrentFilterPosition());
            mediaRecorder.putTrackerData("WEATHER", tracker.getWeatherTracker());
            mediaRecorder.putTrackerData("HEIGHT", tracker.getAltitudeTracker());
            mediaRecorder.putTrackerData("SPEED", tracker.getSpeedTracker());
            getRecordControl().setBlockTouch(true);
            getRecordControl().hideCameraSwitch();
            effectControl.setVisibility(View.GONE);
            // The state becomes RECORDING before startRecord, so a failure in the catch below
            // moves it straight back to IDLE.
            stateMachine.setState(RecordState.RECORDING);
            try {
                mediaRecorder.startRecord(new RecordManager.RecorderCallback() {
                    @Override
                    public void onRecordStart(long startTimeMs) {
                    }

                    @Override
                    public void onRecordSuccess(VideoItem videoItem) {
                        // A clip that finishes while the page is paused is not saved; only the
                        // button is re-enabled and the state set back to IDLE.
                        if (!resumed) {
                            getRecordControl().setBtnEnable(true);
                            stateMachine.setState(RecordState.IDLE);
                        } else {
                            recordTimeMs = 0L;
                            // saveVideoItem is called even when the file is missing or empty; only
                            // a non-empty file adds to savedVideoCount.
                            if (videoItem != null) {
                                File file = new File(videoItem.getVideoPath());
                                if (file.exists() && file.length() > 0) {
                                    savedVideoCount++;
                                } else {
                                    LayoutToaster.showShortText("视频录制错误，请重试");
                                }
                                saveVideoItem(videoItem);
                            }
                        }
                    }

                    @Override
                    public void onRecordError(final Exception e) {
                        recordTimeMs = 0L;
                        stateMachine.setState(RecordState.IDLE);
                        resetRecordUi();
                        // Recorder failures show an error toast; other errors are handed to the
                        // microphone permission flow, whose grant callback rethrows the original
                        // exception.
                        if (e instanceof MediaRecorderFilter.RecordException) {
                            MDLog.printErrStackTrace("honey_exception", e);
                            MessageToaster.showResourceShort(R.string.honey_error_record);
                        } else {
                            PermissionType.MICROPHONE.setGrantCallback(new PermissionType.GrantCallback() {
                                @Override
                                public void onResult(boolean manualGrant, boolean hasMicrophoneBeenDenied) throws Exception {
                                    throw e;
                                }
                            }).addFragment(RecordFragment.this);
                        }
                    }

                    @Override
                    public void onRecordCancel() {
                        recordTimeMs = 0L;
                        stateMachine.setState(RecordState.IDLE);
                        resetRecordUi();
                    }

                    // Progress updates both the field used by the duration checks and the
                    // on-screen timer.
                    @Override
                    public void onRecordProgress(long recordTimeMs) {
                        RecordFragment.this.recordTimeMs = recordTimeMs;
                        getRecordControl().setRecordTime(RecordFragment.this.recordTimeMs);
                    }

                }, textureView.getTextureView());
            } catch (Exception e) {
                recordTimeMs = 0L;
                stateMachine.setState(RecordState.IDLE);
                resetRecordUi();
                MessageToaster.showResourceShort(R.string.honey_error_record);
            }
            // The on-screen timer starts at zero however startRecord ended.
            getRecordControl().setRecordTime(0L);
        } else {
            recordTimeMs = 0L;
            stateMachine.setState(RecordState.IDLE);
            resetRecordUi();
            MessageToaster.showResourceShort(R.string.honey_error_record);
        }
    }

    /**
     * Stops the clip only if it has run for at least minRecordTimeMs: a release at 2500 ms does
     * nothing and recording continues, while one at 3200 ms disables the button, stops and resets
     * zoom.
     */
    final void checkMinRecordTime() {
        if (recordTimeMs >= minRecordTimeMs) {
            if (null != recordControl)
                recordControl.setBtnEnable(false);
            if (mediaRecorder != null) {
                mediaRecorder.stopRecord();
                if (mediaRecorder != null) {
                    mediaRecorder.setZoom(0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MDLog.i("mediaARCamera", "onResume");

        // The callback is keyed by class name, matching the unregister in onPause.
        LocationServiceClient.getInstance().registerCallback(getClass().getName(), new LocationServiceClient.LocationCallback() {
            @Override
            public void onLocation(Location loc) {
                if (tracker != null) {
                    // Android reports speed in m/s; it becomes speed*60/1000 rounded down and
                    // raised to at least 1. For example, 20 m/s gives 1 and 50 m/s gives 3. A zero
                    // speed is ignored by RecordTracker.setSpeed.
                    if (loc.getSpeed() == 0.0f) {
                        tracker.setSpeed(0);
                    } else {
                        int speed = Math.max((int) (loc.getSpeed() * 60 / 1000), 1);
                        tracker.setSpeed(speed);
                    }
                    tracker.setAltitude((int) loc.getAltitude());
                }
            }

            @Override
            public void onAltitude(int altitude) {
                if (tracker != null) {
                    // A separate altitude reading is used only while no altitude has been stored
                    // yet (0 or the initial Integer.MIN_VALUE).
                    if (tracker.getAltitudeTracker().getAltitude() == 0 || tracker.getAltitudeTracker().getAltitude() == Integer.MIN_VALUE) {
                        tracker.setAltitude(altitude);
                    }
                }
            }
        });
        // the location service scans while the camera page is up; its fixes reach the callback above
        LocationServiceClient.getInstance().startServiceIfIdle();
        // The surface reference is cleared so the next onSurfaceTextureUpdated binds the surface
        // again to the recorder.
        surfaceTexture = null;
        resumed = true;
        stateMachine.setState(RecordState.IDLE);
        arStateHolder.attachView(this);
        ArSessionManager.getInstance().setActivity(getActivity());

        // The AR session is resumed only if the page was last in AR mode.
        if (ObservableStates.RecordingState.getInstance().isRecordIsAr()) {
            ArSessionManager.getInstance().initialize(getActivity());
            try {
                ArSessionManager.getInstance().getSession().resume(ArSessionManager.getInstance().getArConfig());
            } catch (Exception e) {
                MDLog.printErrStackTrace("debuggle_yjl", e);
                EventReporter.getInstance().reportException(e);
            }
        }
        // Permissions are asked in a chain: camera, then microphone, then location. The camera
        // step restores the orientation listener and recorder events removed in onPause, and the
        // microphone step restarts audio capture.
        PermissionType.CAMERA.setGrantCallback(new PermissionType.GrantCallback() {
            @Override
            public void onResult(boolean manualGrant, boolean hasCameraBeenDenied) {
                if (mediaRecorder != null) {
                    mediaRecorder.setOrientationListener(newOrientation -> {
                        effectControl.onOrientationChanged(newOrientation);
                        recordControl.applyOrientation(newOrientation);
                    });
                    logger.debug("arcore onresume currIndex = " + pageIndex);

                    mediaRecorder.registerEvents();
                }

                PermissionType.MICROPHONE.setGrantCallback(new PermissionType.GrantCallback() {
                    @Override
                    public void onResult(boolean manualGrant, boolean hasBeenDenied) {
                        if (mediaRecorder != null)
                            mediaRecorder.restartAudioRecord();
                        PermissionType.LOCATION.addFragment(RecordFragment.this);
                    }
                }).addFragment(RecordFragment.this);
            }
        }).addFragment(this);

        ((HoneyHomeActivity) getActivity()).setToolBarVisible(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        MDLog.i("mediaARCamera", "onpause");

        // Location updates stop with the page; all later steps are wrapped so any failure is
        // swallowed.
        LocationServiceClient.getInstance().unregisterCallback(getClass().getName());
        LocationServiceClient.getInstance().pauseService();
        try {
            resumed = false;
            arStateHolder.detachView(false);
            // A clip in progress is cancelled rather than saved when the page pauses.
            stateMachine.runIfState(new Runnable() {
                @Override
                public void run() {
                    stopRecordingQuietly();
                }
            }, RecordState.RECORDING);
            if (getRecordControl() != null) {
                getRecordButton().setEnabled(false);
            }
            if (ObservableStates.RecordingState.getInstance().isRecordIsAr() && ArSessionManager.getInstance().getSession() != null) {
                ArSessionManager.getInstance().pauseSession();
                ArSessionManager.getInstance().reset();
            }
            // Preview, recorder events, camera state and orientation listener are all released
            // here; onResume and its permission callbacks restore them.
            if (mediaRecorder != null) {
                surfaceTexture = null;
                mediaRecorder.pausePreview(); // 暂停摄像头显示
                mediaRecorder.unregisterEvents();
                mediaRecorder.resetCameraState();
                mediaRecorder.clearOrientationListener();
                if (recordControl != null) {
                    recordControl.resetRecordUi();
                }
            }
            if (effectControl != null) {
                effectControl.applyOrientation(RecordManager.OrientationChangedListener.Orientation.CLOCK_0);
            }
            if (recordControl != null) {
                recordControl.applyOrientation(RecordManager.OrientationChangedListener.Orientation.CLOCK_0);
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Cancels the current clip and resets zoom; if that throws, only the record UI is reset.
     */
    final void stopRecordingQuietly() {
        try {
            mediaRecorder.cancelRecord();
            if (mediaRecorder != null) {
                mediaRecorder.setZoom(0);
            }
        } catch (Exception e) {
            resetRecordUi();
        }
    }

    /**
     * Consumes back while recording (cancelling the clip) or saving (toast); in IDLE it returns
     * false so normal back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        RecordState state = stateMachine.getState();
        if (state == RecordState.RECORDING) {
            stopRecordingQuietly();
            return true;
        } else if (state == RecordState.SAVING) {
            MessageToaster.showResourceShort(R.string.honey_get_video_saving);
            return true;
        }
        return false;
    }

    /**
     * Configures and prepares the recorder, then starts the preview when the surface is usable.
     * The same sizes go to both the camera config and the pipeline parameters.
     */
    private void startCamera(boolean isAr) {
        screenWidth = DeviceInfoUtil.getScreenWidth();
        screenHeight = DeviceInfoUtil.getScreenHeight();

        // In AR mode the front camera is never selected and the front switch is reported
        // unsupported.
        boolean hasDualCamera = isAr ? false : VideoScanner.hasDualCamera();
        int which = hasDualCamera && useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Forced true here, so every size choice below takes the 720x1280 branch, with a camera
        // output size of 1280x720.
        useLowResolution = true;

        CameraConfig mrConfig = CameraConfig.getInstance();
        // 10 * 1024 * 1024 = 10485760 bits per second, at 30 frames per second.
        mrConfig.setBitrate(10 * 1024 * 1024);
        mrConfig.setFrameRate(30);
        mrConfig.setPreviewSize(useLowResolution ? new Size(720, 1280) : new Size(352, 640));
        mrConfig.setCameraId(which);
        mrConfig.setOutputSize(useLowResolution ? new Size(1280, 720) : new Size(640, 480));

        RecordParameters coreParameters = new RecordParameters();
        coreParameters.maxFrameRate = 30;
        coreParameters.previewWidth = useLowResolution ? 720 : 352;
        coreParameters.previewHeight = useLowResolution ? 1280 : 640;
        coreParameters.videoWidth = useLowResolution ? 720 : 352;
        coreParameters.videoHeight = useLowResolution ? 1280 : 640;
        coreParameters.recordWidth = useLowResolution ? 720 : 352;
        coreParameters.recordHeight = useLowResolution ? 1280 : 640;
        coreParameters.videoBitrate = 10 * 1024 * 1024;
        coreParameters.encodeHeight = useLowResolution ? 1280 : 640;
        coreParameters.encodeWidth = useLowResolution ? 720 : 352;

        MDLog.i("mediaRecord", "codeHeight = " + coreParameters.encodeHeight + " , codeWidth = " + coreParameters.encodeWidth);
        // On a landscape screen the record size and preview size are swapped: 720x1280 becomes
        // 1280x720.
        if (DeviceInfoUtil.getScreenWidth() > DeviceInfoUtil.getScreenHeight()) {
            int temp = coreParameters.videoWidth;
            coreParameters.recordWidth = coreParameters.videoHeight;
            coreParameters.recordHeight = temp;

            mrConfig.setPreviewSize(new Size(mrConfig.getPreviewSize().getHeight(), mrConfig.getPreviewSize().getWidth()));
        }


        mediaRecorder.prepare(getActivity(), coreParameters,
                mrConfig, isAr,
                ArSessionManager.getInstance().getSession(), ArSessionManager.getInstance().getArConfig());
        recordControl.setSupportFrontCamera(hasDualCamera);
        resumed = true;

        MDLog.i("mediaRecord", "before startPreview codeHeight = " + coreParameters.encodeHeight + " , codeWidth = " + coreParameters.encodeWidth);

        // The preview starts only after onSurfaceTextureAvailable has provided a surface that has
        // not since been destroyed.
        if (!surfaceDestroyed && surfaceAvailable) {
            try {
                mediaRecorder.setSurfaceTexture(surfaceTexture);
                MDLog.i("mediaRecord", "before startPreview 1 codeHeight = " + coreParameters.encodeHeight + " , codeWidth = " + coreParameters.encodeWidth);
                boolean res = mediaRecorder.startPreview(getActivity());
                // A failed preview releases the recorder, returns to IDLE, marks the surface
                // destroyed so no preview is tried again, and reports the camera as denied.
                if (!res) {
                    if (mediaRecorder != null) {
                        mediaRecorder.stopRecord();
                        mediaRecorder.release();
                        stateMachine.setState(RecordState.IDLE);
                        surfaceTexture = null;
                    }
                    surfaceDestroyed = true;
                    onDenied(PermissionType.CAMERA.getRequestCode());
                } else {
                    createFilterController();
                    // Off the portrait page the preview is paused right after starting.
                    if (pageIndex != 1) {
                        mediaRecorder.pausePreview(); // 暂停摄像头显示
                    }
                }
            } catch (Throwable e) {
                logger.error("record error", e);
            }
        }

        // The record button turns on 300 ms after the camera setup, whatever the preview result.
        ThreadManager.getMainPoster().postDelayed("tag", () -> getRecordControl().setBtnEnable(true), 300L);
        effectControl.applyDefaultFilter();
        if (effectControl.isPrEffect()) {
            effectControl.refreshArSelect();
        }
    }

    /**
     * Reports whether the recorder's preview is running; switchCamera uses this as one of its two
     * checks.
     */
    private boolean isFrontCameraAvailable() {
        return mediaRecorder != null && mediaRecorder.isPreviewRunning();
    }

    /**
     * 测光与对焦
     */
    @Override
    public void handleTouch(final MotionEvent event) {
        // A tap shows the focus mask only while idle and only once a recorder exists.
        if (mediaRecorder != null) {
            stateMachine.runIfState(new Runnable() {
                @Override
                public void run() {
                    effectControl.getFocusMaskView().showAt(event);
                }
            }, RecordState.IDLE);
        }
    }

    /**
     * Builds a filter manager over the preset list, selects the effect panel's current filter,
     * adds its face filter group to the recorder's renderers and makes the recorder its listener.
     */
    private void createFilterController() {
        if (mediaRecorder != null) {
            filterController = new MediaFilterManager(FilterManager.getInstance().getPresetFilters(getContext()), getContext(), null, null);
            filterController.setFilterIndex(effectControl.getCurrentFilterPosition());
            mediaRecorder.addRenderer(filterController.rebuildFaceGroup());
            filterController.filterListener = mediaRecorder;
        }
    }

    /**
     * Creates the filter manager on first use, then gives it the current preset list.
     */
    public void refreshFilters() {
        if (filterController == null) {
            createFilterController();
        }
        filterController.setFilterList(FilterManager.getInstance().getPresetFilters(getContext()));
    }


    @Override
    public void onDestroy() {
        presetSubscriber.unregister();
        if (recordControl != null) {
            recordControl.unregisterEvents();
        }
        super.onDestroy();
        // Cached filters are handed back to the recorder before the cache is cleared and the
        // recorder is stopped, released and dropped.
        if (FilterManager.filterCache != null && FilterManager.filterCache.size() > 0 && mediaRecorder != null) {
            for (project.android.imageprocessing.filter.BasicFilter imageFilter : FilterManager.filterCache.values()) {
                mediaRecorder.addRenderer((project.android.imageprocessing.GLRenderer) imageFilter);
            }
        }
        FilterManager.getInstance().clearFilterCache();
        if (mediaRecorder != null) {
            // 结束 pipeline
            mediaRecorder.stopRecord();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Clearing the tracker makes the location callbacks' null checks skip any late readings.
        tracker = null;
    }

    /**
     * Saves a finished clip: state goes to SAVING, the path is remembered, and a worker thread
     * writes the rotated thumbnail and registers the clip. On the UI thread the preview frame then
     * shrinks and flies into the album thumbnail. Only the end of that animation, or a failure,
     * returns the state to IDLE; if the page is paused first, the state stays SAVING until
     * onResume sets IDLE.
     */
    private void saveVideoItem(final VideoItem item) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            stateMachine.setState(RecordState.SAVING);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordControl.setBtnEnable(false);
                }
            });

            // Recorded before the background write, so onSaveInstanceState includes clips still
            // being saved.
            savedVideoPaths.add(item.getVideoPath());
            if (mediaRecorder != null) {
                ThreadManager.executeInActivity(getPermissionActivity(), new ThreadTask() {
                    @Override
                    public void run() {
                        try {
                            // The thumbnail path has to be set before the bitmap is written to it
                            // and before the item is saved.
                            item.setThumPath(item.generateImagePath(getActivity()));
                            FileUtils.saveBitmapWithOrientation(item.getPreviewBitmap(), new File(item.getThumPath()), item.getRotation());

                            VideoScanner.saveVideoItem(getActivity(), item);

                            // The animation runs only if the page is still resumed after the
                            // write.
                            if (resumed) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ImageView imageView = new ImageView(getActivity());
                                        imageView.setImageBitmap(item.getPreviewBitmap());

                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        layoutParams.gravity = Gravity.CENTER;
                                        imageView.setLayoutParams(layoutParams);
                                        surfaceWrap.addView(imageView);
                                        final int width = DeviceInfoUtil.getScreenWidth();
                                        final int height = DeviceInfoUtil.getScreenHeight();

                                        // The overlay keeps its own reference to the bitmap, so
                                        // the item's copy is cleared once it is shown.
                                        item.setPreviewBitmap(null);

                                        Animation anim = new Animation() {
                                            @Override
                                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                super.applyTransformation(interpolatedTime, t);

                                                // The overlay shrinks from full screen to half size
                                                // over 300 ms; at interpolated time 0.5 a 1080 width
                                                // becomes 1080 - 270 = 810.
                                                int curWidth = (int) (width - width * 0.5f * interpolatedTime);
                                                int curHeight = (int) (height - height * 0.5f * interpolatedTime);

                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(curWidth, curHeight);
                                                layoutParams.gravity = Gravity.CENTER;
                                                imageView.setLayoutParams(layoutParams);
                                            }
                                        };
                                        anim.setInterpolator(new ZKInterpolator("CubicEaseOut"));
                                        anim.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                // The album thumbnail is updated as the shrink
                                                // starts, so it is in place before the overlay flies
                                                // to it.
                                                getRecordControl().getThumbnailAlbumView().showThumbnail(item.getThumPath());
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                final PointF beginPoint = new PointF();
                                                PointF endPoint = new PointF();
                                                PointF controlPoint = new PointF();
                                                Rect finalRect = new Rect();
                                                // The album view fills finalRect with its on-screen
                                                // bounds; its center is the flight target.
                                                getRecordControl().setAlbumGlobalVisibleRect(finalRect);

                                                beginPoint.set(imageView.getX(), imageView.getY());
                                                endPoint.set(finalRect.centerX(), finalRect.centerY());
                                                // The control point sits a quarter of the screen
                                                // width to the right of the start, which bends the
                                                // path sideways.
                                                controlPoint.set(imageView.getX() + width / 4, imageView.getY());

                                                imageView.setPivotX(0.5f);
                                                imageView.setPivotY(0.5f);

                                                Animation anim = new Animation() {
                                                    @Override
                                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                        super.applyTransformation(interpolatedTime, t);

                                                        PointF point = bezierPoint(beginPoint, endPoint, controlPoint, interpolatedTime);
                                                        imageView.setX(point.x);
                                                        imageView.setY(point.y);
                                                        imageView.setScaleX(1.0f - interpolatedTime);
                                                        imageView.setScaleY(1.0f - interpolatedTime);
                                                    }
                                                };
                                                // After a 300 ms pause the overlay follows the curve
                                                // for 500 ms, scaling from 1 to 0.
                                                anim.setStartOffset(300L);
                                                anim.setDuration(500L);
                                                anim.setInterpolator(new ZKInterpolator("CubicEaseOut"));
                                                anim.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // Only when the flight ends is the overlay removed,
                                                        // the page set back to IDLE, the record UI reset and
                                                        // the clip path posted in a VideoRemoveEvent.
                                                        getRecordControl().setThumbnailVideo(item);
                                                        surfaceWrap.removeView(imageView);
                                                        stateMachine.setState(RecordState.IDLE);
                                                        resetRecordUi();
                                                        VideoRemoveEvent videoRemoveEvent = new VideoRemoveEvent();
                                                        videoRemoveEvent.setVideoPath(item.getVideoPath());
                                                        SystemEventPoster.postEvent(videoRemoveEvent);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                imageView.startAnimation(anim);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        anim.setDuration(300L);
                                        imageView.startAnimation(anim);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A failed save returns to IDLE and is reported on the UI thread as a
                            // denied microphone permission.
                            recordTimeMs = 0L;
                            stateMachine.setState(RecordState.IDLE);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getPermissionActivity().onDenied(PermissionType.MICROPHONE.getRequestCode());
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showWeather(PoiIndexFetch.DataEntity.WeatherEntity weatherEntity) {
        // The temperature string is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException.
        tracker.setWeather(weatherEntity.getCode(), Integer.parseInt(weatherEntity.getTemp()), weatherEntity.getWeather());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty path list is stored, as JSON.
        if (outState != null && savedVideoPaths != null && savedVideoPaths.size() > 0) {
            outState.putString("KEY_VIDEO_PATH", JsonHelper.getInstance().toJson(savedVideoPaths));
        }
    }

    @Override
    /**
     * 录制状态的改变
     */
    public void onStateChanged(final int state) {
        // Record button states: 0 is released idle, 1 is pressed to start, 4 is released to stop;
        // any other state is ignored.
        switch (state) {
            case 0://空闲
                if (arEnabled && !effectControl.isArRecyclerVisible()) {
                    effectControl.showArControls();
                    getRecordButton().setVisibility(View.INVISIBLE);

                }
                break;
            case 1://开始录像
                // A new clip starts only under the 33000 ms limit and only from IDLE; either way
                // the tips close and the first-use record tip is marked as used.
                if (recordTimeMs < maxDurationMs) {
                    getRecordControl().getmTimeRecordView().setVisibility(View.VISIBLE);
                    stateMachine.runIfState(() -> beginRecording(), RecordState.IDLE);
                }
                dismissTips();
                dismissAlbumTip();
                dismissWeeklyTip();
                FirstUseRecords.recordFirstUse("first_use_record_time");
                break;
            case 4:// 松手暂停
                // The stop goes through the minimum-duration check, and only while a clip is
                // recording.
                stateMachine.runIfState(() -> checkMinRecordTime(), RecordState.RECORDING);
                getRecordControl().getmTimeRecordView().setVisibility(View.INVISIBLE);
                if (arEnabled) {
                    effectControl.showArControls();
                    getRecordButton().setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onProgress(long time) {
    }

    @Override
    public void onSlide(float oldX, float oldY) {
        // Maps an upward slide to zoom: oldY is shifted by 100, negated and clamped to 0..1000,
        // then scaled to 0..100 percent of the camera's max zoom value. Example: max 60, oldY -600
        // gives 500, 50 percent, zoom 30. The result is capped at the max and sent only when it
        // changes.
        if (mediaRecorder != null) {
            float zoom = mediaRecorder.getCameraHeight() / 100f;
            float newY = -(oldY + 100);
            if (newY < 0) newY = 0;
            if (newY > 1000) newY = 1000f;
            int zoomLevel = (int) (newY / 1000 * 100);
            int zoomValue = (int) (zoomLevel * zoom);
            if (zoomValue != lastZoomLevel) {
                mediaRecorder.setZoom(zoomValue > mediaRecorder.getCameraHeight() ? mediaRecorder.getCameraHeight() : zoomValue);
                lastZoomLevel = zoomValue;
            }
        }
    }

    @Override
    public void onCameraChanged(Camera camera) {

    }

    public void onScaleChanged(float currentScale) {

    }


    @Override
    public void onGranted(int code) {
        // A permission result, granted or denied, resets the record UI and button for the current
        // AR mode; failures are ignored.
        super.onGranted(code);
        try {
            resetRecordUi();
            getRecordButton().resetState(arEnabled);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDenied(int code) {
        super.onDenied(code);
        try {
            resetRecordUi();
            getRecordButton().resetState(arEnabled);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissTips();
        dismissAlbumTip();
        dismissWeeklyTip();
    }


    /**
     * Holds the weather, altitude, speed and POI readings attached to recordings. Each setter
     * locks its own object, and the getters return that same object, not a copy.
     */
    public static class RecordTracker {

        private final GpsWeatherTrackerData weatherTracker = new GpsWeatherTrackerData();

        private final GpsWeatherTrackerData altitudeTracker = new GpsWeatherTrackerData();

        private final GpsWeatherTrackerData speedTracker = new GpsWeatherTrackerData();

        private final PoiTracker poiTracker = new PoiTracker();

        public RecordTracker() {
            // Integer.MIN_VALUE and weather -1 mark readings that have not arrived yet.
            weatherTracker.setWeather(-1, Integer.MIN_VALUE, "无数据");
            altitudeTracker.setAltitude(Integer.MIN_VALUE);
            speedTracker.setSpeed(Integer.MIN_VALUE);
        }

        public void setSpeed(int speed) {

            synchronized (speedTracker) {
                // A zero speed never overwrites the stored value, so the last nonzero reading
                // stays.
                if (speed != 0) {
                    speedTracker.setSpeed(speed);
                }
            }
        }

        public void setAltitude(int altitude) {

            synchronized (altitudeTracker) {
                // A zero altitude never overwrites the stored value.
                if (altitude != 0) {
                    altitudeTracker.setAltitude(altitude);
                }
            }
        }

        public void setWeather(int weather, int temp, String weatherName) {

            synchronized (weatherTracker) {
                weatherTracker.setWeather(weather, temp, weatherName);
            }
        }

        public GpsWeatherTrackerData getWeatherTracker() {

            synchronized (weatherTracker) {
                return weatherTracker;
            }
        }

        public GpsWeatherTrackerData getAltitudeTracker() {

            synchronized (altitudeTracker) {
                return altitudeTracker;
            }
        }

        public GpsWeatherTrackerData getSpeedTracker() {

            synchronized (speedTracker) {
                return speedTracker;
            }
        }

        public void updatePoi(String poiAddress) {

            synchronized (poiTracker) {
            }
        }

        public PoiTracker getPoiTracker() {
            synchronized (poiTracker) {
                return poiTracker;
            }
        }
    }

    public void dismissTips() {
        // The start tip popup is dropped after dismissal, so the layout listener builds a new one;
        // the listener itself is also detached.
        if (startTipDialog != null && startTipDialog.isShowing()) {
            startTipDialog.dismiss();
            startTipDialog = null;
        }
        if (null != recordControl && null != getRecordButton() && null !=getRecordButton().getViewTreeObserver()) {
            getRecordButton().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void addLayoutTipListener(Context context) {
        // The start tip listener is added only while its first-use record is still unset.
        if (FirstUseRecords.isFirstUse("first_use_record_time")) {
            if (null != recordControl && null != getRecordButton() && null !=getRecordButton().getViewTreeObserver()) {
                getRecordButton().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    public void dismissAlbumTip() {
        if (albumTipDialog != null && albumTipDialog.isShowing()) {
            albumTipDialog.dismiss();
        }
    }

    public boolean isAlbumTipShowing() {
        return albumTipDialog != null && albumTipDialog.isShowing();
    }

    public void showAlbumTip() {
        // The album tip is skipped when the device is turned to CLOCK_3 or CLOCK_9, and in that
        // case pendingAlbumTip stays set for a later try.
        if (FirstUseRecords.isFirstUse("first_use_add_record_time")) {
            RecordManager.OrientationChangedListener.Orientation orientation = effectControl.getOrientation();
            if (orientation != null) {
                int orientationVal = orientation.getDegree();
                if(RecordManager.OrientationChangedListener.Orientation.CLOCK_3.getDegree() == orientationVal ||
                    RecordManager.OrientationChangedListener.Orientation.CLOCK_9.getDegree() == orientationVal){
                    return;
                }
            }
            if (null == albumTipDialog) {
                albumTipDialog = new TipsPopup(getContext());
                albumTipDialog.setDismissListener(() -> FirstUseRecords.recordFirstUse("first_use_add_record_time"));
            }
            if (!albumTipDialog.isShowing()) {
                // Showing the album tip also marks the weekly tip key as used.
                FirstUseRecords.recordFirstUse("add_video_weekly_tip");
                albumTipDialog.showInfoTimedTip(recordControl.getThumbnailAlbumView().getThumbChildContainer(), DeviceInfoUtil.getStringRes(R.string.honey_add_record_video_content_tip), DeviceInfoUtil.getStringRes(R.string.honey_add_record_video_info_tip), -1);
            }
            pendingAlbumTip = false;
        }
    }

    public boolean isWeeklyTipShowing(){
        return weeklyTipDialog != null && weeklyTipDialog.isShowing();
    }

    private void dismissWeeklyTip() {
        if (weeklyTipDialog != null && weeklyTipDialog.isShowing()) {
            weeklyTipDialog.dismiss();
        }
    }

    public void showWeeklyTip() {
        // The weekly tip shows the remembered thumbnails whenever its key reports expired, and
        // clears the pending flag.
        if (FirstUseRecords.isExpiredAfterWeek("add_video_weekly_tip")){
            if (weeklyTipDialog == null) {
                weeklyTipDialog = new TipsPopup(getContext());
                weeklyTipDialog.setDismissListener(() -> FirstUseRecords.recordFirstUse("add_video_weekly_tip"));
            }
            weeklyTipDialog.showVideoThumbs(recordControl.getThumbnailAlbumView().getThumbChildContainer(), thumbPaths, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a thumbnail in the weekly tip opens the record page only while idle,
                    // and marks the weekly tip as used either way.
                    stateMachine.runIfState(() -> selectRecordPage(), RecordState.IDLE);
                    FirstUseRecords.recordFirstUse("add_video_weekly_tip");
                }
            });
            pendingWeeklyTip = false;
        }
    }
}
