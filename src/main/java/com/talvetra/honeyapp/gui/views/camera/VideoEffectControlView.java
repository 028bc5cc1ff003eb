/*
 * Camera-screen overlay that switches among three effect panels: a filter strip, a list of
 * face-effect settings and an AR effect picker. It routes taps, flings and selections to the
 * recording view and to an optional AR listener. setupViews finds the child views and wires their
 * handlers, and setEffectType decides which panel containers are visible. The AR choose button
 * toggles between the PR and FILTER types. While attached to a window, the view reacts to a
 * ResetEvent by building the face rows once, to AR plane tracking by toggling a detach tip, and to
 * RecordingState changes by calling setAR.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.framework.utils.ObservableStates.RecordingState;
import com.talvetra.framework.utils.ObservableStates.UiState;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.toast.Toaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.arcore.control.ArSceneHost;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.effect.AppConfigManager;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.event.bus.EventPoster;
import com.talvetra.honeyapp.clip.FaceEffectEvent;
import com.talvetra.honeyapp.clip.ResetEvent;
import com.talvetra.honeyapp.foundation.util.DownloadHelper;
import com.talvetra.honeyapp.gui.edit.PoiView;
import com.talvetra.honeyapp.media.device.BeautyDeviceConfig;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import java.util.Observable;
import java.util.Observer;

/**
 * Listens for device orientation through RecordManager and observes the RecordingState singleton,
 * which reports AR mode switches through update.
 */
public class VideoEffectControlView extends AbsFilterControlView implements RecordManager.OrientationChangedListener, Observer {
    /**
     * Receives AR selections, filter tab positions and taps. It is set only through setRecorder,
     * so most uses check it for null first.
     */
    PoiView recorder;
    private FocusMaskView focusMaskView;
    ArEffectSelectView arEffectSelectView;
    private ArModelControlView arModelControlView;

    TimerDismissLayout effectNameContainer;
    TextView effectNameView;
    ImageView arChooseButton;
    View arRevertView;

    RecordEffectSelector effectSelector;
    private FrameLayout selectContainer;
    private LinearLayout faceItemContainer;
    private TimerDismissLayout filterContainer;

    ArEffectListener arListener;
    /**
     * While true, single taps on the touch view are neither forwarded to the recorder nor used to
     * close the face panel.
     */
    boolean pagerScrolling = false;
    /**
     * Decides whether arRevertView becomes visible when AR controls are shown or PR mode is
     * entered.
     */
    boolean supportAr;
    private RecordManager.OrientationChangedListener.Orientation orientation = RecordManager.OrientationChangedListener.Orientation.UNKNOWN;
    /**
     * Stays null until initFaceEffects first runs. A non-null value marks the face rows as already
     * built, so later resets add no duplicate rows.
     */
    private int[] faceEffectTitles = null;

    public VideoEffectControlView(@NonNull Context context) {
        super(context);
    }

    public VideoEffectControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEffectControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Current panel type. It starts as FILTER and is rewritten on every setEffectType call, and
     * handleFling and the AR button read it to choose their branch.
     */
    RecordEffectSelector.EffectType effectType = RecordEffectSelector.EffectType.FILTER;

    public void setRecorder(PoiView recorder) {
        this.recorder = recorder;
    }

    @Override
    public int getCurrentFilterPosition() {
        // Returns the position field kept by the base class, which selectFilter also forwards to
        // the recorder.
        return currentPosition;
    }

