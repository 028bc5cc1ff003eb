/*
 * Lets the user pick a sub-range of a video clip on a horizontal strip of thumbnails, and writes
 * the chosen start and length in milliseconds back into the VideoClip. A fixed-width window in the
 * middle of the view stands for the current cut. The whole video is drawn at a scale
 * (selectionWidth) at which that window equals the cut, so pixels convert to milliseconds through
 * pixelsToTime. Handle drags go through DragHelper to dragCallback, which resizes the cut, slides
 * the window by scrolling the list, refuses the step, or rebuilds through applyModel; a Handler
 * loop keeps scrolling while a handle sits near a screen edge. setData must come first: it
 * installs the clip, measures the side margin on the next layout and posts applyModel, which
 * rebuilds the thumbnails and scroll position from the model.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.DragHelper;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;

import java.util.ArrayList;
import java.util.List;

/**
 * Time range selector with draggable start/end handles and thumbnail preview.
 */
public class TimeRangeView extends RelativeLayout {

    /**
     * Child views come from honey_view_time_range in bindViews; each SlideIndicator is built
     * around one handle and shows that handle's time.
     */
    private RecyclerView recyclerView;
    private ImageView leftSlider;
    private ImageView rightSlider;
    private TextView totalTimeText;
    private SlideIndicator startTip;
    private SlideIndicator endTip;
    private View topLine;
    private View bottomLine;
    private View leftShadow;
    private View rightShadow;

    /**
     * Every handle move and every finger scroll writes the cut start and cut duration here, so
     * setData must have supplied it before any touch or scroll arrives.
     */
    private VideoClip clipModel;
    private ThumbAdapter adapter;

    /**
     * Width of the central selection window; after applyModel the cut always maps onto this many
     * pixels.
     */
    private static final int RANGE_WIDTH_PX = DeviceInfoUtil.dipToPx(200.0F);
    /**
     * Vertical inset of both shadows from the top and bottom of the handles.
     */
    private static final int LINE_THICKNESS_PX = DeviceInfoUtil.dipToPx(7.0F);
    /**
     * Budget in seconds for the whole output; see getMaxAllowedSeconds.
     */
    private static final int MAX_CLIP_SECONDS = 30;
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Used both as the number of thumbnails per window width and as the number of spacer items
     * around them.
     */
    private static final int HALF_SPAN = 2;

    /**
     * Pixel width of the entire video at the current scale, duration / cutDuration * range width:
     * 60000 ms with a 15000 ms cut over 600 px gives 2400 px. Zero until applyModel runs.
     */
    private int selectionWidth = 0;
    /**
     * Running horizontal scroll of the list in pixels, summed from onScrolled deltas; 0 means the
     * leading spacer is fully shown.
     */
    private int scrollOffset = 0;
    private int screenWidth = DeviceInfoUtil.getScreenWidth();
    /**
     * Gap between the view edge and each handle, (width - RANGE_WIDTH_PX) / 2, set on the first
     * global layout after setData; also the width of both spacer items.
     */
    public int sideMargin = 0;
    /**
     * Set when a handle is captured and cleared by setData; while set, onLayout stops recording
     * handle positions.
     */
    private boolean dragging = false;
    /**
     * True while the Handler loop is scrolling; onLayout then leaves handle and shadow placement
     * to the RelativeLayout pass.
     */
    private boolean autoScrolling = false;
    /**
     * True only while the finger drags the list, so scrollListBy calls made by code do not move
     * the cut start.
     */
    private boolean userScrolling = false;

    /**
     * Shadow geometry stored by setScroll: the left shadow's base x, the right shadow's extra
     * width past its handle, and the scroll offset they were measured at; updateShadows shifts
     * them by how far the list has scrolled since.
     */
    private int leftShadowBase;
    private int rightShadowExtra;
    /**
     * Parent bounds from the last onLayout, reused by updateShadows outside a layout pass.
     */
    private int layoutLeft;
    private int layoutRight;
    private int initialScroll;

    /**
     * Auto-scroll moves the list SCROLL_STEP_PX every SCROLL_DELAY_MS, about 200 px per second.
     */
    private static final int SCROLL_DELAY_MS = 50;
    private static final int SCROLL_STEP_PX = 10;
    /**
     * SCROLL_LEFT_MSG scrolls toward the video start; any other code is handled as a right scroll.
     */
    private static final int SCROLL_LEFT_MSG = 10001;
    private static final int SCROLL_RIGHT_MSG = 10003;

    /**
     * Created in initView with this view as parent and dragCallback deciding what each handle step
     * does.
     */
    DragHelper dragHelper;
    private RangeViewListener rangeListener;
    /**
     * Optional; supplies the total output time in milliseconds that the budget methods subtract
     * this cut from.
     */
    WholeTimeProvider wholeTimeProvider;

