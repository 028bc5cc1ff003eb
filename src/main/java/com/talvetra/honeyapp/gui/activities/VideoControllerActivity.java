/*
 * Runs the video editing screen. It fills the presenter's draft with the clips passed in the
 * launch intent, measures the first clip to size the player and a render surface whose short side
 * is 720, and drives a PreviewHelper that plays the draft's timeline on a texture view. Each edit
 * panel (music, subtitles, effects, POI, clip style, time clip, enter effect, publish) is a
 * fragment in its own container. Opening a panel shrinks the player and closing it stretches the
 * player back, and the parent class's animation callbacks decide which filters the preview
 * rebuilds. Event-bus subscribers keep the seek bar, the draft and the clip edit panel in step,
 * and prepare() rebuilds the timeline, then either updates the running preview or restarts it.
 */
package com.talvetra.honeyapp.gui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.glcore.util.TextFileReader;
import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.view.FieldMarker;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.api.request.EffectInfo;
import com.talvetra.honeyapp.data.AccountEventSubscriber;
import com.talvetra.honeyapp.data.CommentEventSubscriber;
import com.talvetra.honeyapp.data.PaymentEventSubscriber;
import com.talvetra.honeyapp.data.TaskEventSubscriber;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.BlockListEvent;
import com.talvetra.honeyapp.clip.ClearEvent;
import com.talvetra.honeyapp.clip.EnterEvent;
import com.talvetra.honeyapp.clip.TimelineEvent;
import com.talvetra.honeyapp.clip.TypedEvent;
import com.talvetra.honeyapp.clip.VideoInfoEvent;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.AudioBeatsParser;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.foundation.util.TransitionBuilder;
import com.talvetra.honeyapp.foundation.util.effect.MusicCutManager;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.fragments.POIDialogFragment;
import com.talvetra.honeyapp.gui.poi.PoiPresenter;
import com.talvetra.honeyapp.gui.edit.video.VideoEditPresenter;
import com.talvetra.honeyapp.gui.edit.video.VideoEditView;
import com.talvetra.honeyapp.gui.fragments.FxDialogFragment;
import com.talvetra.honeyapp.gui.fragments.HoneyClipStyleFragment;
import com.talvetra.honeyapp.gui.fragments.HoneyMusicControlFragment;
import com.talvetra.honeyapp.gui.fragments.HoneyNewSubtitleFragment;
import com.talvetra.honeyapp.gui.fragments.HoneyTimeClipFragment;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoSendPreviewFragment;
import com.talvetra.honeyapp.gui.fragments.MusicDialogFragment;
import com.talvetra.honeyapp.gui.fragments.PoiTypeFragment;
import com.talvetra.honeyapp.gui.views.EnterEffectFragment;
import com.talvetra.honeyapp.gui.views.FunctionAdjustFragment;
import com.talvetra.honeyapp.gui.views.SpecialEffectFragment;
import com.talvetra.honeyapp.gui.views.TipsWindow;
import com.talvetra.honeyapp.gui.views.camera.FilterRecycler;
import com.talvetra.honeyapp.gui.views.edit.ControllerView;
import com.talvetra.honeyapp.gui.views.edit.EditFilterControlView;
import com.talvetra.honeyapp.gui.views.edit.HoneyVideoPOIView;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.ChoiceView;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.FragProgressView;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.loading.VideoProcessLoadingView;
import com.talvetra.honeyapp.gui.views.progress.FilterPreview;
import com.talvetra.honeyapp.gui.views.progress.PublishProgressView;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.kit.FirstUseRecords;
import com.talvetra.honeyapp.media.PreviewHelper;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.config.EffectConfig;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.talvetra.honeyapp.media.filter.FilterChainBuilder;
import com.talvetra.honeyapp.media.filter.TransitionManager;
import com.talvetra.honeyapp.media.filter.sticker.IdGenerator;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.TipsPopup;
import com.talvetra.molive.gui.common.view.sticker.StickerContainerView;
import com.talvetra.molive.gui.common.view.sticker.StickerView;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.MediaClip;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;
import com.dorviria.hanimedia.draft.Tracker.TrackerItem;
import com.dorviria.hanimedia.draft.Tracker.impl.GpsWeatherTrackerData;
import com.dorviria.hanimedia.draft.VideoItem;
import com.dorviria.mcamera.mask.MaskModel;
import com.dorviria.mcamera.mask.MaskStore;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the presenter's view (VideoEditView) and as an Observer of the shared playing state,
 * which only toggles the play icon. It also takes clicks from the effects dialog, which are
 * forwarded to the controller view by type, and POI display changes, which go straight to the POI
 * overlay.
 */