    public void setPagerScrolling(boolean scrolling) {
        pagerScrolling = scrolling;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        arModelControlView = (ArModelControlView) findViewById(R.id.ar_effect_control_view);
        focusMaskView = (FocusMaskView) findViewById(R.id.focus_mask_view);
        arEffectSelectView = (ArEffectSelectView) findViewById(R.id.ar_select_view);

        effectSelector = (RecordEffectSelector) findViewById(R.id.effect_selector);

        faceItemContainer = (LinearLayout) findViewById(R.id.face_item_container);

        selectContainer = (FrameLayout) findViewById(R.id.select_container);

        arChooseButton = (ImageView) findViewById(R.id.ar_choose);
        arRevertView = findViewById(R.id.ar_revert);

        filterContainer = (TimerDismissLayout) findViewById(R.id.filter_container);

        effectNameView = (TextView) findViewById(R.id.effect_name);
        effectNameContainer = (TimerDismissLayout) findViewById(R.id.effect_name_container);

        // Centres a 45dp-tall selector within the action-bar height. For example, a 56 px bar at
        // density 1 gives (56 - 45) / 2 = 5 px with integer division. The status bar height is
        // added only when the keyboard check is false.
        int marginT = getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        if (DeviceInfoUtil.isKeyboardVisible()) {
            ((FrameLayout.LayoutParams) effectSelector.getLayoutParams()).topMargin = (marginT - DeviceInfoUtil.dipToPx(45.0F)) / 2;
        } else {
            ((FrameLayout.LayoutParams) effectSelector.getLayoutParams()).topMargin = DeviceInfoUtil.getStatusBarHeight() + (marginT - DeviceInfoUtil.dipToPx(45.0F)) / 2;
        }

        // Face rows span the screen width minus 30dp, which leaves margins around the list.
        faceItemContainer.getLayoutParams().width = DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(30.0F);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recycler.setShowText(false);
        // The filter strip shows no text of its own; each filter change instead reveals the
        // separate name container with the new name.
        recycler.setOnFilterChangeListener(name -> {
            effectNameContainer.setVisibility(VISIBLE);
            effectNameView.setText(name);
        });

        effectSelector.setOnEffectTyperSelectListener(this::setEffectType);

        ((FrameLayout.LayoutParams) selectContainer.getLayoutParams()).bottomMargin = DeviceInfoUtil.getNavigationBarHeight(getContext());

        arEffectSelectView.setArEffectSelectedListener(new ArRecycler.OnEffectSelectedListener() {
            @Override
            public void onEffectSelected(int position, String id, String type) {
                // Stores the picked id and type so later taps and long presses on arRevertView can
                // pass the type to the recorder.
                arEffectId = id;
                arEffectType = type;
                if (recorder != null) {
                    recorder.showPoi(position, id, type);
                }

                if (arListener != null) {
                    arListener.onEffectChanged(position, id, type);
                }
            }

            @Override
            public void onEffectScrolled(int position) {
                if (arListener != null) {
                    hideArControls();
                    arListener.onEffectTabSelected(position);
                }
            }

            @Override
            public void onEffectListReady() {
                if (arListener != null) {
                    arListener.onEffectReset();
                }
            }
        });

        // Posted to the main thread's queue so the initial panel is applied after setupViews
        // returns.
        ThreadManager.getMainPoster().post(() -> setEffectType(effectType));

        arChooseButton.setOnClickListener(v -> {
            // ignore repeated taps within one second
            if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000L) {
                arChooseButton.setEnabled(false);
                lastClickTime = System.currentTimeMillis();
                arEffectSelectView.getArRecycler().resetScroll();
                effectNameContainer.setVisibility(INVISIBLE);
                // Enters PR unless PR is already the type and the AR picker and its recycler are
                // both visible. For example, with type FILTER and a hidden picker the first branch
                // runs, and a second tap a second later takes the else branch.
                if (RecordEffectSelector.EffectType.PR != effectType
                        && (arEffectSelectView.getVisibility() != VISIBLE
                        || arEffectSelectView.getArRecycler().getVisibility() != VISIBLE)) {
                    // When ARCore is reported as supported but the device check fails, the view
                    // offers to download the support package and stays in its current mode.
                    if (ArSessionManager.getInstance().isArCoreSupported() && !ArSessionManager.getInstance().isDeviceSupported()) {
                        HalfAlertDialog downloadDialog = HalfAlertDialog.create(getContext(),
                                R.string.ar_download_support_apk, R.string.alertdialog_cancel, R.string.download,
                                cancelView -> {
                                },
                                downloadView -> downloadArSupportApk());
                        downloadDialog.show();
                        arChooseButton.setEnabled(true);
                        return;
                    }
                    if (arListener != null) {
                        arListener.onArStateChanged(true);
                    }
                    // The button image flips to a close icon while PR is active and back to the
                    // chooser icon when leaving it.
                    arChooseButton.setBackgroundResource(R.drawable.pr_ar_close);
                    arRevertView.setVisibility(supportAr ? VISIBLE : INVISIBLE);
                    setEffectType(RecordEffectSelector.EffectType.PR);
                } else {
                    arChooseButton.setBackgroundResource(R.drawable.pr_chooser_ar);
                    // Passing no tap flag makes setEffectType hide the AR picker as well as show
                    // the filter container.
                    setEffectType(RecordEffectSelector.EffectType.FILTER);
                    arRevertView.setVisibility(INVISIBLE);
                    if (arListener != null) {
                        arListener.onPrStateChanged(true);
                    }
                }
                arChooseButton.setEnabled(true);
            }
        });
        // A tap and a long press on the revert view each hand the last selected AR type to the
        // recorder, and the long press is consumed.
        arRevertView.setOnClickListener(v -> {
            if (recorder != null) {
                recorder.showAddress(arEffectType);
            }
        });
        arRevertView.setOnLongClickListener(v -> {
            if (recorder != null) {
                recorder.showTitle(arEffectType);
            }
            return true;
        });
        // Applies the current AR state at setup, because update only fires on later changes.
        setAR(RecordingState.getInstance().isRecordIsAr());
    }

    @Override
    protected FilterRecycler createRecycler() {
        return (FilterRecycler) findViewById(R.id.filter_recycler);
    }

    @Override
    protected View createTouchView() {
        return findViewById(R.id.filter_chooser);
    }

    @Override
    protected GestureDetector createGestureDetector() {
        return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Forwards the tap to the recorder and closes the face panel by switching to
                // FILTER, unless a pager scroll is in progress. The base handling still runs in
                // both cases.
                if (!pagerScrolling) {
                    ((Activity) getContext()).runOnUiThread(() -> recorder.handleTouch(e));

                    if (effectSelector != null && effectSelector.getCurrentEffectType() == RecordEffectSelector.EffectType.FACE) {
                        effectSelector.selectEffectType(RecordEffectSelector.EffectType.FILTER, true);
                    }
                }
                return super.onSingleTapUp(e);
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Uses the controller from setController, or the built-in no-op controller if none
                // was set.
                controller.onCameraClick();
                return true;
            }


            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                VideoEffectControlView.this.handleFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
    }

    @Override
    protected void handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling changes filters only in FILTER mode and only while the AR picker or its recycler
        // is not fully visible, so swipes over the AR picker do not also move the filter strip.
        if (effectType == RecordEffectSelector.EffectType.FILTER
                && (arEffectSelectView.getVisibility() != View.VISIBLE
                || arEffectSelectView.getArRecycler().getVisibility() != View.VISIBLE)) {
            super.handleFling(e1, e2, velocityX, velocityY);
        }
    }

    private boolean setEffectType(RecordEffectSelector.EffectType type) {
        return setEffectType(type, false);
    }

    /**
     * Stores the type first, then adjusts container visibility, and always returns true. Types
     * other than PR, FILTER and FACE change only the stored type.
     */
    final boolean setEffectType(RecordEffectSelector.EffectType type, boolean fromTap) {
        effectType = type;
        switch (type) {
            case PR:
                filterContainer.setVisibility(GONE);
                filterContainer.setVisibility(GONE);
                faceItemContainer.setVisibility(GONE);
                arEffectSelectView.setVisibility(View.VISIBLE);


                // Reloads the picker's effects on every entry into PR.
                arEffectSelectView.refreshEffects();

                break;

            case FILTER:
                // When the tap comes from the selector while the AR recycler is showing, the
                // filter strip stays hidden so it does not overlap the AR picker.
                if (fromTap && arEffectSelectView.getArRecycler().getVisibility() == VISIBLE) {
                    filterContainer.setVisibility(View.GONE);
                } else {
                    filterContainer.setVisibility(View.VISIBLE);
                }
                faceItemContainer.setVisibility(GONE);
                // Only a programmatic switch hides the AR picker; a tap leaves it as it was.
                if (!fromTap) {
                    arEffectSelectView.hide();
                }
                break;
            case FACE:
                filterContainer.setVisibility(GONE);
                // FACE acts as a toggle, so selecting it while the face rows are showing hides
                // them.
                if (faceItemContainer.getVisibility() == VISIBLE){
                    faceItemContainer.setVisibility(GONE);
                }else {
                    faceItemContainer.setVisibility(VISIBLE);
                }
            default:
                break;
        }
        return true;
    }

    public void setController(VideoRecordControlView.RecordController controller) {
        this.controller = controller;
    }

    public interface ArEffectListener {
        void onEffectReset();
        void onArStateChanged(boolean value);
        void onEffectTabSelected(int tabIndex);
        void onEffectChanged(int position, String id, String type);
        void onPrStateChanged(boolean b);
    }

    /**
     * Default no-op controller, so a double tap before setController does nothing instead of
     * failing.
     */
    VideoRecordControlView.RecordController controller = new VideoRecordControlView.RecordController() {
        @Override
        public void onCameraClick() {
        }
        @Override
        public void onSwitchChanged(boolean on) {
        }
        @Override
        public void onAlbumClick() {
        }
        @Override
        public void onCancel() {
        }
        @Override
        public void onCancelRecord() {
        }
    };

    private String arEffectId = null;
    String arEffectType = null;
    /**
     * Time of the last accepted AR button tap, in milliseconds, used for the one-second debounce.
     */
    long lastClickTime = 0;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each registration here has a matching removal in onDetachedFromWindow, so the event bus
        // and singletons stop calling back into this view once it leaves the window.
        eventSubscriber.register();
        ArSessionManager.getInstance().setPlaneListener(new ArSessionManager.PlaneListener() {
            @Override
            public void onTrackingStateChanged(Session session, Frame frame, boolean isPlaneDetected) {
                // The detach tip is shown while no plane is detected and hidden as soon as one is.
                if (isPlaneDetected) {
                    arEffectSelectView.hideDetachTip();
                } else {
                    arEffectSelectView.showDetachTip();
                }
            }
        });
        RecordingState.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventSubscriber.unregister();
        ArSessionManager.getInstance().setPlaneListener(null);
        // Clears the plane listener and observer set in onAttachedToWindow, so a detached view
        // gets no tracking or state callbacks.
        RecordingState.getInstance().deleteObserver(this);
    }

    /**
     * Delivers ResetEvent on the main thread, which is where initFaceEffects adds views.
     */
    private MainThreadEventSubscriber eventSubscriber = new MainThreadEventSubscriber<ResetEvent>() {
        @Override
        public void onEventMainThread(ResetEvent event) {
            initFaceEffects();
        }
    };

    private void initFaceEffects() {
        // Builds the rows only on the first reset; later events find the titles set and do
        // nothing.
        if (faceEffectTitles == null) {

            // With face recognition enabled there are five rows; otherwise only the first two are
            // built, and cases 2 to 4 below are never reached.
            if (BeautyDeviceConfig.getInstance().isFaceRecognitionEnabled()) {
                faceEffectTitles = new int[]{
                        R.string.honey_face_effect_tap,
                        R.string.honey_face_effect_stabilization,
                        R.string.honey_face_effect_smooth,
                        R.string.honey_face_effect_big_eye,
                        R.string.honey_face_effect_face_lift
                };
            } else {
                faceEffectTitles = new int[]{
                        R.string.honey_face_effect_tap,
                        R.string.honey_face_effect_stabilization
                };
            }

            // consumes clicks on the container itself
            faceItemContainer.setOnClickListener(v -> {
            });

            for (int i = 0; i < faceEffectTitles.length; i++) {
                FaceEffectItemView view = new FaceEffectItemView(getContext());
                faceItemContainer.addView(view);
                // The last row hides its baseline, so no divider follows the final item.
                if (i == faceEffectTitles.length - 1) {
                    view.setBaseLineVisible(false);
                }
                view.setTitle(getResources().getString(faceEffectTitles[i]));

                switch (i) {
                    case 0:
                        view.addTags(DeviceInfoUtil.getStringRes(R.string.honey_face_effect_three_second)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_five_second)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_tap_to_stop));
                        view.setChecked(0);
                        // The tapped tag's index becomes the effect intensity. For example, the
                        // third tag posts TAP with intensity 2.
                        view.setItemSelectedListener((index, v) ->
                                EventPoster.post(new FaceEffectEvent(FaceEffectEvent.FaceEffect.TAP.setIntensity(index))));

                        break;
                    case 1:
                        view.addTags(DeviceInfoUtil.getStringRes(R.string.honey_face_effect_normal)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_enhanced));

                        // Any stored value other than 0 selects the second tag. The default of 1
                        // therefore preselects index 1.
                        int farvalue = FeaturePreferences.getInt("key_defand_camera_shake_item", 1);
                        int citem = 0;
                        if (farvalue == 0){
                            citem = 0;
                        } else {
                            citem = 1;
                        }
                        view.setChecked(citem);
                        view.setItemSelectedListener((index, v) ->
                                EventPoster.post(new FaceEffectEvent(FaceEffectEvent.FaceEffect.STABLE.setIntensity(index))));


                        break;
                    case 2:
                        view.addTags(DeviceInfoUtil.getStringRes(R.string.honey_face_effect_off)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_gentle)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_natural)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_enhanced));

                        // Only the stored levels 30, 60 and 90 map to tags 1 to 3; any other
                        // value, including the default 0, preselects the first tag.
                        int beautyvalue = FeaturePreferences.getInt("key_beauty_level", 0);
                        int beautyId = 0;
                        if (beautyvalue == 30){
                            beautyId = 1;
                        } else if (beautyvalue == 60){
                            beautyId = 2;
                        } else if (beautyvalue == 90){
                            beautyId = 3;
                        } else {
                            beautyId = 0;
                        }


                        view.setChecked(beautyId);
                        view.setItemSelectedListener((index, v) ->
                                EventPoster.post(new FaceEffectEvent(FaceEffectEvent.FaceEffect.SMOOTH.setIntensity(index))));
                        break;
                    case 3:
                        view.addTags(DeviceInfoUtil.getStringRes(R.string.honey_face_effect_off)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_natural)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_enhanced));

                        // Exact float comparison maps 0.4f to tag 1 and 0.8f to tag 2, and any
                        // other value selects tag 0. The default of 0.4f preselects tag 1.
                        float bigEye = FeaturePreferences.getFloat("key_big_eye", 0.4f);
                        int bigEyeId = 0;
                        if (bigEye == 0.4f){
                            bigEyeId = 1;
                        } else if (bigEye == 0.8f){
                            bigEyeId = 2;
                        }

                        view.setChecked(bigEyeId);
                        view.setItemSelectedListener((index, v) ->
                                EventPoster.post(new FaceEffectEvent(FaceEffectEvent.FaceEffect.BIG_EYE.setIntensity(index))));
                        break;

                    case 4:

                        // Same 0.4f and 0.8f mapping as the big-eye row, but the default of 0.0f
                        // preselects tag 0.
                        float farfaceLift = FeaturePreferences.getFloat("key_face_lift", 0.0f);

                        int faceLift = 0;

                        if (farfaceLift == 0.4f){
                            faceLift = 1;
                        } else if (farfaceLift == 0.8f){
                            faceLift = 2;
                        }

                        view.addTags(DeviceInfoUtil.getStringRes(R.string.honey_face_effect_off)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_natural)
                                , DeviceInfoUtil.getStringRes(R.string.honey_face_effect_enhanced));

                        view.setChecked(faceLift);
                        view.setItemSelectedListener((index, v) ->
                                EventPoster.post(new FaceEffectEvent(FaceEffectEvent.FaceEffect.FACE_LIFT.setIntensity(index))));

                        break;
                }
            }
        }


    }



    @Override
    public void selectFilter(int position, boolean smooth, boolean scroll) {
        // The base class moves the filter strip first, then the recorder learns the new position
        // when one is set.
        super.selectFilter(position, smooth, scroll);
        if (recorder != null) {
            recorder.setTabIndex(position);
        }
    }

    public FocusMaskView getFocusMaskView() {
        return focusMaskView;
    }

    public View getFilterChooser() {
        return touchView;
    }

    /**
     * Requires setupViews to have run, because focusMaskView is assigned there.
     */
    public void setOnFocusListener(FocusMaskView.FocusListener listener) {
        focusMaskView.setOnFocusListener(listener);
    }


    public void applyOrientation(RecordManager.OrientationChangedListener.Orientation o) {
        // Only stores the value, which getOrientation returns.
        orientation = o;
    }

    public void setSupportAr(boolean supportAr) {
        this.supportAr = supportAr;
        // Also forwards the flag to the AR picker, which keeps its own copy.
        arEffectSelectView.setSupportAR(supportAr);
    }


    /**
     * Shows the AR button, selector circle and recycler. The revert view appears only when AR is
     * supported, and hideArControls undoes each step.
     */
    public void showArControls() {
        arChooseButton.setVisibility(VISIBLE);
        arRevertView.setVisibility(supportAr ? View.VISIBLE : INVISIBLE);
        arEffectSelectView.setArSelectCirclerVisibility(true);
        arEffectSelectView.getArRecycler().setVisibility(VISIBLE);
    }

    public void refreshArSelect() {
        if (arEffectSelectView != null) {
            arEffectSelectView.refreshEffects();
        }
    }

    public boolean isArRecyclerVisible() {
        return arEffectSelectView.getArRecycler().getVisibility() == VISIBLE;
    }

    public void hideArControls() {
        arChooseButton.setVisibility(INVISIBLE);
        arRevertView.setVisibility(INVISIBLE);
        arEffectSelectView.setArSelectCirclerVisibility(false);
        arEffectSelectView.getArRecycler().setVisibility(INVISIBLE);
    }

    /**
     * Reads the address from the app config and starts a download typed as an Android package. Any
     * exception during lookup or download shows a failure toast.
     */
    public void downloadArSupportApk() {
        try {
            String url = AppConfigManager.getInstance().getConfig().getTwo().getArSupportAddress();
            String title = DeviceInfoUtil.getStringRes(R.string.app_name) + DeviceInfoUtil.getStringRes(R.string.ar_support_download);
            DownloadHelper.download(DeviceInfoUtil.getAppContext(), url, title, "application/vnd.android.package-archive");
        } catch (Exception e) {
            Toaster.show(R.string.honey_video_download_fail);
        }
    }

    public RecordEffectSelector.EffectType getCurrentEffectType() {
        return effectType;
    }

    public boolean isPrEffect() {
        return getCurrentEffectType() == RecordEffectSelector.EffectType.PR;
    }

    /**
     * Entering AR shows the detach tip only if the AR session is not tracking yet, and leaving AR
     * always hides it.
     */
    public void setAR(boolean isAR) {
        if (isAR) {
            boolean isPlaneDetected = ArSessionManager.getInstance().isTracking();
            if (!isPlaneDetected) {
                arEffectSelectView.showDetachTip();
            }
        } else {
            arEffectSelectView.hideDetachTip();
        }
        //when turn on ar mode, faceeffect must be turn off;
        final int cccount = faceItemContainer.getChildCount();
        for (int c = 0; c < cccount; c++) {
            View v = faceItemContainer.getChildAt(c);
            if (v instanceof FaceEffectItemView) {
                if (c == 0) {
                    v.setEnabled(true);
                } else {
                    v.setEnabled(!isAR);
                }
            }
        }

        // The AR model controls take up layout space only in AR mode, because GONE is used instead
        // of INVISIBLE.
        arModelControlView.setVisibility(isAR ? View.VISIBLE : View.GONE);
    }

    public void setArController(ArSceneHost controller) {
        arModelControlView.setArController(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.honey_video_effect_control_layout;
    }

    public RecordManager.OrientationChangedListener.Orientation getOrientation() {
        return orientation;
    }

    @Override
    public void onOrientationChanged(RecordManager.OrientationChangedListener.Orientation o) {
        // Calls applyOrientation only when the main tab index is 1. The orientation field is then
        // set again, so it is stored in either case.
        if (UiState.getInstance().getMainTabIndex() == 1) {
            applyOrientation(o);
        }
        orientation = o;
    }

    public void setOnArListener(ArEffectListener listener) {
        arListener = listener;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Acts only on the "recordIsAr" notification and re-reads the AR flag from RecordingState,
        // ignoring empty and other arguments.
        if (TextUtils.isEmpty(arg.toString())) {
        } else if (arg.equals("recordIsAr")) {
            this.setAR(RecordingState.getInstance().isRecordIsAr());
        }
    }
}
