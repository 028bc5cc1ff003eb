/*
 * Drives a horizontally scrolling video-editing timeline. One row holds thumbnail blocks, one per
 * VideoClip, and an overlay holds draggable text controllers, one per TextEffect. Scroll position
 * is the shared currency: getProgress turns scrollX into a 0–1 fraction of progressContainer's
 * width, and that fraction times totalDuration gives timeline milliseconds. OnSeekListener reports
 * seeks outward, and setProgress moves the bar during playback through progressHandler. blockViews
 * and controllerViews are insertion-ordered maps that most methods walk in order, and
 * controllerViews is re-sorted by start time after changes. Bus events keep the red over-limit
 * overlay, controller ordering and totalDuration in step.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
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

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.EmojiEventSubscriber;
import com.talvetra.honeyapp.data.TaskEventSubscriber;
import com.talvetra.honeyapp.data.VideoEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.DeleteEvent;
import com.talvetra.honeyapp.clip.EnterEvent;
import com.talvetra.honeyapp.clip.ModelTypeEvent;
import com.talvetra.honeyapp.clip.TimelineEvent;
import com.talvetra.honeyapp.clip.TypedEvent;
import com.talvetra.honeyapp.foundation.util.MediaUtil;
import com.talvetra.honeyapp.gui.views.edit.StretchScrollView;
import com.talvetra.honeyapp.gui.views.edit.VideoControllerContainer;
import com.talvetra.honeyapp.gui.views.edit.item.ControllerItemView;
import com.talvetra.honeyapp.gui.views.edit.model.TextEffect;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditSeekBar extends RelativeLayout implements View.OnClickListener, StretchScrollView.ScrollViewListener {
    /**
     * Cap on output length in milliseconds (30 000 ms); getLimitTime measures speed-scaled
     * controller time against it.
     */
    public final static int MAX_LIMIT_TIME = 30 * 1000;
    TaggedLogger logger = new TaggedLogger(this);
    WindowManager windowManager;
    /**
     * Timeline time at which the output reaches MAX_LIMIT_TIME; -1 means the limit is never
     * reached, and the limit and EnterEvent logic treat only positive values as a limit.
     */
    int limitTime = -1;
    /**
     * True while the playback position passed to setProgress is beyond limitTime, so EnterEvent is
     * posted only when that state flips, not on every progress tick.
     */
    boolean overLimit = false;
    public boolean enabled = false;
    public final static int MODE_EDIT = 1;
    public final static int MODE_PREVIEW = 2;
    public final static int DEFAULT_MODE = MODE_EDIT;
    /**
     * Top and bottom padding in pixels for contentLayout; the styled attribute at index 1
     * overrides this default.
     */
    int verticalPadding = 10;
    /**
     * 刻度尺的time-pixel比
     */
    float timeScale = 100;
    /**
     * 刻度尺代表的视频总时间，毫秒
     */
    int totalDuration = 30 * 1000;
    /**
     * 刻度尺当前模式
     */
    int editType = MODE_EDIT;
    /**
     * “+”按钮可见性
     */
    boolean addVisible = false;
    /**
     * 刻度尺中的时间偏移，显示时间时叠加到当前时间上
     */
    int timeOffset = 0;

    /**
     * Scroll offset of this view is the playhead: scrollX divided by progressContainer's width is
     * the progress used throughout.
     */
    private StretchScrollView scrollView;
    private RelativeLayout contentLayout;
    private ImageView barImage;
    private ImageView indicatorView;
    private ImageView durationView;
    private FrameLayout progressContainer;
    private View headerView;
    private View footerView;
    private View addButton;
    private TextView timeText;
    public OnAddClickListener listener;
    private OnSeekListener scrollListener;
    public String backgroundMusic;
    private LinearLayout blockContainer;
    private VideoControllerContainer controllerContainer;
    private FrameLayout exceedContainer;
    private ControllerItemView clickedItem;
    private ControllerItemView selectedItem;
    private MoliveImageView leftBlockView;
    private MoliveImageView rightBlockView;
    public MoliveImageView currentBlockView;
    private boolean touching;
    /**
     * 每个block对应的model
     */
    private LinkedHashMap<VideoClip, MoliveImageView> blockViews = new LinkedHashMap<>();
    /**
     * 每个controller对应的model
     */
    private LinkedHashMap<TextEffect, ControllerItemView> controllerViews = new LinkedHashMap<>();
    /**
     * Recomputes totalDuration from the current blocks on every TimelineEvent, whatever its type.
     */
    private TaskEventSubscriber progressSubscriber = new TaskEventSubscriber() {
        @Override
        public void onEventMainThread(TimelineEvent event) {
            updateTotalDuration();
            if (event.getType() == 2) {
            }
        }
    };
    /**
     * A ModelTypeEvent of type 1, posted by onDragEnd after a controller moves, re-sorts
     * controllerViews by start so the ordered walks in getLimitTime, positionToTime and
     * findControllerAt stay valid.
     */
    private EmojiEventSubscriber controllerSubscriber = new EmojiEventSubscriber() {
        @Override
        public void onEventMainThread(ModelTypeEvent e) {
            if (e.getType() == 1) {
                controllerViews = sortControllersByStart(controllerViews);
            }
        }
    };
    /**
     * Rebuilds the red over-limit overlay on each DeleteEvent. Clearing the container first keeps
     * at most one overlay; the new one starts at the pixel position of limitTime and fills to the
     * right.
     */
    private VideoEventSubscriber limitSubscriber = new VideoEventSubscriber() {
        @Override
        public void onEventMainThread(DeleteEvent event) {
            logger.log("limit: checktime");
            limitTime = getLimitTime();
            if (exceedContainer != null) {
                exceedContainer.removeAllViews();
            }
            if (limitTime > 0 && exceedContainer != null) {
                View exceedView = new View(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.leftMargin = timeToPosition(limitTime);
                exceedView.setBackgroundColor(Color.RED);
                exceedContainer.addView(exceedView, params);
            }
        }
    };
    /**
     * Runs seeks posted by setProgress. Example: 15 000 ms of 30 000 with a 1200 px container
     * gives offset 600, clamped to [0, width]. The scroll is skipped while the user is
     * touch-scrolling so playback does not fight the finger.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    long millisecond = (long) msg.obj;
                    float progress = (float) millisecond / totalDuration;
                    int offset = Math.max(0, Math.min(progressContainer.getWidth(), (int) (progressContainer.getWidth() * progress)));
                    if (scrollView.scrollState != StretchScrollView.ScrollState.TOUCH_SCROLL) {
                        scrollView.setScrollX(offset);
                    }
                    // Strict comparisons on both sides mean a position exactly equal to limitTime
                    // leaves overLimit unchanged.
                    if (!overLimit && limitTime > 0 && millisecond > limitTime) {
                        logger.log("limit : limit enter");
                        overLimit = true;
                        SystemEventPoster.postEvent(new EnterEvent(overLimit));
                    } else if (overLimit && limitTime > 0 && millisecond < limitTime) {
                        logger.log("limit : limit out");
                        overLimit = false;
                        SystemEventPoster.postEvent(new EnterEvent(overLimit));
                    }
                    break;
            }
        }
    };

    /**
     * Overlay views added to the WindowManager by showEditPopup; removePopups detaches all of them
     * and empties this list.
     */
    private List<View> popupViews = new ArrayList<>();

    public EditSeekBar(Context context) {
        super(context);
        initView(null);
    }

    public EditSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }


    public EditSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Order matters: views must be bound before listeners are attached to them, and refreshView
     * reads timeText and controllerContainer.
     */
    private void initView(AttributeSet attrs) {
        bindViews(attrs);
        bindListeners();
        refreshView();
    }

    /**
     * Bus subscribers are registered only while attached and unregistered in onDetachedFromWindow,
     * so events never reach a detached bar.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        progressSubscriber.register();
        controllerSubscriber.register();
        limitSubscriber.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressSubscriber.unregister();
        controllerSubscriber.unregister();
        limitSubscriber.unregister();
    }

    /**
     * 根据所有block重新计算totalDuration
     */
    public void updateTotalDuration() {
        // Sums the cut durations of the blocks in map order; an empty map yields 0.
        totalDuration = 0;
        for (VideoClip model : blockViews.keySet()) {
            totalDuration += model.getCutDuration();
        }
    }

    /**
     * 更新timeOffset
     * timeOffset用于描述“刻度尺中的时间偏移”
     */
    public void updateTimeOffset() {
        // Stores speed-adjusted output time rather than raw timeline time, because positionToTime
        // scales controller spans by their speed; setTime adds this offset to the displayed time.
        timeOffset = positionToTime(scrollView.getScrollX());
    }

    /**
     * 重置timeOffset
     */
    public void resetTimeOffset() {
        timeOffset = 0;
    }

    /**
     * Inflates the layout into this view and caches its children; controllerContainer is handed
     * the indicator and duration views it drives.
     */
    private void bindViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.honey_view_edit_bar, this);
        scrollView = (StretchScrollView) findViewById(R.id.edit_scrollView);
        contentLayout = (RelativeLayout) findViewById(R.id.edit_content);
        barImage = (ImageView) findViewById(R.id.edit_bar);
        indicatorView = (ImageView) findViewById(R.id.edit_indicator);
        durationView = (ImageView) findViewById(R.id.edit_duration);
        progressContainer = (FrameLayout) findViewById(R.id.edit_progress);
        headerView = findViewById(R.id.edit_header);
        footerView = findViewById(R.id.edit_footer);
        addButton = findViewById(R.id.edit_add);
        addButton.setVisibility(addVisible ? View.VISIBLE : View.GONE);
        timeText = (TextView) findViewById(R.id.edit_time);
        blockContainer = (LinearLayout) findViewById(R.id.edit_blockContainer);
        controllerContainer = (VideoControllerContainer) findViewById(R.id.edit_controllerContainer);
        exceedContainer = (FrameLayout) findViewById(R.id.edit_exceedContainer);
        controllerContainer.setIndicatorView(indicatorView);
        controllerContainer.setDurationView(durationView);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditSeekBarStyle);
            if (typedArray != null) {
                // The first styled dimension is read as pixels per second and divided by 1000 to
                // get pixels per millisecond; for example 100 px gives timeScale 0.1. onDragEnd
                // divides item width by this value to get a duration.
                timeScale = typedArray.getDimension(0, 0) / 1000f;
                verticalPadding = (int) typedArray.getDimension(1, 0);
                typedArray.recycle();
            }
        }
        contentLayout.setPadding(0, verticalPadding, 0, verticalPadding);

        // Header and footer are each sized to half the screen width.
        int screenWidth = DeviceInfoUtil.getScreenWidth();
        ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
        headerParams.width = (int) (screenWidth / 2f);
        headerView.setLayoutParams(headerParams);
        ViewGroup.LayoutParams footerParams = footerView.getLayoutParams();
        footerParams.width = (int) (screenWidth / 2f);
        footerView.setLayoutParams(footerParams);
    }

    /**
     * Shows the formatted time for the current progress and lays out any controllers already in
     * controllerViews.
     */
    private void refreshView() {
        String time = MediaUtil.formatProgressTime(totalDuration, getProgress());
        timeText.setText(time);

        for (TextEffect model : controllerViews.keySet()) {
            addControllerView(model);
        }
        controllerContainer.setControllers(new ArrayList<>(controllerViews.values()));
        // Posts a single DeleteEvent after the first layout pass, when progressContainer has a
        // real width for timeToPosition; the listener removes itself so it fires only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SystemEventPoster.postEvent(new DeleteEvent());
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * +号出现
     *
     * @param addVisible true显示，false隐藏
     */
    public void setAddButtonVisible(boolean addVisible) {
        this.addVisible = addVisible;
        if (addButton != null) {
            addButton.setVisibility(addVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-fits every controller to the current block list after blocks change. A controller
     * survives only if a block with the same video path contains its timestamp strictly inside the
     * cut range and its base duration ends within that range. Its progress is then the cut time of
     * all blocks before that block plus its offset inside it. Example: an unmatched first block
     * cut to 5000, then the matching block cut from 1000 for 6000, and timestamp 3000 with base
     * 2000: 5000 + 2000 = 7000, and over a total of 11 000 the progress is about 0.636.
     */
    public void syncControllers() {
        if (controllerContainer != null) {
            controllerContainer.removeAllViews();
            // Iterates a copy of the keys because non-fitting controllers are removed from
            // controllerViews inside the loop.
            List<TextEffect> models = new ArrayList<>(controllerViews.keySet());
            for (int i = 0, N = models.size(); i < N; i++) {
                TextEffect model = models.get(i);
                long startDuration = 0;
                boolean sync = true;
                // Blocks are walked in insertion order, so startDuration accumulates the timeline
                // time before the matching block.
                for (VideoClip block : blockViews.keySet()) {
                    if (!block.getVideoPath().equals(model.name)
                            || model.timestamp <= block.getCutStartTime()
                            || model.timestamp >= block.getCutStartTime() + block.getCutDuration()) {
                        startDuration += block.getCutDuration();
                        continue;
                    }
                    if (model.timestamp + model.getBaseDuration() <= block.getCutStartTime() + block.getCutDuration()) {
                        startDuration += model.timestamp - block.getCutStartTime();
                        model.setProgress((float) startDuration / totalDuration);
                        sync = false;
                        break;
                    }
                }
                // No fitting block was found, so the controller's view is detached and its model
                // dropped.
                if (sync) {
                    ControllerItemView itemView = controllerViews.get(model);
                    if (itemView != null && itemView.getParent() != null) {
                        ((ViewGroup) itemView.getParent()).removeView(itemView);
                    }
                    controllerViews.remove(model);
                }
            }
            // Re-adds the surviving views at positions from their new progress; each
            // addControllerView call also re-sorts and posts a DeleteEvent.
            for (TextEffect model : controllerViews.keySet()) {
                addControllerView(model);
            }
        }
    }


    /**
     * Rebuilds the whole timeline from the given clips and clears every controller. A null list
     * leaves everything unchanged, including editType's effect on the time label.
     */
    public void setEditData(int type, List<VideoClip> videos) {
        editType = type;
        if (videos != null) {
            if (editType == MODE_EDIT) {
                //将timeText设置成可见
                timeText.setVisibility(VISIBLE);
            } else {
                timeText.setVisibility(GONE);
            }
            // Resets blocks, controllers and totalDuration together so the maps and the sum never
            // describe different clip lists.
            totalDuration = 0;
            blockContainer.removeAllViews();
            blockViews.clear();
            controllerViews.clear();
            controllerContainer.removeAllViews();
            // Each clip gets a 90×40 dp rounded thumbnail. Every block but the last is followed by
            // a 5 dp gap.
            for (int i = 0, N = videos.size(); i < N; i++) {
                VideoClip blockModel = videos.get(i);
                MoliveImageView blockView = new MoliveImageView(getContext());
                blockView.setOnClickListener(new BlockClickListener());
                blockView.setRoundedCornerRadius(DeviceInfoUtil.dipToPx(6f));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfoUtil.dipToPx(90f), DeviceInfoUtil.dipToPx(40f));
                if (i != N - 1) {
                    params.rightMargin = DeviceInfoUtil.dipToPx(5f);
                }
                blockContainer.addView(blockView, params);
                blockView.setImageUrl(blockModel.getVideoPath());
                blockViews.put(videos.get(i), blockView);
                totalDuration += videos.get(i).getCutDuration();
                // When several clips are marked edited, the last one in the list becomes
                // currentBlockView.
                if (blockModel.isEdited()) {
                    currentBlockView = blockView;
                }
            }
            // Posts a DeleteEvent, the event the limit subscriber handles, so the over-limit
            // overlay is recomputed for the new total.
            SystemEventPoster.postEvent(new DeleteEvent());
        }
    }

    /**
     * controllerContainer gets no touch listener and is not clickable itself; its children handle
     * clicks and dragging goes through ControllerDragListener.
     */
    private void bindListeners() {
        scrollView.setScrollViewListener(this);
        controllerContainer.setOnTouchListener(null);
        controllerContainer.setClickable(false);
        controllerContainer.setOnDragChildItemListener(new ControllerDragListener());
        addButton.setOnClickListener(this);
    }

    /**
     * Reuses the model's existing view when there is one, detaching it first since a view can have
     * only one parent. Its left margin comes from the model's progress, for example 0.25 × 1200 px
     * = 300 px.
     */
    private void addControllerView(TextEffect model) {
        ControllerItemView itemView = controllerViews.get(model);
        if (itemView == null) {
            itemView = new ControllerItemView(getContext());
        } else if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        itemView.setText(model.getText());
        LayoutParams params = new LayoutParams(DeviceInfoUtil.dipToPx(80f), LayoutParams.MATCH_PARENT);
        params.leftMargin = (int) progressToPixel(model.getProgress());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        controllerContainer.addView(itemView, params);
        itemView.setOnClickListener(new ControllerClickListener());
        controllerViews.put(model, itemView);
        // Replaces the map with a freshly sorted copy so later ordered walks see controllers by
        // start time.
        controllerViews = sortControllersByStart(controllerViews);
        SystemEventPoster.postEvent(new DeleteEvent());
    }

    /**
     * Creates a controller at the current scroll position and adds it only when neither its start
     * nor its end falls inside an existing controller's [start, end] range and it ends within
     * totalDuration. Otherwise the model is dropped silently.
     */
    public void addController(int type, String text) {
        TextEffect model = new TextEffect(type);
        model.setProgress(getProgress());
        model.setText(text);

        // Must run before the overlap checks because it sets the start duration they use.
        attachControllerToBlock(model);

        // findControllerAt binary-searches this list, which depends on controllerViews being
        // sorted by start.
        ArrayList<TextEffect> controllerModels = new ArrayList<>(controllerViews.keySet());
        TextEffect startModel = findControllerAt(controllerModels, 0, controllerModels.size() - 1, model.getStartDuration());
        TextEffect endModel = findControllerAt(controllerModels, 0, controllerModels.size() - 1, model.getStartDuration() + model.getBaseDuration());
        if (startModel == null && endModel == null
                && model.getStartDuration() + model.getBaseDuration() <= totalDuration) {
            addControllerView(model);
            SystemEventPoster.postEvent(new TypedEvent(2));
        }
    }

    /**
     * Recursive binary search over models sorted by start. It returns the controller whose
     * inclusive [start, start + base] range contains time, or null. It finds the match only when
     * the ranges do not overlap, which addController's checks maintain for new controllers.
     */
    private TextEffect findControllerAt(ArrayList<TextEffect> models, int left, int right, int time) {
        if (models == null || models.size() == 0 || left > right) {
            return null;
        }
        int m = (left + right) / 2;
        TextEffect middleModel = models.get(m);
        int startDuration = middleModel.getStartDuration(),
                endDuration = middleModel.getStartDuration() + middleModel.getBaseDuration();
        TextEffect model;
        // Both ends are inclusive, so a new controller that starts exactly where another ends
        // counts as a hit and is rejected.
        if (time >= startDuration && time <= endDuration) {
            model = models.get(m);
        } else if (time < startDuration) {
            model = findControllerAt(models, left, m - 1, time);
        } else {
            model = findControllerAt(models, m + 1, right, time);
        }
        return model;
    }

    /**
     * 获取EditBar当前进度
     *
     * @return 进度数值范围在[0,1]
     */
    private float getProgress() {
        float progress = 0;
        if (scrollView != null && headerView != null) {
            // Clamped to [0, 1]. Example: scrollX 300 over a 1200 px container gives 0.25.
            progress = Math.min(1, Math.max(0, (float) scrollView.getScrollX() / progressContainer.getWidth()));
        }
        return progress;
    }

    /**
     * Only queues the seek; progressHandler applies it on the handler's thread.
     */
    public void setProgress(long millisecond) {
        if (scrollView != null && headerView != null) {
            progressHandler.sendMessage(progressHandler.obtainMessage(1, millisecond));
        }
    }

    private int getCurrPosition() {
        int scrollX = 0;
        if (scrollView != null) {
            scrollX = scrollView.getScrollX();
        }
        return scrollX;
    }

    /**
     * Inverse of getProgress, using the container's current width.
     */
    private float progressToPixel(float progress) {
        return progressContainer.getWidth() * progress;
    }

    /**
     * Maps the current timeline time to a block and the offset inside its cut range, for example
     * blocks cut to 3000 and 5000 at progress 0.5: time 4000 passes the first block (3000) and
     * lands in the second (8000 > 4000), so realTime = 5000 − (8000 − 4000) = 1000.
     */
    @Override
    public void onScrollChanged(StretchScrollView view,int x, int y, int oldX, int oldY) {
        String realUrl = "";
        int realTime = 0;
        VideoClip model = null;
        //遍历模型时，必须使用linkedhashmap，否则乱序
        int durationPlayed = 0;
        for (VideoClip block : blockViews.keySet()) {
            durationPlayed += block.getCutDuration();
            if (durationPlayed > getProgress() * totalDuration) {
                model = block;
                realUrl = model.getVideoPath();
                realTime = (int) (model.getCutDuration() - (durationPlayed - getProgress() * totalDuration));
                break;
            }
        }
        // onSeekToBlock fires on every scroll change while a block is found, but onSeek fires only
        // for user-driven scrolls, so programmatic scrolls from setProgress do not echo back as
        // seeks.
        if (model != null && scrollListener != null) {
            if (view.scrollState == StretchScrollView.ScrollState.TOUCH_SCROLL) {
                scrollListener.onSeek(getProgress(), (long) (totalDuration * getProgress()));
            }
            scrollListener.onSeekToBlock(getProgress(),(long)(getProgress() * totalDuration),realUrl,realTime);
        }
    }

    /**
     * Idle after scrolling issues a final seek to the resting position. The start of a touch
     * scroll hides popups and reports no selected block.
     */
    @Override
    public void onScrollStateChanged(StretchScrollView.ScrollState scrollType) {
        if (scrollListener != null && scrollType == StretchScrollView.ScrollState.IDLE) {
            DebugLog.log("seek", " seek to (long) (timeTotal*getProgress())" + (long) (totalDuration * getProgress()));
            scrollListener.onSeek(getProgress(), (long) (totalDuration * getProgress()));
        }else if (scrollListener != null&&scrollType == StretchScrollView.ScrollState.TOUCH_SCROLL){
            removePopups();
            scrollListener.onBlockSelected(null);
        }
    }

    /**
     * Only watches the gesture to track touching and to stop seeking on touch-down; it returns the
     * parent's result, so it never takes events from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        DebugLog.log("onInterceptTouchEvent", "onInterceptTouchEvent" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (scrollListener != null) {
                    scrollListener.onSeekStop();
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == addButton.getId() && listener != null) {
            listener.onAddClick();
        }
    }

    public void setOnEditSeekBarListener(OnAddClickListener l) {
        listener = l;
    }

    /**
     * Ends editing of the selected controller and restores the click handling that
     * ControllerClickListener removed when selecting it.
     */
    public void clearSelection() {
        if (selectedItem != null) {
            selectedItem.setEditable(false);
            selectedItem.setOnClickListener(new ControllerClickListener());
            selectedItem.setClickable(true);
            controllerContainer.setDragView(null);
            selectedItem = null;
        }
    }

    /*在block上方显示一个全局“编辑”浮层*/
    private void showEditPopup(MoliveImageView block) {
        // Builds a small label and adds it as a separate window above the block; it is tracked in
        // popupViews for removal.
        TextView itemView = new TextView(getContext());
        itemView.setText("编辑");
        itemView.setTextColor(Color.GREEN);
        itemView.setBackgroundColor(Color.RED);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The overlay is a system-alert window that does not take focus and may extend past the
        // screen edges.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        param.alpha = 1.0f;
        param.gravity = Gravity.LEFT | Gravity.TOP;
        // Measured with unspecified specs so the window can be sized to the label's natural size.
        itemView.measure(0, 0);
        param.width = itemView.getMeasuredWidth();
        param.height = itemView.getMeasuredHeight();
        int[] location = new int[2];
        block.getLocationOnScreen(location);
        // Centres the popup over the block and places it a block's height higher still. Example:
        // block at x 100 and 200 px wide with a 60 px popup gives x = 100 + 100 − 30 = 170.
        param.x = location[0] + block.getWidth() / 2 - param.width / 2;
        param.y = location[1] - param.height - block.getHeight();
        // A negative x is clamped to 0, and an x at or past the screen width is pulled back so the
        // popup ends at the right edge.
        param.x = param.x >= 0 ? param.x : 0;
        param.x = param.x >= DeviceInfoUtil.getScreenWidth() ? DeviceInfoUtil.getScreenWidth() - param.width : param.x;
        DebugLog.log("popup", " 0：" + location[0] + " 1：" + location[1] + " w:" + param.width + " h:" + param.height + " x:" + param.x + " y:" + param.y +
                " sw:" + DeviceInfoUtil.getScreenWidth() + " sh:" + DeviceInfoUtil.getScreenHeight());
        getWindowManager().addView(itemView, param);
        popupViews.add(itemView);
    }

    /*隐藏全局“编辑”popup*/
    private void removePopups() {
        // Every tracked popup is removed from the window manager and the list is emptied, so a
        // second call does nothing.
        WindowManager manager = getWindowManager();
        for (View view : popupViews) {
            manager.removeView(view);
        }
        popupViews.clear();
    }

    /**
     * Looks up the window service once and caches it.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Hides popups before clearing the controller selection.
     */
    public void resetEditState() {
        removePopups();
        clearSelection();
    }

    /**
     * Only status is used; the block view and range arguments are ignored.
     */
    public void onBlockRangeChanged(MoliveImageView blockView, long start, long end, int status) {
        seekToRange(status);
    }

    /**
     * 根据status将进度定位到当前编辑block的开始或结束位置
     */
    public void seekToRange(int status) {
        // Scrolls to the start of the edited block, or to its end when status is 2. If several
        // blocks are edited, the last one wins, and with none both bounds stay 0. Example: cuts
        // 3000 then 5000 (edited) give begin 3000 and end 8000, so status 2 gives progress
        // 8000/8000 = 1 and scrolls to the full width.
        long beginTime;
        long timeTotal = 0;
        long editBegin = 0;
        long editEnd = 0;
        for (VideoClip block : blockViews.keySet()) {
            if (block.isEdited()) {
                editBegin = timeTotal;
                editEnd = timeTotal + block.getCutDuration();
            }
            timeTotal = timeTotal + block.getCutDuration();
        }
        if (status == 0 || status == 3) {
            beginTime = editBegin;
        } else if (status == 1) {
            beginTime = editBegin;
        } else if (status == 2) {
            beginTime = editEnd;
        } else {
            beginTime = editBegin;
        }
        float progress = (float) beginTime / timeTotal;
        int offset = Math.max(0, Math.min(progressContainer.getWidth(), (int) (progressContainer.getWidth() * progress)));
        scrollView.setScrollX(offset);
    }

    /**
     * The replacement block keeps the old block's position in the iteration order. The model is
     * stored only while the view is still attached.
     */
    public void replaceBlock(VideoClip model, MoliveImageView mBlockView) {
        // The old model is found by view identity before the map is rebuilt.
        VideoClip oldModel = getBlockModelByView(mBlockView);
        boolean attached = mBlockView.getParent() != null;
        LinkedHashMap<VideoClip, MoliveImageView> newBlockViews = new LinkedHashMap<>();
        for (Map.Entry<VideoClip, MoliveImageView> entry : blockViews.entrySet()) {
            // Compares by reference, so only the exact model instance mapped to this view is
            // replaced.
            if (entry.getKey() != oldModel) {
                newBlockViews.put(entry.getKey(), entry.getValue());
            } else if (attached) {
                newBlockViews.put(model, mBlockView);
            }
        }
        // A view that was not in the map but is attached gets its model appended at the end.
        if (oldModel == null && attached) {
            newBlockViews.put(model, mBlockView);
        }
        blockViews = newBlockViews;
    }

    public void setScrollListener(OnSeekListener l) {
        scrollListener = l;
    }

    /**
     * Sets the start duration from progress, then finds the block whose full duration range
     * strictly contains that start, using getDuration rather than the cut duration. Example:
     * progress 0.25 of 20 000 gives 5000; with durations 4000 and 8000 it lands 1000 ms into the
     * second block. A start exactly on a block boundary, including 0, matches no block and leaves
     * name and timestamp unchanged.
     */
    private void attachControllerToBlock(TextEffect controllerModel) {
        float progress = controllerModel.getProgress();
        int startControllerTime = (int) (totalDuration * progress);
        controllerModel.setStartDuration(startControllerTime);

        long blockTimeTotal = 0, controllerStartTimeInVideo = 0;
        MoliveImageView mBlockView = null;
        for (VideoClip videoModel : blockViews.keySet()) {
            if (startControllerTime > blockTimeTotal && startControllerTime < blockTimeTotal + videoModel.getDuration()) {
                controllerStartTimeInVideo = startControllerTime - blockTimeTotal;//控制器开始时间（该视频中）
                mBlockView = blockViews.get(videoModel);
                break;
            }
            blockTimeTotal += videoModel.getDuration();
        }
        //若有block装载此controller
        if (mBlockView != null) {
            // The video path and in-video timestamp are what syncControllers later matches against
            // blocks.
            controllerModel.name = getBlockModelByView(mBlockView).getVideoPath();
            controllerModel.timestamp = controllerStartTimeInVideo;
        }
    }

    /**
     * Returns a copy of the keys in the map's current order.
     */
    public ArrayList<TextEffect> getControllerModels() {
        return new ArrayList<>(controllerViews.keySet());
    }

    public ArrayList<VideoClip> getBlockModels() {
        return new ArrayList<>(blockViews.keySet());
    }

    /**
     * Adds each model in turn, then passes the container the full list of controller views.
     */
    public void setControllerModels(ArrayList<TextEffect> mControllerModels) {
        for (TextEffect model : mControllerModels) {
            addControllerView(model);
        }
        controllerContainer.setControllers(new ArrayList<>(controllerViews.values()));
        controllerContainer.invalidate();
    }

    /**
     * Walks cut durations until the running total passes the current time. Example: cuts 3000 and
     * 5000 at time 3000 return the second block, since 3000 is not greater than 3000. Null is
     * returned only when progress reaches the very end.
     */
    public VideoClip getCurrBlockModel() {
        if (blockViews == null || blockViews.size() == 0) {
            return null;
        }
        float progress = getProgress();
        int time = (int) (totalDuration * progress);
        int tmpTime = 0;
        for (VideoClip model : blockViews.keySet()) {
            tmpTime += model.getCutDuration();
            if (tmpTime > time) {
                return model;
            }
        }
        return null;
    }

    /**
     * Returns the timeline time at which the output, with controller speeds applied, reaches
     * MAX_LIMIT_TIME, or -1 if it never does. Gaps between controllers count at 1:1 and each
     * controller counts its scaled duration. The walk assumes controllerViews is ordered by start,
     * which sortControllersByStart restores after each add and on ModelTypeEvent type 1.
     */
    public int getLimitTime() {
        int limit = MAX_LIMIT_TIME;
        int startTime = 0;
        int endTime = 0;
        int duration = 0;
        int lastTime = 0;
        List<TextEffect> controllerModels = new ArrayList<>(controllerViews.keySet());
        for (int i = 0, N = controllerModels.size(); i < N; i++) {
            TextEffect model = controllerModels.get(i);
            startTime = model.getStartDuration();
            endTime = model.getStartDuration() + model.getBaseDuration();
            duration += startTime - lastTime;
            duration += model.getScaledDuration();
            lastTime = endTime;
            // The first controller whose scaled time pushes the output past the limit determines
            // where, along its base span, the limit falls.
            if (duration > limit) {
                int exceed = duration - limit;
                // Example: a controller starting at 5000 with base 10 000 and scaled 30 000 gives
                // output 35 000, 5000 over the limit. 15 000 − 5000/30 000 × 10 000 = 13 333 after
                // the int cast.
                return (int) (endTime - (float) exceed / model.getScaledDuration() * model.getBaseDuration());
            }
        }
        // Any time after the last controller counts at 1:1. With no controllers and totalDuration
        // 40 000, remain is 30 000 and the result is 30 000.
        if ((totalDuration - lastTime) + duration > limit) {
            int remain = limit - duration;
            return lastTime + remain;
        }
        return -1;
    }

    /**
     * 将seekBar中的水平偏移量转化为时间
     */
    public int positionToTime(int position) {
        // Converts pixels to timeline time, then to output time by replaying controller speeds up
        // to that point. Example: width 1000, total 20 000 and position 500 give time 10 000. A
        // controller from 4000 to 8000 scaled to 8000 adds 4000 + 8000, and the remaining 2000 ms
        // adds 2000, for a result of 14 000.
        int time = (int) (((float) position / progressContainer.getWidth()) * totalDuration);
        int lastTime = 0;
        int duration = 0;
        // The early break assumes controllers are in start order.
        for (TextEffect model : controllerViews.keySet()) {
            if (model.getStartDuration() > time) {
                break;
            }
            int endTime = model.getStartDuration() + model.getBaseDuration();
            duration += model.getStartDuration() - lastTime;//两个字符之间不需要缩放的时间
            lastTime = model.getStartDuration();
            // The position falls inside this controller, so only the part already played is scaled
            // by its speed.
            if (endTime > time) {
                duration += (time - lastTime) * model.getSpeed();
                lastTime = time;
                break;
            } else {
                duration += model.getScaledDuration();
                lastTime = endTime;
            }
        }
        // Time after the last controller counted is added unscaled.
        if (lastTime < time) {
            duration += time - lastTime;
        }
        return duration;
    }

    /**
     * Linear timeline-to-pixel mapping with no speed adjustment, the inverse of getProgress times
     * totalDuration.
     */
    private int timeToPosition(int time) {
        return (int) (((float) time / totalDuration) * progressContainer.getWidth());
    }

    /**
     * Returns the value last computed by the limit subscriber, not a fresh calculation.
     */
    public int getCompleteLimitTime() {
        return limitTime;
    }

    public void setBackground(String backgroundMusic) {
        this.backgroundMusic = backgroundMusic;
    }

    //更改时间显示
    public void setTime(long time) {
        // The displayed time is the given time plus the speed-adjusted offset stored by
        // updateTimeOffset.
        String s = MediaUtil.formatTime(time + timeOffset);
        timeText.setText(s);
    }

    /**
     * 在block列表中，根据pts查找相应Block索引
     * @return 相应索引，未找到时返回-1
     */
    public int findBlockIndexAt(long pts){
        // Uses each clip's full duration, not its cut duration. Example: durations 4000 and 6000
        // give index 1 for pts 5000 and -1 for pts 10 000 or more.
        int timeTotal = 0;
        if (blockViews == null || blockViews.size() == 0) {
            return -1;
        }
        List<VideoClip> videoModels = new ArrayList<>(blockViews.keySet());
        for (int i = 0 , N = blockViews.size(); i<N;i++ ){
            VideoClip model = videoModels.get(i);
            long duration = model.getDuration();
            timeTotal += duration;
            // Strict comparison, so a pts exactly on a block boundary maps to the following block.
            if (timeTotal > pts){
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear search by view equality; returns null when the view belongs to no controller.
     */
    public TextEffect getModelByView(ControllerItemView itemView) {
        if (controllerViews != null) {
            for (TextEffect model : controllerViews.keySet()) {
                ControllerItemView tmpItemView = controllerViews.get(model);
                if (itemView.equals(tmpItemView)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Linear search of blockViews for the model whose view equals mBlockView; returns null when
     * none matches.
     */
    public VideoClip getBlockModelByView(MoliveImageView mBlockView) {
        if (controllerViews != null) {
            for (VideoClip model : blockViews.keySet()) {
                MoliveImageView tmpView = blockViews.get(model);
                if (mBlockView.equals(tmpView)) {
                    return model;
                }
            }
        }
        return null;
    }

    //根据startTime对字符进行排序
    public static LinkedHashMap<TextEffect, ControllerItemView> sortControllersByStart(Map<TextEffect, ControllerItemView> targetMap) {
        // Copies the entries so they can be sorted and rebuilt into a new LinkedHashMap; the map
        // passed in is left as it was.
        List<Map.Entry<TextEffect, ControllerItemView>> infoIds = new ArrayList<>(targetMap.entrySet());
        //排序
        Collections.sort(infoIds, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntries((Map.Entry<TextEffect, ControllerItemView>) o1, (Map.Entry<TextEffect, ControllerItemView>) o2);
            }

            public int compareEntries(
                    Map.Entry<TextEffect, ControllerItemView> entry1,
                    Map.Entry<TextEffect, ControllerItemView> entry2) {
                TextEffect p1 = entry1.getKey();
                TextEffect p2 = entry2.getKey();
                // Collections.sort is stable, so controllers with equal starts keep their previous
                // relative order.
                if (p1.getStartDuration() != (p2.getStartDuration())) {
                    return p1.getStartDuration() - p2.getStartDuration();
                } else {
                    return 0;
                }

            }

        });
        //排序完成，结果输出到LinkedHashMap
        LinkedHashMap<TextEffect, ControllerItemView> newMap = new LinkedHashMap<>();
        // Reinserting in sorted order is what makes the returned map iterate by start time.
        for (Map.Entry<TextEffect, ControllerItemView> entity : infoIds) {
            newMap.put(entity.getKey(), entity.getValue());
        }
        return newMap;
    }

    /**
     * onSeek reports user or final seeks, onSeekToBlock reports every scroll with the block path
     * and in-block time, onSeekStop fires on touch-down, and onBlockSelected(null) fires when
     * touch scrolling starts.
     */
    public interface OnSeekListener {
        void onSeek(float progress, long millisecond);

        void onSeekToBlock(float progress, long millisecond,String realUrl,long realTime);

        void onSeekStop();

        void onBlockSelected(MoliveImageView mBlockView);
    }

    /**
     * Receives taps on the add button, delivered from onClick.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }

    /**
     * Logs the click.
     */
    private final class BlockClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            DebugLog.log("block", "BlockClickListener:" + v);
        }
    }

    /**
     * Selecting a controller clears any previous selection, makes the new one the drag target, and
     * turns off its clicks until clearSelection restores them. Tapping the already-selected item
     * does nothing.
     */
    private final class ControllerClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            clickedItem = (ControllerItemView) v;
            if (selectedItem != clickedItem) {
                clearSelection();
                selectedItem = clickedItem;
                clickedItem = null;
                controllerContainer.setControllers(new ArrayList<>(controllerViews.values()));
                controllerContainer.setDragView(selectedItem);
                selectedItem.setEditable(true);
                selectedItem.setOnClickListener(null);
                selectedItem.setClickable(false);
                removePopups();
            }
        }
    }

    /**
     * Bridges drag callbacks from the controller container into model updates and bus events.
     */
    private final class ControllerDragListener implements VideoControllerContainer.DragListener {
        @Override
        public void onDragStart(VideoControllerContainer container) {
            // Turns off the scroll view's touch interception during a drag; onDragEnd turns it
            // back on.
            scrollView.setInterceptTouch(false);
        }

        @Override
        public void onItemMoving(VideoControllerContainer container) {
        }

        @Override
        public void onDragItemReleased(VideoControllerContainer container, View item) {
            // The model is looked up before its entry is removed, because the lookup goes through
            // controllerViews.
            ControllerItemView itemView = (ControllerItemView) item;
            container.removeView(itemView);
            TextEffect model = getModelByView(itemView);
            controllerViews.remove(model);
            SystemEventPoster.postEvent(new ModelTypeEvent(2, model));
        }

        @Override
        public void onDragEnd(VideoControllerContainer container, boolean stamped) {
            // Converts the dragged item's pixel geometry back into model timing. Example: margin
            // 300 in a 1200 px container with a 20 000 ms total gives progress 0.25 and start
            // 5000; a 160 px item at timeScale 0.1 gives base 1600 ms.
            scrollView.setInterceptTouch(true);
            if (selectedItem != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedItem.getLayoutParams();
                int leftMargin = params.leftMargin;
                TextEffect model = getModelByView(selectedItem);
                if (model != null) {
                    model.setProgress((float) leftMargin / progressContainer.getWidth());
                    model.setStartDuration((int) ((float) leftMargin / progressContainer.getWidth() * totalDuration));
                    model.setBaseDuration((int) (selectedItem.getWidth() / timeScale));
                    // The type 1 event makes the controller subscriber re-sort controllerViews by
                    // the new start.
                    SystemEventPoster.postEvent(new ModelTypeEvent(1, model));
                    attachControllerToBlock(model);
                }
            }
            clearSelection();
            // Always posted, even with nothing selected, so the limit overlay is rebuilt after
            // each drag.
            SystemEventPoster.postEvent(new DeleteEvent());
            SystemEventPoster.postEvent(new TypedEvent(2));
        }

        @Override
        public void onDurationMoving(VideoControllerContainer container) {

        }
    }
}