public class VideoControllerActivity extends VideoControllerAnimationActivity implements VideoEditView, FxDialogFragment.FxItemClickListener, Observer,
        POIDialogFragment.OnPoiDisplayChangedListener {

    /**
     * Intent extra key whose value must be a Serializable List<VideoInfo>. initIntent turns each
     * entry into one clip of the draft, in list order.
     */
    public static final String KEY_EDIT_VIDEO = "edit_video";
    /**
     * Scale types handed to PoiTypeFragment by openPoiTypePage. A display wider than it is tall
     * gets SCALE_SIXTEEN_TO_NINE, and any other shape gets SCALE_NINE_TO_SIXTEEN.
     */
    private static final int SCALE_NINE_TO_SIXTEEN = 1;
    private static final int SCALE_SIXTEEN_TO_NINE = 2;
    public static final int SPECIAL_EFFECT_ANIMATOR_DURATION = 300;
    public static final String TRANSLATION_Y = "translationY";

    /**
     * Texture view the preview renders into. initEvents sets a PreviewSurfaceListener on it, and
     * getVideoView hands it to the presenter.
     */
    @FieldMarker
    LifeControlTextureView mSurfaceView;
    TaggedLogger log = new TaggedLogger(this);
    /**
     * Set to the current time in milliseconds, as a string, once initDatas has a draft.
     */
    String mVideoName = "";
    FilterPreview preview;
    SurfaceTexture mSurfaceTexture;
    VideoProcessLoadingView processLoadingView;
    FrameLayout processLoadingLayout;
    ImageView mBtnPaperSticker;
    ImageView mBtnTextSticker;
    ImageView mBtnSpecialEffect;
    ImageView mBtnPoi;
    ImageView mMusicLayout;
    ImageView mBtnDelete;
    TextView mPublishTv;
    boolean isFirstCreate = false;
    StickerContainerView mStickerContainerView;
    PreviewHelper mPreviewHelper;
    HoneyVideoPOIView mHoneyVideoPOIView;
    PreviewHelper.PlaybackProgressListener mPlayPositionListener;
    BitmapBlenderFilter bitmapBlenderFilter;
    ChoiceView mChoiceView;
    FragProgressView mProgressBar;
    FrameLayout previewContainer;
    ImageView mEditClipPlay;
    ImageView mIcPlay;
    TipsWindow mTipsWindow;
    HoneyClipStyleFragment clipStyleFragment;
    FilterPreview.GpsWeatherStickerParser stickerParser;
    MusicDialogFragment mMusicDialogFragment;
    View mCover;
    ViewGroup rootView;
    HoneyNewSubtitleFragment mNewSubtitleFragment;
    /**
     * Pixel size of the first clip after initDatas swaps width and height for 90 and 270 degree
     * rotations. layoutPlayer and the render size are derived from these two values.
     */
    private int currWidth;
    private int currHeight;
    private int offset;
    private PublishProgressView publishProgressView;
    private HoneyMusicControlFragment musicFragment;
    private HoneyVideoSendPreviewFragment publishFragment;
    private HoneyTimeClipFragment mTimeClipFragment;
    private SpecialEffectFragment mSpecialEffectFragment;
    private FunctionAdjustFragment functionAdjustFragment;
    private PoiTypeFragment mPoiTypeFragment;
    private EnterEffectFragment mEnterEffectFragment;
    private FrameLayout mEnterEffectContainer;
    private FrameLayout mMusicContainer;
    private FrameLayout mTimeClipContainer;
    private FrameLayout mSpecialEffectContainer;
    private FrameLayout mSubtitleContainer;
    private FrameLayout mClipStyleContainer;
    private FrameLayout mPoiContainer;
    private FrameLayout mAdjustContainer;
    /**
     * Cached timeline of the draft. getEffectModel builds it lazily, prepare() replaces it on
     * every call, and onPause clears it so that the next read after a resume rebuilds it.
     */
    private EditProject effectModel;
    private CommentEventSubscriber mLimitSubscriber;
    private PaymentEventSubscriber mDataChangeSubscriber;
    private TaskEventSubscriber mBlockSubscriber;
    /**
     * Records whether onPause actually stopped running playback, so that onResume restarts
     * playback only in that case.
     */
    private boolean mPlayingPaused;
    /**
     * Set when prepare(EditProject) is called while the activity is not in the foreground.
     * onResume then reruns prepare() once playback was not paused.
     */
    private boolean mPrepareError;
    EditFilterControlView filterControlView;

    private View videoMask;
    /**
     * JSON of the last EditProject that processEditPrepare handed to prepare. An equal model is
     * only resumed, not prepared again. Setting the field to null forces the next non-null model
     * to be prepared.
     */
    private String editEffectModel = null;
    /**
     * True from the moment a type-1 timeline event opens the clip edit panel until a type-2 event
     * closes it. While it is true, the POI overlay is not updated from playback and filters are
     * rebuilt with BitmapBlenderFilter.
     */
    boolean isEdit = false;
    boolean firstPause = false;

    /**
     * Appends a clip for each inserted VideoInfo, but only while a draft exists. The subscriber is
     * registered in onResume and unregistered in onPause, so inserts that arrive while the screen
     * is paused are not seen.
     */
    private MainThreadEventSubscriber videoInsertSubscriber = new MainThreadEventSubscriber<VideoInfoEvent>() {
        @Override
        public void onEventMainThread(VideoInfoEvent event) {
            VideoInfo videoInfo = event.getVideoInfo();
            if (videoInfo != null && getVideoDraft() != null) {
                // The new clip starts with no transition, since it joins the end of an existing
                // sequence.
                VideoClip blockModel = new VideoClip(videoInfo, 1);
                blockModel.setTransactionIndex(TransitionManager.getNoneType());
                // Trims a long clip to its first three seconds. For example, a 10000 ms clip gets
                // cut start 0 and cut duration 3000, while a 2500 ms clip keeps the cut it was
                // created with.
                if (blockModel.getDuration() >= 3000L) {
                    blockModel.setCutStartTime(0L);
                    blockModel.setCutDuration(3000L);
                }
                mSeekBar.addBlockModel(blockModel);
                // The seek bar's list, which now includes the new block, is written into the draft
                // and pushed back to the seek bar. This also refreshes the bottom duration label.
                resetBlockModels(mSeekBarContainer.getBlockModels());
                resetCutPlanButton();
                initBottomControlLayout();
                // Any applied clip style no longer matches the changed sequence, so the draft's
                // style is cleared and the style fragment is told to rebuild.
                getVideoDraft().setClipStyle(-1);
                if (clipStyleFragment != null) {
                    clipStyleFragment.markClipChanged();
                }
                // Reads the clip's side-data file as text. A read failure is swallowed and leaves
                // itemData null, so no VideoItem is stored for that clip.
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getItemDataPath())) {
                    String pathStr = videoInfo.getItemDataPath();
                    String itemData = null;
                    try {
                        itemData = TextFileReader.readText(pathStr);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(itemData)) {
                        VideoItem item = GsonHelper.getInstance().fromJson(itemData, VideoItem.class);
                        getVideoDraft().putVideoItem(item);
                    }
                }
                // The POI panel gets the cached timeline model and redraws for the new clip set.
                if (mPoiTypeFragment != null) {
                    mPoiTypeFragment.setEffectModel(getEffectModel());
                    mPoiTypeFragment.refresh();
                }
                // Posts a type-1 timeline event with the prepare flag set. mBlockSubscriber
                // handles it by opening the edit panel on the new clip, or by closing it when
                // another panel has already shrunk the player.
                SystemEventPoster.postEvent(new TimelineEvent(1, blockModel, true));
            }
        }
    };
    /**
     * Player size in pixels set by layoutPlayer: the full screen width, and a height derived from
     * the clip's aspect ratio. Sticker placement and the POI scale type read these values.
     */
    public int displayWidth = 0;
    public int displayHeight = 0;
    VideoEditPresenter mPresenter;
    private TipsPopup mEditTips;
    private TipsPopup mFilterTip;
    /**
     * Replaces the draft's block list whenever a BlockListEvent arrives. Unlike the other
     * subscribers, it is registered in onActivityCreated and unregistered in onDestroy, so it also
     * runs while the screen is paused.
     */
    private AccountEventSubscriber mSplitBlockSubscriber = new AccountEventSubscriber() {
        @Override
        public void onEventMainThread(BlockListEvent pEvent) {
            resetBlockModels(pEvent.getBlockModels());
        }
    };
    /**
     * Time of the last back press that was acted on. onBackPressed ignores any press that comes
     * within 300 ms of it.
     */
    private long backClickTime = 0L;
    /**
     * Render size computed in initDatas, with the short side fixed at 720. The blender filter, the
     * POI view and the surface buffer all use it.
     */
    int renderWidth = 0;
    int renderHeight = 0;

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // The bottom control layout is shown once the parent class reports that its views are
        // initialized.
        showBottomControlLayout();

    }

    private void initSubscriber() {
        // Creates three bus subscribers. onResume registers them and onPause unregisters them, so
        // this must run before the first onResume, which is why initEvents calls it first.
        mDataChangeSubscriber = new PaymentEventSubscriber() {
            @Override
            public void onEventMainThread(TypedEvent pEvent) {
                // A type-1 event copies the seek bar's block list into the draft, and a type-2
                // event copies its controller models into the draft's filterModels. Any other type
                // is ignored.
                switch (pEvent.type) {
                    case 1:
                        if (getVideoDraft() != null) {
                            getVideoDraft().setBlockModels(mSeekBarContainer.getBlockModels());
                        }
                        break;
                    case 2:
                        if (getVideoDraft() != null) {
                            getVideoDraft().filterModels = mSeekBarContainer.getControllerModels();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mLimitSubscriber = new CommentEventSubscriber() {
            @Override
            public void onEventMainThread(EnterEvent pEvent) {
                // The cover view is visible exactly while the last EnterEvent said enter.
                mCover.setVisibility(pEvent.enter ? View.VISIBLE : View.GONE);
            }
        };

        mBlockSubscriber = new TaskEventSubscriber() {
            @Override
            public void onEventMainThread(TimelineEvent pEvent) {
                if (pEvent.getType() == 1) {
                    // The enter-effect panel is hidden first so it does not stay on top of the
                    // clip edit panel.
                    if (mEnterEffectContainer.getVisibility() == View.VISIBLE) {
                        mEnterEffectContainer.setVisibility(View.GONE);
                    }

                    // Another panel already has the player shrunk and no clip edit is active, so
                    // the open request is turned into a type-2 close event instead of opening a
                    // second panel.
                    if (isShrinkPlayer && !isEdit) {
                        SystemEventPoster.postEvent(new TimelineEvent(2, pEvent.getModel()));
                    } else {
                        // The panel is already open, so only events that carry the prepare flag
                        // re-prepare the preview with the panel's effect for the selected clip.
                        if (isEdit && mChoiceView.isShowingPanel()) {
                            if (pEvent.getPrepare()) {
                                prepare(mChoiceView.createEffect(false));
                                firstPause = true;
                            }
                        } else {
                            // Opening order: mark the seek bar as editing, hide the action
                            // buttons, set isEdit, show the panel, then shrink the player by 310
                            // dp with the ChoiceView as the shrink target, and finally show the
                            // progress line for the clip.
                            mSeekBar.setEditing(true);
                            hiddenActionsBtn();
                            isEdit = true;
                            showSelectChoiceView();
                            shrinkPlayer(true, mChoiceView, DeviceInfoUtil.dipToPx(310.0F));
                            mProgressBar.setModel(pEvent.getModel());
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.show();
                        }
                    }
                } else if (pEvent.getType() == 2) {
                    // Without an active edit there is nothing to stretch back, so the panel is
                    // only hidden and the first-use edit tip may appear.
                    if (!isEdit) {
                        mChoiceView.hide(false, false, false);
                        showEditTips();
                    } else {
                        // Drops every pending handler task, including the delayed seek to the
                        // start that onPreviewReady posts, so that it cannot fire after the panel
                        // has closed.
                        mBaseHandler.removeCallbacksAndMessages(null);
                        mChoiceView.hide(false, false, false);
                        showEditTips();
                        stretchPlayer(true, mChoiceView.getHeight());
                        mProgressBar.setVisibility(View.GONE);
                        mProgressBar.setTime(0);
                        mSeekBar.setEditing(false);
                        // When the clip timing changed, any applied clip style is cleared and the
                        // seek bar's plan info is rebuilt with the default title, the new total
                        // cut duration and the default color string.
                        if (pEvent.getChangedTime()) {
                            SystemEventPoster.postEvent(new ClearEvent());
                            getVideoDraft().setClipStyle(-1);
                            if (clipStyleFragment != null) {
                                clipStyleFragment.markClipChanged();
                            }
                            VideoRecyclerEditSeekBar.ClipStylePlanInfo info;
                            String cutName = VideoRecyclerEditSeekBar.ClipStylePlanInfo.DEFAULT_TITLE;
                            long cutDuration = mSeekBar.getWholeCutDuration();
                            info = new VideoRecyclerEditSeekBar.ClipStylePlanInfo(cutName, cutDuration, "0,0,0,1.0");
                            mSeekBar.setClipStylePlanInfo(info);
                        }
                        // prepare() rebuilds the timeline from the whole draft, so the preview
                        // returns to the full video. Only after that is isEdit cleared.
                        prepare();
                        isEdit = false;
                    }
                } else if (pEvent.getType() == 5) {
                    // Type 5 has an effect only during an edit. It rebinds the panel to the seek
                    // bar and draft, then previews the panel's effect.
                    if (isEdit) {
                        if (mEnterEffectContainer.getVisibility() == View.VISIBLE) {
                            mEnterEffectContainer.setVisibility(View.GONE);
                        }
                        mChoiceView.bind(mSeekBar, getVideoDraft());
                        prepare(mChoiceView.createEffect(false));
                        firstPause = true;
                    }
                } else if (pEvent.getType() == 3) {
                    // Type 3 stores the seek bar's current model back into the block slot that is
                    // currently selected.
                    mSeekBar.updateBlock(mSeekBar.getCurrentBlockIndex(), mSeekBar.getCurrentModel());

                }

            }
        };
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content view is set before the presenter attaches, so the presenter's first view
        // callbacks can find inflated views.
        setContentView(R.layout.honey_activity_video_controller);


        //设置业务分发入口
        mPresenter = new VideoEditPresenter();
        mPresenter.attachView(this);
        mPresenter.startListening();

        //申请存储权限，回调后恢复状态并进入initIntent
        PermissionType.STORAGE.setGrantCallback(new PermissionType.GrantCallback() {
            @Override
            public void onResult(boolean isManual, boolean anyDenied) {
                // The callback ignores isManual and anyDenied, so the saved state is restored and
                // the intent is read whatever the permission outcome.
                getPresenter().restoreState(savedInstanceState);
                initIntent();
            }
        }).requestPermission(this);

        // Registered here and unregistered in onDestroy, so BlockListEvents reach the activity for
        // its whole life.
        mSplitBlockSubscriber.register();
    }

    private void layoutPlayer() {
        // Sizes the player container, the sticker layer and the POI layer to the full screen
        // width, with a height taken from the clip's aspect ratio. For example, on a 1080 px wide
        // screen a 720x1280 clip gives 1080x1920, and a 1920x1080 clip gives 1080x607.
        int width = DeviceInfoUtil.getScreenWidth();
        float scaleVideo = (float) currWidth / (float) currHeight;
        if (currWidth > currHeight) {
            displayWidth = width;
            displayHeight = (int) (width / scaleVideo);
        } else {
            displayWidth = width;
            displayHeight = (int) (width / scaleVideo);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayerContainer.getLayoutParams();
        FrameLayout.LayoutParams stickerParams = (FrameLayout.LayoutParams) mStickerContainerView.getLayoutParams();
        FrameLayout.LayoutParams poiParams = (FrameLayout.LayoutParams) mHoneyVideoPOIView.getLayoutParams();
        stickerParams.width = displayWidth;
        stickerParams.height = displayHeight;
        stickerParams.gravity = Gravity.CENTER;

        lp.width = displayWidth;
        lp.height = displayHeight;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        poiParams.width = displayWidth;
        poiParams.height = displayHeight;
        poiParams.gravity = Gravity.CENTER;
        // The delete button area is 30 dp tall over a landscape player and 70 dp tall otherwise.
        if (displayWidth > displayHeight) {
            mBtnDelete.getLayoutParams().height = DeviceInfoUtil.dipToPx(30.0F);
        } else {
            mBtnDelete.getLayoutParams().height = DeviceInfoUtil.dipToPx(70.0F);
        }
    }

    public VideoEditPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setConfig(EffectConfig pConfig) {
        // A config that arrives before the preview helper exists is dropped, not queued.
        if (mPreviewHelper != null) {
            mPreviewHelper.applyConfig(pConfig);
        }
    }

    @Override
    public <T extends project.android.imageprocessing.filter.BasicFilter> void setStaticFilter(EditProject pModel, boolean pAutoSwitch, Class<T>... pT) {
        // The filter classes are passed through as given. Callers pass BitmapBlenderFilter.class
        // while a clip edit is active or while the subtitle panel is the shrink target.
        if (mPreviewHelper != null) {
            mPreviewHelper.buildModelFilters(pModel, pAutoSwitch, pT);
        }
    }

    @Override
    public void showProcessView(String pStr) {
        // Posted to the UI thread so the presenter can call it from a worker thread. The
        // FilterPreview is hidden so its overlays are not drawn over the loading screen.
        runOnUiThread(() -> {
            if (processLoadingLayout.getVisibility() != View.VISIBLE) {
                processLoadingLayout.setVisibility(View.VISIBLE);
                processLoadingView.setVisibility(View.VISIBLE);
                processLoadingLayout.bringToFront();
            }
            processLoadingView.setLoadingHint(pStr);
            if (preview.getVisibility() != View.GONE) {
                preview.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideProcessView() {
        // The loader is made INVISIBLE rather than GONE. The edit tip is offered only when the
        // filter tip was not shown, so at most one of the two first-use tips appears here.
        runOnUiThread(() -> {
            if (processLoadingLayout.getVisibility() == View.VISIBLE) {
                processLoadingLayout.setVisibility(View.INVISIBLE);
                processLoadingView.setVisibility(View.INVISIBLE);
            }
            if (!showFilterTips()) {
                showEditTips();
            }
            if (preview.getVisibility() != View.VISIBLE) {
                preview.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public EditController getProvider() {
        return mSeekBar;
    }

    @Override
    public void updateCutPlanButton(String pCode, String pColor) {
        // Sums the cut durations of the draft's blocks to size the plan info. For example, cuts of
        // 3000 and 4500 ms give 7500. An empty code or color falls back to the defaults, and a
        // null or empty block list leaves everything unchanged.
        if (getVideoDraft() != null) {
            List<VideoClip> blockModels = getVideoDraft().getBlockModels();
            if (blockModels == null || blockModels.isEmpty()) {
                return;
            }
            int len = blockModels.size();
            long cutDuration = 0;
            for (int i = 0; i < len; i++) {
                cutDuration += blockModels.get(i).getCutDuration();
            }
            String cutName = TextUtils.isEmpty(pCode) ? VideoRecyclerEditSeekBar.ClipStylePlanInfo.DEFAULT_TITLE : pCode;
            String color = TextUtils.isEmpty(pColor) ? "0,0,0,1.0" : pColor;
            VideoRecyclerEditSeekBar.ClipStylePlanInfo info = new VideoRecyclerEditSeekBar.ClipStylePlanInfo(cutName, cutDuration, color);
            getProvider().setClipStylePlanInfo(info);
            getProvider().setBlockModels(blockModels);
            changeBottomTime();
        }
    }

    @Override
    public void effectClipError(final String pError) {
        // After an optional toast with the error text, the screen falls back to a manual clip
        // through startHandClip.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(pError)) {
                    MessageToaster.showShortText(pError);
                }
                startHandClip();
            }
        });

    }

    //mediaprocess渲染器加载完成
    boolean hasComplete = false;
    @Override
    public void setPreviewHelperComplete() {
        hasComplete = true;
    }


    @SuppressLint("IfDepthTooLarge")
    private void initIntent() {
        // get intent data
        Intent intent = getIntent();
        if (intent != null && getVideoDraft() != null) {
            @SuppressWarnings("unchecked") List<VideoInfo> extra = (List<VideoInfo>) intent.getSerializableExtra(KEY_EDIT_VIDEO);
            List<VideoClip> blockModels = new ArrayList<>();
            if (extra != null) {
                int i = 0;
                for (VideoInfo videoInfo : extra) {
                    VideoClip mediaItem = new VideoClip(videoInfo, 1);
                    mediaItem.setEditTime(videoInfo.getVideoDateAdded());
                    String pathStr = videoInfo.getItemDataPath();
                    String itemData = null;
                    try {
                        itemData = TextFileReader.readText(pathStr);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(itemData)) {
                        VideoItem item = GsonHelper.getInstance().fromJson(itemData, VideoItem.class);
                        getVideoDraft().putVideoItem(item);
                        // i counts every clip, so only the first clip's own side data can set the
                        // draft's two filter indices. Later clips that have side data get the
                        // no-transition type.
                        if (i == 0) {
                            getVideoDraft().filterIndex = item.getLookupIndex();
                            getVideoDraft().otherFilterIndex = item.getLookupIndex();
                        } else {
                            mediaItem.setTransactionIndex(TransitionManager.getNoneType());
                        }
                        // A clip's label and subtitle come from the object-move and camera-move
                        // info of its side data.
                        mediaItem.label = item.getObjectMoveInfo();
                        mediaItem.subtitle = item.getCameraMoveInfo();
                    }
                    blockModels.add(mediaItem);
                    i++;
                }
            }
            getVideoDraft().setBlockModels(blockModels);
        }
    }

    @Override
    protected void initViews() {
        rootView = (ViewGroup) findViewById(R.id.rootView);
        textureCard = (CardView) findViewById(R.id.texture_card_view);
        publishProgressView = (PublishProgressView) findViewById(R.id.publish_progress_view);
        mIcPlay = (ImageView) findViewById(R.id.controller_icon_play);
        mCover = findViewById(R.id.controller_cover);
        mPlayerContainer = (RelativeLayout) findViewById(R.id.player_content);
        mSurfaceView = (LifeControlTextureView) findViewById(R.id.controller_surface);
        preview = (FilterPreview) findViewById(R.id.controller_preview);
        publishContainer = (FrameLayout) findViewById(R.id.publish_fragment_container);
        mEditClipPlay = (ImageView) findViewById(R.id.edit_clip_play_iv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditClipPlay.getLayoutParams();
        // Each container's bottom margin is raised by the navigation bar height so the controls
        // sit above it. The same is done for the other containers below, and because every margin
        // is increased with +=, each adjustment must run only once per inflation.
        lp.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        // Takes the texture view's current surface texture. Android returns null here until the
        // view's surface is available.
        mSurfaceTexture = mSurfaceView.getSurfaceTexture();
        mSeekBarContainer = (ControllerView) findViewById(R.id.controller_view);
        mSeekBarContainer.bringToFront();
        mSeekBar = mSeekBarContainer.seekBar;
        mSeekBar.setActivity(this);
        mBtnPaperSticker = (ImageView) findViewById(R.id.btn_sticker);
        mBtnTextSticker = (ImageView) findViewById(R.id.btn_text_sticker);
        mPublishTv = (TextView) findViewById(R.id.publish_tv);
        mBtnClose = (ImageView) findViewById(R.id.btn_close);
        mBtnDelete = (ImageView) findViewById(R.id.controller_delete);
        mBtnSpecialEffect = (ImageView) findViewById(R.id.btn_special_effect);
        mBtnPoi = (ImageView) findViewById(R.id.btn_poi);
        mChoiceView = (ChoiceView) findViewById(R.id.controller_choice);
        mProgressBar = (FragProgressView) findViewById(R.id.controller_frag_progress_view);
        previewContainer = (FrameLayout) findViewById(R.id.preview_container);
        mChangeTimeTv = (TextView) findViewById(R.id.change_time_tv);
        mHoneyVideoPOIView = (HoneyVideoPOIView) findViewById(R.id.vi_poi);
        mStickerContainerView = (StickerContainerView) findViewById(R.id.sticker_container);
        mStickerContainerView.setEditable(true);
        mStickerContainerView.setRotate(true);
        mBtnDelete.setVisibility(View.GONE);
        // The sticker layer uses mBtnDelete as its delete target, and the button stays hidden
        // until the layer shows it.
        mStickerContainerView.deleteButton = mBtnDelete;
        filterControlView = (EditFilterControlView) findViewById(R.id.filter_controller);

        videoControlViewsContainer = (RelativeLayout) findViewById(R.id.video_control_views_container);
        videoMask = findViewById(R.id.video_mask);
        // The empty listener makes the mask consume taps, so controls under it cannot be used
        // while publish progress is shown.
        videoMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mMusicLayout = (ImageView) findViewById(R.id.music_layout);
        mTipsWindow = new TipsWindow(getBaseContext());
        mTipsWindow.alignLeft();
        processLoadingView = (VideoProcessLoadingView) findViewById(R.id.process_loading);
        // Text of the loading view's button: the manual clip label followed by " >".
        processLoadingView.setButtonTag(DeviceInfoUtil.getStringRes(R.string.honey_manual_clip) + " >");
        processLoadingLayout = (FrameLayout) findViewById(R.id.video_pre_process_bg);
        mFilterTipContainer = findViewById(R.id.filter_tip_container);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mControlLayout = (FrameLayout) findViewById(R.id.control_layout);
        mScaleImg = (ImageView) findViewById(R.id.scale_play_img);
        mMusicContainer = (FrameLayout) findViewById(R.id.music_fragment_container);
        mSubtitleContainer = (FrameLayout) findViewById(R.id.subtitle_fragment_container);
        mPoiContainer = (FrameLayout) findViewById(R.id.poi_fragment_container);
        mSpecialEffectContainer = (FrameLayout) findViewById(R.id.special_effect_fragment_container);
        mAdjustContainer = (FrameLayout) findViewById(R.id.function_adjust_fragment_container);
        mClipStyleContainer = (FrameLayout) findViewById(R.id.clip_style_fragment_container);
        mEnterEffectContainer = (FrameLayout) findViewById(R.id.enter_effect_fragment_container);
        mTimeClipContainer = (FrameLayout) findViewById(R.id.time_clip_fragment_container);
        // Fragments and listeners are set up only after every view above is bound, because
        // initEvent uses mSeekBar and mChoiceView.
        initFragments();
        initEvent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTimeClipContainer.getLayoutParams();
        params.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        bottomLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams chooseLayOutParams = (RelativeLayout.LayoutParams) mSeekBarContainer.getLayoutParams();
        chooseLayOutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams mChoice = (RelativeLayout.LayoutParams) mChoiceView.getLayoutParams();
        mChoice.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams mBgmLayoutParams = (RelativeLayout.LayoutParams) mMusicContainer.getLayoutParams();
        mBgmLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams mPublishLayoutParams = (RelativeLayout.LayoutParams) publishContainer.getLayoutParams();
        mPublishLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams mClipStyleContainerLayoutParams = (RelativeLayout.LayoutParams) mClipStyleContainer.getLayoutParams();
        mClipStyleContainerLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams mAdjustLayoutParams = (RelativeLayout.LayoutParams) mAdjustContainer.getLayoutParams();
        mAdjustLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams mSpecialLayoutParams = (RelativeLayout.LayoutParams) mSpecialEffectContainer.getLayoutParams();
        mSpecialLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams mPoiLayoutParams = (RelativeLayout.LayoutParams) mPoiContainer.getLayoutParams();
        mPoiLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);

        RelativeLayout.LayoutParams enterEffectLayoutParams = (RelativeLayout.LayoutParams) mEnterEffectContainer.getLayoutParams();
        enterEffectLayoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleContainer.getLayoutParams();
        layoutParams.bottomMargin += DeviceInfoUtil.getNavigationBarHeight(this);
    }

    private void initEvent() {
        // A tap on the edit-clip play button or anywhere on the player container toggles playback.
        mEditClipPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        mPlayerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        // The seek bar reports selection changes to the panel, asks for the enter-effect panel for
        // a clip, and writes reordered or changed block lists straight into the presenter's draft.
        mSeekBar.setOperationListener(new VideoRecyclerEditSeekBar.OperationListener() {

            @Override
            public void onSelectionChanged() {
                mChoiceView.refreshState();
            }

            @Override
            public void onEnterEffect(VideoClip pVideoClip, int pIndex) {
                openEnterEffect(pVideoClip, pIndex);
            }

            @Override
            public void onBlocksChanged(List<VideoClip> pVideoClips) {
                getPresenter().getVideoDraft().setBlockModels(pVideoClips);
            }
        });
        // Binds the panel to the seek bar and to whatever draft the presenter holds at this point.
        mChoiceView.bind(mSeekBar, getVideoDraft());

    }

    private void initFragments() {
        // Each panel fragment gets its own replace transaction in its own container. commit only
        // schedules the transaction, so the fragments' views are not ready when this method
        // returns.
        musicFragment = new HoneyMusicControlFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.music_fragment_container, musicFragment).commit();
        publishFragment = new HoneyVideoSendPreviewFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.publish_fragment_container, publishFragment).commit();
        clipStyleFragment = new HoneyClipStyleFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.clip_style_fragment_container, clipStyleFragment).commit();
        functionAdjustFragment = new FunctionAdjustFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.function_adjust_fragment_container, functionAdjustFragment).commit();
        mSpecialEffectFragment = new SpecialEffectFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.special_effect_fragment_container, mSpecialEffectFragment).commit();
        mPoiTypeFragment = new PoiTypeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.poi_fragment_container, mPoiTypeFragment).commit();
        mEnterEffectFragment = new EnterEffectFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.enter_effect_fragment_container, mEnterEffectFragment).commit();
        mNewSubtitleFragment = new HoneyNewSubtitleFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.subtitle_fragment_container, mNewSubtitleFragment).commit();
        mTimeClipFragment = new HoneyTimeClipFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.time_clip_fragment_container, mTimeClipFragment).commit();
    }

    @Override
    public VideoDraft getVideoDraft() {
        // Every read goes through the presenter, so once resetUndoState swaps the presenter's
        // draft, all callers see the new one.
        return getPresenter().getVideoDraft();
    }

    @Override
    public void resetFilter() {
        // With the bottom controls shown, only the filter index is applied to the helper.
        // Otherwise the timeline is rebuilt, with BitmapBlenderFilter while a clip edit is active
        // and without it in all other cases.
        if (getVideoDraft() != null) {
            if (isBottomControlLayoutShow) {
                if (mPreviewHelper != null) {
                    mPreviewHelper.setFilterType(getVideoDraft().filterIndex);
                }
            } else if (isEdit) {
                setStaticFilter(getVideoDraft().buildTimeline(VideoControllerActivity.this, true, true), true, BitmapBlenderFilter.class);
            } else {
                setStaticFilter(getVideoDraft().buildTimeline(VideoControllerActivity.this, true, true), true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Presses less than 300 ms after the last accepted press are ignored. For example, presses
        // at 1000 and 1200 ms count once, and a further press at 1350 ms counts again.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - backClickTime >= 300L) {
            backClickTime = currentTime;
            // An open clip edit panel takes the press. While a fill-in animation runs, the press
            // is swallowed. Otherwise an unshrunk player asks before closing, and a shrunk player
            // leaves the press to the parent class.
            if (mChoiceView.isShowingPanel()) {
                mChoiceView.dismiss(true);
                mChoiceView.onOverRideBackPressed(this);
            } else if (mNormalVideoFillInAnimation != null && mNormalVideoFillInAnimation.isRunning()) {
            } else if (videoFillInAnimation != null && videoFillInAnimation.isRunning()) {
            } else if (publishFillInAnimation != null && publishControlFillInAnimation.isRunning()) {
            } else {
                if (!isShrinkPlayer) {
                    showCloseDialog();
                } else {
                    super.onBackPressed();
                }
            }
        }

    }

    public void openEnterEffect(VideoClip model, int index) {
        // Does nothing without a draft. The panel is pointed at the clip and its index, the
        // environment map for all blocks is rebuilt, a back override is registered, and the player
        // shrinks with the fragment as target by the container's height.
        if (getVideoDraft() != null) {
            if (mChoiceView != null) {
                mChoiceView.updateModel(model, index);
            }
            mEnterEffectContainer.setVisibility(View.VISIBLE);
            mEnterEffectContainer.bringToFront();
            mEnterEffectFragment.setEditData(model, getVideoDraft());
            getVideoDraft().setEnvironmentInfoMap(getPresenter().buildEnvironmentModels(getVideoDraft().getBlockModels()));
            addOverRideBackPressed(mEnterEffectFragment);
            shrinkPlayer(false, mEnterEffectFragment, mEnterEffectContainer.getHeight());
        }
    }

    public void showSelectChoiceView() {
        // The enter-effect panel is closed first, which also re-prepares the full timeline and
        // clears the seek bar's selection.
        closeEnterEffect(true);
        if (mSeekBar.getCurrentModel() != null && mChoiceView != null) {
            mChoiceView.bind(mSeekBar, getVideoDraft());
            mChoiceView.show(true);
            mChoiceView.bringToFront();
            mChoiceView.setListener(new ChoiceView.ChoiceListener() {
                @Override
                public void onDraftCommitted(VideoDraft pVideoDraft) {
                    if (pVideoDraft != null) {
                        mEnterEffectContainer.setVisibility(View.GONE);
                        resetUndoState(pVideoDraft);
                    }

                }

                @Override
                public boolean canCancel() {
                    changeBottomTime();
                    return !(mSeekBar != null && mSeekBar.isDragging());
                }
            });
            addOverRideBackPressed(mChoiceView);
        }
        hideEditTips();
        // Opening the panel counts as having seen the edit tip, so showEditTips stops offering it.
        FirstUseRecords.recordFirstUse("first_use_edit_tip");
    }

    public void resetUndoState(VideoDraft pVideoDraft) {
        // The order matters. The blender is reset and the preview stopped before the blender takes
        // the new draft. The presenter's draft is swapped before prepare(), so that prepare builds
        // from the new draft. Any failure is reported and not rethrown.
        try {
            bitmapBlenderFilter.onReset();
            mPreviewHelper.stopAndUnlock();
            bitmapBlenderFilter.setDraft(pVideoDraft, stickerParser);
            getPresenter().setVideoDraft(pVideoDraft);
            prepare();
            firstPause = false;
            if (mPreviewHelper != null) {
                mPreviewHelper.setVideoDraft(pVideoDraft);
                mPreviewHelper.play();
            }
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
        }
    }

    private void showTimeClipFragment() {
        // Ignored while another panel has the player shrunk or no draft exists. The bar rises by
        // the height of the bottom layout.
        if (isShrinkPlayer || getVideoDraft() == null) {
            return;
        }
        mTimeClipFragment.bindVideoDraft(getVideoDraft());
        mTimeClipFragment.applyBlockModel(getProvider().getCurrentModel());
        mTimeClipFragment.showPushBar(mTimeClipFragment, false, mBottomLayout.getHeight());

    }

    @Override
    public void update(Observable o, Object arg) {
        // Observer callbacks can arrive on any thread, so the work is posted to the UI thread.
        // Only the "playing" notification of the shared playing state changes anything, and it
        // hides the play icon while playing and shows it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (o instanceof ObservableStates.PlayingState) {
                    if ("playing".equals(arg)) {
                        if (ObservableStates.PlayingState.getInstance().isPlaying()) {
                            if (mIcPlay != null) {
                                mIcPlay.setVisibility(View.GONE);
                            }
                        } else {
                            if (mIcPlay != null) {
                                mIcPlay.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void initEvents() {
        // Subscribers must exist before onResume registers them. The activity observes the playing
        // state until onDestroy removes it.
        initSubscriber();

        ObservableStates.PlayingState.getInstance().addObserver(this);

        mChangeTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeClipFragment();
            }
        });
        mScaleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scale button toggles the bottom control layout between shown and hidden.
                if (isBottomControlLayoutShow) {
                    hideBottomControlLayout();
                } else {
                    showBottomControlLayout();
                }
            }
        });
        mProgressBar.setOnClickListener(v -> togglePlay());
        // A drag on the progress line seeks to that millisecond within the currently selected
        // block.
        mProgressBar.setSeekListener(new FragProgressView.SeekListener() {
            @Override
            public void onProgress(float pFloat, int tsMs) {
                if (mPreviewHelper != null) {
                    mPreviewHelper.seekToBlock((long) tsMs, mSeekBar.getCurrentBlockIndex());
                }
            }

            @Override
            public void onProgressEnd(float pFloat, int tsMs) {

            }

        });
        processLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Starting a sticker edit pauses playback and hides the action buttons. Only the pause
        // happens when a sticker is merely selected.
        mStickerContainerView.setStickerEditListener(new StickerContainerView.StickerEditListener() {
            @Override
            public void onEditStart() {
                if (mPreviewHelper != null) {
                    mPreviewHelper.pauseIfPlaying();
                    hiddenActionsBtn();
                }
            }

            @Override
            public void onStickerSelected(StickerView pView) {
                if (mPreviewHelper != null) {
                    mPreviewHelper.pauseIfPlaying();
                }
            }

            @Override
            public void onStickerEditEnd(EffectInfo pBean, String pString) {
                if (mPreviewHelper != null) {
                    showActionsBtn();
                }
            }

            @Override
            public void onEditCancel() {

            }

            @Override
            public void onStickerDeleted(StickerView pView) {
                // The renderer removes the sticker by its int id, while FilterPreview and the
                // draft use the same id as a decimal string. For example, id 12 becomes "12".
                if (mPreviewHelper != null && mPreviewHelper.getPlayer() != null) {
                    mPreviewHelper.removeSticker((int) pView.getStickerId());
                    mPreviewHelper.stopPreview();
                }
                showActionsBtn();
                String stickerId = "" + (int) pView.getStickerId();
                preview.removeSticker(stickerId);
                if (getVideoDraft() != null) {
                    getVideoDraft().removeStickerFromAll(stickerId);
                }
            }

            @Override
            public void onStickerReplaced(EffectInfo pBean, EffectInfo pNewBean) {

            }
        });
        mSeekBarContainer.setSeekProgressListener(new VideoRecyclerEditSeekBar.SeekProgressListener() {
            @Override
            public void onSeekProgress(long totalCurrentDuration, long totalDuration, int currentIndex, long blockStartMs, long blockEndMs, boolean fromUser) {
                // Only seeks made by the user move the player. Progress set from playback also
                // triggers this listener, and it must not seek back.
                if (fromUser) {
                    if (mPreviewHelper != null) {
                        mPreviewHelper.seekToBlock(totalCurrentDuration, mSeekBar.getCurrentBlockIndex());
                    }
                }
            }
        });
        // The panel reads the total duration from the presenter each time it needs it.
        mChoiceView.setWholeTimeListener(() -> getPresenter().getTotalDuration());
        mChoiceView.setChoiceActionListener(new ChoiceView.ChoiceActionListener() {
            @Override
            public void onModelBound(VideoClip pVideoClip) {
                // The progress line follows the clip now shown in the panel.
                mProgressBar.setModel(pVideoClip);
            }

            @Override
            public void onModelSelected(VideoClip pVideoClip) {
                mSeekBar.setEditing(true);
            }

            // Clips are reordered by dragging them in the seek bar; the panel has no move buttons.
            public void onMoveLeft(VideoClip pVideoClip) {
                // The check after the move only writes a debug log. It neither stops nor undoes
                // the move.
                if (getVideoDraft() != null) {
                    mSeekBar.moveCurrentBlock(true);
                    int positon = ControllerView.indexOfBlock(pVideoClip, getVideoDraft().getBlockModels());
                    if (positon <= 0 || getVideoDraft().getBlockModels() == null || positon >= getVideoDraft().getBlockModels().size()) {
                        log.debug("could not move left index wrong");
                    }
                }
            }

            public void onMoveRight(VideoClip pVideoClip) {
                // As in onMoveLeft, the index check after the move only logs.
                if (getVideoDraft() != null) {
                    mSeekBar.moveCurrentBlock(false);
                    int positon = ControllerView.indexOfBlock(pVideoClip, getVideoDraft().getBlockModels());
                    if (positon >= getVideoDraft().getBlockModels().size() - 1 || positon < 0) {
                        log.debug("could not move left index wrong");
                    }
                }
            }

            @Override
            public void onModelDeleted(VideoClip blockModel) {
                // Deletes the clip's block from the seek bar first. When that succeeds, the
                // draft's list is rebuilt without the deleted position. For example, deleting
                // index 1 of four blocks keeps 0, 2 and 3. Any exception, including one from a
                // missing draft, is reported and not rethrown.
                try {
                    List<VideoClip> temp = new ArrayList<>();
                    int positon = ControllerView.indexOfBlock(blockModel, getVideoDraft().getBlockModels());
                    if (positon >= 0 && positon < getVideoDraft().getBlockModels().size()) {
                        // Taken from the draft before the deletion, for this path and position.
                        // When it is false, the player preloads the deleted clip's path.
                        boolean exist = getVideoDraft().containsBlockUrl(blockModel.getVideoPath(), positon);
                        if (mSeekBar.deleteCurrentBlock()) {
                            if (getVideoDraft() == null) {
                                return;
                            }
                            if (mPreviewHelper != null && mPreviewHelper.getPlayer() != null) {
                                if (exist) {

                                } else {
                                    mPreviewHelper.getPlayer().preloadSource(blockModel.getVideoPath());
                                }
                            }

                            int len = getVideoDraft().getBlockModels().size() - 1;
                            for (int i = 0; i <= len; i++) {
                                if (i != positon) {
                                    temp.add(getVideoDraft().getBlockModels().get(i));
                                }
                            }
                            getVideoDraft().setBlockModels(temp);
                            initBottomControlLayout();
                        }
                    }
                } catch (Exception e) {
                    EventReporter.getInstance().reportError(e);
                }
            }

            @Override
            public void onModelSubmitted(VideoClip blockModel) {
                if (mPreviewHelper != null) {
                    editEffectModel = null;
                    processEditPrepare(true);
                    firstPause = true;
                }
            }

            @Override
            public void onBlockSelected(VideoClip pCurModel, VideoRecyclerEditSeekBar.BlockView pImageView) {
                // Selecting a block rebuilds the full timeline and removes the panel's back
                // override.
                prepare();

                removeOverRideBackPressed(mChoiceView);

            }

            @Override
            public void onSegmentChanged(int pMs) {
                try {
                    if (mPreviewHelper != null) {
                        mPreviewHelper.seekToBlock((long) pMs, mSeekBar.getCurrentBlockIndex());
                    }
                } catch (Exception e) {
                    log.error("sync error for previewHelper", e);
                }
            }

            @Override
            public void onPreviewReady(EditProject pEffectModel) {
                processEditPrepare(pEffectModel, true);
                mProgressBar.setTime(0);
                mBaseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreviewHelper != null) {
                            mPreviewHelper.seekToBlock(0L, 0);
                        }
                    }
                }, 1800L);
            }

            @Override
            public void onEditStart() {
                processEditPrepare(false);
            }
        });
        mSurfaceView.setSurfaceTextureListener(new PreviewSurfaceListener(this));
        // The playback listener is created once and reused on later calls.
        if (mPlayPositionListener == null) {
            mPlayPositionListener = new PlayPositionListener();
        }
        mMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBtnMusic();
            }
        });
        mBtnPaperSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBtnPaperSticker();
            }
        });

        mBtnTextSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBtnTextSticker();
            }
        });

        mPublishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBtnNext();
            }
        });

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });

        mBtnSpecialEffect.setOnClickListener(v -> openBtnSpecialEffect());

        mBtnPoi.setOnClickListener(view -> openPoiTypePage());

        processLoadingView.setProcessLoadingListener(new VideoProcessLoadingView.ProcessLoadingListener() {
                                                         @Override
                                                         public void onCancel() {
                                                             // Cancel does something only while a music cut is
                                                             // running. The loader hint is updated before that
                                                             // cut is cancelled.
                                                             if (MusicCutManager.getInstance().isBusy()) {
                                                                 showProcessView(DeviceInfoUtil.getStringRes(R.string.honey_start_manualing));
                                                                 MusicCutManager.getInstance().cancel();
                                                             }
                                                         }

                                                         @Override
                                                         public void onStart() {

                                                         }

                                                         @Override
                                                         public void onStop() {

                                                         }
                                                     }

        );

        mEnterEffectFragment.setEditModel(new EnterEffectFragment.EffectListener() {
            @Override
            public void onEffectReset() {
                closeEnterEffect(false);
            }

            @Override
            public void onDraftChanged(VideoDraft pVideoDraft) {
                if (pVideoDraft != null) {
                    resetUndoState(pVideoDraft);
                    closeEnterEffect(true);
                }
            }

            @Override
            public void onModelChanged(VideoClip pEffectModel) {
                // The panel's current effect is previewed, and the progress line restarts at 0.
                EditProject e = mChoiceView.createEffect(true);
                processEditPrepare(e, true);
                mProgressBar.setTime(0);
            }

            @Override
            public void onApplyAllTransition(int pTransitionIndex) {
                // Applies one transition index to every non-null clip, but only when the index is
                // not negative and there are at least two clips. Each clip's transition is built
                // against the previous non-null clip, and the first is built against null. Each
                // call passes false, so processEditPrepare only pauses the preview.
                if (getVideoDraft() != null && pTransitionIndex >= 0) {
                    List<VideoClip> mediaItems = getVideoDraft().getBlockModels();
                    if (mediaItems != null && mediaItems.size() > 1) {
                        VideoClip mPreModel = null;
                        VideoClip model;
                        EditProject effect;
                        int len = mediaItems.size();
                        for (int i = 0; i < len; i++) {
                            model = mediaItems.get(i);
                            if (model != null) {
                                model.setTransactionIndex(pTransitionIndex);
                                effect = TransitionBuilder.buildTransition(mPreModel, model);
                                processEditPrepare(effect, false);
                                mPreModel = model;
                            }
                        }

                    }
                }
            }
        });

    }

    private void closeEnterEffect(boolean onBackPress) {
        // onBackPress is passed on to the panel's hide. The player stretches back by the
        // enter-effect container's height, the full timeline is prepared again, system UI is made
        // visible and the seek bar selection is cleared.
        mChoiceView.hide(true, false, onBackPress);
        stretchPlayer(false, mEnterEffectContainer.getHeight());
        prepare();
        mPlayerContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mSeekBar.clearSelection();
    }

    private void openPoiTypePage() {
        // A network connection is checked first, with a toast when there is none. After that the
        // page is ignored while the player is shrunk or no draft exists.
        if (!DeviceInfoUtil.isNetworkAvailable()) {
            MessageToaster.showShortText(getString(R.string.honey_video_publish_network_error));
            return;
        }
        if (isShrinkPlayer || getVideoDraft() == null) {
            return;
        }
        mPoiTypeFragment.bindVideoDraft(getVideoDraft());
        mPoiTypeFragment.setScaleType(displayWidth > displayHeight ? SCALE_SIXTEEN_TO_NINE : SCALE_NINE_TO_SIXTEEN);
        mPoiTypeFragment.showPushBar(mPoiTypeFragment, false, mPoiContainer.getHeight());
    }


    public void startHandClip() {
        // Sums the full, uncut durations of all non-null clips and caps the total at 30000 ms. For
        // example, 12000 + 25000 = 37000 becomes 30000. This is applied with an empty code, then
        // the volumes are set to 1.0 and 0.0 and the clip style is cleared.
        if (getVideoDraft() != null) {
            if (getVideoDraft().getBlockModels() == null) {
                return;
            }
            long duration = 0;
            int len = getVideoDraft().getBlockModels().size();
            for (int i = 0; i < len; i++) {
                if (getVideoDraft().getBlockModels().get(i) != null) {
                    duration += getVideoDraft().getBlockModels().get(i).getDuration();
                }
            }
            getPresenter().applyEffect("", duration > 30000L ? 30000L : duration);
            getVideoDraft().setVolumes(1.0F, 0.0F);
            clipStyleFragment.markClipChanged();
            getVideoDraft().setClipStyle(-1);
        }
    }

    public void showCloseDialog() {
        // The first listener does nothing. The second finishes the activity. A touch outside the
        // dialog cancels it.
        HalfAlertDialog myPopupWindow = HalfAlertDialog.create(thisActivity(), DeviceInfoUtil.getStringRes(R.string.honey_back_tips), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        myPopupWindow.setCanceledOnTouchOutside(true);
        myPopupWindow.show();
    }

    public void changeEditEffectModel() {
        // Forgets the cached JSON so that the next model is prepared even if it matches the last
        // one.
        editEffectModel = null;
        firstPause = true;
    }

    public void processEditPrepare(boolean pNeedEffect) {
        processEditPrepare(null, pNeedEffect);
    }

    public void processEditPrepare(EditProject pEffectModel, boolean pNeedEffect) {
        // Four outcomes. pNeedEffect false pauses, and a null model resumes playback. A model
        // whose JSON equals the last prepared one also just resumes. Any other model is prepared
        // and its JSON remembered, but only when the helper exists.
        if (!pNeedEffect) {
            if (mPreviewHelper != null) {
                mPreviewHelper.pauseIfPlaying();
            }
            return;
        }
        if (pEffectModel == null) {
            if (mPreviewHelper != null) {
                mPreviewHelper.play();
            }
            return;
        }

        if (editEffectModel != null && editEffectModel.equals(EditProject.toJson(pEffectModel))) {
            if (mPreviewHelper != null) {
                mPreviewHelper.play();
            }
            return;
        }
        if (mPreviewHelper != null) {
            prepare(pEffectModel);
            editEffectModel = EditProject.toJson(pEffectModel);
        }
    }

    public FragProgressView getProgressBar() {
        return mProgressBar;
    }

    @Override
    protected void initDatas() {
        // Any exception, for example from missing metadata that cannot be parsed, shows the
        // draft-failed toast and skips the rest of the setup.
        try {

            mPresenter.attachView(this);
            if (getVideoDraft() != null) {
                if (getVideoDraft().getBlockModels() != null && getVideoDraft().getBlockModels().size() > 0) {
                    String path = getVideoDraft().getBlockModels().get(0).getVideoPath();
                    // Only the first clip is measured. Its size decides the player layout and the
                    // render size for the whole draft.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                    mmr.setDataSource(path);
                    String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (offset == -1) {
                        offset = Integer.valueOf(rotation);
                    }
                    currWidth = (int) Float.parseFloat(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    currHeight = (int) Float.parseFloat(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    log.debug("dbg: rotation = " + rotation + " ， currWidth = " + currWidth + " , currHeight = " + currHeight);
                    // True only for rotations that are odd multiples of 90, such as 90 or 270.
                    // Width and height are then swapped, so a 1920x1080 clip stored with rotation
                    // 90 becomes 1080x1920.
                    if (Integer.valueOf(rotation) % 180 != 0 && Integer.valueOf(rotation) % 90 == 0) {
                        float value = currWidth;
                        currWidth = currHeight;
                        currHeight = (int) value;
                    }
                    } finally {
                        // The retriever is released in finally, so a parse failure does not leak
                        // it.
                        mmr.release();
                    }
                }
                layoutPlayer();
                //渲染尺寸以短边720为基准
                renderWidth = 0;
                renderHeight = 0;
                // Scales so that the short side is 720. For example, 1080x1920 gives 720x1280 and
                // 1920x1080 gives 1280x720. A square clip takes the else branch and gives 720x720.
                // The filter control is shown only in that branch, for portrait and square clips.
                if (currWidth > currHeight) {
                    renderHeight = 720;
                    renderWidth = (int) (currWidth * 720 / (float) currHeight);
                    filterControlView.setVisiable(false);
                } else {
                    renderWidth = 720;
                    renderHeight = (int) (currHeight * 720 / (float) currWidth);
                    filterControlView.setVisiable(true);
                }
                // The render size is stored in the draft's usedCount and maxCount fields.
                getVideoDraft().usedCount = renderWidth;
                getVideoDraft().maxCount = renderHeight;
                preview.setSize(renderWidth, renderHeight);

                mVideoName = "" + System.currentTimeMillis();
                initBottomControlLayout();
                initFilterController();
                getPresenter().loadMusicStyles();
            }
        } catch (Exception e) {
            MessageToaster.showResourceShort(R.string.honey_get_video_draft_failed);
        }
    }

    private void initBottomControlLayout() {
        // With at most one clip, the duration label is hidden and the publish button is centred.
        // With more clips, the label shows the summed cut durations with one decimal (7500 ms
        // shows 7.5) and the publish button moves right with a 35 dp margin.
        if (getVideoDraft() == null || getVideoDraft().getBlockModels() == null) {
            return;
        }
        if (getVideoDraft().getBlockModels().size() <= 1) {
            mChangeTimeTv.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPublishTv.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.rightMargin = 0;
            mPublishTv.setLayoutParams(layoutParams);
        } else {
            mChangeTimeTv.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPublishTv.getLayoutParams();
            layoutParams.rightMargin = DeviceInfoUtil.dipToPx(35.0F);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mPublishTv.setLayoutParams(layoutParams);
            long allTime = 0;
            final int size = getVideoDraft().getBlockModels().size();
            for (int i = 0; i < size; i++) {
                VideoClip blockModel = getVideoDraft().getBlockModels().get(i);
                allTime += blockModel.getCutDuration();
            }
            DecimalFormat df = new DecimalFormat("#.0");

            mChangeTimeTv.setText(String.format(getString(R.string.honey_time_clip_change_duration), df.format(allTime / 1000f)));
        }
        // The seek bar's blocks are refreshed in every case.
        mSeekBar.refreshBlocks();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_video_controller;
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops audio beat processing, detaches the presenter, unregisters the subscriber and
        // observer that live for the whole activity, and drops the sticker listener before
        // releasing the preview helper.
        AudioBeatsParser.stopAudioProcessing();
        mPresenter.detachView(false);
        mPresenter.stopListening();

        mSplitBlockSubscriber.unregister();
        ObservableStates.PlayingState.getInstance().deleteObserver(this);
        mStickerContainerView.setStickerEditListener(null);

        mSplitBlockSubscriber = null;
        mBlockSubscriber = null;
        mLimitSubscriber = null;
        mDataChangeSubscriber = null;

        if (mPreviewHelper != null) {
            mPreviewHelper.release();
            mPreviewHelper = null;
        }
        hideEditTips();
        hideFilterTips();
    }

    public void initFilterController() {
        // A single tap on the filter control toggles playback.
        filterControlView.setOnSingleTap(() -> togglePlay());
        filterControlView.setOnFilterSelectedListener(new FilterRecycler.FilterSelectedListener() {
            @Override
            public void onFilterSelected(int pFilterId, FilterChainBuilder pFilterChainBuilder) {
                if (getVideoDraft() != null) {
                    // The chosen filter is stored in the draft, the frame count is bumped and the
                    // index is pushed into the helper's filter session. The reference to the
                    // surface texture is then dropped, so onResume no longer resets its buffer
                    // size.
                    getVideoDraft().filterIndex = pFilterId;
                    getVideoDraft().incrementFrameCount();
                    if (mPreviewHelper != null) {
                        mPreviewHelper.getFilterSession().setFilterIndex(pFilterId);
                        mPreviewHelper.stopPreview();
                    }
                    mSurfaceTexture = null;
                }

            }
        });

        // Posted so that the draft's filter is selected after the control has been laid out.
        filterControlView.post(new Runnable() {
            @Override
            public void run() {
                if (getVideoDraft() != null) {
                    filterControlView.selectFilter(getVideoDraft().filterIndex, true, false);
                }
            }
        });
    }


    public PreviewHelper getPreviewHelper() {
        return mPreviewHelper;
    }

    private void openBtnFx() {
        FxDialogFragment.newInstance().showDialog(getSupportFragmentManager());
    }

    private void resizePreview(float scale) {
        // dif is the space kept free below the preview: the control layout's height minus the
        // bottom layout's translation when no panel is the target, or a fixed 293 dp when one is.
        int dif;
        if (shrinkTarget == null) {
            dif = (int) (mControlLayout.getHeight() - mBottomLayout.getTranslationY());
        } else {
            dif = DeviceInfoUtil.dipToPx(293.0F);
        }
        previewContainer.getLayoutParams().height = DeviceInfoUtil.getScreenHeight() - dif;
        previewContainer.getLayoutParams().width = DeviceInfoUtil.getScreenWidth();
        ((RelativeLayout.LayoutParams) (previewContainer.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewContainer.bringToFront();

        // A landscape player is centred vertically in the space that remains. For example, a
        // screen 2000 px tall with dif 500, displayHeight 607 and scale 1 gives a top margin of
        // (2000 - 500 - 607) / 2 = 446.
        if (displayWidth > displayHeight) {
            int topMar = (int) (DeviceInfoUtil.getScreenHeight() - dif - displayHeight * scale) / 2;
            ((RelativeLayout.LayoutParams) (previewContainer.getLayoutParams())).topMargin = topMar;
        } else {
            ((RelativeLayout.LayoutParams) (previewContainer.getLayoutParams())).topMargin = 0;
        }
        preview.setLayoutSize((int) (displayWidth * scale), (int) (displayHeight * scale));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) preview.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // The preview gets a 5 dp top margin only while it is scaled below full size.
        if (scale >= 1.0F) {
            lp.topMargin = DeviceInfoUtil.dipToPx(0.0F);
        } else {
            lp.topMargin = DeviceInfoUtil.dipToPx(5.0F);
        }
        preview.setLayoutParams(lp);

    }

    private void openBtnNext() {
        // Ignored while the player is shrunk or no draft exists. Any exception during the setup
        // shows the unsupported-video toast.
        try {
            if (isShrinkPlayer || getVideoDraft() == null) {
                return;
            }
            if (getVideoDraft().getBlockModels() != null && getVideoDraft().getBlockModels().size() > 0) {
                // Latitude and longitude of the first clip are stored in the draft as strings made
                // by concatenation.
                Pair<Float, Float> mLatLon = getPresenter().getLocation(getVideoDraft().getBlockModels().get(0));
                getVideoDraft().setLatitude(mLatLon.first + "");
                getVideoDraft().setLongitude(mLatLon.second + "");
            }

            getVideoDraft().setEndTime(System.currentTimeMillis());
            // The empty listener stops taps on the publish container from reaching the views
            // beneath it.
            publishContainer.setOnClickListener(v -> { });
            publishContainer.setVisibility(View.VISIBLE);
            publishContainer.bringToFront();
            addOverRideBackPressed(publishFragment);

            mSeekBarContainer.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            previewContainer.setVisibility(View.GONE);
            publishFragment.showImagePreview();
            // Each mode change runs onPublishAnimationEnd first and then sets the visibility for
            // that mode. HIDE stretches the player back and prepares it again, image preview
            // pauses playback, and video preview plays.
            publishFragment.setModeListener(mode -> {
                onPublishAnimationEnd(mode);
                switch (mode) {
                    case HIDE:
                        stretchPublishPlayer(publishContainer.getHeight());
                        prepare();
                        videoControlViewsContainer.setVisibility(View.VISIBLE);
                        mControlLayout.setVisibility(View.VISIBLE);
                        mSeekBarContainer.setVisibility(View.VISIBLE);
                        preview.setVisibility(View.VISIBLE);
                        previewContainer.setVisibility(View.VISIBLE);
                        break;
                    case IMAGE_PREVIEW:
                        publishContainer.setVisibility(View.VISIBLE);
                        videoControlViewsContainer.setVisibility(View.GONE);
                        mSeekBarContainer.setVisibility(View.GONE);
                        getPreviewHelper().pauseIfPlaying();
                        preview.setVisibility(View.GONE);
                        break;
                    case VIDEO_PREVIEW:
                        getPreviewHelper().play();
                        publishContainer.setVisibility(View.VISIBLE);
                        videoControlViewsContainer.setVisibility(View.GONE);
                        mSeekBarContainer.setVisibility(View.GONE);
                        preview.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            });
            // The controls are hidden before the player shrinks by the publish container's height
            // and the timeline is prepared again.
            videoControlViewsContainer.setVisibility(View.GONE);
            mControlLayout.setVisibility(View.INVISIBLE);
            shrinkPublishPlayer(publishContainer.getHeight());
            hideEditTips();
            prepare();
        } catch (Exception e) {
            MessageToaster.showResourceShort(R.string.error_unsupported_video);
        }
    }

    private void openBtnMusic() {
        // Ignored while the player is shrunk or no draft exists.
        if (isShrinkPlayer || getVideoDraft() == null) {
            return;
        }
        musicFragment.bindVideoDraft(getVideoDraft());
        musicFragment.onMessagesLoaded();
        musicFragment.showPushBar(musicFragment, false, mMusicContainer.getHeight());

    }

    private void openBtnPaperSticker() {
        // Unlike the other panel openers, this one runs even while the player is shrunk. It needs
        // only a draft.
        if (getVideoDraft() == null) {
            return;
        }
        functionAdjustFragment.bindVideoDraft(getVideoDraft());
        functionAdjustFragment.onMessagesLoaded();
        functionAdjustFragment.showPushBar(functionAdjustFragment, false, mAdjustContainer.getHeight());
    }

    private void openBtnTextSticker() {
        if (isShrinkPlayer || getVideoDraft() == null) {
            return;
        }

        mNewSubtitleFragment.bindVideoDraft(getVideoDraft());
        // The subtitle fragment takes touches on the player container, so it can handle touches
        // over the video.
        mNewSubtitleFragment.setTouchContainer(mPlayerContainer);
        mNewSubtitleFragment.showPushBar(mNewSubtitleFragment, false, mSubtitleContainer.getHeight());

    }

    private void openBtnSpecialEffect() {
        // Ignored while the player is shrunk or no draft exists.
        if (isShrinkPlayer || getVideoDraft() == null) {
            return;
        }

        mSpecialEffectFragment.bindVideoDraft(getVideoDraft());
        mSpecialEffectFragment.showPushBar(mSpecialEffectFragment, false, mSpecialEffectContainer.getHeight());
    }

    /**
     * A POI or POI style picked in the POI panel or its place list is shown over the video at once.
     */
    @Override
    public void onPoiDisplayChanged(PoiPresenter.PoiDisplayInfo displayInfo) {
        // The true flag here marks a change made in the panel. Playback updates pass false.
        mHoneyVideoPOIView.setPoiInfo(displayInfo, true);
    }

    /**
     * Receives playback positions from the preview helper. Both callbacks feed the blender
     * filter's time directly, and UI changes are posted to the UI thread.
     */
    public class PlayPositionListener implements PreviewHelper.PlaybackProgressListener {
        // 播放块回调时长
        @Override
        public void onPositionChanged(final long pTimeMs, long pTotalDuration) {
            // The blender's timestamp is set on the calling thread. The progress line, the seek
            // bar, the POI overlay and the subtitle bar are updated on the UI thread.
            MDLog.i("mediaTime", "onPlaying offset = " + pTotalDuration + " , ptsMs = " + pTimeMs);
            if (bitmapBlenderFilter != null) {
                bitmapBlenderFilter.setTimeStamp(pTimeMs);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setTime((int) pTimeMs);
                    if (mSeekBarContainer != null) {
                        mSeekBarContainer.setProgress(pTimeMs);
                    }
                    int index = mSeekBarContainer.getCurrBlockIndex();
                    MDLog.i("mediaTime", "index === " + index);
                    VideoDraft videoDraft = getVideoDraft();
                    if (videoDraft != null) {
                        List<VideoClip> models = videoDraft.getBlockModels();
                        if (models != null && !models.isEmpty() && index >= 0 && index < models.size()) {
                            VideoClip mMediaInfo = models.get(index);
                            // During a clip edit the POI overlay is not updated from playback.
                            // Otherwise it shows the POI of the block under the playhead.
                            if (mMediaInfo != null && !isEdit && mPoiTypeFragment != null) {
                                PoiPresenter.PoiDisplayInfo info = mPoiTypeFragment.getDisplayInfo(mMediaInfo);
                                mHoneyVideoPOIView.setPoiInfo(info, false);
                            }
                            updateNewSubtitleSeekBar(pTimeMs);
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(long pPTSUS, long pPTSMS) {
            // While the subtitle panel is active it drives its own progress, so the blender gets a
            // playback time instead of a plain timestamp and the subtitle bar is left alone.
            if (mNewSubtitleFragment != null && !mNewSubtitleFragment.isViewActive()) {
                updateNewSubtitleSeekBar(pPTSMS);
            }
            if (bitmapBlenderFilter != null) {
                if (mNewSubtitleFragment != null && mNewSubtitleFragment.isViewActive()) {
                    bitmapBlenderFilter.setPlaybackTime(pPTSMS, false);
                } else {
                    bitmapBlenderFilter.setTimeStamp(pPTSMS);
                }
            }

        }

    }

    final void resetSpliced(List<VideoClip> models) {
        // Only the seek bar's blocks change here, and the draft is left as it is.
        mSeekBarContainer.setBlockModels(models);

    }

    public void updateNewSubtitleSeekBar(long timeMs) {
        // Maps player time, which is affected by clip speed, onto the subtitle timeline. Blocks
        // before the current one add their cut durations to pts and their scaled cut durations to
        // cutPts. For example, cuts of 3000 and 4000, scaled to 1500 and 4000, with speed 1 and
        // timeMs 6500 give 7000 + (6500 - 5500) / 1 = 8000.
        int index = mSeekBarContainer.getCurrBlockIndex();
        VideoDraft videoDraft = getVideoDraft();
        if (videoDraft != null) {
            List<VideoClip> models = videoDraft.getBlockModels();
            if (models != null && !models.isEmpty() && index >= 0 && index < models.size()) {
                VideoClip mMediaInfo = models.get(index);
                if (mNewSubtitleFragment != null) {
                    float speed = mMediaInfo.getSpeed();
                    long pts = 0;
                    long cutPts = 0;
                    for (int i = 0; i < index; i++) {
                        pts += models.get(i).getCutDuration();
                        cutPts += models.get(i).getScaledCutDuration();
                    }
                    pts = (long) (pts + (timeMs - cutPts) / speed);
                    mNewSubtitleFragment.updateProgress(pts);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MDLog.i("mediaProcessTextureView", "onResume");
        // Registrations and render setup happen only when a draft exists. Each registration is
        // undone in onPause.
        if (getVideoDraft() != null) {

            videoInsertSubscriber.register();
            getVideoDraft().setStartTime(System.currentTimeMillis());
            getPresenter().startBusListening();
            mLimitSubscriber.register();
            mDataChangeSubscriber.register();
            mBlockSubscriber.register();
            mHoneyVideoPOIView.setRenderSize(renderWidth, renderHeight);
            // The buffer size is reset only while a surface texture reference is held. Choosing a
            // filter drops that reference.
            if (mSurfaceTexture != null) {
                mSurfaceTexture.setDefaultBufferSize(renderWidth, renderHeight);
            }
            if (mPreviewHelper != null) {
                // Rendering resumes and the preview stops. Playback restarts only when onPause
                // actually paused it; otherwise, a prepare skipped while backgrounded is rerun.
                mPreviewHelper.resumeRendering();
                mPreviewHelper.stopPreview();
                if (mPlayingPaused) {
                    mPreviewHelper.play();
                    MDLog.i("player_debug", "step --- 3");
                    mIcPlay.setVisibility(View.INVISIBLE);
                } else {
                    if (mPrepareError) {
                        prepare();
                    }
                }
            }
            if (mPoiTypeFragment != null) {
                mPoiTypeFragment.setEffectModel(getEffectModel());
                mPoiTypeFragment.refresh();
            }
            shouldUpdateRenderSize = true;
        }
    }

    boolean shouldUpdateRenderSize = false;

    final void appendEffects() {
        // Sticker restoration waits for the next layout pass so the player container has its real
        // size. The listener removes itself on its first call.
        mPlayerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPlayerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getVideoDraft() != null) {
                    // Mask stickers are restored only when they have a local file directory. Saved
                    // controller models go back to the seek bar, and overlay stickers are
                    // re-added.
                    if (getVideoDraft().stickers != null && getVideoDraft().stickers.size() > 0) {
                        for(HaniSticker haniSticker : getVideoDraft().stickers.values()) {
                            if ( !TextUtils.isEmpty(haniSticker.localFileDir)) {
                                addMaskModel(new File(haniSticker.localFileDir),haniSticker);
                            }
                        } }
                    if (getVideoDraft().filterModels != null && getVideoDraft().filterModels.size() > 0) {
                        mSeekBarContainer.setVideoControllers(getVideoDraft().filterModels);
                    }
                    if (getVideoDraft() != null && getVideoDraft().overlayStickers != null) {
                        for(HaniSticker haniSticker : getVideoDraft().overlayStickers.values()) {
                            addEffect(haniSticker);
                        }
                    }
                }
            }
        });
        // The GPS and weather data from the first clip feed a single parser, which is registered
        // for three sticker types on the cleared FilterPreview.
        GpsWeatherTrackerData data = gpsDatafromEffectModel(getEffectModel(), getVideoDraft());
        stickerParser = new FilterPreview.GpsWeatherStickerParser(data);
        preview.clearAll();
        preview.registerStickerParser(7, stickerParser);
        preview.registerStickerParser(5, stickerParser);
        preview.registerStickerParser(6, stickerParser);
        // The mPreviewHelper and bitmapBlenderFilter fields must already be set. The blender gets
        // the render size, the draft and the preview before it is added as a tracker.
        bitmapBlenderFilter.setSize(renderWidth, renderHeight);
        bitmapBlenderFilter.setDraft(getVideoDraft(), stickerParser);
        bitmapBlenderFilter.bindPreview(preview, false);
        mPreviewHelper.addTracker(bitmapBlenderFilter);
    }


    public EditProject getEffectModel() {
        // Built on first use from the draft. It stays null while there is no draft.
        if (effectModel == null) {
            if (getVideoDraft() != null) {
                effectModel = getVideoDraft().buildTimeline(DeviceInfoUtil.getAppContext(), false);
            }
        }
        return effectModel;
    }

    @Override
    public BitmapBlenderFilter initFilterPreview(VideoDraft pVideoDraft) {
        // Any existing blender is removed from the helper and destroyed before a new one is made,
        // so only one blender is ever attached. mPreviewHelper must already be set. stickerParser
        // is whatever appendEffects last built, and it is null before that.
        if (bitmapBlenderFilter != null) {
            mPreviewHelper.removeTracker(bitmapBlenderFilter);
            bitmapBlenderFilter.destroy();
        }
        bitmapBlenderFilter = new BitmapBlenderFilter(DeviceInfoUtil.getAppContext());
        preview.clearAll();
        bitmapBlenderFilter.setSize(renderWidth, renderHeight);
        bitmapBlenderFilter.setDraft(pVideoDraft, stickerParser);
        bitmapBlenderFilter.bindPreview(preview, false);
        mPreviewHelper.addTracker(bitmapBlenderFilter);
        return bitmapBlenderFilter;
    }

    @Override
    public BitmapBlenderFilter getFilter() {
        return bitmapBlenderFilter;
    }


    @Override
    public void renderSubtitles(long time) {
        // Moves the blender to the given time so that subtitles are drawn for that moment.
        if (bitmapBlenderFilter != null) {
            bitmapBlenderFilter.setPlaybackTime(time, false);
        }
    }

    @Override
    public void showEditClipView(boolean pShow) {
        // The edit-clip play button and the main play icon are shown alternately, never both at
        // once.
        mEditClipPlay.setVisibility(pShow ? View.VISIBLE : View.INVISIBLE);
        MDLog.i("player_debug", "step --- 4");
        mIcPlay.setVisibility(pShow ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MDLog.i("mediaProcessTextureView", "onPause");
        // Unregisters the four subscribers that onResume registers. The cached timeline is dropped
        // so that getEffectModel rebuilds it after the resume.
        getPresenter().stopBusListening();
        mLimitSubscriber.unregister();
        mDataChangeSubscriber.unregister();
        mBlockSubscriber.unregister();
        videoInsertSubscriber.unregister();
        if (mPreviewHelper != null) {
            mPreviewHelper.pauseFlag();
            // Records whether the pause actually stopped running playback, which onResume reads
            // back.
            mPlayingPaused = mPreviewHelper.pauseIfPlaying();
            // startRecording stops the static render loop
            mPreviewHelper.startRecording();
        }
        mStickerContainerView.resetEditState();
        effectModel = null;
    }

    /**
     * 播放，暂停
     */
    private void togglePlay() {
        // Ignored without a helper and player, and while the loader is up. With the edit panel
        // open, a playing preview pauses; otherwise processEditPrepare(true) gets a null model and
        // resumes.
        if (mPreviewHelper == null || mPreviewHelper.getPlayer() == null) {
            return;
        }

        if (processLoadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mChoiceView.isShowingPanel()) {
            processEditPrepare(!mPreviewHelper.getPlayer().isPlaying());
        } else {

            if (!mPreviewHelper.getPlayer().isPlaying()) {
                mPreviewHelper.play();
            } else {
                // Outside the edit panel, pausing also stops the preview.
                mPreviewHelper.pauseIfPlaying();
                mPreviewHelper.stopPreview();
            }
        }

    }

    /**
     * Makes hiding idempotent. The tips window is dismissed only on the switch from shown to
     * hidden, and later calls do nothing until showActionsBtn clears the flag.
     */
    private boolean isHiddenActionBar = false;
    final void hiddenActionsBtn() {
        if (!isHiddenActionBar) {
            isHiddenActionBar = true;
            if (mTipsWindow.isShowing()) {
                mTipsWindow.dismiss();
            }
        }
    }

    final void showActionsBtn() {
        if (isHiddenActionBar) {
            isHiddenActionBar = false;
        }
    }

    @Override
    public LifeHolderOwner lifeHolder() {
        return this;
    }

    private void addMaskModel(File file, final HaniSticker haniSticker) {
        // Nothing happens when the mask store returns no model for the file.
        final MaskModel maskModel = MaskStore.getInstance().getMask(this, file.getAbsolutePath());
        if (maskModel != null) {
            int id = IdGenerator.nextId();
            boolean restored = false;
            // A positive centerX marks a sticker that was placed before. It keeps its saved id and
            // is positioned from its saved normalized centre. For example, centerX 0.5 with
            // displayWidth 1080 and width 200 gives originX 440.
            if (haniSticker.centerX > 0.0F) {
                id = haniSticker.addId;
                restored = true;
            }
            haniSticker.addId = id;
            maskModel.setModelType(id);
            final EffectInfo stickerEntity = new EffectInfo();
            stickerEntity.setCover(maskModel.getPreviewPath());
            stickerEntity.setId((long) id);
            EffectInfo.StickerLocation location = new EffectInfo.StickerLocation();

            // A new sticker is a square a quarter of the shorter display side, converted to dp and
            // back, and it is centred in the player container. Its normalized centre, unit scale
            // and zero angle are saved on the sticker.
            int defaultWidth = Math.min(displayHeight, displayWidth);

            int dp = DeviceInfoUtil.pxToDip((float) defaultWidth) / 4;
            if (haniSticker.centerX > 0.0F) {
                haniSticker.setOrientation(getResources().getConfiguration().orientation, displayWidth, displayHeight, mPlayerContainer);
                location.setOriginX(haniSticker.centerX * displayWidth - haniSticker.width / 2.0F);
                location.setOriginY(haniSticker.centerY * displayHeight - haniSticker.height / 2.0F);
                location.setWidth(haniSticker.width);
                location.setHeight(haniSticker.height);
                location.setAngle(haniSticker.angle);

            } else {
                location.setOriginX(mPlayerContainer.getWidth() / 2.0F - DeviceInfoUtil.dipToPx((float) dp) / 2);
                location.setOriginY(mPlayerContainer.getHeight() / 2.0F - DeviceInfoUtil.dipToPx((float) dp) / 2);
                location.setWidth(DeviceInfoUtil.dipToPx((float) dp));
                location.setHeight(DeviceInfoUtil.dipToPx((float) dp));
                haniSticker.centerX = (location.getOriginX() + location.getWidth() / 2.0F) / mPlayerContainer.getWidth();
                haniSticker.centerY = (location.getOriginY() + location.getHeight() / 2.0F) / mPlayerContainer.getHeight();
                haniSticker.scaleX = 1.0F;
                haniSticker.scaleY = 1.0F;
                haniSticker.angle = 0.0F;
            }

            stickerEntity.setLocationScreen(location);
            Drawable drawable = getResources().getDrawable(R.drawable.bg_sticker_edit);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            mStickerContainerView.addSticker(bitmap, stickerEntity, new StickerView.StickerTransformListener() {
                @Override
                public void onTransform(PointF centerOffset, long pStickerId, float pScale, int width, int height, float pAngle) {
                    // Only transforms of this sticker's own id are applied. The centre is
                    // normalized by the container size, and the renderer and draft get the same
                    // scale on both axes.
                    if (getVideoDraft() != null) {
                        if (mPreviewHelper != null && stickerEntity.getId() == pStickerId) {
                            float centerX = centerOffset.x / mPlayerContainer.getWidth();
                            float centerY = centerOffset.y / mPlayerContainer.getHeight();
                            float scale = pScale;
                            mPreviewHelper.updateSticker(new PointF(centerX, centerY), scale, pAngle, (int) pStickerId);
                            mPreviewHelper.stopPreview();
                            getVideoDraft().updateSticker((int) pStickerId, centerX, centerY, scale,
                                                          scale, width, height, pAngle);
                        }

                    }
                }
            });
            if (mPreviewHelper != null) {
                mPreviewHelper.addSticker(maskModel, id);
                mPreviewHelper.stopPreview();
            }
            haniSticker.orientationDefault = getResources().getConfiguration().orientation;
            // Only new stickers are added to the draft, so restoring saved ones does not duplicate
            // them.
            if (!restored && getVideoDraft() != null) {
                getVideoDraft().addSticker(haniSticker);
            }
        }
    }

    private void addEffect(final HaniSticker haniSticker) {
        // Places an overlay sticker. A negative addId means a new sticker, which is centred in the
        // display with a side of a quarter of the container's shorter side. Any other value
        // restores the saved position.
        final EffectInfo stickerEntity = new EffectInfo();
        EffectInfo.StickerLocation location = new EffectInfo.StickerLocation();
        int defaultWidth = Math.min(mPlayerContainer.getHeight(), mPlayerContainer.getWidth());

        int dp = DeviceInfoUtil.pxToDip((float) defaultWidth) / 4;
        if (haniSticker.addId < 0) {
            int id = IdGenerator.nextId();
            stickerEntity.setId((long) id);
            location.setOriginX(displayWidth / 2.0F - DeviceInfoUtil.dipToPx((float) dp) / 2);
            location.setOriginY(displayHeight / 2.0F - DeviceInfoUtil.dipToPx((float) dp) / 2);
            location.setWidth(DeviceInfoUtil.dipToPx((float) dp));
            location.setHeight(DeviceInfoUtil.dipToPx((float) dp));
        } else {
            int id = haniSticker.addId;
            stickerEntity.setId((long) id);
            haniSticker.setOrientation(getResources().getConfiguration().orientation, displayWidth, displayHeight, mPlayerContainer);
            location.setOriginX(haniSticker.centerX * displayWidth - haniSticker.width / 2.0F);
            location.setOriginY(haniSticker.centerY * displayHeight - haniSticker.height / 2.0F);
            location.setWidth(haniSticker.width);
            location.setHeight(haniSticker.height);
            location.setAngle(haniSticker.angle);
        }

        stickerEntity.setLocationScreen(location);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_sticker_edit);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        mStickerContainerView.addSticker(bitmap, stickerEntity, new StickerView.StickerTransformListener() {
            @Override
            public void onTransform(PointF centerOffset, long pStickerId, float pScale, int width, int height, float pAngle) {
                // The first transform saves the id on the sticker and adds the sticker to the
                // draft's overlays if it is missing. Every transform then updates the draft and
                // redraws the sticker on the preview.
                float centerX = centerOffset.x / mPlayerContainer.getWidth();
                float centerY = centerOffset.y / mPlayerContainer.getHeight();
                haniSticker.addId = (int) pStickerId;
                if (getVideoDraft() != null) {
                    if(!getVideoDraft().hasOverlaySticker("" + (int) pStickerId)){
                        getVideoDraft().addOverlaySticker(haniSticker);
                    }
                    getVideoDraft()
                            .updateOverlaySticker((int) pStickerId, centerX, centerY, pScale, pScale, width, height, pAngle);
                    preview.drawSticker("" + pStickerId, haniSticker);
                }
            }
        });

    }

    @Override
    public LifeControlTextureView getVideoView() {
        return mSurfaceView;
    }

    @Override
    public void onFxItemClick(int position, int type) {
        // Only the type is used. The clicked position is ignored.
        mSeekBarContainer.onTypeSelected(type);
    }

    @Override
    public void resetBlockModels(List<VideoClip> pBlockModels) {
        if (getVideoDraft() != null) {
            getVideoDraft().setBlockModels(pBlockModels);
            mSeekBarContainer.setBlockModels(getVideoDraft().getBlockModels());
            changeBottomTime();
        }
    }

    private void changeBottomTime() {
        // Formats the total real duration with one decimal and strips a trailing ".0". For
        // example, 7000 ms shows as 7 and 7500 ms as 7.5.
        DecimalFormat df = new DecimalFormat("#.0");
        String cutDuration = df.format(getProvider().getWholeRealDuration() / 1000f);
        if (cutDuration.contains(".0")) {
            cutDuration = cutDuration.replace(".0", "");
        }
        mChangeTimeTv.setText(String.format(getString(R.string.honey_time_clip_change_duration), cutDuration));
    }

    @Override
    public FilterPreview getFilterPreview() {
        return preview;
    }

    private void resetCutPlanButton() {
        // Modifies the seek bar's existing plan info in place, resetting it to the whole cut
        // duration, the default title and the default color string, and then sets it back.
        VideoRecyclerEditSeekBar.ClipStylePlanInfo info = mSeekBarContainer.seekBar.getClipStylePlanInfo();
        info.setDuration(mSeekBarContainer.seekBar.getWholeCutDuration());
        info.setTitle(VideoRecyclerEditSeekBar.ClipStylePlanInfo.DEFAULT_TITLE);
        info.setColor("0,0,0,1.0");
        mSeekBarContainer.seekBar.setClipStylePlanInfo(info);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter saves its state here. It is restored in the storage-permission callback.
        getPresenter().saveState(outState);
    }

    public void publishUploadProgress(final float progress) {
        // Progress is expected on a 0 to 100 scale and is truncated, so 42.7 shows as 42. The mask
        // shown with it blocks taps on the controls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                publishProgressView.setVisibility(View.VISIBLE);
                videoMask.setVisibility(View.VISIBLE);

                publishProgressView.setMax(100L);
                publishProgressView.setProgress((long) progress);
            }
        });
    }

    public void setPublishStatusVisible(final boolean visible) {
        // The progress view and the tap-blocking mask are always shown or hidden together.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    publishProgressView.setVisibility(View.VISIBLE);
                    videoMask.setVisibility(View.VISIBLE);
                } else {
                    publishProgressView.setVisibility(View.GONE);
                    videoMask.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onPublishAnimationEnd(HoneyVideoSendPreviewFragment.ModeListener.PreviewMode mode) {
        // Video preview rebuilds the timeline filters without the blender and hides FilterPreview.
        // HIDE restores the draft's filter index and shows the preview and seek bar again.
        // Failures show a toast and are reported.
        try {
            switch (mode) {
                case VIDEO_PREVIEW:
                    if (getVideoDraft() == null) {
                        break;
                    }
                    setStaticFilter(getVideoDraft().buildTimeline(this, true, true), true);
                    preview.setVisibility(View.GONE);
                    break;
                case HIDE:
                    if (getVideoDraft() != null) {
                        mPreviewHelper.setFilterType(getVideoDraft().filterIndex);
                        preview.setVisibility(View.VISIBLE);
                        mSeekBarContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case IMAGE_PREVIEW:
                    preview.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            MessageToaster.showResourceShort(R.string.error_unsupported_video);
            EventReporter.getInstance().reportError(e);
        }
    }

    @Override
    protected void onPublishAnimationRunning(float scale) {
    }

    @Override
    protected void onPlayerAnimationEnd(int flag) {
        // Flag 3 restores the draft's filter and shows the preview and controls. Flag 2 rebuilds
        // the timeline filters, with the blender during a clip edit or while subtitles are the
        // target, and hides the controls.
        VideoDraft videoDraft = getVideoDraft();
        if (videoDraft != null) {
            if (flag == 3) {
                filterControlView.selectFilter(videoDraft.filterIndex, true, false);
                if (mPreviewHelper != null) {
                    mPreviewHelper.setFilterType(videoDraft.filterIndex);
                }
                preview.setVisibility(View.VISIBLE);
                videoControlViewsContainer.setVisibility(View.VISIBLE);
            } else if (flag == 2) {
                if (isEdit || shrinkTarget == mNewSubtitleFragment) {
                    setStaticFilter(videoDraft.buildTimeline(this, true, true), true, BitmapBlenderFilter.class);
                } else {
                    setStaticFilter(videoDraft.buildTimeline(this, true, true), true);
                }
                // FilterPreview stays visible over the shrunk player only while the subtitle panel
                // is the target.
                if (shrinkTarget == mNewSubtitleFragment) {
                    preview.setVisibility(View.VISIBLE);
                } else {
                    preview.setVisibility(View.GONE);
                }
                videoControlViewsContainer.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onPlayerAnimationRunning(float scaleXY) {

        // Resizes the preview on every animation frame to follow the current scale.
        resizePreview(scaleXY);
    }

    @Override
    protected void onBottomControlLayoutAnimRunning(float scaleXY) {
        resizePreview(scaleXY);
    }

    @Override
    protected void onBottomControlLayoutAnimEnd() {
        // Restores the draft's filter selection and the preview once the bottom controls have
        // finished animating.
        VideoDraft videoDraft = getVideoDraft();
        if (videoDraft != null) {
            filterControlView.selectFilter(videoDraft.filterIndex, true, false);
            if (mPreviewHelper != null) {
                mPreviewHelper.setFilterType(videoDraft.filterIndex);
            }
            preview.setVisibility(View.VISIBLE);
            videoControlViewsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepare() {
        // Rebuilds the timeline from the current draft and caches it. Does nothing without a
        // draft.
        VideoDraft videoDraft = getVideoDraft();
        if (videoDraft != null) {
            effectModel = videoDraft.buildTimeline(DeviceInfoUtil.getAppContext(), false);
            prepare(effectModel);
        }
    }

    @Override
    public void prepare(final EditProject pEffectModel) {
        // A call made while backgrounded only sets the flag that onResume checks. Otherwise, on
        // the UI thread, a helper that is already prepared just swaps in the model; if not, it is
        // stopped, given the project and started. The model must hold at least one video clip,
        // since clip 0's path is logged.
        if (!isForeground()) {
            mPrepareError = true;
        } else {
            mPrepareError = false;
            runOnUiThread(() -> {
                if (mPreviewHelper != null) {
                    MDLog.i("prepareprepare", "url = " + pEffectModel.getVideoTrack().getClips().get(0).getPath());
                    if (mPreviewHelper.isPrepared()) {
                        mPreviewHelper.updateVideoModel(pEffectModel);
                    } else {
                        MDLog.i("prepareprepare", "prepare url = " + pEffectModel.getVideoTrack().getClips().get(0).getPath());
                        mPreviewHelper.stopAndUnlock();
                        mPreviewHelper.setEditProject(pEffectModel);
                        mPreviewHelper.startPreview(pEffectModel, "", true);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        // Does nothing until a preview helper exists. The same holds for resume.
        if (mPreviewHelper != null) {
            mPreviewHelper.pauseIfPlaying();
        }
    }

    @Override
    public void resume() {
        if (mPreviewHelper != null) {
            mPreviewHelper.play();
        }
    }

    @Override
    public boolean isLand() {
        // Reports the draft's over-limit state, or false when there is no draft.
        return getVideoDraft() == null ? false : getVideoDraft().isOverLimit();
    }

    public static GpsWeatherTrackerData gpsDatafromEffectModel(EditProject pModel, VideoDraft pVideoDraft) {
        // Reads the side-data JSON next to the first clip. If that is non-empty, the weather,
        // speed and altitude trackers at time 0 are merged into one object, and an object with no
        // fields is returned when none match. Any failure returns null.
        GpsWeatherTrackerData gpsWeatherTrackerData = null;
        try {
            MediaClip cut = pModel.getVideoTrack().getClips().get(0);
            String itemPath = cut.getPath();
            String jsonPath = VideoDraft.toJsonPath(itemPath);
            String content = FileUtils.readFileToString(new File(jsonPath));
            if (!TextUtils.isEmpty(content)) {
                VideoItem item = pVideoDraft.loadVideoItem(itemPath);
                Map<String, TrackerItem> map = BitmapBlenderFilter.getViewAnimationTrackers(item.getTrackerInfo(), 0L);
                gpsWeatherTrackerData = new GpsWeatherTrackerData();
                for (TrackerItem trackerItem : map.values()) {
                    AbsTrackerData data = trackerItem.getTrackerData();
                    if (data instanceof GpsWeatherTrackerData) {
                        if (((GpsWeatherTrackerData) data).getType() == GpsWeatherTrackerData.TYPE_WEATHER) {
                            gpsWeatherTrackerData.setWeather(((GpsWeatherTrackerData) data).getWeatherCode(), ((GpsWeatherTrackerData) data).getTemperature(),
                                                             ((GpsWeatherTrackerData) data).getWeather());
                        } else if (((GpsWeatherTrackerData) data).getType() == GpsWeatherTrackerData.TYPE_SPEED) {
                            gpsWeatherTrackerData.setSpeed(((GpsWeatherTrackerData) data).getSpeed());
                        } else if (((GpsWeatherTrackerData) data).getType() == GpsWeatherTrackerData.TYPE_HEIGHT) {
                            gpsWeatherTrackerData.setAltitude(((GpsWeatherTrackerData) data).getAltitude());
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            gpsWeatherTrackerData = null;
        }
        return gpsWeatherTrackerData;
    }

    @Override
    public void finish() {
        // The tips window is dismissed before the activity finishes.
        if (mTipsWindow != null) {
            mTipsWindow.dismiss();
        }
        if (mMusicDialogFragment != null) {
        }
        super.finish();
    }

    public void showClipStyleFragment() {
        // Ignored while the player is shrunk or no draft exists. Undo history is cleared before
        // the panel opens, and the panel gets the seek bar, the draft and the presenter's music
        // style list.
        if (isShrinkPlayer || getVideoDraft() == null) {
            return;
        }
        getPresenter().clearUndoHistory();
        clipStyleFragment.bindVideoDraft(getVideoDraft());
        clipStyleFragment.bindEditData(getProvider(), getVideoDraft(), getPresenter().getMusicStyleList());
        clipStyleFragment.showPushBar(clipStyleFragment, false, mClipStyleContainer.getHeight());
    }

    private void hideEditTips() {
        if (mEditTips != null && mEditTips.isShowing()) {
            mEditTips.dismiss();
        }
    }

    private void showEditTips() {
        // Offered only until the edit tip counts as used. The popup is created once, its dismissal
        // records the use, and it is anchored to the seek bar.
        if (FirstUseRecords.isFirstUse("first_use_edit_tip")) {
            if (mEditTips == null) {
                mEditTips = new TipsPopup(this);
                mEditTips.setDismissListener(() -> FirstUseRecords.recordFirstUse("first_use_edit_tip"));
            }
            if (!mEditTips.isShowing()) {
                mEditTips.showFullScreenTip(mSeekBarContainer.getBar(), Html.fromHtml(DeviceInfoUtil.getStringRes(R.string.honey_video_edit_tip)));
            }
        }
    }

    private void hideFilterTips() {
        if (mFilterTip != null && mFilterTip.isShowing()) {
            mFilterTip.dismiss();
        }
    }

    private boolean showFilterTips() {
        // Records the first use as soon as the tip is shown, so it appears at most once, and its
        // dismissal chains to the edit tip. Returning true tells hideProcessView not to show the
        // edit tip at the same time.
        if (FirstUseRecords.isFirstUse("first_use_filter_tip")) {
            if (mFilterTip == null) {
                mFilterTip = new TipsPopup(this);
                mFilterTip.setDismissListener(new TipsPopup.TipsDismissListener() {
                    @Override
                    public void onDismissed() {
                        FirstUseRecords.recordFirstUse("first_use_filter_tip");
                        showEditTips();
                    }
                });
            }
            if (!mFilterTip.isShowing()) {
                mFilterTip.showFullScreenTouchTip(mFilterTipContainer, Html.fromHtml(DeviceInfoUtil.getStringRes(R.string.honey_filter_slide_tip)));
                FirstUseRecords.recordFirstUse("first_use_filter_tip");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Anchor view for the filter tip, bound in initViews.
     */
    View mFilterTipContainer;
}
