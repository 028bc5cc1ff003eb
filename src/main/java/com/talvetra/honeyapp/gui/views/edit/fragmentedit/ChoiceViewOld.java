/*
 * Bottom panel for editing one clip block of a video. Tabs switch between time, speed and
 * enter-effect editors, a range bar scrolls the clip's time offset, and buttons ask a listener to
 * move or delete the block. setDataSource passes the provider's current block to applyModel, which
 * picks a tab, fills the range bar and sets the button states. Editor picks then update that model
 * and notify the ChoiceActionListener and the EventBus. show slides the panel in and snapshots the
 * draft; hide slides it out, reports onHide, posts the final model with its modified flag and
 * clears it, while a back press hands the snapshot to ChoiceSaveListener.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.utils.ViewLogger;
import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.draft.DraftLoader;
import com.talvetra.honeyapp.event.bus.EventBus;
import com.talvetra.honeyapp.event.model.EditEvent;
import com.talvetra.honeyapp.foundation.util.EditUtils;
import com.talvetra.honeyapp.gui.animation.SimpleAnimatorListener;
import com.talvetra.honeyapp.gui.views.edit.StretchScrollView;
import com.talvetra.honeyapp.gui.views.edit.model.EditModel;
import com.talvetra.honeyapp.gui.views.edit.provider.BlockProvider;
import com.talvetra.honeyapp.gui.views.edit.rangebar.NewVideoRangeBar;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.molive.gui.common.view.dialog.TipDialog;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft.FrameInfo;
import com.talvetra.moment.mediautils.effect.MediaEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * The OnClickListener and ScrollChangeListener methods here are empty. Range-bar scrolling is
 * handled by the listener registered in setupListeners.
 */
public class ChoiceViewOld extends FrameLayout implements View.OnClickListener, BaseHoneyActivity.BackPressedOverride, StretchScrollView.ScrollChangeListener {
    ViewLogger logger = new ViewLogger(this);
    private TabLayout tabLayout;
    TimeFrag timeFrag;
    SpeedFrag speedFrag;
    EnterEffectFrag enterEffectFrag;
    private NewVideoRangeBar rangeBar;
    /**
     * The tab positions are compared with timeTab, speedTab and effectTab, so this array must list
     * its titles in that order.
     */
    private final String[] tabTitles = AppContext.getResources().getStringArray(R.array.honey_manual_editing_tab);
    private ImageView moveLeftButton;
    private ImageView moveRightButton;
    private ImageView deleteButton;

    private final int timeTab = 0;
    private final int speedTab = 1;
    private final int effectTab = 2;
    /**
     * currentIndex is the edited block's position in the provider's list, and blockCount is that
     * list's size. Both guard moveLeft and moveRight and decide the button states.
     */
    private int currentIndex = 0;
    private int blockCount = 0;
    /**
     * This is set by time and speed picks and by delete. commitSelection sends it with the final
     * event and then clears it.
     */
    private boolean modified = false;
    private ObjectAnimator translationAnimator;
    private ChoiceActionListener actionListener;
    private EditModel currentModel;
    private EditModel previousModel;
    private boolean scrollPending = false;
    // - 宽度处理比例因子:为了计算出正确的预览图数量
    private float previewScale = 1;
    // 滑动中为 false，此时不响应外部传入的时间偏移
    boolean timeOffsetEnabled = true;
    private TextView arrowView;
    BlockProvider blockProvider;
    VideoDraft videoDraft;
    VideoDraft resultDraft;
    /**
     * The chosen tab survives applyModel calls, so the same editor opens for the next block unless
     * the first-block rule forces the time tab.
     */
    int selectedTab = 0;
    /**
     * This makes repeated show or hide calls no-ops until the state flips.
     */
    boolean showing = false;

    public ChoiceViewOld(Context context) {
        super(context);
        initView(null);
    }

