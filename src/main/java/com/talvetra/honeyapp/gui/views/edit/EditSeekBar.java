/*
 * Drives a horizontally scrolling video-editing timeline: a row of block views built from
 * BlockModels, a layer of controller views laid over them, and a scroll view whose scroll X stands
 * for playback position. Progress is scroll X divided by the progress container's width, and
 * timeline time is progress times totalDuration, the sum of the block durations. User scrolling
 * reports seeks to a ScrollListener, while playback calls setProgress, which moves the scroll
 * through a Handler message. Controllers live in an insertion-ordered map that sortByStartTime
 * reorders by start time; the binary search, getLimitTime and positionToTime walk that order.
 * Event-bus subscribers, active only while attached, recompute totalDuration, re-sort controllers
 * and redraw the red marker at the limit point.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.framework.log.DebugLogger;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.event.EventSubscriber;
import com.talvetra.honeyapp.event.ControllerSubscriber;
import com.talvetra.honeyapp.event.RefreshSubscriber;
import com.talvetra.honeyapp.event.bus.EventPoster;
import com.talvetra.honeyapp.event.model.BlockEvent;
import com.talvetra.honeyapp.event.model.ControllerEvent;
import com.talvetra.honeyapp.event.model.ControllerStateEvent;
import com.talvetra.honeyapp.event.model.LimitEvent;
import com.talvetra.honeyapp.event.model.RefreshEvent;
import com.talvetra.honeyapp.foundation.util.TextFormatUtil;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;
import com.talvetra.honeyapp.gui.views.edit.model.ControllerModel;
import com.talvetra.honeyapp.gui.views.edit.item.BlockView;
import com.talvetra.honeyapp.gui.views.edit.item.ControllerItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the add view and for scroll changes of its own StretchScrollView,
 * translating both into callbacks on the two listener interfaces declared below.
 */
public class EditSeekBar extends RelativeLayout implements View.OnClickListener, StretchScrollView.ScrollViewListener {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTI = 2;
    /**
     * Thirty thousand milliseconds; it is both the starting totalDuration and the output-time cap
     * that getLimitTime measures against.
     */
    public static final int MAX_LIMIT_TIME = 30 * 1000;
    public static final int TYPE_DEFAULT = 1;
    private View footerView;
    private FrameLayout progressContainer;
    private LinearLayout blockContainer;
    private VideoControllerContainer controllerContainer;
    private FrameLayout exceedContainer;
    private View addView;
    private ScrollListener scrollListener;
    private boolean touching;
    private ControllerItemView dragView;
    private ControllerItemView clickedController;
    private BlockView selectedBlock;
    private BlockView tempBlock;
    public BlockView currentBlock;
    public String backgroundMusic;
    public OnSeekBarListener seekBarListener;
    WindowManager windowManager;
    private StretchScrollView scrollView;
    private TextView timeText;
    private ImageView barImage;
    private ImageView indicatorImage;
    private ImageView durationImage;
    private RelativeLayout contentLayout;
    private View headerView;
    DebugLogger logger = new DebugLogger(this);
    /**
     * Timeline time at which output passes the cap, or -1 when it never does; refreshed on each
     * RefreshEvent.
     */
    int completeLimitTime = -1;
    /**
     * Remembers which side of completeLimitTime playback was last on, so a LimitEvent is posted
     * only when that side changes.
     */
    boolean limitReached = false;
    public boolean editing = false;

    int verticalPadding = 10;
    /**
     * Multiplied by millisecond durations to get pixel widths; from styled attributes it is the
     * dimension divided by 1000, so a 100 px attribute gives 0.1 px per millisecond.
     */
    float pixelsPerSecond = 100f;
    /**
     * Sum of block durations in milliseconds; rebuilt by setBlocks and by updateTotalDuration.
     */
    int totalDuration = MAX_LIMIT_TIME;
    int type = TYPE_DEFAULT;
    boolean addVisible = false;
    /**
     * Output-time offset added to the displayed time in setTime; set by saveScrollTime and cleared
     * by resetScrollTime.
     */
    int mTimeOffset = 0;

    /**
     * Insertion order of this map is the left-to-right order of blocks, which every time-to-block
     * walk in this class relies on.
     */
    private LinkedHashMap<BlockModel, BlockView> blockModelViews = new LinkedHashMap<>();
    /**
     * Reassigned to a freshly sorted copy after controllers are added or moved, so code holding
     * the old map reference sees the old order.
     */
    private LinkedHashMap<ControllerModel, ControllerItemView> controllerModelViews = new LinkedHashMap<>();
    private float soundVolume = 1.0f;
    private float bgVolume = 1.0f;

    /**
     * Any block event can change durations, so totalDuration is recomputed from the current block
     * models.
     */
    private EventSubscriber blockEventSubscriber = new EventSubscriber() {
        @Override
        public void onEventMainThread(BlockEvent event) {
            updateTotalDuration();
            if (event.getType() == 2) {
            }
        }
    };