    /**
     * Handle positions from the last onLayout that ran outside a drag.
     */
    int[] leftSliderPos = new int[2];
    int[] rightSliderPos = new int[2];

    // Keeps scrolling the thumbnails while a handle is held at the edge
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Left tick: scroll 10 px toward the start, and loop again only while the left
            // handle's right edge is still at or past the video start on screen and the cut start
            // is above zero.
            if (SCROLL_LEFT_MSG == msg.what) {
                scrollListBy(-SCROLL_STEP_PX);
                if ((leftSlider.getLeft() + leftSlider.getMeasuredWidth())
                        >= (sideMargin - scrollOffset) && clipModel.getCutStartTime() > 0) {
                    scrollHandler.sendEmptyMessageDelayed(SCROLL_LEFT_MSG, SCROLL_DELAY_MS);
                    autoScrolling = true;
                } else {
                    scrollHandler.removeCallbacksAndMessages(null);
                    autoScrolling = false;
                }
                // The start moves back by 10 px of time but never below zero: at 2400 px for 60000
                // ms the step is -250 ms, so a start of 100 ms gets -100 and lands on 0. The
                // length grows by the same amount, clamped by setCutdutaion.
                int offset = Math.max(pixelsToTime(-SCROLL_STEP_PX), -(int) clipModel.getCutStartTime());
                clipModel.setCutStartTime(clipModel.getCutStartTime() + offset);
                long newDuration = clipModel.getCutDuration() - offset;
                setCutdutaion(newDuration);
            } else {
                // Right tick: loop again while the gap right of the handle still fits in the
                // list's remaining scroll room and the cut is no longer than the video; if the cut
                // has outgrown the video, the model is reapplied.
                scrollListBy(SCROLL_STEP_PX);
                if ((screenWidth - rightSlider.getRight())
                        <= ((getMaxScroll() - scrollOffset))
                        && clipModel.getCutStartTime() >= 0 && clipModel.getCutDuration() <= clipModel.getDuration()) {
                    autoScrolling = true;
                    scrollHandler.sendEmptyMessageDelayed(SCROLL_RIGHT_MSG, SCROLL_DELAY_MS);
                } else {
                    if (clipModel.getCutDuration() > clipModel.getDuration()) {
                        applyModel(clipModel);
                    }
                    autoScrolling = false;
                    scrollHandler.removeCallbacksAndMessages(null);
                }
                // Each right tick lengthens the cut by 10 px of time; setCutdutaion clamps it to
                // the budget and the video length.
                int offset = pixelsToTime(SCROLL_STEP_PX);
                long newDuration = clipModel.getCutDuration() + offset;
                setCutdutaion(newDuration);
            }
            return true;
        }
    });

    private DragHelper.DragCallback dragCallback = new DragHelper.DragCallback() {

        @Override
        public void onViewCaptured(View child, int activePointerId) {
            super.onViewCaptured(child, activePointerId);
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean intercept = false;
            if (child != null && child instanceof ImageView) {
                setSelected((ImageView) child);
            }
            if (isLeftSlider(child)) {
                startTip.show(getStartTipTime());
                updateTotalTime();
                dragging = true;
                intercept = true;
            } else if (isRightSlider(child)) {
                endTip.show(getEndTipTime());
                updateTotalTime();
                dragging = true;
                intercept = true;
            }
            return intercept;
        }

       @Override
        public int getViewVerticalDragRange(View child) {
            return 1;
        }

       @Override
        public int getViewHorizontalDragRange(View child) {
            return 1;
        }

       @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal position is not limited here; onViewPositionChanged enforces the limits
            // afterwards by moving handles back.
            return left;
        }

       // Handles never move vertically
       @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top - dy;
        }

       @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            int currentWidth = rightSlider.getRight() - leftSlider.getLeft();
            int selectedDuration = pixelsToTime(currentWidth);
            selectedDuration = selectedDuration / 100 * 100;

            // sideMargin - scrollOffset is the screen x of the video's first frame and adding
            // selectionWidth gives its end, so foreachstart means the left handle is left of the
            // video start while moving left, and foreachend means the right handle's right edge is
            // past the video end while moving right.
            boolean foreachstart = isLeftSlider(changedView) && (leftSlider.getLeft() < (sideMargin - scrollOffset)) && dx <= 0;
            boolean foreachend = isRightSlider(changedView) && (screenWidth - rightSlider.getRight()) < (screenWidth - (selectionWidth + (sideMargin - scrollOffset))) && dx >= 0;

            // True while the span fits within the full video width, or within RANGE_WIDTH_PX
            // before any model has been applied.
            boolean isWidthOverFlow = currentWidth <= (selectionWidth > 0 ? selectionWidth : RANGE_WIDTH_PX);
            // Compares the rounded span with the clip's budget, which never exceeds the video
            // length.
            boolean isTimeOverMax = selectedDuration > getMaxClipSeconds(clipModel) * MILLIS_PER_SECOND;
            boolean isEdgeReached = foreachstart || foreachend;

            if (isWidthOverFlow && !isTimeOverMax && !isEdgeReached) {
                // A shrinking step is checked against output time: at speed 2.0 a 400 ms span
                // gives 800, so the handle is pushed back instead of moved.
                if ((isLeftSlider(changedView) && dx > 0) || (isRightSlider(changedView) && dx < 0)) {
                    // Shrinking below one second of output is not allowed
                    if (clipModel.getSpeed() * selectedDuration < MILLIS_PER_SECOND) {
                        nudgeSlider(changedView, dx);
                    } else {
                        moveSlider(changedView, dx);
                    }
                } else {
                    moveSlider(changedView, dx);
                }
            } else {
                // Any limit stops auto-scroll. Past the video edge the layout is rebuilt from the
                // model; over the width or time limit the window slides instead of growing.
                scrollHandler.removeCallbacksAndMessages(null);
                if (isEdgeReached) {
                    applyModel(clipModel);
                } else {
                    moveRange(changedView, dx);
                }
            }
        }

        // Converts the pixel step to time and moves one end of the cut. For the left handle the
        // start shifts by the offset and the length changes the opposite way, so the end stays
        // put; for the right handle only the length changes.
        private void moveSlider(View v, int dx) {
            int offset = pixelsToTime(dx);
            if (isLeftSlider(v)) {
                clipModel.setCutStartTime(clipModel.getCutStartTime() + offset);
                long newDuration = clipModel.getCutDuration() - offset;
                setCutdutaion(newDuration);
                setSelected(leftSlider);
                if (!startTip.isShowing()) {
                    startTip.show(getStartTipTime());
                }
                // The top and bottom lines and that side's shadow follow the handle edge by the
                // same dx.
                topLine.setLeft(topLine.getLeft() + dx);
                bottomLine.setLeft(bottomLine.getLeft() + dx);
                leftShadow.setRight(leftSlider.getLeft());
                updateTotalTime();
                // Within one handle width of the parent's left edge the Handler loop takes over;
                // moving away stops it.
                if (leftSlider.getLeft() <= leftSlider.getMeasuredWidth()) {
                    autoScrolling = true;
                    scrollHandler.sendEmptyMessage(SCROLL_LEFT_MSG);
                } else {
                    autoScrolling = false;
                    scrollHandler.removeCallbacksAndMessages(null);
                }
            } else if (isRightSlider(v)) {
                setSelected(rightSlider);
                long newDuration = clipModel.getCutDuration() + offset;
                // The length is capped at the time left after the start: a 60000 ms video with
                // start 50000 allows at most 10000.
                float remainingDuration = clipModel.getDuration() - clipModel.getCutStartTime();
                if (newDuration >= remainingDuration) {
                    newDuration = (long) remainingDuration;
                }
                setCutdutaion(newDuration);
                if (!endTip.isShowing()) {
                    endTip.show(getEndTipTime());
                }
                topLine.setRight(topLine.getRight() + dx);
                bottomLine.setRight(bottomLine.getRight() + dx);
                rightShadow.setLeft(rightSlider.getLeft());
                updateTotalTime();
                // Within 20 px of the right screen edge the loop scrolls right.
                if (rightSlider.getRight() >= (screenWidth - 20)) {
                    scrollHandler.sendEmptyMessage(SCROLL_RIGHT_MSG);
                    autoScrolling = true;
                } else {
                    scrollHandler.removeCallbacksAndMessages(null);
                    autoScrolling = false;
                }
            }
        }

        // The dragged handle is moved back by dx while the other handle and both lines move by -dx
        // and the list scrolls by dx; the model changes only when that stays inside the scroll
        // range and the clip's time budget.
        private void moveRange(View v, int dx) {
            v.offsetLeftAndRight(-dx);
            int maxScroolX = getMaxScroll();
            // A step that would scroll before the list start instead folds the current start into
            // the length and sets the start to 0, keeping the end time: start 800 with length 5000
            // becomes 0 and 5800.
            if (scrollOffset + dx >= 0 && scrollOffset + dx <= maxScroolX) {
                int offset = pixelsToTime(dx);
                if (isLeftSlider(v)) {
                    // Over budget the listener is told and nothing moves; the check is made only
                    // when a listener is set.
                    if (clipModel.getCutDuration() - offset > getMaxAllowedSeconds(clipModel) * MILLIS_PER_SECOND && rangeListener != null) {
                        rangeListener.onMaxDurationReached();
                    } else {
                        rightSlider.offsetLeftAndRight(-dx);
                        topLine.offsetLeftAndRight(-dx);
                        bottomLine.offsetLeftAndRight(-dx);
                        scrollListBy(dx);
                        clipModel.setCutStartTime(clipModel.getCutStartTime() + offset);
                        long newDuration = clipModel.getCutDuration() - offset;
                        setCutdutaion(newDuration);
                        updateTotalTime();
                    }
                } else if (isRightSlider(v)) {
                    if (clipModel.getCutDuration() + offset > getMaxAllowedSeconds(clipModel) * MILLIS_PER_SECOND && rangeListener != null) {
                        rangeListener.onMaxDurationReached();
                    } else {
                        leftSlider.offsetLeftAndRight(-dx);
                        topLine.offsetLeftAndRight(-dx);
                        bottomLine.offsetLeftAndRight(-dx);
                        scrollListBy(dx);
                        long newDuration = clipModel.getCutDuration() + offset;
                        setCutdutaion(newDuration);
                        updateTotalTime();
                    }
                }
            } else if (scrollOffset + dx < 0) {
                float currentStartTime = clipModel.getCutStartTime();
                clipModel.setCutStartTime(0);
                long newDuration = (long) (clipModel.getCutDuration() + currentStartTime);
                setCutdutaion(newDuration);
            }
        }

        // Cancels this step by moving the handle back by dx and reports it through onEdgeHit.
        private void nudgeSlider(View v, int dx) {
            v.offsetLeftAndRight(-dx);
            if (rangeListener != null) {
                rangeListener.onEdgeHit();
            }
        }

        @Override
        public void onViewReleased(View view, float xvel, float yvel) {
            super.onViewReleased(view, xvel, yvel);
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.honey_time_slide_indicator);
            }
            startTip.dismiss();
            endTip.dismiss();
            applyModel(clipModel);
        }
    };

    /**
     * Each constructor inflates the layout and sets up the list and drag helper; setData must
     * still run before touches or scrolls reach the clip code.
     */
    public TimeRangeView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TimeRangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

   @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper sees every event first, including a press that is intercepted below, so it
        // already has the down when the drag begins.
        boolean shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);
        // A press on a handle starts its drag here: the thumbnails under it would take the press,
        // and the finger leaves the thin handle before it has moved far enough for the helper.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && (isPressed(leftSlider, ev) || isPressed(rightSlider, ev))) {
            return true;
        }
        return shouldIntercept;
    }

    /**
     * Hit test in this view's coordinates; the right and bottom edges are exclusive.
     */
    private static boolean isPressed(View handle, MotionEvent ev) {
        return ev.getX() >= handle.getLeft() && ev.getX() < handle.getRight()
                && ev.getY() >= handle.getTop() && ev.getY() < handle.getBottom();
    }

   @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true so this view keeps receiving the rest of a gesture it has taken.
        dragHelper.processTouchEvent(event);
        return true;
    }

   @Override
    public void computeScroll() {
        // Keeps redrawing while the helper reports an unfinished settle animation.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The layout must be inflated before bindViews looks up its children, and bindViews must
     * create the list before the scroll listener is added to it.
     */
    private void initView() {
        DeviceInfoUtil.getLayoutInflater().inflate(R.layout.honey_view_time_range, this);
        setClickable(true);

        bindViews();
        addScrollListener();
        initDragHelper();
    }

    /**
     * Content is two spacers of sideMargin plus thumbnails totalling selectionWidth, so the
     * furthest scroll is that minus the visible list width: margin 240, selectionWidth 2400 and a
     * 1080 px list give 1800.
     */
    private int getMaxScroll() {
        return (selectionWidth + (sideMargin) * 2) - recyclerView.getMeasuredWidth();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.range_containerView);
        leftSlider = (ImageView) findViewById(R.id.range_slideLeft);
        rightSlider = (ImageView) findViewById(R.id.range_slideRight);
        totalTimeText = (TextView) findViewById(R.id.range_tv_total_time);
        startTip = new SlideIndicator(getContext(), leftSlider);
        endTip = new SlideIndicator(getContext(), rightSlider);
        topLine = findViewById(R.id.range_top_line);
        bottomLine = findViewById(R.id.range_bottom_line);
        leftShadow = findViewById(R.id.left_shadow);
        rightShadow = findViewById(R.id.right_shadow);

        // Thumbnails run left to right in one row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The list has come to rest, so tips close and the listener hears that the
                        // position has settled.
                        userScrolling = false;
                        startTip.dismiss();
                        endTip.dismiss();
                        if (rangeListener != null) {
                            rangeListener.onScrollSettled();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        userScrolling = true;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll updates scrollOffset, but only finger scrolls move the start, which
                // becomes the time at the window's left edge: 600 px at 2400 px for 60000 ms gives
                // 15000 ms. The length is unchanged, so the whole cut slides.
                scrollOffset += dx;
                if (userScrolling) {
                    int startOffset = pixelsToTime(scrollOffset);
                    clipModel.setCutStartTime(startOffset);
                    startTip.show(getStartTipTime());
                    endTip.show(getEndTipTime());
                    updateTotalTime();
                    updateShadows();
                }
            }
        });
    }

    /**
     * Same as setTotalTime with the listener asked to show tips.
     */
    public void updateTotalTime() {
        setTotalTime(true);
    }

    /**
     * Refreshes both tip labels and the seconds text from the model, then passes the output length
     * and showTips to the listener.
     */
    public void setTotalTime(boolean showTips) {
        startTip.refresh(getStartTipTime());
        endTip.refresh(getEndTipTime());
        totalTimeText.setText(getTotalTime() + DeviceInfoUtil.getStringRes(R.string.honey_time_second_other));
        invalidate();
        if (rangeListener != null) {
            rangeListener.onTotalTimeChanged(getTotalTime(), showTips);
        }
    }

    private void initDragHelper() {
        dragHelper = DragHelper.create(this, 1.0f, dragCallback);
    }

   @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!autoScrolling) {
            layoutLeft = left;
            layoutRight = right;
            leftSlider.layout(sideMargin + left, 0,
                    leftSlider.getMeasuredWidth() + left + sideMargin,
                    leftSlider.getMeasuredHeight());
            rightSlider.layout(right - sideMargin - rightSlider.getMeasuredWidth(),
                    0,
                    right - sideMargin,
                    rightSlider.getMeasuredHeight());
            // The left shadow runs from leftShadowBase up to the left handle's right edge; the
            // right shadow runs from the right handle's left edge to rightShadowExtra past its
            // right edge.
            leftShadow.layout(leftShadowBase - left, LINE_THICKNESS_PX, leftSlider.getMeasuredWidth() + left + sideMargin, leftSlider.getMeasuredHeight() - LINE_THICKNESS_PX);
            rightShadow.layout(right - sideMargin - rightSlider.getMeasuredWidth(), LINE_THICKNESS_PX, right - sideMargin + rightShadowExtra, rightSlider.getMeasuredHeight() - LINE_THICKNESS_PX);

            // Positions are recorded only outside a drag.
            if (!dragging) {
                leftSliderPos[0] = leftSlider.getLeft();
                leftSliderPos[1] = leftSlider.getTop();
                rightSliderPos[0] = rightSlider.getLeft();
                rightSliderPos[1] = rightSlider.getTop();
            }
        }
    }

    /**
     * Installs a new clip with a fresh adapter, cleared drag flags and a one-shot layout listener
     * for sideMargin; applyModel is posted, so it runs on a later turn of the UI thread rather
     * than inside setData.
     */
    public void setData(VideoClip data) {
        this.clipModel = data;
        adapter = new ThumbAdapter();
        recyclerView.setAdapter(adapter);
        dragging = false;
        autoScrolling = false;
        addLayoutListener();
        // Fills the time text without asking the listener to show tips.
        setTotalTime(false);
        post(new Runnable() {
            @Override
            public void run() {
                applyModel(data);
            }
        });
    }

    private void addLayoutListener() {
        // Runs once, removing itself after centring the window: a 1080 px view with a 600 px
        // window gets a 240 px margin on each side.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sideMargin = (getMeasuredWidth() - RANGE_WIDTH_PX) / 2;
                LayoutParams params = (LayoutParams) leftSlider.getLayoutParams();
                params.leftMargin = sideMargin;
                leftSlider.setLayoutParams(params);
                params = (LayoutParams) rightSlider.getLayoutParams();
                params.rightMargin = sideMargin;
                rightSlider.setLayoutParams(params);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Rebuilds the strip from the model: rescale selectionWidth so the cut fills the window,
     * regenerate thumbnails, scroll to the cut start, then refresh the labels and drop pending
     * auto-scroll. Also used to recover when a drag reaches the video edge or the cut outgrows the
     * video.
     */
    public void applyModel(VideoClip model) {
        // Returning to the list start first lets setScroll measure its scroll from zero.
        scrollListBy(-scrollOffset);
        autoScrolling = false;
        selectionWidth = computeSelectionWidth(model);
        updateThumbnails(model, selectionWidth, RANGE_WIDTH_PX);
        setScroll(model);
        if (rangeListener != null) {
            rangeListener.onScrollSettled();
        }

        startTip.refresh(getStartTipTime());
        endTip.refresh(getEndTipTime());
        totalTimeText.setText(getTotalTime() + DeviceInfoUtil.getStringRes(R.string.honey_time_second_other));
        scrollHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Output seconds with one truncated decimal: a 12345 ms cut at speed 1.0 gives 123 tenths, so
     * 12.3.
     */
    public float getTotalTime() {
        float totalLength = (int) (clipModel.getCutDuration() * clipModel.getSpeed() / 100f) / 10f;
        return totalLength;
    }

    /**
     * A 15000 ms cut of a 60000 ms video over a 600 px window makes the full video 2400 px wide.
     */
    private int computeSelectionWidth(VideoClip model) {
        int width = (int) ((float) model.getDuration() / model.getCutDuration() * getRangeWidth());
        return width;
    }

    private void updateThumbnails(VideoClip model, int width, int rangeWidth) {
        adapter.setItems(buildThumbnailModels(model, computeThumbCount(width, rangeWidth)));
    }

    private void setScroll(VideoClip model) {
        // Lines the cut start up with the window's left edge: 15000 ms of 60000 ms at 2400 px is
        // 600 px. scrollOffset is zeroed first because onScrolled adds each scroll onto it.
        int offsetX = (int) ((float) model.getCutStartTime() / model.getDuration() * selectionWidth);
        scrollOffset = 0;
        scrollListBy(offsetX);
        // The left shadow starts where the video's first frame sits on screen, and the right
        // shadow reaches as far as the video runs past the window; initialScroll is the reference
        // updateShadows measures from.
        leftShadowBase = sideMargin - offsetX;
        rightShadowExtra = selectionWidth - offsetX - RANGE_WIDTH_PX;
        initialScroll = offsetX;
    }

    private void scrollListBy(int offsetX) {
        recyclerView.scrollBy(offsetX, 0);
    }

    /**
     * Two thumbnails per window width, rounded up: 2400 px over 600 px gives 8, and 2350 px also
     * gives 8 with the last trimmed in bindHolder.
     */
    private int computeThumbCount(int width, int rangeWidth) {
        return (int) Math.ceil(((float) width / rangeWidth) * HALF_SPAN);
    }

    /**
     * Evenly spaced frame times from the clip start, at least one frame: 60000 ms with 8 frames is
     * every 7500 ms, from 0 to 52500. With three frames or fewer the last one uses time 0.
     */
    private List<VideoDataRetrieverBySoft.FrameModel> buildThumbnailModels(VideoClip model, int count) {
        if (count <= 0) {
            count = 1;
        }

        List<VideoDataRetrieverBySoft.FrameModel> previewModels = new ArrayList<>();
        long duration = model.getDuration();
        long internal = duration / count;
        for (int i = 0; i < count; ++i) {
            long timeStamp;
            if (i == count - 1) {
                if (i - HALF_SPAN > 0) {
                    timeStamp = i * internal;
                } else {
                    timeStamp = 0 * internal;
                }
            } else {
                timeStamp = i * internal;
            }
            VideoDataRetrieverBySoft.FrameModel thumbModel = new VideoDataRetrieverBySoft.FrameModel(timeStamp, 0, model.getVideoPath());
            previewModels.add(thumbModel);
        }
        return previewModels;
    }

    /**
     * The window is RANGE_WIDTH_PX unless the view is narrower, and 0 before the view is measured.
     */
    public int getRangeWidth() {
        return Math.min(RANGE_WIDTH_PX, getMeasuredWidth());
    }

    /**
     * Half the window, so two regular thumbnails fill it.
     */
    public int getThumbItemWidth() {
        return getRangeWidth() / HALF_SPAN;
    }

    public void setRangeViewListener(RangeViewListener listener) {
        this.rangeListener = listener;
    }

    public String getStartTipTime() {
        String startTimes = formatTime(clipModel.getCutStartTime());
        return startTimes;
    }

    public String getEndTipTime() {
        // End of the cut, never shown past the video length.
        int currentTime = ((int) clipModel.getCutStartTime()) + (int) clipModel.getCutDuration();
        String endTime = formatTime(currentTime > clipModel.getDuration() ? clipModel.getDuration() : currentTime);
        return endTime;
    }

    @NonNull
    private String formatTime(long currentStarttime) {
        return (currentStarttime / 100) / 10f + "\"";
    }

    /**
     * Seconds this clip may last so the whole output stays within MAX_CLIP_SECONDS: 30000 ms minus
     * what the rest uses (whole time minus this cut). A 25000 ms whole with a 10000 ms cut leaves
     * 15 s. Without a provider the whole counts as 30000, which yields the current cut length.
     * Never below 1 s.
     */
    public float getMaxAllowedSeconds(VideoClip model) {
        int offset = (int) model.getCutDuration();
        int atime = wholeTimeProvider != null ? wholeTimeProvider.getWholeTime() : MAX_CLIP_SECONDS * MILLIS_PER_SECOND;
        float result = MAX_CLIP_SECONDS * MILLIS_PER_SECOND - (atime - offset);
        return Math.max(result, MILLIS_PER_SECOND) / MILLIS_PER_SECOND;
    }

    /**
     * Same budget, also capped at the video length; onViewPositionChanged stops a drag whose span
     * exceeds it.
     */
    public float getMaxClipSeconds(VideoClip model) {
        int offset = (int) model.getCutDuration();
        model.getSpeed();
        int totalDuration = (int) model.getDuration();
        int atime = wholeTimeProvider != null ? wholeTimeProvider.getWholeTime() : MAX_CLIP_SECONDS * MILLIS_PER_SECOND;
        float result = MAX_CLIP_SECONDS * MILLIS_PER_SECOND - (atime - offset);
        return Math.max(Math.min(result, totalDuration), MILLIS_PER_SECOND) / MILLIS_PER_SECOND;
    }

    /**
     * Stores the length clamped to the smaller of the budget and the video length; a request
     * longer than the video also halts auto-scroll and rebuilds through applyModel.
     */
    private void setCutdutaion(long cutDuration) {
        float maxAllowTime = getMaxAllowedSeconds(clipModel) * MILLIS_PER_SECOND;
        float maxtime = clipModel.getDuration();
        float currenttime = maxAllowTime > maxtime ? maxtime : maxAllowTime;
        clipModel.setCutDuration(cutDuration > currenttime ? (long) currenttime : cutDuration);
        if (cutDuration > clipModel.getDuration()) {
            scrollHandler.removeCallbacksAndMessages(null);
            applyModel(clipModel);
        }
    }

    /**
     * Handles are told apart by view id, so the two must have different ids.
     */
    private boolean isLeftSlider(View v) {
        return v.getId() == leftSlider.getId();
    }

    private boolean isRightSlider(View changedView) {
        return changedView.getId() == rightSlider.getId();
    }

    /**
     * Pixels to milliseconds at the current scale, truncated: 10 px at 2400 px for 60000 ms gives
     * 250. Needs selectionWidth from applyModel.
     */
    private int pixelsToTime(float dx) {
        return (int) ((dx / selectionWidth) * clipModel.getDuration());
    }

    /**
     * Swaps to the selected image only while the idle indicator is shown, found by comparing
     * drawable constant states.
     */
    private void setSelected(ImageView iv) {
        if (iv.getDrawable().getCurrent().getConstantState().equals(
                getResources()
                        .getDrawable(R.drawable.honey_time_slide_indicator)
                        .getConstantState())) {
            iv.setImageResource(R.drawable.honey_time_slide_indicator_selected);
        }
    }

    /**
     * Follows a finger scroll: both shadow extents shift by how far the list has moved since
     * setScroll, using the bounds saved by onLayout.
     */
    private void updateShadows() {
        int distance = initialScroll - scrollOffset;
        int tempLeftMargin = leftShadowBase + distance;
        int tempRightMargin = rightShadowExtra + distance;
        leftShadow.layout(tempLeftMargin - layoutLeft, LINE_THICKNESS_PX, leftSlider.getMeasuredWidth() + layoutLeft + sideMargin, leftSlider.getMeasuredHeight() - LINE_THICKNESS_PX);
        rightShadow.layout(layoutRight - sideMargin - rightSlider.getMeasuredWidth(), LINE_THICKNESS_PX, layoutRight - sideMargin + tempRightMargin, rightSlider.getMeasuredHeight() - LINE_THICKNESS_PX);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending auto-scroll messages so the loop stops once the view is detached.
        super.onDetachedFromWindow();
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * onEdgeHit fires when a shrink is refused, onTotalTimeChanged on each label update,
     * onScrollSettled after the list goes idle or the model is reapplied, and onMaxDurationReached
     * when sliding the window would exceed the budget.
     */
    public static interface RangeViewListener {
        void onEdgeHit();
        void onTotalTimeChanged(float total, boolean showTips);
        void onScrollSettled();
        void onMaxDurationReached();
    }

    /**
     * Holds the views of one honey_range_bar_item cell.
     */
    static class ThumbViewHolder extends RecyclerView.ViewHolder {

        public MoliveImageView thumbView;
        public View rootView;
        public View leftLine;
        public View rightLine;
        public View topLine;
        public View bottomLine;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            thumbView = (MoliveImageView) itemView.findViewById(R.id.bg_iv_item_range_bar);
            leftLine = itemView.findViewById(R.id.line_left_item_range_bar);
            rightLine = itemView.findViewById(R.id.line_right_item_range_bar);
            topLine = itemView.findViewById(R.id.line_top_item_range_bar);
            bottomLine = itemView.findViewById(R.id.line_bottom_item_range_bar);
        }
    }

    /**
     * Lists a spacer, the frame thumbnails, then a spacer, so adapter positions are one ahead of
     * indexes in items.
     */
    private class ThumbAdapter extends RecyclerView.Adapter {

        private List<VideoDataRetrieverBySoft.FrameModel> items;
        private DrawableRequestBuilder<VideoDataRetrieverBySoft.FrameModel> glideRequest;

        public ThumbAdapter() {
            // One Glide request template (centre crop, cross-fade, full disk caching) is built per
            // adapter and reused for every bind.
            glideRequest = Glide.with(getContext())
                    .from(VideoDataRetrieverBySoft.FrameModel.class)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindHolder((ThumbViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        /**
         * Replaces all items and redraws the whole list.
         */
        public void setItems(List<VideoDataRetrieverBySoft.FrameModel> data) {
            this.items = data;
            notifyDataSetChanged();
        }

        public ThumbViewHolder createHolder(ViewGroup parent, int viewType) {
            // Cells start at half the window width; bindHolder sets the final width for each
            // position.
            int width = getThumbItemWidth();
            View view = View.inflate(getContext(), R.layout.honey_range_bar_item, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            return new ThumbViewHolder(view);
        }

        // First and last items are transparent spacers of the side margin width
        public void bindHolder(ThumbViewHolder holder, int position) {
            // Each branch resets alpha and line visibility because recycled holders keep values
            // from their previous position.
            if (position == 0) {
                setHolderWidth(holder, sideMargin);
                holder.thumbView.setAlpha(0f);
                holder.rootView.setAlpha(0f);
            } else if (position == getItemCount() - 1) {
                setHolderWidth(holder, sideMargin);
                holder.thumbView.setAlpha(0f);
                holder.rootView.setAlpha(0f);
            } else {
                // Side lines mark only the first and last thumbnails, the outer ends of the video.
                if (position == 1) {
                    holder.leftLine.setVisibility(VISIBLE);
                    holder.rightLine.setVisibility(GONE);
                } else if (position == getItemCount() - 2) {
                    holder.rightLine.setVisibility(VISIBLE);
                    holder.leftLine.setVisibility(GONE);
                } else {
                    holder.leftLine.setVisibility(GONE);
                    holder.rightLine.setVisibility(GONE);
                }
                holder.topLine.setVisibility(VISIBLE);
                holder.bottomLine.setVisibility(VISIBLE);

                // Thumbnails are half a window wide except the last, which gets what is left of
                // selectionWidth, at least 1 px: 2350 px with 300 px cells leaves 250 for the
                // eighth.
                int width = Math.max(Math.min(getThumbItemWidth(), selectionWidth - (position - 1) * getThumbItemWidth()), 1);
                setHolderWidth(holder, width);
                holder.thumbView.setImageUrl(clipModel.getVideoPath());
                // Position p shows frame p - 1, loaded at the cell's width and 75 dp high.
                glideRequest.load(items.get(position - 1))
                        .override(width, DeviceInfoUtil.dipToPx(75.0F))
                        .thumbnail(0.15f)
                        .centerCrop()
                        .crossFade()
                        .into(holder.thumbView);
                holder.thumbView.setAlpha(1f);
                holder.rootView.setAlpha(1f);
            }
        }

        /**
         * Only applies when the cell already has layout params, which createHolder always sets.
         */
        private void setHolderWidth(ThumbViewHolder holder, int width) {
            ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                holder.rootView.setLayoutParams(layoutParams);
            }
        }

       @Override
        public int getItemCount() {
            // Two spacers surround the frames; before setItems the list is empty.
            return items == null ? 0 : items.size() + HALF_SPAN;
        }
    }

    /**
     * Total output time in milliseconds; the budget methods subtract this clip's cut from it to
     * get what the rest uses.
     */
    public static interface WholeTimeProvider {
        public int getWholeTime();
    }

    /**
     * Optional; without a provider the budget falls back to the current cut length.
     */
    public void setWholeTimeListener(WholeTimeProvider listener) {
        this.wholeTimeProvider = listener;
    }
}