    public ChoiceViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ChoiceViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @RequiresApi(api = 21)
    public ChoiceViewOld(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    public void setChoiceActionListener(ChoiceActionListener mChoiceActionListener) {
        this.actionListener = mChoiceActionListener;
    }

    public EditModel getCurModel() {
        return this.currentModel;
    }

    private void initView(AttributeSet attrs) {
        // The layout must be inflated before bindViews, and the views bound before setupListeners,
        // because every listener is attached to a bound child.
        LayoutInflater.from(getContext()).inflate(R.layout.honey_view_edit_choice_old, this);
        bindViews();
        setupListeners();
        setupGestureDetector();
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.choice_tl_effect);
        timeFrag = (TimeFrag) findViewById(R.id.choice_time_layout);
        speedFrag = (SpeedFrag) findViewById(R.id.choice_speed_layout);
        enterEffectFrag = (EnterEffectFrag) findViewById(R.id.choice_enter_effect_layout);
        rangeBar = (NewVideoRangeBar) findViewById(R.id.video_range_bar);
        arrowView = (TextView)findViewById(R.id.choice_arrow);

        moveLeftButton = (ImageView) findViewById(R.id.move_left);
        moveRightButton = (ImageView) findViewById(R.id.move_right);
        deleteButton = (ImageView) findViewById(R.id.delete);

        // Each thumbnail is a tenth of the screen width less 40 px, using integer division. For
        // example, a screen 1080 px wide gives (1080 - 40) / 10 = 104.
        int intW = (AppContext.getScreenWidth() - 40) / 10;
        int intH = AppContext.getDimensionPixelSize(R.dimen.video_range_bar_item_height);
        rangeBar.setThumbnailSize(intW, intH);


        tipsText = (TextView) findViewById(R.id.choice_title_tips_tv);
        tipsLayout = findViewById(R.id.choice_title_tips_layout);

        setupTabs();
    }