    /**
     * Type 1 is what onDragFinish posts after a controller is moved, so the map is re-sorted to
     * keep start-time order.
     */
    private ControllerSubscriber controllerSubscriber = new ControllerSubscriber() {
        @Override
        public void onEventMainThread(ControllerEvent event) {
            if (event.getType() == 1) {
                controllerModelViews = sortByStartTime(controllerModelViews);
            }
        }
    };

    /**
     * Draws a full-height red view whose left margin is the limit's x position, so everything from
     * the limit rightward is covered in red.
     */
    private RefreshSubscriber refreshSubscriber = new RefreshSubscriber() {
        @Override
        public void onEventMainThread(RefreshEvent refreshSubscriber) {
            logger.debug((Object) "devA: checktime");
            completeLimitTime = getLimitTime();
            if (completeLimitTime > 0 && exceedContainer != null) {
                View view = new View(getContext());
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin = timeToPosition(completeLimitTime);
                view.setBackgroundColor(Color.RED);
                // Clearing first keeps at most one marker in the container across repeated
                // refreshes.
                exceedContainer.removeAllViews();
                exceedContainer.addView(view);
            } else if (exceedContainer != null) {
                exceedContainer.removeAllViews();
            }
        }
    };

    /**
     * Message 1 carries the playback time as a Long. Example: 15000 ms with totalDuration 30000
     * and a 3000 px container gives progress 0.5 and scroll X 1500, clamped to 0 through the
     * container width.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Long ms = (Long) msg.obj;
                    float progress = (float) ms / totalDuration;
                    int currPosition = Math.max(0, Math.min(progressContainer.getWidth(), (int) (progressContainer.getWidth()*progress)));
                    // While the finger is scrolling, playback updates leave the scroll position
                    // alone so they do not fight the user.
                    if (scrollView.scrollType != StretchScrollView.ScrollType.TOUCH_SCROLL) {
                        scrollView.setScrollX(currPosition);
                    }
                    // A time exactly equal to completeLimitTime matches neither branch, so it
                    // never toggles the state.
                    if (!limitReached && completeLimitTime > 0 && ms > completeLimitTime) {
                        logger.debug((Object) "devA : limit enter");
                        limitReached = true;
                        EventPoster.post(new LimitEvent(limitReached));
                    } else if (limitReached && completeLimitTime > 0 && ms < completeLimitTime) {
                        logger.debug((Object) "devA : limit out");
                        limitReached = false;
                        EventPoster.post(new LimitEvent(limitReached));
                    }
                    break;
            }
        }
    };
    private List<View> overlayViews = new ArrayList<>();

    public EditSeekBar(Context context) {
        super(context);
        initAttrs(null);
    }

    public EditSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public EditSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * Order matters: views must be inflated before listeners are bound to them and before the time
     * text is written.
     */
    private void initAttrs(AttributeSet attrs) {
        initViews(attrs);
        bindListeners();
        updateTimeText();
    }

    /**
     * Subscriptions exist only while attached, so a detached bar receives no events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        blockEventSubscriber.register();
        controllerSubscriber.register();
        refreshSubscriber.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        blockEventSubscriber.unregister();
        controllerSubscriber.unregister();
        refreshSubscriber.unregister();
    }

    /**
     * With no blocks the total becomes 0.
     */
    public void updateTotalDuration() {
        totalDuration = 0;
        for (BlockModel model : blockModelViews.keySet()) {
            totalDuration += model.getDuration();
        }
    }

    /**
     * Stores the output time at the current scroll position, which includes controller rate
     * changes, not the raw timeline time.
     */
    public void saveScrollTime() {
        mTimeOffset = positionToTime(scrollView.getScrollX());
    }

    public void resetScrollTime() {
        mTimeOffset = 0;
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.honey_view_edit_bar, this);
        scrollView = (StretchScrollView) findViewById(R.id.edit_scrollView);
        contentLayout = (RelativeLayout) findViewById(R.id.edit_content);
        barImage = (ImageView) findViewById(R.id.edit_bar);
        indicatorImage = (ImageView) findViewById(R.id.edit_indicator);
        durationImage = (ImageView) findViewById(R.id.edit_duration);
        progressContainer = (FrameLayout) findViewById(R.id.edit_progress);
        headerView = findViewById(R.id.edit_header);
        footerView = findViewById(R.id.edit_footer);
        addView = findViewById(R.id.edit_add);
        addView.setVisibility(addVisible ? VISIBLE : GONE);
        timeText = (TextView) findViewById(R.id.edit_time);
        blockContainer = (LinearLayout) findViewById(R.id.edit_blockContainer);
        controllerContainer = (VideoControllerContainer) findViewById(R.id.edit_controllerContainer);
        exceedContainer = (FrameLayout) findViewById(R.id.edit_exceedContainer);

