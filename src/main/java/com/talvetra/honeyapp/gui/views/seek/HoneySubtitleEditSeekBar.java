/*
 * A horizontal subtitle timeline for video editing. It lays out one strip block per video clip,
 * sized by clip duration, and converts the scroll offset of that strip to a playhead time.
 * Subtitles are views on a controller container whose left margin and width are proportional to
 * their start time and length. Tapping a subtitle and then calling onControllerPressed puts it
 * into drag mode, and drag results are turned back into times on the subtitle model. totalTime,
 * blockViews and controllerViews are shared by every conversion, so setBar must run and its strip
 * must be laid out before subtitles can be placed or found.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.DeleteEvent;
import com.talvetra.honeyapp.clip.EnterEvent;
import com.talvetra.honeyapp.clip.TimelineEvent;
import com.talvetra.honeyapp.foundation.util.MediaUtil;
import com.talvetra.honeyapp.gui.views.edit.StretchScrollView;
import com.talvetra.honeyapp.gui.views.edit.VideoControllerContainer;
import com.talvetra.honeyapp.gui.views.edit.item.ControllerItemView;
import com.talvetra.honeyapp.gui.views.edit.model.TextOverlay;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class HoneySubtitleEditSeekBar extends RelativeLayout implements View.OnClickListener, StretchScrollView.ScrollViewListener {

	TaggedLogger logger = new TaggedLogger(this);
	/**
	 * A value of -1 or any value of zero or below turns limit detection off; only a positive limit
	 * lets the progress handler post EnterEvent.
	 */
	int limitTime = -1;
	/**
	 * Remembers which side of limitTime was last reported, so each crossing posts exactly one
	 * EnterEvent.
	 */
	boolean limitReached = false;

	/** 内容上下边距*/
	int padding = 10;
	/** 视频缩放比例 单位 px/s*/
	float barScale = 30;

	/**
	 * Sum of clip cut durations in milliseconds; it is the denominator of every time-to-pixel and
	 * pixel-to-time conversion below, and setBar or recomputeTotalTime replace this default.
	 */
	int totalTime = 30 * 1000;
	int timeOffset = 0;      //时间偏移

	int seekOffsetTime = 500;

	public static final int DEFAULT_KIND = 1;

	/**
	 * Keeps the clip order given to setBar, which onScrollChanged relies on when it accumulates
	 * durations to find the clip under the playhead.
	 */
	private LinkedHashMap<VideoClip, View> blockViews = new LinkedHashMap<>();

	/**
	 * One view per subtitle model; its keys are what getEditModels, getSortList and every lookup
	 * by time or view read.
	 */
	private LinkedHashMap<TextOverlay, ControllerItemView> controllerViews = new LinkedHashMap<>();
	/**
	 * Snapshot for restoreControllers; putAll copies references, so later edits to a model's
	 * fields also show up in the snapshot.
	 */
	private LinkedHashMap<TextOverlay, ControllerItemView> savedControllerViews = new LinkedHashMap<>();
	private boolean touchDown;
	private ScrollListener scrollListener;
	private StretchScrollView scrollView;
	private RelativeLayout contentLayout;

	private ImageView indicatorView;
	private TextView timeIndicator;
	private LinearLayout timeIndicatorLayout;
	private ImageView durationView;

	private FrameLayout progressView;
	private View headerView;
	private View footerView;
	private LinearLayout blockContainer;
	private VideoControllerContainer controllerContainer;
	private FrameLayout exceedContainer;

	private ImageView barView;

	private ControllerItemView pendingView;
	/**
	 * Subtitle currently in editable drag mode, or null when none is.
	 */
	private ControllerItemView dragView;
	public String backgroundMusic;
	DataListener dataListener;
	/**
	 * Keeps totalTime in step with blockViews when a TimelineEvent arrives; it only receives
	 * events while the view is attached.
	 */
	private com.talvetra.honeyapp.data.TaskEventSubscriber eventSubscriber = new com.talvetra.honeyapp.data.TaskEventSubscriber(){
		@Override
		public void onEventMainThread(TimelineEvent event) {
			recomputeTotalTime();
			if(event.getType() == 2){
			}
		}
	};
	public HoneySubtitleEditSeekBar(Context context) {
		super(context);
		initialize(null);
	}

	public HoneySubtitleEditSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public HoneySubtitleEditSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(attrs);
	}


	/**
	 * bindViews has to run first, because the listener and controller setup use the views it looks
	 * up.
	 */
	private void initialize(AttributeSet attrs) {
		bindViews(attrs);
		setupListeners();
		setupControllers();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		eventSubscriber.register();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		eventSubscriber.unregister();
		// Drops queued progress messages so none scroll this view after it leaves the window.
		progressHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Rebuilds totalTime from the clips currently in blockViews; with no clips it leaves 0.
	 */
	public void recomputeTotalTime(){
		totalTime = 0;
		for(VideoClip m : blockViews.keySet()){
			totalTime+= m.getCutDuration();
		}
	}

	/**
	 * 绑定组件
	 */
	private void bindViews(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.honey_view_edit_bar, this);
		scrollView = (StretchScrollView) findViewById(R.id.edit_scrollView);
		contentLayout = (RelativeLayout) findViewById(R.id.edit_content);
		barView = (ImageView) findViewById(R.id.edit_bar);
		indicatorView = (ImageView) findViewById(R.id.edit_indicator);
		durationView = (ImageView) findViewById(R.id.edit_duration);
		timeIndicator = (TextView) findViewById(R.id.edit_time_indicator);
		timeIndicatorLayout = (LinearLayout) findViewById(R.id.edit_time_indicator_layout);
		progressView = (FrameLayout) findViewById(R.id.edit_progress);
		headerView = findViewById(R.id.edit_header);
		footerView = findViewById(R.id.edit_footer);
		blockContainer = (LinearLayout) findViewById(R.id.edit_blockContainer);
		controllerContainer = (VideoControllerContainer) findViewById(R.id.edit_controllerContainer);
		exceedContainer = (FrameLayout) findViewById(R.id.edit_exceedContainer);

		// The container receives the indicator and duration views so it can show and move them
		// itself while a subtitle is dragged.
		controllerContainer.setIndicatorView(indicatorView);
		controllerContainer.setDurationView(durationView);
		controllerContainer.setTimeIndicator(timeIndicator);
		controllerContainer.setTimeIndicatorLayout(timeIndicatorLayout);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditSeekBarStyle);
			if (a != null) {

				// Styleable index 0 is read as a dimension and divided by 1000, and index 1
				// becomes the vertical padding; an attribute that is absent reads as 0.
				barScale = a.getDimension(0, 0) / 1000;
				padding = (int) a.getDimension(1, 0);
				a.recycle();
			}
		}
		contentLayout.setPadding(0, padding, 0, padding);

		// Header and footer are each half a screen wide. Progress is scrollX divided by the strip
		// width, so scrollX 0 is the start of the first clip and scrollX equal to the strip width
		// is the end of the last.
		int width = DeviceInfoUtil.getScreenWidth();
		ViewGroup.LayoutParams params = headerView.getLayoutParams();
		params.width = (int) (width / 2F);
		headerView.setLayoutParams(params);

		params = footerView.getLayoutParams();
		params.width = (int) (width / 2F);
		footerView.setLayoutParams(params);
	}

	/**
	 * At construction controllerViews is still empty, so the loop adds nothing. The global layout
	 * listener removes itself inside its callback, so it posts only one DeleteEvent, after the
	 * first layout.
	 */
	private void setupControllers() {

		//增加视频控制块
		for (TextOverlay model : controllerViews.keySet()) {
			addControllerView(model);
		}
		controllerContainer.setControllers(new ArrayList<ControllerItemView>(controllerViews.values()));
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				SystemEventPoster.postEvent(new DeleteEvent());
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * 设置底部的视频块条
	 */
	public void setBar(List<VideoClip> models) {
		// A null list is ignored and the previous bar is kept; any list rebuilds the blocks, the
		// map and totalTime from scratch.
		if (models != null ) {
			totalTime = 0;
			blockContainer.removeAllViews();
			blockViews.clear();
			int size = models.size();
			for (int i = 0; i < size; i++) {
				VideoClip blockModel = models.get(i);
				SeekBarItemView seekBarItemView = new SeekBarItemView(getContext());
				// Block width in dp is the clip length in seconds times 30, rounded; for example
				// 4500 ms gives 135 dp.
				int width = Math.round(blockModel.getCutDuration() / 1000F * 30F);
				// The second argument is width divided by 40, rounded up: 135 gives 4, and 120
				// gives exactly 3.
				seekBarItemView.bind(blockModel, width % 40 == 0 ? width / 40 : width / 40 + 1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceInfoUtil.dipToPx(width), DeviceInfoUtil.dipToPx(42));
				// Every block except the last gets a 2 dp right gap.
				if (i != size - 1) {
					lp.rightMargin = DeviceInfoUtil.dipToPx(2);
				}
				blockContainer.addView(seekBarItemView, lp);

				blockViews.put(models.get(i), seekBarItemView);
				totalTime += models.get(i).getCutDuration();
			}

			//等待样式改变完成后，传递宽度到底下容器控制条
			blockContainer.post(new Runnable() {
				@Override
				public void run() {
					scrollView.setMaxScrollX(blockContainer.getWidth());
					controllerContainer.setMaxWidth(blockContainer.getWidth());
					controllerContainer.setTotalTime(totalTime);
				}
			});

		}
	}

	/**
	 * 设置背景音乐
	 */
	public void setBackground(String music) {
		backgroundMusic = music;
	}

	public void setTime(long currentMillis){
		MediaUtil.formatTime(currentMillis + timeOffset);
	}


	/**
	 * 获取所有字幕参数
	 */
	public ArrayList<TextOverlay> getEditModels() {
		// Returns a new list in insertion order, so changing it does not change the map.
		return new ArrayList<>(controllerViews.keySet());
	}

	private void setupListeners() {
		scrollView.setScrollViewListener(this);
		// The container itself takes no taps; its children get clicks, and drags are reported
		// through ContainerCallbackHandler.
		controllerContainer.setOnTouchListener(null);
		controllerContainer.setClickable(false);
		controllerContainer.setOnDragChildItemListener(new ContainerCallbackHandler());
		// A tap on the strip, progress area, header or footer leaves drag mode.
		blockContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDrag();
			}
		});
		progressView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDrag();
			}
		});
		headerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDrag();
			}
		});
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDrag();
			}
		});
	}

	/**
	 * 保存字幕参数
	 */
	public void saveControllers() {
		if (savedControllerViews == null) {
			savedControllerViews = new LinkedHashMap<>();
		}
		savedControllerViews.clear();
		savedControllerViews.putAll(controllerViews);
	}

	/**
	 * 还原字幕参数
	 */
	public void restoreControllers() {
		// controllerViews has just been cleared, so each saved model gets a new view, placed from
		// the current strip width and totalTime. dataListener is not told.
		clearControllers();
		for (TextOverlay editModel : savedControllerViews.keySet()) {
			addControllerView(editModel);
		}
	}

	/**
	 * 清空所有字幕
	 */
	public void clearControllers() {
		// Removes only the views and the mapping; no listener is notified.
		for (TextOverlay model : controllerViews.keySet()) {
			ControllerItemView view = controllerViews.get(model);
			controllerContainer.removeView(view);
		}
		controllerViews.clear();
	}

	public void addControllerView(TextOverlay item) {
		// An existing view is reused but detached from its old parent first, since Android's
		// addView throws if the child already has a parent.
		ControllerItemView v = controllerViews.get(item);
		if(v == null){
			v = new ControllerItemView(getContext());
		}else{
            if (v.getParent() != null){
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }

		v.setText(item.getText());
		//计算控制条的宽度
		int width = item.getWholeTime() * blockContainer.getWidth()/totalTime;
		LayoutParams p = new LayoutParams(width,
				DeviceInfoUtil.dipToPx(40));
		p.leftMargin = item.getStartTime()*blockContainer.getWidth()/totalTime;
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		v.setLayoutParams(p);
		controllerContainer.addView(v);
		v.setOnClickListener(new ItemClickListener());
		controllerViews.put(item, v);
	}

	/**
	 * 插入字幕项
	 * @return 是否插入成功
	 */
	public boolean addSubtitle(String text,int fontType,String url) {
		// The subtitle starts at the playhead time. It first tries 3000 ms, then 1000 ms, and
		// returns false without changing anything if neither fits. With 30000 ms total and the
		// playhead at 28500, 31500 is past the end, so the 1000 ms length (ending at 29500) is
		// used.
		TextOverlay item = new TextOverlay();
		float p = getProgress();
		item.setProgress(p);
		int startTime = (int) (totalTime * p);
		item.setStartTime(startTime);
		item.setText(text);
		item.setFontType(fontType);
		item.setUrl(url);
		ArrayList<TextOverlay> controllers = getSortList();
		item.setWholeTime(3000);
		//先尝试较长时长的字幕
		if (!isRangeFree(controllers, item.getStartTime(), item.getStartTime() + item.getWholeTime())) {
			//不行则尝试较短的时长
			item.setWholeTime(1000);
			if (!isRangeFree(controllers, item.getStartTime(), item.getStartTime() + item.getWholeTime())) {
				return false;
			}
		}
		addControllerView(item);
		if (dataListener != null) {
			dataListener.onControllerAdded(item);
		}
		return true;
	}

	/**
	 * Runs the same fit test as addSubtitle but creates no view and notifies no one.
	 */
	public boolean canAddSubtitle() {
		TextOverlay item = new TextOverlay();
		float p = getProgress();
		item.setProgress(p);
		int startTime = (int) (totalTime * p);
		item.setStartTime(startTime);
		ArrayList<TextOverlay> controllers = getSortList();
		item.setWholeTime(3000);
		//先尝试较长时长的字幕
		if (!isRangeFree(controllers, item.getStartTime(), item.getStartTime() + item.getWholeTime())) {
			//不行则尝试较短的时长
			item.setWholeTime(1000);
			if (!isRangeFree(controllers, item.getStartTime(), item.getStartTime() + item.getWholeTime())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sorted by ascending start time; findControllerInRange's binary search depends on this order.
	 */
	public ArrayList<TextOverlay> getSortList() {
		//按开始时间排序
		ArrayList<TextOverlay> controllers = new ArrayList<>(controllerViews.keySet());
		Collections.sort(controllers, new Comparator<TextOverlay>() {
			@Override
			public int compare(TextOverlay t1, TextOverlay t2) {
				return compareControllers(t1, t2);
			}

			public int compareControllers(TextOverlay t1, TextOverlay t2) {
				return (t1.getStartTime() < t2.getStartTime()) ? -1 : 1;
			}
		});
		return controllers;
	}

	public TextOverlay findControllerAt(int time) {
		ArrayList<TextOverlay> list = getSortList();
		return findControllerInRange(list, 0, list.size() - 1, time);
	}

	/**
	 * The range must lie inside 0 to totalTime, and it must lie strictly before or strictly after
	 * every existing subtitle. Sharing an endpoint counts as overlap: next to an existing
	 * 2000–5000, a range of 5000–8000 is rejected and 5001–8001 is accepted, and a range that
	 * encloses an existing one is rejected.
	 */
	private boolean isRangeFree(ArrayList<TextOverlay> list, long startFindValue, long endFindValue) {
		if (startFindValue < 0 || endFindValue < 0 || startFindValue > totalTime || endFindValue > totalTime) {
			return false;
		}
		if (list == null || list.size() == 0) {
			return true;
		}
		int count = list.size();
		for (int i = 0; i < count; i++) {
			TextOverlay m = list.get(i);
			long startDuration = m.getStartTime();
			long endDuration = m.getStartTime()+ m.getWholeTime();

			if (startFindValue < startDuration && endFindValue < startDuration
					|| startFindValue > endDuration && endFindValue > endDuration ) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Binary search over sorted subtitles that do not overlap. A subtitle matches if the time, or
	 * the time plus or minus 10 ms, falls inside its inclusive range. For example, 1992 matches
	 * 2000–5000 through 1992+10. Otherwise the search goes left when the time is before the middle
	 * subtitle's start and right otherwise.
	 */
	private TextOverlay findControllerInRange(ArrayList<TextOverlay> list, int start, int end, long findValue) {
		if (list == null || list.size() == 0) {
			return null;
		}
		if (start <= end) {
			int middle = (start + end) / 2;
			TextOverlay m = list.get(middle);
			long startDuration = m.getStartTime();
			long endDuration = m.getStartTime()+ m.getWholeTime();

			if ((findValue >= startDuration && findValue <= endDuration) ||
					(findValue +10 >= startDuration && findValue+10 <= endDuration) ||
					(findValue -10 >= startDuration && findValue-10 <= endDuration)
					) {
				return list.get(middle);
			}
			if (findValue < startDuration) {
				return findControllerInRange(list, start, middle - 1, findValue);
			} else {
				return findControllerInRange(list, middle + 1, end, findValue);
			}
		}
		return null;
	}

	public int getCurTime() {
		float progress = getProgress();
		return (int) (progress * totalTime);
	}

	/**
	 * Scroll position over strip width, clamped to 0..1; for example, scrollX 450 on a 900 px
	 * strip gives 0.5.
	 */
	private float getProgress() {
		if (scrollView == null || headerView == null) {
			return 0;
		}
		return Math.min(1, Math.max(0, ((float) scrollView.getScrollX()) / blockContainer.getWidth()));

	}

	/**
	 * Scrolling goes through a message to the handler, which runs on the looper of the thread that
	 * built the view.
	 */
	public void setProgress(long curTime) {
		if (scrollView == null || headerView == null) {
			return;
		}
		progressHandler.sendMessage(progressHandler.obtainMessage(1, curTime));
	}

	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					long curTime = (long) msg.obj;
					// For example, 15000 ms of 30000 on a 900 px strip gives sx 450, clamped to
					// 0..width. The scroll is skipped while a finger is scrolling, so playback
					// does not fight the user.
					float progress = (float) curTime/totalTime;
					int sx = Math.max(0, Math.min(blockContainer.getWidth(), (int) (blockContainer.getWidth() * progress)));
					if (scrollView.scrollState != StretchScrollView.ScrollState.TOUCH_SCROLL) {
						scrollView.setScrollX(sx);
					}
					// Posts EnterEvent(true) once when curTime first passes limitTime, and
					// EnterEvent(false) once when it drops back below it; a time exactly equal to
					// the limit keeps the current state.
					if ( !limitReached && limitTime > 0 && curTime > limitTime) {	//没有到极限
						logger.info("mwt : limit enter");
						limitReached = true;
						SystemEventPoster.postEvent(new EnterEvent(limitReached));
					}else if(limitReached && limitTime > 0 && curTime < limitTime){
						logger.info("mwt : limit out");
						limitReached = false;
						SystemEventPoster.postEvent(new EnterEvent(limitReached));
					}
					break;
			}
		}
	};
	/**
	 * Acts only on the subtitle under the playhead and does nothing if there is none; only the
	 * model changes, not the view.
	 */
	public void setFontType(int fontType) {
		TextOverlay model = findControllerAt(getCurTime());
		if (model != null) {
			model.setFontType(fontType);
			if (dataListener != null) {
				dataListener.onControllerChanged(model, false);
			}
		}
	}

	/**
	 * Updates both the model and its view, then reports the change with false as its second
	 * argument.
	 */
	public void setSubtitleText(String text) {
		TextOverlay model = findControllerAt(getCurTime());
		if (model != null) {
			model.setText(text);
			ControllerItemView	subTitle = controllerViews.get(model);
			subTitle.setText(text);

			if (dataListener != null) {
				dataListener.onControllerChanged(model, false);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onScrollChanged(StretchScrollView stretchScrollView, int l, int t, int oldl, int oldt) {
		// Walks the clips in order, adding up durations; the first clip whose running end passes
		// the playhead time is the current one, and realTime is the offset inside it. For clips of
		// 4000 and 6000 ms and a playhead at 5500, the running total reaches 10000, so realTime is
		// 6000-(10000-5500)=1500. At progress 1 no clip qualifies and nothing is reported.
		int realTime = 0;
		String realUrl = "";
		//获取当前进入哪个blockModel
		int all = 0;
		VideoClip currentBlock = null;
		for (VideoClip m : blockViews.keySet()){
			all += m.getCutDuration();
			if (all > getProgress() * totalTime){
				currentBlock = m;
				realUrl = currentBlock.getVideoPath();
				realTime = (int) (m.getCutDuration() - (all - getProgress()*totalTime));
				break;
			}

		}

		if(currentBlock != null && scrollListener != null){
			// onSeek fires only during a finger scroll, while onSeekToBlock fires on every scroll
			// change once a clip is found.
			if (stretchScrollView.scrollState == StretchScrollView.ScrollState.TOUCH_SCROLL){
				scrollListener.onSeek(getProgress(), (long) (totalTime * getProgress()));
			}
			scrollListener.onSeekToBlock(getProgress(), (long) (totalTime * getProgress()), realUrl, (long) realTime);
		}
	}

	@Override
	public void onScrollStateChanged(StretchScrollView.ScrollState scrollType) {
		if (scrollListener != null) {
			if (scrollType == StretchScrollView.ScrollState.IDLE) {
				DebugLog.log("hx"," seek to (long) (timeTotal*getProgress())"+(long) (totalTime * getProgress()));
				scrollListener.onSeek(getProgress(), (long) (totalTime * getProgress()));
			} else if (scrollType == StretchScrollView.ScrollState.TOUCH_SCROLL) {
				scrollListener.onScrollStart(null);
			}
		}
	}

	/**
	 * Only watches touches: it returns false so children and the scroll view still get every
	 * event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		DebugLog.log("onInterceptTouchEvent", "onInterceptTouchEvent" + action);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchDown = true;
				if (scrollListener != null) {
					scrollListener.onTouchDown();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchDown = false;
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Removes the subtitle under the playhead from the container and the map, hides the duration
	 * view, and notifies dataListener.
	 */
	public void removeSubtitle() {
		TextOverlay model = findControllerAt(getCurTime());
		if (model != null) {
			ControllerItemView view = controllerViews.get(model);
			if (view != null) {
				controllerContainer.removeView(view);
				controllerContainer.hideDuration();
			}
			controllerViews.remove(model);
			if (dataListener != null) {
				dataListener.onControllerRemoved(model);
			}
		}
	}
	public int getSeekOffsetTime(){
		return seekOffsetTime;
	}



	/**
	 * 点击字幕
	 */
	public void onControllerPressed(View v) {
		if (clickPending) {
			clickPending = false;
			pendingView = (ControllerItemView) v;
			if (dragView != pendingView) {
				clearDrag();
				dragView = pendingView;
				pendingView = null;
				controllerContainer.setControllers(new ArrayList<ControllerItemView>(controllerViews.values()));
				controllerContainer.setDragView(dragView);
				dragView.setEditable(true);
				dragView.setOnClickListener(null);
				dragView.setClickable(false);
				notifyPositionChanged(dragView);
				scrollView.setInterceptTouch(false);
			}
		}
	}

	private boolean clickPending = false;

	/**
	 * Reports the midpoint time of the subtitle shown by the view; for example, start 6000 and
	 * length 3000 gives 7500.
	 */
	private void notifyPositionChanged(ControllerItemView view) {
		for (TextOverlay model : controllerViews.keySet()) {
			ControllerItemView item = controllerViews.get(model);
			if (view.equals(item)) {
				if (dataListener != null) {
					dataListener.onPositionChanged(model.getStartTime() + model.getWholeTime() / 2);
				}
				break;
			}
		}
	}

	/**
	 * Gives the drag view back its click listener and clickable state, and always lets the scroll
	 * view take touches again, even when no view was being dragged.
	 */
	public void clearDrag() {
		if (dragView != null) {
			dragView.setEditable(false);
			dragView.setOnClickListener(new ItemClickListener());
			dragView.setClickable(true);
			controllerContainer.setDragView(null);
			dragView = null;
		}
		scrollView.setInterceptTouch(true);
	}

	public void replaceBlock(VideoClip model, MoliveImageView image) {
		// 用的是新model
		VideoClip oldModel = findBlockModel(image);
		if (oldModel != null)
			blockViews.remove(oldModel);
		if (image.getParent() != null)
			blockViews.put(model, image);
	}

	public VideoClip findBlockModel(MoliveImageView image) {
		return null;
	}

	/**
	 * A tap arms clickPending only when a dataListener is set, so onControllerPressed does nothing
	 * without one.
	 */
	private final class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (dataListener != null) {
				clickPending = true;
				dataListener.onControllerSelected(v);
			}
		}
	}

	private final class ContainerCallbackHandler implements VideoControllerContainer.DragListener {

		@Override
		public void onDragStart(VideoControllerContainer container) {
			// The scroll view stops taking touches while a subtitle is being dragged.
			scrollView.setInterceptTouch(false);
		}


		@Override
		public void onItemMoving(VideoControllerContainer container) {
		}

		@Override
		public void onDurationMoving(VideoControllerContainer container) {
		}

		@Override
		public void onDragItemReleased(VideoControllerContainer container, View item) {
			// Drops the view and its mapping without telling dataListener.
			ControllerItemView v = (ControllerItemView) item;
			container.removeView(v);
			TextOverlay model = findControllerModel(v);
			controllerViews.remove(model);
		}

		@Override
		public void onDragEnd(VideoControllerContainer container, boolean repositioned) {
			scrollView.setInterceptTouch(true);

			if (dragView != null) {
				// Converts the dragged view's margin and width back to time. For example, margin
				// 180 and width 90 on a 900 px strip with 30000 ms total give progress 0.2, start
				// 6000 and length 3000. The length is computed in integers with the multiplication
				// first.
				LayoutParams p = (LayoutParams) dragView.getLayoutParams();
				int leftMargin = p.leftMargin;
				TextOverlay model = findControllerModel(dragView);
				if (model != null) {
					model.setProgress((float) leftMargin/blockContainer.getWidth());
					int startTime = (int) (((float) leftMargin/blockContainer.getWidth()) * totalTime);
					model.setStartTime(startTime);
					model.setWholeTime(dragView.getWidth() * totalTime/blockContainer.getWidth());
					//此处只通知dataListener
					if (dataListener != null && repositioned) {
						dataListener.onControllerChanged(model, true);
					}
				}
			}
			//未移动时退出拖动状态
			if (!repositioned) {
				clearDrag();
			}
			// A DeleteEvent is posted after every drag end, moved or not.
			SystemEventPoster.postEvent(new DeleteEvent());
		}
	}

	/**
	 * Linear search by view equality; returns null when the view is not mapped.
	 */
	public TextOverlay findControllerModel(ControllerItemView v) {
		if (controllerViews != null) {
			for (TextOverlay tmp : controllerViews.keySet()) {
				ControllerItemView he = controllerViews.get(tmp);
				if (v.equals(he)) {
					return tmp;
				}
			}
		}
		return null;
	}


	public void setOnDataListener(DataListener listener) {
		dataListener = listener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Callbacks for subtitle changes; this class passes false to onControllerChanged after text or
	 * font edits and true after a drag that moved the subtitle.
	 */
	public interface DataListener {

		void onControllerRemoved(TextOverlay model);

		void onControllerChanged(TextOverlay model, boolean removed);

		void onPositionChanged(long position);

		void onControllerAdded(TextOverlay model);

		void onControllerSelected(View view);

	}

	/**
	 * Playback callbacks; this class always passes null to onScrollStart, and onSeekToBlock
	 * carries the current clip's path and the offset inside it.
	 */
	public interface ScrollListener {

		void onScrollStart(MoliveImageView image);

		void onSeek(float progress, long seek);

		void onSeekToBlock(float progress, long seek, String url, long realTime);

		void onTouchDown();
	}

	/**
	 * A new list in the clip order from setBar.
	 */
	public ArrayList<VideoClip> getBlockModels() {
		return new ArrayList<VideoClip>(blockViews.keySet());
	}



}