    private void setupTabs() {
        if(tabLayout != null) {
            // Clearing first stops the tabs from doubling if this runs again.
            tabLayout.removeAllTabs();
            for(int i = 0, j = tabTitles.length; i < j; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[i]);
                tabLayout.addTab(tab);
            }
        }
    }

    private void setupListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setChecked(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab also runs setChecked, so the shown editor is
                // reloaded with currentModel. This is how applyModel refreshes the editor when the
                // remembered tab is already selected.
                setChecked(tab.getPosition());
            }
        });


        rangeBar.setOnScrollListener(new NewVideoRangeBar.RangeScrollListener() {
            @Override
            public void onScrollChanged(StretchScrollView stretchScrollView, int x, int y, int oldX, int oldY) {
                if (null != currentModel) {
                    // The bar position is converted to an offset within the model's duration and
                    // stored on the model. updateRangeBar and applyModel later read it back from
                    // there.
                    currentModel.setTimeOffset((long) rangeBar.computeTimeOffset((int) currentModel.getDuration()));
                    //响应进度变化，更新预览页
                    if (null != actionListener) {
                        actionListener.onTimeChanged((int) currentModel.getTimeOffset());
                    }
                }
            }

            @Override
            public void onScrollTypeChanged(StretchScrollView.ScrollType scrollType) {
                // When scrolling stops, an event of type 3 is posted and external offsets are
                // accepted again. Any other scroll type blocks them, so setTimeOffset cannot move
                // the bar while the user drags it.
                if (scrollType == StretchScrollView.ScrollType.IDLE) {
                    if (!scrollPending) {
                    }
                    EventBus.post(new EditEvent(3, null));
                    timeOffsetEnabled = true;
                    logger.log("type_value_change onScrollTypeChanged");
                } else if (timeOffsetEnabled) {
                    timeOffsetEnabled = false;
                }
            }

            @Override
            public void onProgressChanged(int ms) {
                if (null != actionListener) {
                    actionListener.onTimeChanged(ms);
                }
            }
        });

        rangeBar.setOnTipsChangeListener(new NewVideoRangeBar.TipsChangeListener() {
            @Override
            public void onShowTips(String source) {
                // This sums the clip durations of every block, so blockProvider must already be
                // set by setDataSource when tips appear.
                long duration = 0;
                List<EditModel> modelList = blockProvider.getBlockModels();
                if(modelList != null && !modelList.isEmpty()) {
                    for(EditModel model : modelList) {
                        duration += model.getClipDuration();
                    }
                }
                tipsLayout.setVisibility(View.VISIBLE);
                // Integer division by 100 and then float division by 10 keep one decimal. For
                // example, 12345 becomes 123 and then "12.3". A zero total falls back to the text
                // supplied by the range bar.
                String totalText = duration > 0 ? String.valueOf(duration / 100 / 10.f) : source;
                tipsText.setText(String.format(AppContext.getString(R.string.hani_choice_edit_total_tip), totalText));
            }

            @Override
            public void onHideTips() {
                tipsLayout.setVisibility(View.GONE);
            }
        });

        moveLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLeft();
            }
        });
        moveRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveRight();
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClose();
            }
        });

        timeFrag.setOnSelectedListener(new BlockSelectedListener() {
            @Override
            public void onSelected(EditModel model) {
                // The offset is recomputed against the model's current duration before the bar is
                // redrawn. The redraw passes true as the last argument, where applyModel passes
                // false.
                modified = true;

                model.setTimeOffset((long) rangeBar.computeTimeOffset((int) model.getDuration()));

                updateRangeBar(model);
                EventBus.post(new EditEvent(3, null));
                //响应进度变化，更新预览页
                if (null != actionListener) {
                    actionListener.onModelUpdated();
                }
            }
        });
        speedFrag.setOnSelectedListener(new BlockSelectedListener() {
            @Override
            public void onSelected(EditModel model) {
                modified = true;

                model.setTimeOffset((long) rangeBar.computeTimeOffset((int) model.getDuration()));
                updateRangeBar(model);

                EventBus.post(new EditEvent(3, null));

                //响应进度变化，更新预览页
                if (null != actionListener) {
                    actionListener.onModelUpdated();
                }
            }
        });

        enterEffectFrag.setOnSelectedListener(new BlockSelectedListener() {
            @Override
            public void onSelected(EditModel firstBlock) {
                // This view is disabled before the listener previews an effect built from the
                // previous and current blocks.
                setEnabled(false);
                if (null != actionListener) {
                    actionListener.onPreviewEffect(getPreviewEffect(true));
                }
            }
        });
    }

    private TextView tipsText;
    private View tipsLayout;

    public void updateRangeBar(EditModel mCurModel) {
        if (null != rangeBar && null != mCurModel) {
            rangeBar.updateRange(mCurModel.getRangeData(), (int) mCurModel.getTimeOffset(), (int) mCurModel.getClipDuration(), (int) mCurModel.getDuration(), true);
        }
    }

    private void moveLeft() {
        // Moving is a no-op at the first block here and at the last block in moveRight. The
        // listener performs the move, and currentIndex changes only when applyModel or
        // setActionStateByIndex runs again.
        if (currentIndex - 1 < 0) {
            return;
        }
        if (null != actionListener) {
            actionListener.onMoveLeft(currentModel);
        }
    }

    private void moveRight() {
        if (currentIndex + 1 > blockCount - 1) {
            return;
        }
        if (null != actionListener) {
            actionListener.onMoveRight(currentModel);
        }
    }

    private void deleteCurrent() {
        if (null != actionListener) {
            // modified is set only when a listener receives the delete.
            modified = true;
            actionListener.onDelete(currentModel);
        }
    }

    public void setWholeTimeListener(TimeFrag.WholeTimeListener listener) {
        timeFrag.setWholeTimeListener(listener);
    }

    private void requestClose() {
        // With a save listener, the panel closes only if canClose returns true; without one it
        // always closes. dismiss(false) commits the model and drops the draft snapshot.
        if (null != listener) {
            boolean shouldClose = listener.canClose();
            if (shouldClose) {
                dismiss(false);
            }
        } else {
            dismiss(false);
        }
    }

    GestureDetector gestureDetector;

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                logger.log("onFling veX = " + velocityX + "  , veY = " + velocityY);
                // Raw screen coordinates are used so the distances stay correct while the panel
                // itself is translated.
                int dx = (int) (e2.getRawX() - e1.getRawX());
                int dy = (int) (e2.getRawY() - e1.getRawY());
                // The angle is the ratio of horizontal distance to downward distance, compared
                // with tan 30° ≈ 0.577. For example, dx 50 and dy 300 on a 1920 px screen give
                // 0.17, and 300 > 240, so a downward fling closes the panel. Upward drags make dy
                // negative and fail the height test.
                float angle = (dy == 0 ? (Math.abs(dx) / 1) : (Math.abs(dx) / (float) dy));
                // 向下快速滑动且角度较陡时关闭
                if (angle < Math.tan(Math.PI / 6) && dy > AppContext.getScreenHeight() / 8.f) {
                    if (velocityY > 0) {
                        dismiss(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the rest of the gesture.
                // onTouchEvent forwards its result, so the panel takes the touches that reach it.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public MediaEffect getPreviewEffect(boolean isFirst) {
        // When isFirst is true, the previous block is paired with the current one; otherwise null
        // is passed as the previous block.
        return EditUtils.createEffect(isFirst ? previousModel : null, currentModel);
    }

    public void setDataSource(BlockProvider blockProvider, VideoDraft videoDraft) {
        this.blockProvider = blockProvider;
        this.videoDraft = videoDraft;
        // The UI is updated only when the provider has a block list. Otherwise the references are
        // just stored.
        if (blockProvider != null && blockProvider.getBlockModels() != null) {
            applyModel(blockProvider.getCurrentModel(), blockProvider.getCurrentBlockIndex(), blockProvider.getBlockModels().size());
        }
    }

    private void applyModel(EditModel currentModel, int currentIndex, int blockCount) {
        if (null != currentModel) {
            this.currentModel = currentModel;
            this.currentIndex = currentIndex;
            this.blockCount = blockCount;

            if (currentIndex > 0) {
                // previousModel is the block just before the current one. It is null for the first
                // block or when no provider is set.
                previousModel = blockProvider != null ? blockProvider.getBlockModel(currentIndex - 1) : null;
            } else {
                previousModel = null;
            }
            // An out-of-range remembered tab resets to the time tab. So does the effect tab on
            // block 0, which setChecked would refuse.
            if (selectedTab == -1 || selectedTab >= tabLayout.getTabCount()) {
                selectedTab = 0;
            }
            if (currentIndex == 0 && selectedTab == effectTab) {
                selectedTab = 0;
            }
            // Selecting the tab fires onTabSelected or onTabReselected, and both load the editor
            // with the new currentModel.
            tabLayout.getTabAt(selectedTab).select();

            if (null != this.currentModel) {
                // The preview frames and the range are rebuilt for every new model. The final
                // argument false differs from the true that updateRangeBar passes.
                rangeBar.setPreviewFrames(buildFrameTimestamps(currentModel), this.currentModel);
            }
            rangeBar.updateRange(currentModel.getRangeData(), (int) this.currentModel.getTimeOffset(), (int) currentModel.getClipDuration(), (int) currentModel.getDuration(), false);

            if (null != actionListener) {
                actionListener.onModelChanged(this.currentModel);
            }
            setActionStateByIndex(this.currentIndex);
        }
    }

    public EditModel getModel() {
        return currentModel;
    }

    @Override
    public void onClick(View v) {

    }

    private void ensureAnimator() {
        if (null == translationAnimator) {
            // One lazily created animator is shared by show and hide. It moves translationY from
            // the panel height to 0 over 300 ms; start slides the panel in and reverse slides it
            // out.
            translationAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{AppContext.getDimensionPixelSize(R.dimen.controller_choice_height), 0});
            translationAnimator.setDuration(300);
        }
    }

    private void animateIn(Animator.AnimatorListener listener) {
        ensureAnimator();
        // Dropping old listeners matters here. Without it, a hide listener still attached would
        // set the view GONE when a later show's animation ended.
        translationAnimator.removeAllListeners();
        if (null != listener)
            translationAnimator.addListener(listener);
        translationAnimator.start();
    }

    private void animateOut(Animator.AnimatorListener listener) {
        ensureAnimator();
        translationAnimator.removeAllListeners();
        if (null != listener)
            translationAnimator.addListener(listener);
        translationAnimator.reverse();
    }

    public void show(boolean anim) {
        if (!showing) {
            showing = true;
            // Animates only when the view was not already visible, or is still sliding out.
            boolean reallyAnim = anim && (getVisibility() != View.VISIBLE || (translationAnimator != null && translationAnimator.isRunning()));
            setVisibility(View.VISIBLE);
            if (reallyAnim) {
                animateIn(null);
            }
            loadDraft();
        }
    }

    private void loadDraft() {
        // The draft is copied only once per open cycle. A repeat show or refreshDraft keeps the
        // first snapshot until resetDraftFlag runs.
        if (!draftLoaded && videoDraft != null) {
            resultDraft = DraftLoader.copy(videoDraft);
            draftLoaded = true;
        }
    }

    public void hide(boolean send, boolean anim, boolean backPressed) {
        if (showing) {
            showing = false;

            // Without animation, or when the panel is already not visible, it goes GONE at once.
            // Otherwise GONE waits for onAnimationEnd, and the move and delete buttons are
            // unclickable while it slides.
            boolean reallyAnim = anim && getVisibility() == View.VISIBLE;

            if (!reallyAnim) {
                setVisibility(GONE);
            }

            if (reallyAnim) {
                animateOut(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        moveLeftButton.setClickable(false);
                        moveRightButton.setClickable(false);
                        deleteButton.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        clearAnimation();
                        setVisibility(View.GONE);
                        moveLeftButton.setClickable(true);
                        moveRightButton.setClickable(true);
                        deleteButton.setClickable(true);
                    }
                });
            }

            if (null != actionListener) {
                // onHide runs before commitSelection clears currentModel, so the listener still
                // sees the edited model.
                actionListener.onHide(currentModel, null);
            }

            if (send) {
                this.commitSelection(0);
            }
            // After a back press the flag stays set, so onOverRideBackPressed can still restore
            // the snapshot. Any other close drops it, so the next show takes a fresh copy.
            if (!backPressed) {
                resetDraftFlag();
            }
        }
    }

    private void resetDraftFlag() {
        draftLoaded = false;
    }

    public boolean isVisibleToUser() {
        return isShown();
    }

    public void dismiss(boolean backPressed) {
        hide(true, true, backPressed);
    }

    @Override
    public void onScrollChanged(StretchScrollView stretchScrollView, int x, int y, int oldX, int oldY) {
        // do nothing
    }

    @Override
    public void onScrollTypeChanged(StretchScrollView.ScrollType scrollType) {
        // do nothing
    }

    private void commitSelection(int timeOffset) {
        if (currentModel != null) {
            // An event of type 2 carrying the model and the modified flag is posted. Afterwards
            // getModel and getCurModel return null until applyModel runs. A second call posts
            // nothing.
            EditEvent editEvent = new EditEvent(2, currentModel);
            editEvent.setModified(modified);
            EventBus.post(editEvent);
            modified = false;
            currentModel = null;
        }
    }

    @Deprecated
    private List<FrameInfo> buildPreviewFrames(EditModel model) {
        List<FrameInfo> previewModels = new ArrayList<>();
        long duration = model.getDuration();
        for (int i = 0; i < 10; i++) {
            // Ten evenly spaced stamps are made, scaled by 1000, and the last is pulled back by
            // 1000 when it exceeds 2000. For example, duration 5000 gives 0, 500000 … 4500000, and
            // the last becomes 4499000.
            long timestamp = (long) (i * (duration / 10.f) * 1000);
            if (i == 9 && timestamp > 2 * 1000) {
                timestamp -= 1 * 1000;
            }
            FrameInfo previewModel = new FrameInfo(timestamp, 0, model.getVideoPath());
            previewModels.add(previewModel);
        }
        return previewModels;
    }

    private List<FrameInfo> buildFrameTimestamps(EditModel editModel) {
        List<FrameInfo> previewModels = new ArrayList<>();
        long baseTimestamp = 20;
        long duration = editModel.getDuration();
        // Frames are taken every second whole thousand, starting at 20. Their count comes from
        // floor((20 + duration) * previewScale / 1000). For example, duration 5000 gives a length
        // of 5 and stamps at 20, 2020 and 4020.
        for (int i = 0, length = (int) Math.floor(((baseTimestamp + duration) * previewScale) / 1000); i < length; i += 2) {
            long timestamp = i * 1000 + baseTimestamp;
            FrameInfo previewModel = new FrameInfo(timestamp, 0, editModel.getVideoPath());
            previewModels.add(previewModel);
        }
        // A frame at the exact duration is added when 20 + duration is not a whole thousand. For
        // example, 5000 leaves 20 and adds a frame at 5000, making four frames, while 4980 adds
        // none.
        if (0 < (baseTimestamp + duration) % 1000) {
            FrameInfo previewModel = new FrameInfo(duration, 0, editModel.getVideoPath());
            previewModels.add(previewModel);
        }
        return previewModels;
    }

    private boolean draftLoaded;

    private void setChecked(int targetIndex) {
        // The first block has no enter effect. The tab strip has already moved, so the dialog's
        // confirm reselects the remembered tab, reset to time if it was effect. The editors stay
        // unchanged, and touching outside cannot dismiss the dialog.
        if (targetIndex == effectTab && currentIndex == 0) {
            selectedTab = selectedTab == effectTab ? timeTab : selectedTab;
            TipDialog dialog = TipDialog.create(getContext(), AppContext.getString(R.string.honey_hint_first_no_enter_filter), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabLayout.getTabAt(selectedTab).select();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // All three editors are hidden, and then only the chosen one is shown with
            // currentModel.
            timeFrag.setVisibility(GONE);
            speedFrag.setVisibility(GONE);
            enterEffectFrag.setVisibility(GONE);

            if (targetIndex == timeTab) {
                timeFrag.setModel(currentModel);
                timeFrag.setVisibility(VISIBLE);
            } else if (targetIndex == speedTab) {
                speedFrag.setModel(currentModel);
                speedFrag.setVisibility(VISIBLE);
            } else if (targetIndex == effectTab) {
                enterEffectFrag.setBlockModel(currentModel);
                enterEffectFrag.setVisibility(VISIBLE);
            }
            selectedTab = targetIndex;
        }
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        // The snapshot is restored only if one was taken this cycle. The flag is always cleared,
        // and true is returned in every case.
        if (listener != null && draftLoaded) {
            listener.onRestoreDraft(resultDraft);
        }
        resetDraftFlag();
        return true;
    }

    public void refreshDraft() {
        loadDraft();
    }

    public interface ChoiceActionListener {
        void onMoveLeft(EditModel model);

        void onHide(EditModel model, VideoRecyclerEditSeekBar.BlockView blockView);

        void onPreviewEffect(MediaEffect mediaEffect);

        void onModelUpdated();

        void onMoveRight(EditModel model);

        void onDelete(EditModel model);

        void onModelChanged(EditModel model);

        void onTimeChanged(int time);
    }

    private ChoiceSaveListener listener;

    public void setListener(ChoiceSaveListener listener) {
        this.listener = listener;
    }

    public interface ChoiceSaveListener {
        void onRestoreDraft(VideoDraft draft);
        boolean canClose();
    }

    public void setActionStateByIndex(int index) {
        currentIndex = index;
        // With a single block, all three buttons are dimmed and disabled. Otherwise the ends
        // disable only one direction; for example, with 3 blocks at index 2 only the right button
        // is dimmed.
        if (blockCount == 1) {
            moveLeftButton.setAlpha(0.5f);
            moveRightButton.setAlpha(0.5f);
            deleteButton.setAlpha(0.5f);
            moveLeftButton.setEnabled(false);
            moveRightButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            moveLeftButton.setAlpha(1f);
            moveRightButton.setAlpha(1f);
            deleteButton.setAlpha(1f);
            moveLeftButton.setEnabled(true);
            moveRightButton.setEnabled(true);
            deleteButton.setEnabled(true);

            if (index == 0) {
                moveLeftButton.setAlpha(0.5f);
                moveLeftButton.setEnabled(false);
            } else if (index == blockCount - 1) {
                moveRightButton.setAlpha(0.5f);
                moveRightButton.setEnabled(false);
            }
        }
    }

    public void setTimeOffset(long time) {
        // External offsets apply only while the panel is shown and the user is not dragging the
        // bar.
        if (isShown() && timeOffsetEnabled) {
            rangeBar.setTimeOffset(time);
        }
    }

    public int getTime() {
        int time = 0;
        if(currentModel != null) {
            // The division truncates, so 5999 becomes 5.
            time = (int) (currentModel.getDuration() / 1000L);
        }
        return time;
    }
}