        controllerContainer.setIndicatorView(indicatorImage);
        controllerContainer.setDurationView(durationImage);

        if (attrs != null) {
            // Index 0 of the styleable is the per-second width and index 1 is the vertical
            // padding; both default to 0 when absent.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EditSeekBarStyle);
            if (ta != null) {
                pixelsPerSecond = ta.getDimension(0, 0)/1000f;
                verticalPadding = (int) ta.getDimension(1, 0);
                ta.recycle();
            }
        }

        contentLayout.setPadding(0, verticalPadding, 0, verticalPadding);

        // Header and footer are each half the screen width, padding both ends of the timeline.
        int width = AppContext.getScreenWidth();
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.width = (int) (width / 2.0f);
        headerView.setLayoutParams(lp);
        lp = footerView.getLayoutParams();
        lp.width = (int) (width / 2.0f);
        footerView.setLayoutParams(lp);
    }

    /**
     * Sets the time text, re-adds any known controllers, then posts one RefreshEvent after the
     * first layout, when container widths used by timeToPosition are known.
     */
    private void updateTimeText() {
        final String time = TextFormatUtil.formatProgressTime(totalDuration, getProgress());
        timeText.setText(time);
        for (ControllerModel model : controllerModelViews.keySet()) {
            addController(model);
        }
        controllerContainer.setControllers(new ArrayList<>(controllerModelViews.values()));
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                EventPoster.post(new RefreshEvent());
                // Removing the listener inside its own callback makes it fire only for the first
                // layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void setAddVisible(boolean show) {
        addVisible = show;
        if (addView != null) {
            addView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * After block cuts change, recomputes each controller's progress from the block url and block
     * time it was attached to, and drops controllers whose range no longer fits a block; survivors
     * are then laid out again.
     */
    public void refreshControllers() {
        if (controllerContainer != null) {
            controllerContainer.removeAllViews();
            // Walking a copy of the keys lets the loop remove map entries without disturbing
            // iteration.
            List<ControllerModel> models = new ArrayList<>(controllerModelViews.keySet());
            ControllerModel model;
            for (int i = 0; i < models.size(); i++) {
                model = models.get(i);
                // lastTime restarts for each controller. A block that matches the url but cannot
                // hold the controller's end adds nothing to lastTime and the walk goes on.
                long lastTime = 0;
                boolean shouldRemoveModel = true;
                for (BlockModel blockModel : blockModelViews.keySet()) {
                    // A controller survives only if a block with its url holds blockTime inside
                    // the cut range, start included, and also holds its end. lastTime adds the clip
                    // durations of the non-matching blocks walked before it.
                    if (blockModel.getUrl().equals(model.blockUrl) && (model.blockTime >= blockModel.getCutStart()) && model.blockTime < blockModel.getCutStart() + blockModel.getDuration()) {
                        if (model.blockTime + model.getDuration() <= (blockModel.getCutStart() + blockModel.getDuration())) {
                            // Example: a non-matching block of clip duration 4000 comes first,
                            // then a matching block with cut start 1000 and blockTime 2500;
                            // lastTime becomes 4000 plus 1500, so 5500 divided by totalDuration.
                            lastTime = lastTime + (model.blockTime - blockModel.getCutStart());
                            model.setProgress(((float)lastTime)/(float)totalDuration);
                            shouldRemoveModel = false;
                            break;
                        }
                    } else {
                        lastTime += blockModel.getClipDuration();
                    }
                }
                if (shouldRemoveModel) {
                    ControllerItemView itemView = controllerModelViews.get(model);
                    if (itemView.getParent() != null) {
                        ((ViewGroup)itemView.getParent()).removeView(itemView);
                    }
                    controllerModelViews.remove(model);
                }
            }
            for (ControllerModel model1 : controllerModelViews.keySet()) {
                addController(model1);
            }
        }
    }

    /**
     * Rebuilds the whole bar from a new block list and drops every controller; a null list changes
     * nothing, not even the type.
     */
    public void setBlocks(int type, List<BlockModel> blockModels) {
        this.type = type;
        if (blockModels != null) {
            if (this.type == TYPE_SINGLE) {
                timeText.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
            }
            totalDuration = 0;
            blockContainer.removeAllViews();
            blockModelViews.clear();
            // The drag view is reset before controller views are removed so it gets its click
            // listener back.
            clearDragView();
            for (ControllerItemView itemView : controllerModelViews.values()) {
                controllerContainer.removeView(itemView);
            }
            controllerModelViews.clear();
            controllerContainer.setControllers(new ArrayList<>(controllerModelViews.values()));

            for (int i = 0; i < blockModels.size(); i++) {
                BlockModel model = blockModels.get(i);
                BlockView blockView = new BlockView(getContext(), type, pixelsPerSecond, scrollView, model);
                blockView.setOnClickListener(new BlockClickListener());
                blockContainer.addView(blockView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                blockModelViews.put(blockModels.get(i), blockView);
                totalDuration += blockModels.get(i).getDuration();
                // currentBlock becomes the view of the last editing model; if none is editing it
                // keeps its previous value.
                if (model.isEditing()) {
                    this.currentBlock = blockView;
               }
            }

            EventPoster.post(new RefreshEvent());
        }
    }

    private void bindListeners() {
        scrollView.setScrollViewListener(this);
        controllerContainer.setOnTouchListener(null);
        controllerContainer.setClickable(false);
        controllerContainer.setOnDragChildItemListener(new DragListener());
        addView.setOnClickListener(this);
    }

    /**
     * Reuses the controller's existing view when there is one, detaching it first because a view
     * can have only one parent. Width is pixelsPerSecond times duration; left margin is progress
     * times container width, so progress 0.25 in a 4000 px container gives 1000 px.
     */
    private void addController(ControllerModel item) {
        ControllerItemView itemView = controllerModelViews.get(item);
        if (itemView == null) {
            itemView = new ControllerItemView(getContext());
        } else if (itemView.getParent() != null) {
            ((ViewGroup)itemView.getParent()).removeView(itemView);
        }

        itemView.setText(item.getTitle());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (pixelsPerSecond * item.getDuration()), LayoutParams.MATCH_PARENT);
        lp.leftMargin = (int) scrollOffsetOf(item.getProgress());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        controllerContainer.addView(itemView, lp);
        itemView.setOnClickListener(new ControllerClickListener());
        controllerModelViews.put(item, itemView);
        EventPoster.post(new RefreshEvent());
    }

    /**
     * Creates a controller at the current scroll progress, then attachControllerToBlock fixes its
     * startTime and block link before the overlap checks use that startTime.
     */
    public void addControllerOfType(int type) {
        final ControllerModel item = new ControllerModel(type);
        item.setProgress(getProgress());
        attachControllerToBlock(item);

        ArrayList<ControllerModel> mControllerModels = new ArrayList<>(controllerModelViews.keySet());
        // Both searches return a controller whose closed range holds the new start or end; they
        // are binary searches, so they depend on the map being in start-time order.
        ControllerModel tmpModel = searchControllerModel(mControllerModels, 0, mControllerModels.size()-1, item.getStartTime());
        ControllerModel tmpModel2 = searchControllerModel(mControllerModels, 0, mControllerModels.size()-1, item.getStartTime() + item.getDuration());
        boolean coversExisting = false;
        // Catches an existing controller lying wholly inside the new one, which the endpoint
        // searches miss. Example: existing start 5000, new start 3000 with duration 2000 ends at
        // 5000 and counts as covering, since the bounds are inclusive.
        for (ControllerModel existing : mControllerModels) {
            if (existing.getStartTime() >= item.getStartTime() && existing.getStartTime() <= item.getStartTime() + item.getDuration()) {
                coversExisting = true;
            }
        }
        // The controller is added only if neither end lands inside an existing controller, it
        // covers no existing controller, and it ends within totalDuration. Otherwise nothing
        // happens and no event is posted.
        if ( tmpModel == null && tmpModel2 == null && !coversExisting && (item.getStartTime() + item.getDuration()) <= totalDuration) {
            addController(item);
            controllerModelViews = sortByStartTime(controllerModelViews);
            EventPoster.post(new RefreshEvent());
            EventPoster.post(new ControllerStateEvent(2));
        }
    }

    /**
     * Recursive binary search over start-time order on indexes start to end; null for a null or
     * empty list or once the range empties. Both ends are inclusive, so a time touching a
     * controller's end counts as inside.
     */
    private ControllerModel searchControllerModel(ArrayList<ControllerModel> mControllerModels, int start, int end, int time) {
        if (mControllerModels == null || mControllerModels.size() == 0 || start > end) {
            return null;
        }

        int mid = (start + end)/2;
        ControllerModel ctl = mControllerModels.get(mid);
        int compareStart = ctl.getStartTime();
        int compareEnd = ctl.getStartTime() + ctl.getDuration();
        if (time >= compareStart && time <= compareEnd) {
            return mControllerModels.get(mid);
        } else if (time < compareStart) {
            return searchControllerModel(mControllerModels, start, mid-1, time);

        } else {
            return searchControllerModel(mControllerModels, mid+1, end, time);
        }
    }

    /**
     * Clamped to 0 through 1; returns 0 before the views exist.
     */
    private float getProgress() {
        if (scrollView == null || headerView == null) {
            return 0f;
        }
        return Math.min(1, Math.max(0, ((float) scrollView.getScrollX() / progressContainer.getWidth())));
    }

    public void setProgress(final long ms) {
        if (scrollView == null || headerView == null) {
            return;
        }
        // Scrolling happens when the handler processes the message, on the thread whose Looper the
        // handler was created on, not inside this call.
        handler.sendMessage(handler.obtainMessage(1, ms));
    }

    private int getCurrPosition() {
        if (scrollView != null) {
            return scrollView.getScrollX();
        }
        return 0;
    }

    /**
     * Inverse of getProgress: progress back to a pixel offset in the progress container.
     */
    private float scrollOffsetOf(float progress) {
        return progressContainer.getWidth() * progress;
    }

    public void setVolumes(float sound, float background) {
        this.soundVolume = sound;
        this.bgVolume = background;
    }

    /**
     * Finds the block under the current time by summing durations until the sum passes it.
     * Example: blocks of 4000 and 6000 at progress 0.5 give time 5000, the second block, and
     * realTime 6000 minus 5000, which is 1000. A time exactly at a boundary picks the later block,
     * and progress 1 matches no block, so nothing is reported.
     */
    @Override
    public void onScrollChanged(StretchScrollView scrollView, int x, int y, int oldx, int oldy) {
        Log.i("devB", "progress = " + getProgress());
        String realUrl = "";
        int realTime = 0;
        long tempTime = 0;
        BlockModel currModel = null;
        for (BlockModel model : blockModelViews.keySet()) {
            tempTime += model.getDuration();
            if (tempTime > getProgress() * totalDuration) {
                currModel = model;
                realUrl = currModel.getUrl();
                realTime = (int)(currModel.getDuration() - (tempTime - getProgress()*totalDuration));
                break;
            }
        }
        if (currModel != null && scrollListener != null) {
            // onSeek fires only for finger scrolling, while onSeekWithBlock fires on every scroll,
            // playback-driven ones included.
            if (scrollView.scrollType == StretchScrollView.ScrollType.TOUCH_SCROLL) {
                scrollListener.onSeek(getProgress(), (long)(getProgress() * totalDuration));
            }
            scrollListener.onSeekWithBlock(getProgress(), (long)(getProgress() * totalDuration), realUrl,
                    realTime);
        }
    }

    @Override
    public void onScrollStateChanged(StretchScrollView.ScrollType scrollType) {
        // The settled position is reported once scrolling goes idle; a new finger scroll clears
        // popups and the block selection instead.
        if (scrollListener != null && scrollType == StretchScrollView.ScrollType.IDLE) {
            com.core.glcore.util.LogUtil.log("devC", " seek to (long) (timeTotal*getProgress())" + (long)(totalDuration * getProgress()));
            scrollListener.onSeek(getProgress(), (long)(totalDuration * getProgress()));
        } else if (scrollListener != null && scrollType == StretchScrollView.ScrollType.TOUCH_SCROLL) {
            removeEditPopups();
            scrollListener.onBlockSelected(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        com.core.glcore.util.LogUtil.log("onInterceptTouchEvent", "onInterceptTouchEvent" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (scrollListener != null) {
                    scrollListener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == addView.getId()) {
            if (seekBarListener != null) {
                seekBarListener.onAddClicked();
            }
        }
    }

    public void setOnEditSeekBarListener(OnSeekBarListener listener) {
        seekBarListener = listener;
    }

    /**
     * Scrolling is disabled from drag start until onDragFinish so the finger moves the controller,
     * not the timeline.
     */
    private final class DragListener implements VideoControllerContainer.DragCallback {

        @Override
        public void onDragStart(VideoControllerContainer container) {
            scrollView.setScrollEnabled(false);
        }

        @Override
        public void onDragMove(VideoControllerContainer container) {

        }

        @Override
        public void onDragEnd(VideoControllerContainer container) {

        }

        /**
         * Removes the model from the map and announces it with a type 2 ControllerEvent.
         */
        @Override
        public void onItemRemoved(VideoControllerContainer container, View view) {
            ControllerItemView itemView = (ControllerItemView) view;
            container.removeView(itemView);
            ControllerModel model = controllerModelOf(itemView);
            controllerModelViews.remove(model);
            EventPoster.post(new ControllerEvent(2, model));
        }

        /**
         * Converts the dragged view's pixels back into model times. Example: left margin 600 in a
         * 3000 px container with totalDuration 30000 gives progress 0.2 and start 6000; a 300 px
         * width at 0.1 px per millisecond gives duration 3000.
         */
        @Override
        public void onDragFinish(VideoControllerContainer container) {
            scrollView.setScrollEnabled(true);
            if (dragView != null) {
                int leftMargin = ((LayoutParams) dragView.getLayoutParams()).leftMargin;
                ControllerModel model = controllerModelOf(dragView);
                if (model != null) {
                    model.setProgress((float) leftMargin / progressContainer.getWidth());
                    model.setStartTime((int) ((float) leftMargin / progressContainer.getWidth() * totalDuration));
                    model.setDuration((int) (dragView.getWidth() / pixelsPerSecond));
                    EventPoster.post(new ControllerEvent(1, model));
                    // Re-links the controller to whichever block now sits under its new start.
                    attachControllerToBlock(model);
                }
            }
            clearDragView();
            EventPoster.post(new RefreshEvent());
            EventPoster.post(new ControllerStateEvent(2));
        }

    }

    /**
     * Clicking a controller makes it the drag view; clicking the one already being dragged does
     * nothing.
     */
    private final class ControllerClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            clickedController = (ControllerItemView) view;
            if (dragView != clickedController) {
                clearDragView();
                dragView = clickedController;
                clickedController = null;
                controllerContainer.setControllers(new ArrayList<>(controllerModelViews.values()));
                controllerContainer.setDragView(dragView);
                dragView.setDragging(true);
                // The drag view stops taking clicks until clearDragView restores its listener.
                dragView.setOnClickListener(null);
                dragView.setClickable(false);
                removeEditPopups();
            }
        }
    }

    /**
     * Toggles block selection: type 2 is the selected look and type 1 the normal one. While
     * editing is true, clicking the selected block re-selects it instead of clearing it.
     */
    private final class BlockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            com.core.glcore.util.LogUtil.log("lll", "BlockClickListener:" + v);
            if (selectedBlock == v && !editing) {
                selectedBlock.setEdit(false);
                selectedBlock.setType(1);
                if (scrollListener != null) {
                    scrollListener.onBlockSelected(null);
                }
                selectedBlock = null;
            } else {
                if (selectedBlock != null) {
                    selectedBlock.setEdit(false);
                    selectedBlock.setType(1);
                }
                tempBlock = (BlockView) v;
                tempBlock.setEdit(true);
                tempBlock.setType(2);
                selectedBlock = tempBlock;
                tempBlock = null;
                if (scrollListener != null) {
                    scrollListener.onBlockSelected(selectedBlock);
                }
            }
        }
    }

    /**
     * Undoes every change ControllerClickListener made to the drag view.
     */
    public void clearDragView() {
        if (dragView != null) {
            dragView.setDragging(false);
            dragView.setOnClickListener(new ControllerClickListener());
            dragView.setClickable(true);
            controllerContainer.setDragView(null);
            dragView = null;
        }
    }

    /**
     * Places an overlay text centered horizontally over the block and one block height plus its
     * own height above the block's top, then tracks it in overlayViews for removal.
     */
    private void showEditPopup(BlockView view) {
        TextView text = new TextView(getContext());
        text.setText("编辑");
        text.setTextColor(Color.GREEN);
        text.setBackgroundColor(Color.RED);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        param.alpha = 1.0f;
        param.gravity = Gravity.LEFT | Gravity.TOP;

        // Measuring with 0, 0 uses unspecified specs, giving the text's natural size for the
        // window params.
        text.measure(0, 0);
        param.width = text.getMeasuredWidth();
        param.height = text.getMeasuredHeight();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        param.x = location[0] - param.width / 2 + view.getWidth() / 2;
        param.y = location[1] - param.height - view.getHeight();
        // Clamps x to the left edge, and pulls it back a full width when it starts past the right
        // screen edge.
        param.x = param.x >= 0 ? param.x : 0;
        param.x = param.x >= AppContext.getScreenWidth() ? (AppContext.getScreenWidth()-param.width) : param.x;

        com.core.glcore.util.LogUtil.log("devB", " 0："+location[0]+" 1："+location[1] + " w:"+param.width+" h:"+param.height+ " x:"+param.x + " y:"+param.y+ " sw:"+AppContext.getScreenWidth()+" sh:"+AppContext.getScreenHeight());
        getWindowManager().addView(text, param);
        overlayViews.add(text);
    }

    /**
     * Clears the block selection and removes every overlay window added by showEditPopup.
     */
    private void removeEditPopups() {
        if (selectedBlock != null) {
            selectedBlock.setEdit(false);
            selectedBlock.setType(1);
            selectedBlock = null;
        }

        WindowManager wm = getWindowManager();
        for (View view : overlayViews) {
            wm.removeView(view);
        }
        overlayViews.clear();
    }

    /**
     * Fetched lazily from the context and cached.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public void resetEditState() {
        removeEditPopups();
        clearDragView();
    }

    public void updateBlockRange(BlockView blockView, long start, long end, int rangeState) {
        if (blockView != null) {
            blockView.changeDuration(start, end);
        }
        scrollToRangeState(rangeState);
    }

    /**
     * Finds the start and end times of the editing block, the last one if several are editing.
     * State 2 scrolls to its end and every other state to its start. Example: blocks of 4000 and
     * 6000 with the second editing and state 2 give 10000 out of 10000, scroll X equal to the
     * container width.
     */
    public void scrollToRangeState(int rangeState) {
        long total = 0;
        long editTime = 0;
        long beginTime = 0;
        for (BlockModel item : blockModelViews.keySet()) {
            if (item.isEditing()) {
                beginTime = total;
                editTime = total + item.getDuration();
            }
            total += item.getDuration();
        }

        long result = rangeState == 0 || rangeState == 3 ? beginTime : rangeState == 2 ? editTime : beginTime;
        float progress = (float) result / total;
        int currPosition = Math.max(0, Math.min(progressContainer.getWidth(), (int) (progressContainer.getWidth()*progress)));
        scrollView.setScrollX(currPosition);
    }

    /**
     * Re-keys the given view under a new model. A LinkedHashMap puts a re-inserted key at the end,
     * so the view moves to last in the map's order.
     */
    public void replaceBlock(BlockModel model, BlockView viewwillBeRemove) {
        BlockModel blockModel = blockModelOf(viewwillBeRemove);
        if (blockModel != null) {
            blockModelViews.remove(blockModel);
        }
        if (viewwillBeRemove.getParent() != null) {
            blockModelViews.put(model, viewwillBeRemove);
        }
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * In onSeekWithBlock, the string argument receives the block url and the last argument the
     * time offset inside that block.
     */
    public interface ScrollListener {
        void onTouchStart();

        void onSeek(float progress, long duration);

        void onSeekWithBlock(float progress, long duration, String backgroundMusic,
                             long lastTime);

        void onBlockSelected(BlockView targetView);
    }

    public interface OnSeekBarListener {
        void onAddClicked();
    }

    private void attachControllerToBlock(ControllerModel controllerModel) {
        // startTime comes from progress, so the current totalDuration fixes it; a controller's
        // stored startTime is overwritten here.
        float start = controllerModel.getProgress();
        int startTime = (int)(totalDuration * start);
        controllerModel.setStartTime(startTime);

        long lastTime = 0;
        BlockView effectView = null;
        long effectStart = 0;
        for (BlockModel model : blockModelViews.keySet()) {
            // A block's range includes its start, so a start exactly on a block boundary, including
            // 0, matches the block beginning there. A start past every block leaves blockUrl and
            // blockTime as they were. Example: clips of 5000 and
            // 6000 with startTime 7000 pick the second block with effectStart 2000.
            if ((startTime >= lastTime) && (startTime < lastTime + model.getClipDuration())) {
                effectView = blockModelViews.get(model);
                effectStart = startTime - lastTime;
                break;
            }
            lastTime += model.getClipDuration();
        }
        if (effectView != null) {
            controllerModel.blockUrl = effectView.getModelUrl();
            // blockTime is a time inside the source clip: cut start 500 plus effectStart 2000
            // gives 2500.
            controllerModel.blockTime = effectView.getCutStartTime() + effectStart;
        }
    }

    /**
     * Returns a copy, so callers cannot reorder or edit the map itself.
     */
    public ArrayList<ControllerModel> getControllerModels() {
        return new ArrayList<>(controllerModelViews.keySet());
    }

    public ArrayList<BlockModel> getBlockModels() {
        return new ArrayList<>(blockModelViews.keySet());
    }

    /**
     * Adds controllers as given, with no sorting and no overlap or length checks.
     */
    public void setControllerModels(ArrayList<ControllerModel> mControllerModels) {
        for (ControllerModel item : mControllerModels) {
            addController(item);
        }
        controllerContainer.setControllers(new ArrayList<>(controllerModelViews.values()));
        controllerContainer.invalidate();
    }

    /**
     * Same strict comparison as onScrollChanged, so a time at a boundary belongs to the later
     * block and the very end returns null.
     */
    public BlockModel getCurrBlockModel() {
        if (blockModelViews == null || blockModelViews.size() == 0) {
            return null;
        }

        float progress = getProgress();
        int time = (int)(totalDuration * progress);
        int tmpTime = 0;
        for (BlockModel item : blockModelViews.keySet()) {
            tmpTime += item.getDuration();
            if (tmpTime > time) {
                return item;
            }
        }
        return null;
    }

    // Timeline time at which the output reaches the limit, or -1 if it never does
    public int getLimitTime() {
        final int limitTime = MAX_LIMIT_TIME;
        int result = -1;
        int t = 0;
        int limitEnd = t;
        List<ControllerModel> list = new ArrayList(this.controllerModelViews.keySet());

        // t is output time so far: gaps between controllers count one to one and each controller
        // adds its output duration. Example: cap 30000, one controller from 10000 lasting 10000
        // with output 25000 gives t 35000; out is 5000, so the result is 20000 minus 5000 over
        // 25000 times 10000, which is 18000.
        for(int e = 0; e < list.size(); ++e) {
            ControllerModel item = (ControllerModel)list.get(e);
            int modelStart = item.getStartTime();
            int modelEnd = item.getStartTime() + item.getDuration();
            t = t + (modelStart - limitEnd) + item.getOutputDuration();
            limitEnd = modelEnd;
            if(t > limitTime) {
                int out = t - limitTime;
                result = (int)((float)modelEnd - (float)out / (float)item.getOutputDuration() * (float)item.getDuration());
                return result;
            }
        }

        // After the last controller, the rest of the timeline counts one to one. Example: no
        // controllers and totalDuration 40000 gives 30000; a total of exactly 30000 leaves -1.
        if(this.totalDuration - limitEnd + t > limitTime) {
            result = limitTime - t + limitEnd;
        }

        return result;
    }

    // Converts a scroll position to output time, applying each controller's rate
    public int positionToTime(int position) {
        // First turns the position into timeline time, then walks controllers in start-time order,
        // stopping at the first one starting after that time.
        int time = (int)((float) position/progressContainer.getWidth() * totalDuration);
        int resultTime = 0;
        int limitEnd = 0;

        for(ControllerModel item : controllerModelViews.keySet()) {
            int modelStart = item.getStartTime();
            if (modelStart > time) {
                break;
            }
            int modelEnd = item.getStartTime() + item.getDuration();
            resultTime = resultTime + (item.getStartTime() - limitEnd);
            limitEnd = modelStart;
            // A controller holding the time adds its rate times the elapsed part. Example: time
            // 15000, controller from 10000 lasting 10000 at rate 2 gives 10000 plus 10000, which
            // is 20000.
            if (modelEnd > time) {
                int span = time - limitEnd;
                resultTime += (item.getRate() * span);
                limitEnd = time;
                break;
            } else {
                resultTime += item.getOutputDuration();
                limitEnd = modelEnd;
            }
        }

        // Covers the plain stretch after the last controller passed.
        if (limitEnd < time) {
            resultTime += time - limitEnd;
        }

        return resultTime;
    }

    /**
     * Inverse of the proportion used in positionToTime before rate handling.
     */
    private int timeToPosition(int time) {
        return (int)((float)time/ (float)totalDuration * (float)progressContainer.getWidth());
    }

    public int getCompleteLimitTime() {
        return completeLimitTime;
    }

    public void setBackground(String music) {
        backgroundMusic = music;
    }

    /**
     * Shows the given time shifted by the offset saved in saveScrollTime.
     */
    public void setTime(long time) {
        String s = TextFormatUtil.formatTime(time+mTimeOffset);
        timeText.setText(s);
    }

    /**
     * Uses clip durations, unlike getCurrBlockModel, and returns -1 when the time is past every
     * block or there are none.
     */
    public int blockIndexAtTime(long time) {
        if (blockModelViews == null || blockModelViews.size() == 0) {
            return -1;
        }
        int tmpTime = 0;
        List<BlockModel> models = new ArrayList<>(blockModelViews.keySet());
        for (int i = 0; i < models.size(); i++) {
            long progress = models.get(i).getClipDuration();
            tmpTime += progress;
            if (tmpTime > time) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear search by view equality; null when the view is not in the map.
     */
    public ControllerModel controllerModelOf(ControllerItemView view) {
        if (controllerModelViews != null) {
            ControllerItemView item;
            for (ControllerModel model : controllerModelViews.keySet()) {
                item = controllerModelViews.get(model);
                if (view.equals(item)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Linear search over blocks by view equality; null when absent.
     */
    public BlockModel blockModelOf(BlockView view) {
        if (controllerModelViews != null) {
            BlockView item;
            for (BlockModel model : blockModelViews.keySet()) {
                item = blockModelViews.get(model);
                if (view.equals(item)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new map instead of reordering the given one. Collections.sort is stable, so
     * controllers with equal start times keep their previous relative order.
     */
    public static LinkedHashMap<ControllerModel, ControllerItemView> sortByStartTime(
            Map<ControllerModel, ControllerItemView> map) {
        List<Map.Entry<ControllerModel, ControllerItemView>> infoIds = new ArrayList<>(map.entrySet());

        Collections.sort(infoIds, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareEntries((Map.Entry<ControllerModel, ControllerItemView>) o1, (Map.Entry<ControllerModel, ControllerItemView>) o2);
            }

            public int compareEntries(Map.Entry<ControllerModel, ControllerItemView> o1, Map.Entry<ControllerModel, ControllerItemView> o2) {
                ControllerModel p1 = o1.getKey();
                ControllerModel p2 = o2.getKey();
                return p1.getStartTime() == p2.getStartTime() ? 0 : p1.getStartTime() - p2.getStartTime();
            }
        });

        LinkedHashMap<ControllerModel, ControllerItemView> newMap = new LinkedHashMap<>();
        for (Map.Entry<ControllerModel, ControllerItemView> entity : infoIds) {
            newMap.put(entity.getKey(), entity.getValue());
        }

        return newMap;
    }
}
