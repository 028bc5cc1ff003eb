/*
 * A bottom edit panel for one video clip: it inflates its layout, wires its buttons, speed picker
 * and time-range picker to small helper listeners, and slides in and out with a single
 * translationY animator. bind and applyModel load the current clip and the clip before it from the
 * controller. show makes one copy of the draft, guarded by draftReady; hide posts a TimelineEvent
 * for the clip and then clears the model. Range edits set pendingSend, so the commit event reports
 * changed time. The draft copy needs the videoDraft that bind sets, and refreshState retries the
 * copy.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.TimelineEvent;
import com.talvetra.honeyapp.foundation.util.TransitionBuilder;
import com.talvetra.honeyapp.gui.AnimationCallbacks;
import com.talvetra.honeyapp.gui.views.edit.StretchScrollView;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.SpeedView;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.TimeRangeView;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.kit.VideoDraftHelper;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

public class ChoiceView extends FrameLayout implements View.OnClickListener,
        BaseHoneyActivity.BackPressListener, StretchScrollView.ScrollViewListener {

    private View cancelButton;
    private View confirmButton;
    private View titleTipsLayout;
    private TextView titleTipsText;
    private View deleteButton;
    private SpeedView speedView;
    /**
     * Package-private so SpeedChangeListener can push an updated clip into it.
     */
    TimeRangeView timeRangeView;
    /**
     * Package-private so DeleteConfirmListener can report deletions; may be null, and each use
     * checks for that.
     */
    ChoiceActionListener choiceActionListener;
    /**
     * The clip being edited, changed in place by SpeedChangeListener; commitEdit sets it to null.
     */
    VideoClip model;
    /**
     * The clip before the current one in the controller's list, used as the start of the enter
     * transition; it is null for the first clip.
     */
    private VideoClip previousModel;
    private EditController provider;
    private ChoiceListener listener;
    private VideoDraft videoDraft;
    /**
     * The copy of videoDraft made by ensureDraft and handed to ChoiceListener.onDraftCommitted.
     */
    private VideoDraft editDraft;
    private HalfAlertDialog deleteDialog;
    /**
     * Set by notifyEditStart and sent as the changed-time flag of the commit event, then cleared.
     */
    private boolean pendingSend = false;
    private ObjectAnimator animator;
    /**
     * Set as soon as show or hide is called, not when the slide ends, so repeat calls are ignored
     * even mid-animation.
     */
    boolean shown = false;
    /**
     * True while editDraft holds a usable copy; confirmEdit, and any hide not caused by a back
     * press, clear it so the next show copies again.
     */
    private boolean draftReady;

    public ChoiceView(Context context) {
        super(context);
        initView();
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setChoiceActionListener(ChoiceActionListener choiceActionListener) {
        this.choiceActionListener = choiceActionListener;
    }

    /**
     * The order matters: the views only exist after inflate, and the listeners are attached to the
     * views findViews stored.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.honey_view_edit_choice, this);
        findViews();
        setClickListeners();
        initGestures();
    }

    private void findViews() {
        cancelButton = findViewById(R.id.btn_cancel_enter_effect);
        confirmButton = findViewById(R.id.btn_confirm_enter_effect);
        deleteButton = findViewById(R.id.delete_clip_edit);
        titleTipsText = (TextView) findViewById(R.id.choice_title_tips_tv);
        titleTipsLayout = findViewById(R.id.choice_title_tips_layout);
        timeRangeView = (TimeRangeView) findViewById(R.id.video_time_range);
        speedView = (SpeedView) findViewById(R.id.speed_view);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(CancelClickListener.create(this));
        confirmButton.setOnClickListener(ConfirmClickListener.create(this));
        deleteButton.setOnClickListener(DeleteClickListener.create(this));
        speedView.setOnSpeedChange(SpeedChangeListener.create(this));
        // Any total-time change marks the edit as started and posts event code 1 with the current
        // clip; the total is shown only when isReported is true.
        timeRangeView.setRangeViewListener(new TimeRangeView.RangeViewListener() {
            @Override
            public void onTotalTimeChanged(float totalLength, boolean isReported) {
                if (isReported)
                    showTotalTime(totalLength);
                notifyEditStart();
                SystemEventPoster.postEvent(new TimelineEvent(1, ChoiceView.this.model, true));
            }

            @Override
            public void onEdgeHit() {
                showMinLengthTip();
            }

            @Override
            public void onScrollSettled() {
                hideTip();
            }

            @Override
            public void onMaxDurationReached() {
                showMaxLengthTip();
            }
        });

    }

    /**
     * Created in initGestures during construction, so onTouchEvent always finds it set.
     */
    private GestureDetector gestureDetector;

    private void initGestures() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event keeps the rest of the gesture coming to this
                // view; without it onFling would never be called.
                return true;
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Worked case on a 1920-pixel-tall screen: dx 100 and dy 300 give a ratio of 0.33,
                // under tan 30° (about 0.577), and 300 > 240, so the panel closes. A deltaY of 0
                // is replaced by 1 to keep the ratio finite, and an upward swipe fails the
                // distance test.
                int deltaX = (int) (e2.getRawX() - e1.getRawX());
                int deltaY = (int) (e2.getRawY() - e1.getRawY());
                // A fast, mostly vertical downward swipe closes the panel
                if (Math.abs(deltaX) / (float) (deltaY == 0 ? 1 : deltaY) < Math.tan(Math.PI / 6) &&
                        deltaY > DeviceInfoUtil.getScreenHeight() / 8.0f && velocityY > 0) {
                    // dismiss(false) hides with commit and animation, and also resets draftReady.
                    dismiss(false);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * For an enter transition the previous clip is the starting point; otherwise the transition is
     * built with no start clip.
     */
    public EditProject createEffect(boolean isEnterTransition) {
        return TransitionBuilder.buildTransition(isEnterTransition ? previousModel : null, model);
    }

    /**
     * Re-enables the delete button first, then lets refreshDeleteButton turn it off again if the
     * draft has one block or fewer. Nothing is loaded unless the provider and its block list are
     * non-null.
     */
    public void bind(EditController provider, VideoDraft videoDraft) {
        deleteButton.setClickable(true);
        this.provider = provider;
        this.videoDraft = videoDraft;
        if (this.provider != null && this.provider.getBlockModels() != null) {
            applyModel(this.provider.getCurrentModel(), this.provider.getCurrentBlockIndex());
            refreshDeleteButton();
        }
    }

    /**
     * A null model is ignored, so the old clip stays bound. Unlike updateModel, this also calls
     * onModelBound.
     */
    private void applyModel(VideoClip model, int index) {
        if (model != null) {
            this.model = model;
            // An index of 0 or below, or a missing provider, leaves previousModel null.
            this.previousModel = index > 0 && this.provider != null ? this.provider.getBlockModel(index - 1) : null;
            this.timeRangeView.setData(this.model);
            if (this.choiceActionListener != null) {
                this.choiceActionListener.onModelBound(this.model);
            }
            this.speedView.setData(this.model);
        }
    }

    /**
     * Rebinds the clip and its predecessor like applyModel, but without calling onModelBound.
     */
    public void updateModel(VideoClip model, int index) {
        if (model != null) {
            this.model = model;
            this.previousModel = index > 0 && this.provider != null ? this.provider.getBlockModel(index - 1) : null;
            this.timeRangeView.setData(this.model);
            this.speedView.setData(this.model);
        }
    }

    public VideoClip getModel() {
        return this.model;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts event code 3 with no clip and tells the action listener that editing began.
     */
    private void notifyEditStart() {
        pendingSend = true;
        SystemEventPoster.postEvent(new TimelineEvent(3, null));
        if (choiceActionListener != null) {
            choiceActionListener.onEditStart();
        }
    }

    /**
     * ConfirmClickListener sends clicks here. The delete button is turned off first. The panel is
     * dismissed unless a ChoiceListener is set and refuses through canCancel. The delete dialog is
     * closed in either case.
     */
    final void cancelEdit() {
        deleteButton.setClickable(false);
        if (listener != null) {
            boolean should = listener.canCancel();
            if (should) dismiss(false);
        } else {
            dismiss(false);
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    /**
     * CancelClickListener and the back press call this. The copy goes out only if a listener
     * exists and a copy was made, and the flag is cleared either way. The panel stays as it is.
     */
    final void confirmEdit() {
        if (listener != null && draftReady) {
            listener.onDraftCommitted(editDraft);
        }
        resetDraftFlag();
    }

    /**
     * The dialog is created on first use and reused afterwards.
     */
    final void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = HalfAlertDialog.create(getContext(),
                    R.string.honey_delete_clip_tip,
                    null, DeleteConfirmListener.create(this));
        }
        deleteDialog.show();
    }

    /**
     * The button is dimmed and disabled when there is no draft, no block list, or only one block,
     * so the last clip cannot be deleted. With two blocks it is enabled.
     */
    final void refreshDeleteButton() {
        if ((videoDraft == null || videoDraft.getBlockModels() == null)
                || (videoDraft.getBlockModels().size() <= 1)) {
            deleteButton.setAlpha(0.6f);
            deleteButton.setClickable(false);
        } else {
            deleteButton.setAlpha(1f);
            deleteButton.setClickable(true);
        }
    }

    private void clampSpeed(float speed) {
        int pageTime = (int) (this.model.getDuration() * speed);
        if (this.model.getCutStartTime() + this.model.getCutDuration() > pageTime) {
            this.model.setCutStartTime(Math.max(0L, (long) ((pageTime - this.model.getCutDuration()) / speed)));
            this.model.setCutDuration(Math.min(this.model.getCutDuration(), pageTime));
            notifyEditStart();
        }
    }

    /**
     * One animator, running from the panel height down to 0 over 300 ms: animateIn starts it and
     * animateOut reverses it.
     */
    private void ensureAnimator() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "translationY", new float[]{DeviceInfoUtil.getDimenPixelSize(R.dimen.controller_choice_height), 0f});
            animator.setDuration(300);
        }
    }

    private void animateIn(Animator.AnimatorListener listener) {
        ensureAnimator();
        // Clearing old listeners stops a previous hide's end listener from setting GONE after a
        // later slide in.
        animator.removeAllListeners();
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    private void animateOut(Animator.AnimatorListener listener) {
        ensureAnimator();
        animator.removeAllListeners();
        if (listener != null) animator.addListener(listener);
        animator.reverse();
    }

    /**
     * Repeat calls are ignored while shown, and the slide is skipped if the view is already
     * visible and not sliding out. The draft copy is made after the view becomes visible.
     */
    public void show(boolean anim) {
        if (shown) return;
        shown = true;
        // If the view is already visible but the animator is running, the slide in still plays.
        if (!anim || (getVisibility() == View.VISIBLE && (animator == null || !animator.isRunning()))) anim = false;
        setVisibility(View.VISIBLE);
        if (anim) animateIn(null);
        ensureDraft();
    }

    /**
     * Copies once per editing session and does nothing until bind has supplied videoDraft.
     */
    private void ensureDraft() {
        if (!draftReady && videoDraft != null) {
            editDraft = VideoDraftHelper.copy(videoDraft);
            draftReady = true;
        }
    }

    /**
     * Without animation the view is gone at once; with animation, GONE is set when the reverse
     * slide ends. If the view was not visible, the animation is skipped.
     */
    public void hide(boolean send, boolean anim, boolean fromBackPress) {
        if (!shown) return;
        shown = false;
        if (!anim || getVisibility() != View.VISIBLE) anim = false;
        if (!anim) setVisibility(View.GONE);
        if (anim) {
            animateOut(new AnimationCallbacks.AnimationEndListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    clearAnimation();
                    setVisibility(View.GONE);
                }
            });
        }
        // This must run before commitEdit, which sets model to null.
        if (choiceActionListener != null) {
            choiceActionListener.onBlockSelected(model, null);
        }
        if (send)
            commitEdit();
        // When the hide comes from a back press, draftReady stays set, so the existing copy is
        // reused.
        if (!fromBackPress) {
            resetDraftFlag();
        }
    }

    private void resetDraftFlag() {
        draftReady = false;
    }

    /**
     * Uses View.isShown, which also needs every ancestor to be visible, so it can differ from the
     * shown field.
     */
    public boolean isShowingPanel() {
        return isShown();
    }

    public void dismiss(boolean afterBackPressed) {
        hide(true, true, afterBackPressed);
    }

    @Override
    public void onScrollStateChanged(StretchScrollView.ScrollState scrollState) {

    }

    @Override
    public void onScrollChanged(StretchScrollView stretchScrollView, int w, int h, int oldw, int oldh) {

    }

    /**
     * Posts event code 2 with the clip and the pendingSend flag, then clears both. With a null
     * model it does nothing, so a second commit sends no event.
     */
    private void commitEdit() {
        if (model != null) {
            TimelineEvent event = new TimelineEvent(2, model);
            event.setChangedTime(pendingSend);
            SystemEventPoster.postEvent(event);
            pendingSend = false;
            model = null;
        }
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        confirmEdit();
        return true;
    }

    /**
     * Retries the draft copy, for example once bind has supplied videoDraft, and recomputes the
     * delete button.
     */
    public void refreshState() {
        ensureDraft();
        refreshDeleteButton();
    }

    /**
     * canCancel can block dismissal in cancelEdit; onDraftCommitted receives the copy from
     * confirmEdit.
     */
    public interface ChoiceListener {
        boolean canCancel();

        void onDraftCommitted(VideoDraft draft);
    }

    /**
     * Within the shown code, this class calls onEditStart, onBlockSelected and onModelBound, and
     * DeleteConfirmListener calls onModelDeleted.
     */
    public interface ChoiceActionListener {
        void onEditStart();

        void onSegmentChanged(int direction);

        void onModelSelected(VideoClip model);

        void onBlockSelected(VideoClip model, VideoRecyclerEditSeekBar.BlockView blockView);

        void onPreviewReady(EditProject editProject);

        void onModelSubmitted(VideoClip model);

        void onModelDeleted(VideoClip clip);

        void onModelBound(VideoClip model);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setWholeTimeListener(TimeRangeView.WholeTimeProvider wholeTimeListener) {
        this.timeRangeView.setWholeTimeListener(wholeTimeListener);
    }

    /**
     * Divides the clip duration by 1000 and truncates, so 4500 gives 4; with no clip it returns 0.
     */
    public int getTime() {
        return model != null ? (int) (model.getDuration() / 1000) : 0;
    }

    /**
     * The total-time, minimum and maximum tips share one layout, so each call replaces the
     * previous tip's colour and text.
     */
    public void showTotalTime(float totalLength) {
        titleTipsLayout.setBackgroundColor(DeviceInfoUtil.getColorRes(R.color.honey_clip_edit_total_time_tip));
        titleTipsLayout.setVisibility(View.VISIBLE);
        titleTipsText.setText(String.format(DeviceInfoUtil.getStringRes(R.string.hani_choice_edit_total_tip), totalLength));
    }

    public void showMinLengthTip() {
        titleTipsLayout.setBackgroundColor(DeviceInfoUtil.getColorRes(R.color.hani_c12));
        titleTipsLayout.setVisibility(View.VISIBLE);
        titleTipsText.setText(R.string.honey_clip_edit_min_length_tip);
    }

    public void showMaxLengthTip() {
        titleTipsLayout.setBackgroundColor(DeviceInfoUtil.getColorRes(R.color.hani_c12));
        titleTipsLayout.setVisibility(View.VISIBLE);
        titleTipsText.setText(R.string.honey_clip_edit_max_length_tip);
    }

    /**
     * INVISIBLE keeps the tip's space in the layout, unlike GONE.
     */
    public void hideTip() {
        titleTipsLayout.setVisibility(View.INVISIBLE);
    }

}
