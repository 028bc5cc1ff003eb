/*
 * Lets the user choose a time span of a video on an EditModel by dragging two handles over a
 * horizontal strip of thumbnails. A DragHelper callback turns each handle move into milliseconds
 * through dxToTime and writes startTime and cutDuration back to the model, with setCutdutaion
 * applying the length caps. When a handle reaches a screen edge, a Handler loop scrolls the strip
 * in 10 px steps and moves the selection with it. Releasing a handle, or hitting a limit, calls
 * onScrollComplete. That method rebuilds the strip so the chosen span fills the centred range
 * width, then scrolls it back to the start time. setData must run before any touch, scroll or
 * layout callback, because those callbacks read the model.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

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

import com.talvetra.framework.utils.ViewLogger;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.gui.views.edit.DragHelper;
import com.talvetra.honeyapp.gui.views.edit.model.EditModel;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.SliderTip;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;

import java.util.ArrayList;
import java.util.List;

public class TimeRangeView extends RelativeLayout {

    ViewLogger logger = new ViewLogger(this);

    /**
     * Pixel width of 200 dp that the selected span covers after a rebuild. Each constructor sets
     * it before initView, because layout and thumb sizing read it.
     */
    public final int   maxRangeWidth;

    private EditModel model;

    private RecyclerView recyclerView;
    private ImageView    leftSlider;
    private ImageView    rightSlider;
    private SliderTip    leftTip;
    private SliderTip    rightTip;
    private TextView     totalTimeText;
    private View         topLine;
    private View         bottomLine;

    /**
     * Read once when the view is built. The auto-scroll checks use it as the right-edge reference
     * instead of this view's own width.
     */
    private int           screenWidth = AppContext.getScreenWidth();
    /**
     * Set by the one-shot global layout listener to (measured width - maxRangeWidth) / 2, which
     * centres the handles. Example: 1080 wide with a 600 px range gives 240. It is also the width
     * of the blank first and last strip items.
     */
    public int           sliderMargin;
    /**
     * Set true when a handle is captured and reset only by setData. While it is true, onLayout
     * stops recording start positions.
     */
    private boolean       userDragging;
    /**
     * True while an auto-scroll step is pending or a handle sits at an edge. onLayout then leaves
     * the handles where the drag put them instead of snapping them back.
     */
    private boolean       autoScrolling;
    /**
     * Pixel width of the whole speed-scaled video in the strip, computed by calcSelectedWidth in
     * onScrollComplete. It is the denominator of dxToTime, so times are only meaningful after the
     * first rebuild.
     */
    private int           totalScrollWidth;
    /**
     * Running sum of the dx values reported by onScrolled, which is the current horizontal scroll
     * of the strip. setScroll resets it to 0 just before it scrolls.
     */
    private int           scrollOffset;
    private ThumbAdapter  thumbAdapter;
    /**
     * Set true in SCROLL_STATE_DRAGGING and false in SCROLL_STATE_IDLE. While it is true,
     * onScrolled rewrites the start time from the scroll position.
     */
    private boolean       recyclerScrolling;
    private RangeViewListener rangeListener;
    /**
     * Handle positions recorded by onLayout while no handle has been captured yet.
     */
    int[] leftStartPos = new int[2];
    int[] rightStartPos = new int[2];
    DragHelper dragHelper;

    /**
     * Number of thumbnails per range width. Each thumb item is getRangeWidth() / 2 wide.
     */
    public static final int SCALE_FACTOR = 2;
    public static final int ONE_SECOND_MS = 1000;
    /**
     * Default budget of 30 s for the whole work. It is also used as the whole duration when no
     * WholeTimeProvider is set.
     */
    public static final int DEFAULT_MAX_SEC = 30;


    /**
     * Optional source of the whole work's duration in milliseconds. getMaxDurationSec and
     * getClipDurationSec subtract the other content's share of it from the 30 s budget.
     */
    WholeTimeProvider wholeTimeProvider;

    /**
     * All three constructors do the same two things in the same order: fix maxRangeWidth, then
     * inflate and wire the children.
     */
    public TimeRangeView(@NonNull Context context) {
        super(context);
        this.maxRangeWidth = AppContext.dpToPx(200f);
        initView();
    }

    public TimeRangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.maxRangeWidth = AppContext.dpToPx(200f);
        initView();
    }

    public TimeRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.maxRangeWidth = AppContext.dpToPx(200f);
        initView();
    }
    /**
     * Caps the requested cut at the smaller of getMaxDurationSec * 1000 and duration * speed.
     * Example: duration 20000, speed 1, limit 30 s gives a cap of 20000, so a request of 25000
     * stores 20000. Because 25000 exceeds the clip, any pending auto-scroll is cancelled and the
     * strip is rebuilt. getMaxDurationSec reads the old cut duration, since the new one is stored
     * after it.
     */
    private void setCutdutaion(long cutDuration) {
        float maxAllowTime = this.getMaxDurationSec(model)*ONE_SECOND_MS;
        float maxDuration = model.getDuration() * model.getSpeed();
        float maxTime = maxAllowTime > maxDuration ? maxDuration :maxAllowTime;
        model.setCutDuration(cutDuration > maxTime ? (long)maxTime :cutDuration);
        if(cutDuration > model.getDuration() * model.getSpeed()){
            logger.debug((Object) "set cut duration...> model get duration.remove msg");
            autoScrollHandler.removeCallbacksAndMessages(null);
            this.onScrollComplete(model);
        }
    }

    /**
     * Handles are identified by view id, so any view with the same id counts as that handle.
     */
    private boolean isLeftSlider(View v){
        return (v.getId() == leftSlider.getId());
    }

    private boolean isRightSlider(View changedView) {
        return (changedView.getId() == rightSlider.getId());
    }
    /**
     * 将位移的距离换算成时间
     */
    private int dxToTime(float dx) {
        // Scales dx by the fraction of the strip it covers. Example: totalScrollWidth 1200,
        // duration 60000, speed 1 gives 50 ms per pixel, so dx 20 becomes 1000. The int cast
        // truncates toward zero.
        return (int) (dx / totalScrollWidth * model.getDuration() * model.getSpeed());
    }

    /**
     * Swaps in the selected drawable only when the current one matches the normal indicator, so
     * repeated calls during a drag do nothing. onViewReleased restores the normal image.
     */
    private void setSelected(ImageView iv) {
        if (iv.getDrawable().getCurrent().getConstantState()
                .equals(getResources().getDrawable(R.drawable.honey_time_slide_indicator).getConstantState())) {
            iv.setImageResource(R.drawable.honey_time_slide_indicator_selected);
        }
    }
    /**
     * Bound to the looper of the thread that constructs the view. Each message scrolls the strip
     * 10 px and moves the model by the matching time. It re-posts itself every
     * AUTO_SCROLL_DELAY_MS while the handle is still at the edge and there is content left.
     */
    private Handler autoScrollHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            // The left step scrolls by -10 px, revealing earlier video, so the start time moves
            // earlier.
            if (MSG_LEFT_AUTO_SCROLL == message.what) {
                int dx = -10;
                logger.debug((Object) ("left auto scroll" + recyclerView.getRight()));

                scrollRecyclerBy(dx);

                // The loop keeps going while the left handle's right edge is at or right of the
                // strip start (sliderMargin - scrollOffset) and the start time is above 0.
                // Otherwise every queued message is dropped.
                if((leftSlider.getLeft() + leftSlider.getMeasuredWidth()) >= (sliderMargin - scrollOffset)&& model.getStartTime() > 0
                        ){
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_LEFT_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
                    autoScrolling = true;
                }else{
                    autoScrollHandler.removeCallbacksAndMessages(null);
                    autoScrolling = false;
                }
                // The time is negative here. Math.max with -startTime stops the start at 0.
                // Example: start 300 and a step of -500 gives max(-500, -300) = -300, so the start
                // becomes 0 and the cut grows by 300.
                int time = Math.max(dxToTime(dx), (int) -model.getStartTime());
                model.setStartTime(model.getStartTime() + time);
                // The cut grows by the same amount the start moved back, so the end time stays
                // fixed.
                long cutDuration = model.getCutDuration() - time;
                setCutdutaion(cutDuration);
            } else {
                logger.debug((Object) ("right auto scroll" + recyclerView.getRight()));

                int dx = 10;
                scrollRecyclerBy(dx);
                // The loop repeats while the gap from the right handle to the screen edge fits in
                // the remaining scroll, getMaxScroll() - scrollOffset. It also requires the cut to
                // stay within the unscaled duration.
                if (( (screenWidth - rightSlider.getRight())  <= (getMaxScroll() - scrollOffset))
                                && model.getStartTime() >= 0
                                && model.getCutDuration() <= model.getDuration()
                        ) {
                    autoScrolling = true;
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_RIGHT_AUTO_SCROLL,AUTO_SCROLL_DELAY_MS);
                } else {
                    // A cut longer than the clip forces a rebuild before the loop stops.
                    if(model.getCutDuration() > model.getDuration()){
                        onScrollComplete(model);
                    }
                    autoScrolling = false;
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
                // Only the cut changes here, so the end moves later by 10 px worth of time while
                // the start is kept.
                int time = dxToTime(dx);
                long duration = model.getCutDuration() + time;
                setCutdutaion(duration);
            }
            return true;
        }
    });

    /**
     * Bridges DragHelper touch tracking to model updates. Capture, every position change and
     * release each flow through here.
     */
    private DragHelper.DragCallback dragCallback = new DragHelper.DragCallback() {
        @Override
        public void onViewCaptured(View view, int activePointerId) {
            super.onViewCaptured(view, activePointerId);

        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child != null && child instanceof ImageView) {
                setSelected((ImageView) child);
            }
            if (isLeftSlider(child)) {
                leftTip.show(getStartTipTime());
                updateTotalTime();
                userDragging = true;
                return true;
            } else if (isRightSlider(child)) {
                rightTip.show(getEndTipTime());
                updateTotalTime();
                userDragging = true;
                return true;
            }
            return false;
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
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top - dy;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            int width = rightSlider.getRight() - leftSlider.getLeft();// 两边滑块之间的距离
            int time = dxToTime(width);
            boolean rightExceed,leftExceed;
            // The left handle counts as out of bounds when it moves left (dx <= 0) past the
            // strip's first frame, which lies at sliderMargin - scrollOffset.
            leftExceed = isLeftSlider(changedView) && (leftSlider.getLeft() + leftSlider.getMeasuredWidth()) < (sliderMargin - scrollOffset)&& dx <=0;
            // When the strip is narrower than the screen, the right limit is the centred range's
            // right edge plus the extra strip width. Example: screen 1080, range 600, strip 800
            // gives 240 + 600 + 200 = 1040.
            if(totalScrollWidth < screenWidth){
                int rightExtendDis = totalScrollWidth - maxRangeWidth;
                rightExceed =  rightSlider.getRight() >= ((screenWidth - maxRangeWidth)/2 +  maxRangeWidth + rightExtendDis);
            }else{
                rightExceed = (screenWidth - rightSlider.getRight())
                        > (getMaxScroll() - scrollOffset);
            }
            boolean rightExceedMargin =isRightSlider(changedView) && rightExceed
                    && dx >= 0;
            // Without a strip width yet, maxRangeWidth bounds the span. The time limit comes from
            // getClipDurationSec, which is in seconds and so is multiplied by 1000.
            if (width > (totalScrollWidth > 0 ? totalScrollWidth : maxRangeWidth)
                    || time > getClipDurationSec(model) * ONE_SECOND_MS
                    || leftExceed
                    || rightExceedMargin
                    ) {
                logger.debug((Object) "onViewPositionChanged morethan");
                autoScrollHandler.removeCallbacksAndMessages(null);
                if(leftExceed || rightExceedMargin){
                    onScrollComplete(model);
                }else{
                    moveMoreThanWidth(changedView, left, dx);
                }

            } else {
                // A span under one second is reverted by moveLessThanWidth.
                if (time < ONE_SECOND_MS) {
                    logger.debug((Object) "onViewPositionChanged lessthan");
                    moveLessThanWidth(changedView, left, dx);
                } else {
                    logger.debug((Object) "onViewPositionChanged normal");
                    moveByTime(changedView, left, dx);
                }
            }
        }

        // Applies a move as time. The left handle moves the start and shrinks the cut by the same
        // amount, so the end stays fixed. The right handle changes only the cut. The edge of the
        // top and bottom lines follows the dragged handle.
        private void moveByTime(View v, int left, int dx) {
            int time = dxToTime(dx);
            if (isLeftSlider(v)) {
                model.setStartTime(model.getStartTime() + time);
                long duration = model.getCutDuration() - time;
                setCutdutaion(duration);
                setSelected(leftSlider);
                if (!leftTip.isShowing()) {
                    leftTip.show(getStartTipTime());
                }
                topLine.setLeft(topLine.getLeft() + dx);
                bottomLine.setLeft(bottomLine.getLeft() + dx);
                updateTotalTime();
                // The left handle within one handle width of the view's left edge starts left
                // auto-scroll. Moving away clears it.
                if (leftSlider.getLeft() <= leftSlider.getMeasuredWidth()) {
                    autoScrolling = true;
                    logger.debug((Object) ("left send auto scroll msg "
                            + dx));
                    autoScrollHandler.sendEmptyMessage(MSG_LEFT_AUTO_SCROLL);
                } else {
                    autoScrolling = false;
                    logger.debug((Object) ("left clear auto scroll msg"
                            + dx));
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
            } else {
                if (isRightSlider(v)) {
                    setSelected(rightSlider);
                    long duration = model.getCutDuration() + time;
                    setCutdutaion(duration);
                    if (!rightTip.isShowing()) {
                        rightTip.show(getEndTipTime());
                    }
                    topLine.setRight(topLine.getRight() + dx);
                    bottomLine.setRight(bottomLine.getRight() + dx);
                    updateTotalTime();
                    // The right handle within 20 px of the screen's right edge starts right
                    // auto-scroll.
                    if (rightSlider.getRight() >= (screenWidth - 20)) {
                        logger.debug((Object) ("right send auto scroll msg"
                                + dx));
                        autoScrollHandler.sendEmptyMessage(MSG_RIGHT_AUTO_SCROLL);
                        autoScrolling = true;
                    } else {
                        logger.debug((Object) ("right clear auto scroll msg"
                                + dx));
                        autoScrollHandler.removeCallbacksAndMessages(null);
                        autoScrolling = false;
                    }
                }
            }

        }

        // First undoes the handle's own move. If the strip can still scroll by dx within
        // 0..getMaxScroll(), the strip scrolls instead. The other handle and the lines shift by
        // -dx with the content, so the opposite end keeps its time. If the new cut would pass the
        // maximum and a listener is set, only the listener is told.
        private void moveMoreThanWidth(View v, int left, int dx) {
            v.offsetLeftAndRight(-dx);
            logger.debug((Object) ("moreThanWidth scrollx = " + scrollOffset + " , dx = " + dx));
            int maxScroolX = getMaxScroll();
            if ( (scrollOffset + dx >= 0) && (scrollOffset + dx <= maxScroolX)) {
                int time = dxToTime(dx);
                if (isLeftSlider(v)) {
                    logger.debug((Object) "left slide move");
                    if(model.getCutDuration() - time > getMaxDurationSec(model)*ONE_SECOND_MS && rangeListener != null){
                        rangeListener.onExceedMaxDuration();
                    }else{
                        // The content shifts under a fixed left handle, so the start grows by
                        // time. The right handle follows the content, which leaves the end
                        // unchanged.
                        rightSlider.offsetLeftAndRight(-dx);
                        topLine.offsetLeftAndRight(-dx);
                        bottomLine.offsetLeftAndRight(-dx);
                        scrollRecyclerBy(dx);
                        model.setStartTime(model.getStartTime() + time);
                        long duration = model.getCutDuration() - time;
                        setCutdutaion(duration);
                        updateTotalTime();
                    }
                } else {
                    if (isRightSlider(v)) {
                        logger.debug((Object) "right slide move");
                        if((model.getCutDuration()  + time) > getMaxDurationSec(model)*ONE_SECOND_MS && rangeListener != null){
                            rangeListener.onExceedMaxDuration();
                        }else{
                            // The left handle follows the content, which keeps the start, while
                            // the cut grows by time.
                            leftSlider.offsetLeftAndRight(-dx);
                            topLine.offsetLeftAndRight(-dx);
                            bottomLine.offsetLeftAndRight(-dx);
                            scrollRecyclerBy(dx);
                            long duration = model.getCutDuration() + time;
                            setCutdutaion(duration);
                            updateTotalTime();
                        }
                    }
                }

            } else {
                // A scroll that would go below 0 snaps the start to 0 and adds the old start to
                // the cut, keeping the end. A scroll past the maximum changes nothing beyond the
                // undo.
                if((scrollOffset + dx)<0){
                    float currentStartTime = model.getStartTime();
                    model.setStartTime(0);
                    long duration = (long) (model.getCutDuration() + currentStartTime);
                    setCutdutaion(duration);
                }
            }

        }

        // Moves the handle back by dx, so the span cannot shrink under one second, and tells the
        // listener.
        private void moveLessThanWidth(View v, int left, int dx) {
            v.offsetLeftAndRight(-dx);
            logger.debug((Object) ("lessThanWidth scrollx = " + scrollOffset + " , dx = " + dx));
            if (rangeListener != null) {
                rangeListener.onRangeTooShort();
            }
        }

        @Override
        public void onViewReleased(View view, float xvel, float yvel) {
            super.onViewReleased(view, xvel, yvel);
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.honey_time_slide_indicator);
            }

            leftTip.dismiss();
            rightTip.dismiss();
            logger.debug((Object) "on view released...scroll complete");
            onScrollComplete(model);
        }
    };

    /**
     * Combined with 10 px per step, this gives about 200 px of auto-scroll per second.
     */
    private static final int AUTO_SCROLL_DELAY_MS = 50;

    /**
     * Only the left code is tested in the handler. This value is what moveByTime sends for the
     * right edge.
     */
    private static final int MSG_RIGHT_AUTO_SCROLL = 10003;

    private static final int MIN_SCROLL_STEP_MS = 10;

    private static final int MSG_LEFT_AUTO_SCROLL = 10001;

    /**
     * Order matters: inflating provides the children that initChildViews looks up, and the scroll
     * listener needs the recycler.
     */
    private void initView() {
        AppContext.getLayoutInflater().inflate(R.layout.honey_view_time_range, this);
        setClickable(true);
        initChildViews();
        initScrollListener();
        initDragHelper();
    }

    private int getMaxScroll() {
        // Total strip width is the video width plus two blank items of sliderMargin, minus the
        // visible width. Example: 1200 + 2 × 240 - 1080 = 600 px of scroll.
        return totalScrollWidth + sliderMargin * 2 - recyclerView.getMeasuredWidth();
    }

    /**
     * Each SliderTip is anchored to its handle. The recycler lays out thumbnails horizontally.
     */
    private void initChildViews() {
        recyclerView = (RecyclerView) findViewById(R.id.range_containerView);
        leftSlider = (ImageView) findViewById(R.id.range_slideLeft);
        rightSlider = (ImageView) findViewById(R.id.range_slideRight);
        totalTimeText = (TextView) findViewById(R.id.range_tv_total_time);
        leftTip = new SliderTip(getContext(), leftSlider);
        rightTip = new SliderTip(getContext(), rightSlider);
        topLine = findViewById(R.id.ranget_top_line);
        bottomLine = findViewById(R.id.ranget_bottom_line);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void initScrollListener() {
        // Every scroll, including programmatic scrollBy, adds to scrollOffset. The start time is
        // recomputed only while the user drags the strip. Reaching idle hides the tips and
        // notifies the listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        recyclerScrolling = false;
                        leftTip.dismiss();
                        rightTip.dismiss();
                        if (rangeListener != null) {
                            rangeListener.onScrollComplete();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        recyclerScrolling = true;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
                if (recyclerScrolling) {
                    // At offset 0 the left handle sits over the first frame, because the blank
                    // first item and the handle margin are both sliderMargin wide. So the scroll
                    // offset maps directly to the start time.
                    int time = dxToTime(scrollOffset);
                    model.setStartTime(time);
                    logger.debug((Object) ("onscrolled dx = " + dx
                            + ", mScroll = " + scrollOffset + " start = " + model.getStartTime()));
                    leftTip.show(getStartTipTime());
                    rightTip.show(getEndTipTime());
                    updateTotalTime();
                }
            }
        });
    }

    public void updateTotalTime(){
        // The showTips flag is true here; setData passes false.
        setTotalTime(true);

    }

    /**
     * Refreshes both tip texts and the seconds label from the model. It then reports the same
     * length in seconds to the listener along with the flag.
     */
    public void setTotalTime(boolean showTips){
        leftTip.updateText(getStartTipTime());
        rightTip.updateText(getEndTipTime());

        float totalLength = model.getCutDuration() / 100 / 10.f;
        totalTimeText.setText(totalLength + AppContext.getString(R.string.honey_time_second));
        invalidate();
        if (rangeListener != null) {
            rangeListener.onTotalTimeChanged(totalLength,showTips);
        }
    }

    private void initDragHelper() {
        // The DragHelper works on this view as parent and reports to dragCallback.
        dragHelper = DragHelper.create(this, 1.0f, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // DragHelper decides whether to take the gesture from the children, so a touch on a handle
        // is not handled by the strip.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to DragHelper and reported as consumed.
        dragHelper.processTouchEvent(event);
        return true;
    }

    // 滑块回弹动画未结束时继续刷新
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!autoScrolling) {
            leftSlider.layout(sliderMargin + left, 0, leftSlider.getMeasuredWidth() + left + sliderMargin,
                    leftSlider.getMeasuredHeight() + 0);
            rightSlider.layout((right - sliderMargin) - rightSlider.getMeasuredWidth(), 0, right
                    - sliderMargin,
                    rightSlider.getMeasuredHeight() + 0);
            logger.info((Object) ("on layout...left and right"
                    + autoScrolling));
            if (!userDragging) {
                leftStartPos[0] = leftSlider.getLeft();
                leftStartPos[1] = leftSlider.getTop();
                rightStartPos[0] = rightSlider.getLeft();
                rightStartPos[1] = rightSlider.getTop();
            }
        }

    }

    /**
     * Must be called before touches or scrolls, since they read the model. Installs a fresh
     * adapter, clears the drag flags and registers the one-shot margin listener. The first rebuild
     * is posted so it runs after the pending layout, once the measured width is known.
     */
    public void setData(final EditModel data) {
        this.model = data;
        this.thumbAdapter = new ThumbAdapter();
        recyclerView.setAdapter(thumbAdapter);
        userDragging = false;
        autoScrolling = false;
        initLayoutListener();
        setTotalTime(false);
        post(new Runnable() {
            @Override
            public void run() {
                TimeRangeView.this.onScrollComplete(data);
            }
        });
    }

    private void initLayoutListener() {
        // Runs once and removes itself. It centres a maxRangeWidth span in the measured width and
        // writes that margin into both handles' layout params.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                logger.debug((Object) "on global layout..");

                sliderMargin = (getMeasuredWidth() - maxRangeWidth) / 2;
                RelativeLayout.LayoutParams leftParams = (LayoutParams) leftSlider
                        .getLayoutParams();
                leftParams.leftMargin = sliderMargin;
                leftSlider.setLayoutParams(leftParams);

                RelativeLayout.LayoutParams rightParams = (LayoutParams) rightSlider
                        .getLayoutParams();
                rightParams.rightMargin = sliderMargin;
                rightSlider.setLayoutParams(rightParams);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Scrolls back to 0 first, so onScrolled brings scrollOffset to 0. It then recomputes the
     * strip width for the current cut, rebuilds thumbs, scrolls to the start time and refreshes
     * the tips and label. Pending auto-scroll is dropped at the end.
     */
    public void onScrollComplete(EditModel model) {
        scrollRecyclerBy(-scrollOffset);//移动到左边
        autoScrolling = false;
        totalScrollWidth = calcSelectedWidth(model);
        logger.debug((Object) ("scrollComplete width = " + totalScrollWidth));
        updateThumbs(model, totalScrollWidth, maxRangeWidth);
        this.setScroll(model);
        if (rangeListener != null) {
            rangeListener.onScrollComplete();
        }
        leftTip.updateText(getStartTipTime());
        rightTip.updateText(getEndTipTime());

        float totalLength = this.model.getCutDuration() / 100 / 10.f;
        totalTimeText.setText(totalLength + AppContext.getString(R.string.honey_time_second));
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 计算选择区域的长度
     */
    private int calcSelectedWidth(EditModel model) {
        // The cut must span the range width, so the whole video is duration × speed / cut range
        // widths. Example: 60000 × 1 / 15000 × 600 gives 2400 px.
        int width = (int) (model.getDuration() * model.getSpeed() / model.getCutDuration() * getRangeWidth());
        return width;
    }

    private void updateThumbs(EditModel model, int width, int rangeWidth) {
        // The thumb count comes from calcThumbCount on the new width, and setItems triggers a full
        // rebind.
        thumbAdapter.setItems(buildThumbModels(model, calcThumbCount(width, rangeWidth)));
    }

    private void setScroll(EditModel model) {
        // Offset is the start's fraction of duration × speed times the strip width. Example: start
        // 15000 of 60000 on a 2400 px strip gives 600 px.
        int offsetX = (int) (model.getStartTime() / (float) (model.getDuration() * model.getSpeed()) * totalScrollWidth);
        scrollOffset = 0;
        scrollRecyclerBy(offsetX);
    }

    private void scrollRecyclerBy(int offsetX) {
        recyclerView.scrollBy(offsetX, 0);
    }

    /**
     * 计算thumb数量 向上取整
     */
    private int calcThumbCount(int width, int rangeWidth) {
        // Two thumbs per range width, rounded up. Example: 2400 / 600 × 2 = 8, while 2500 gives
        // 8.33, which rounds to 9.
        return (int) Math.ceil((float) width / rangeWidth * SCALE_FACTOR);
    }

    private List<VideoDataRetrieverBySoft.PreviewModel> buildThumbModels(EditModel model, int count) {
        // Frames are spaced evenly from 0 over the unscaled duration. Example: 60000 ms and 8
        // thumbs give 0, 7500, and so on up to 52500.
        List<VideoDataRetrieverBySoft.PreviewModel> previewModels = new ArrayList<>();
        long duration = model.getDuration();
        long internal = duration / count;
        for (int i = 0; i < count; i++) {
            long timeStamp = i * internal;
            VideoDataRetrieverBySoft.PreviewModel model1 = new VideoDataRetrieverBySoft.PreviewModel(timeStamp, 0,
                    model.getVideoPath());
            previewModels.add(model1);
        }
        return previewModels;
    }


    public int getRangeWidth() {
        // Before measurement this is 0, because the measured width is 0.
        return Math.min(maxRangeWidth, getMeasuredWidth());
    }

    public int getThumbItemWidth() {
        return getRangeWidth() / SCALE_FACTOR;
    }
    public void setRangeViewListener(RangeViewListener listener) {
        rangeListener = listener;
    }

    public String getStartTipTime() {
        // Start time in tenths of a second via formatTime.
        String startTimes = formatTime(model.getStartTime());
        return startTimes;
    }

    public String getEndTipTime() {

        // End is start plus cut, capped at duration × speed so the tip never passes the clip end.
        int  currentTime = (int) model.getStartTime()+(int) model.getCutDuration();
        String endTime = formatTime(currentTime>model.getDuration() * model.getSpeed() ?(long)(model.getDuration() * model.getSpeed()):currentTime);
        return endTime;
    }

    @NonNull
    private String formatTime(long currentStarttime) {
        // Integer division by 100 drops everything below a tenth, then division by 10f gives
        // seconds. Example: 12345 becomes 123, then 12.3". A double-quote suffix marks seconds.
        return currentStarttime / 100 / 10.f + "\"";
    }

    /**
     * The adapter exposes items.size() + 2 positions. Position 0 and the last position are blank
     * spacers. Each position i in between shows items[i - 1].
     */
    private class ThumbAdapter extends RecyclerView.Adapter {

        private List<VideoDataRetrieverBySoft.PreviewModel>                                        items;
        private com.bumptech.glide.DrawableRequestBuilder<VideoDataRetrieverBySoft.PreviewModel> glideRequest;

        public ThumbAdapter() {
            // One Glide request builder is configured once and reused for every bind.
            glideRequest = com.bumptech.glide.Glide.with(getContext())
                    .from(VideoDataRetrieverBySoft.PreviewModel.class)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((ThumbViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemView(viewGroup, i);
        }

        public void setItems(List<VideoDataRetrieverBySoft.PreviewModel> data) {
            items = data;
            notifyDataSetChanged();
        }

        public ThumbViewHolder createItemView(ViewGroup parent, int viewType) {
            // Every holder starts at thumb width and full height. bindItem sets the real width per
            // position.
            int width = getThumbItemWidth();
            MoliveImageView view = new MoliveImageView(getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ThumbViewHolder holder = new ThumbViewHolder(view);

            return holder;
        }

        public void bindItem(ThumbViewHolder holder, int position) {

            // Spacers are sliderMargin wide and fully transparent. They take up space so the first
            // and last frames can line up with the handles.
            if (position == 0) {
                setItemWidth(holder, sliderMargin);
                holder.image.setAlpha(0.0f);
            } else if (position == getItemCount() - 1) {
                setItemWidth(holder, sliderMargin);
                holder.image.setAlpha(0.0f);
            } else {
                // Inner items use thumb width, except that the last one is trimmed to what is left
                // of the strip, never under 1 px. Example: strip 2500, thumb 300, position 9 gives
                // 2500 - 8 × 300 = 100.
                int width = Math.max(
                        Math.min(getThumbItemWidth(),
                                totalScrollWidth - (position - 1) * getThumbItemWidth()),
                        1);
                setItemWidth(holder, width);
                holder.image.setImageUrl(model.getVideoPath());
                // Decodes the frame at the item width by 75 dp. A 0.15-size thumbnail request is
                // shown first.
                glideRequest.load(items.get(position - 1))
                        .override(width,
                                AppContext.dpToPx(75.0f))
                        .thumbnail(0.15f)
                        .centerCrop()
                        .crossFade()
                        .into(holder.image);
                holder.image.setAlpha(1.0f);
            }
        }

        private void setItemWidth(ThumbViewHolder holder, int width) {
            // Width is changed only when the holder already has layout params.
            final ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                holder.image.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setItems has run. After that, two extra positions hold the spacers.
            return items == null ? 0 : items.size() + 2;
        }
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {

        public MoliveImageView image;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            // The item view itself is the image, as created in createItemView.
            image = (MoliveImageView) itemView;
        }
    }
    /**
     * Allowed seconds for this clip are the 30 s budget minus what the rest of the work uses
     * (whole - cut), at least 1 s. Example: whole 25000 and cut 10000 give 30000 - 15000, so 15 s.
     * With no provider, whole is 30000 and the result equals the current cut in seconds.
     */
    public float getMaxDurationSec(EditModel model){

        int duration   = (int)model.getCutDuration();
        int realDuration = duration;
        int i = (wholeTimeProvider!=null)?wholeTimeProvider.getWholeDuration():DEFAULT_MAX_SEC * ONE_SECOND_MS;
        int MaxDuration = DEFAULT_MAX_SEC * ONE_SECOND_MS;
        float atime = i-realDuration;

        float result  = MaxDuration - atime;
        return  Math.max(result,ONE_SECOND_MS)/ONE_SECOND_MS;
    }
    /**
     * Same budget rule as getMaxDurationSec, also capped at duration × speed. Example: budget
     * 15000 on a 12000 ms clip at speed 1 gives 12 s.
     */
    public float getClipDurationSec(EditModel model){

        int duration   = (int)model.getCutDuration();
        float speed = model.getSpeed();
        int totalDuration = (int)model.getDuration();
        int realDuration = duration;
        int i = (wholeTimeProvider!=null)?wholeTimeProvider.getWholeDuration():DEFAULT_MAX_SEC * ONE_SECOND_MS;
        int MaxDuration = DEFAULT_MAX_SEC * ONE_SECOND_MS;
        float atime = i-realDuration;

        float result  = MaxDuration - atime;
        return  Math.max(Math.min(result,totalDuration*speed),ONE_SECOND_MS)/ONE_SECOND_MS;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(autoScrollHandler!=null){
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }


    public void setWholeTimeListener(WholeTimeProvider timel){
        this.wholeTimeProvider = timel;
    }
    /**
     * onScrollComplete fires both when the strip's scroll goes idle and at the end of each
     * rebuild. onTotalTimeChanged receives seconds.
     */
    public interface RangeViewListener {

        void onScrollComplete();

        void onRangeTooShort();// 滑块间小于最小距离

        void onExceedMaxDuration();// 超过最大作品时长

        void onTotalTimeChanged(float duration, boolean isShowTips);

    }

    /**
     * The returned value is treated as milliseconds, since it is subtracted from cut durations in
     * milliseconds.
     */
    public interface WholeTimeProvider {
        int getWholeDuration();
    }

}
