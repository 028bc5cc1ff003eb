/*
 * A horizontal strip of video blocks that keeps the playback position and the scroll position of
 * the strip in step and lets the user pick, reorder, delete and add blocks. BlockStripAdapter
 * builds the views at strip positions: a header at position 0, one item view for each BlockModel
 * at positions 1 to n, and a footer at n+1, so strip position is always model index plus one.
 * Playback time comes in through setTimeOffset and is turned into a scroll offset. User scrolling
 * goes back out through onScrollChanged, seekToTime and the ProgressListener. Edit mode switches
 * the scroll view to paging, and tapping a block, paging, deleting or adding a block selects one
 * and posts a BlockEvent. Moves and deletes share one ThrottleGate, which also blocks touches for
 * its interval.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvetra.framework.log.DebugLogger;
import com.talvetra.framework.view.toast.Toaster;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.events.bus.EventDispatcher;
import com.talvetra.honeyapp.events.types.BlockEvent;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoInsertDialogFragment;
import com.talvetra.honeyapp.gui.views.edit.listener.EditSeekBarListener;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;
import com.talvetra.honeyapp.media.config.MediaConfig;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.AlertDialogFactory;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoEditSeekBar extends RelativeLayout implements EditSeekBarListener
{

	/**
	 * Created on the first startCutBtnAnimation and set back to null by stopCutBtnAnimation, so
	 * the next start builds a fresh animator.
	 */
	ObjectAnimator                          cutBtnAnimator;
	/**
	 * The header and the footer, which sit around the block views in the strip and have no model.
	 */
	public static final int FIXED_PART_COUNT = 2;
	DebugLogger uiHandler = new DebugLogger(this);
	BlockStripAdapter blockAdapter;
	protected PagerStretchScrollView blockScrollView;
	/**
	 * Cleared while the user drags or flings the strip, so that playback updates do not pull the
	 * scroll back under the finger.
	 */
	private boolean seekFollowEnabled = true;
	private boolean editMode          = false;
	private boolean paused            = false;
	private VideoControllerActivity         activity;
	private View                            lineBar;
	private FrameLayout                     cutButton;
	/**
	 * Set by applyCutPlanInfo, or filled lazily with defaults by getClipStylePlanInfo.
	 */
	public  CutPlanInfo                     clipStylePlanInfo;
	/**
	 * A no-op default, so seekToTime can report progress before setProgressListener is called.
	 */
	private ProgressListener                progressListener  = new ProgressListener()
	{
		@Override
		public void onProgress(
				long totalTimeOffset, long duration, int currentIndex, long currentBlockTimeOffset,
				long currentBlockDuration, boolean fromUser
		)
		{

		}
	};
	/**
	 * The block last chosen by a tap, a page change, a delete or a pending selection. While it is
	 * null, getCurrentModel falls back to the block at the selected strip position.
	 */
	private BlockModel selectedModel = null;

	public VideoEditSeekBar(Context context)
	{
		super(context);
		initViews();
	}

	public VideoEditSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public VideoEditSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * All three constructors call this, so the strip adapter and the view references exist before
	 * any public method runs. The cut button's click uses the activity from setActivity, so that
	 * must be set before the button can be pressed.
	 */
	private void initViews()
	{
		inflate(getContext(), R.layout.honey_video_edit_seekbar, this);

		blockScrollView = (PagerStretchScrollView) findViewById(R.id.video_block_scroll_view);
		blockScrollView.setPartVisible(AppContext.dpToPx(82f));
		blockAdapter = new BlockStripAdapter(blockScrollView);
		lineBar = findViewById(R.id.line_bar);
		cutButton = (FrameLayout) findViewById(R.id.ai_music_video_cut_btn);
		cutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.showClipStyleFragment();
			}
		});
	}

	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * Acts only when the state really changes. Outside edit mode it rebuilds the children on the
	 * UI thread, because relayoutChildren rebinds each item and that recomputes its thumbnail
	 * visibility from the new paused flag.
	 */
	public void setPaused(boolean paused)
	{
		if (this.paused != paused)
		{
			this.paused = paused;
			if (!editMode)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						blockAdapter.relayoutChildren(getBlockModels(), false);
					}
				});
			}
		}
	}

	private void updateCutButtonTranslation(int paddingStart)
	{
		int buttonWidth = cutButton.getMeasuredWidth() + AppContext.dpToPx(30f);
		int bigenX = AppContext.getScreenWidth() / 2 - buttonWidth;
		int translation = Math.max(paddingStart - bigenX, 0);
		cutButton.setTranslationX(-translation);
	}

	private void fadeIn()
	{
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
		animator.setDuration(300);
		animator.start();
	}

	private void fadeOut()
	{
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
		animator.setDuration(300);
		animator.start();
	}


	public void setActivity(VideoControllerActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Paging uses the current item width, so the strip must already have been laid out once for
	 * the pages to line up with the blocks.
	 */
	public void setEditMode(boolean enable)
	{
		this.editMode = enable;
		blockScrollView.setPagingMode(enable, blockAdapter.itemWidth);
		if (enable)
		{
			lineBar.setVisibility(View.INVISIBLE);
			cutButton.setVisibility(INVISIBLE);
			blockScrollView.setPartVisible(-1);
		}
		else
		{
			lineBar.setVisibility(View.VISIBLE);
			cutButton.setVisibility(VISIBLE);
			blockScrollView.setPartVisible(AppContext.dpToPx(82f));
		}
	}

	public void setTimeOffset(long timeOffset)
	{
		seekToTime(timeOffset, false);
	}

	public void setProgressListener(ProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}

	private void setEnableSeekFollow(boolean enableSeekFollow)
	{
		this.seekFollowEnabled = enableSeekFollow;
	}

	/**
	 * Turns a time on the whole timeline into a block index and a fraction of that block. For
	 * example, with real durations 2000 and 3000 and an offset of 2500, the first block ends at
	 * 2000, which is at or before 2500, so the index moves to 1. The second block ends at 5000,
	 * giving progress (2500 - 5000 + 3000) / 3000 ≈ 0.167. The listener then gets the block's clip
	 * duration scaled by that fraction.
	 */
	protected void seekToTime(long wholeTimeOffset, boolean fromUser)
	{
		// Playback-driven calls are dropped while the user is scrolling, and every call is dropped
		// in edit mode.
		if ((!seekFollowEnabled && !fromUser) || editMode)
		{
			return;
		}
		int targetIndex = 0;
		float progress = 0;
		long blockEnd = 0;
		long wholeRealDuration = getWholeRealDuration();
		// After clamping, an offset at or past the end falls on the last block with progress 1,
		// because the test blockEnd < wholeRealDuration fails for that block.
		if (wholeTimeOffset >= wholeRealDuration)
		{
			wholeTimeOffset = wholeRealDuration;
		}
		int currIndex = 0;
		for (BlockModel model : getBlockModels())
		{
			int blockDuration = model.getRealDuration();
			blockEnd += blockDuration;
			if (blockEnd <= wholeTimeOffset && blockEnd < wholeRealDuration)
			{
				currIndex++;
			}
			else
			{
				targetIndex = currIndex;
				progress = (wholeTimeOffset - blockEnd + blockDuration) / (float) blockDuration;
				// A user scroll produced this time in the first place, so scrolling the strip
				// again would fight the gesture.
				if (!fromUser)
				{
					scrollToBlockProgress(targetIndex, progress);
				}
				break;
			}
		}
		BlockModel blockModelAt = getBlockModels().get(targetIndex);
		progressListener.onProgress(wholeTimeOffset, wholeRealDuration, targetIndex, (long) (blockModelAt.getClipDuration() * progress), blockModelAt.getClipDuration(), fromUser);
	}

	@Override
	public long getWholeDuration()
	{
		long r = 0;
		for (BlockModel model : getBlockModels())
		{
			r += model.getDuration();
		}
		return r;
	}

	@Override
	public long getWholeRealDuration()
	{
		long r = 0;
		for (BlockModel model : getBlockModels())
		{
			r += model.getRealDuration();
		}
		return r;
	}

	@Override
	public long getWholeCutDuration()
	{
		long r = 0;
		for (BlockModel model : getBlockModels())
		{
			r += model.getCutDuration();
		}
		return r;
	}

	/**
	 * The header's width is not added, so offset 0 is the start of the first block. For example,
	 * with itemWidth 200, index 1 and progress 0.25, the scroll is 250.
	 */
	protected void scrollToBlockProgress(int targetCurrentIndex, float progress)
	{
		float scrollX = (targetCurrentIndex + progress) * blockAdapter.itemWidth;
		blockScrollView.scrollTo((int) scrollX, 0);
	}

	/**
	 * Appends to the adapter's own list, so setBlockModels skips the copy. The last index is
	 * passed as the pending selection, which means that after the next layout the new block is
	 * selected and edit mode is turned on.
	 */
	@Override
	public void addBlockModel(BlockModel blockModel)
	{
		List<BlockModel> blockModels = blockAdapter.blockModels;
		blockModels.add(blockModel);
		blockAdapter.setBlockModelsAt(blockModels, blockModels.size() - 1);
	}

	@Override
	public BlockModel getCurrentModel()
	{
		// Subtracting one in getCurrentBlockIndex turns the strip position into a model index,
		// because position 0 is the header.
		return selectedModel != null ? selectedModel : getBlockModels().get(getCurrentBlockIndex());
	}

	@Override
	public BlockModel getBlockModelAt(int index)
	{
		// Returns null for an index at or past the end of the list.
		return getBlockModels() != null && index < getBlockModels().size() ? getBlockModels().get(index) : null;
	}

	@Override
	public List<BlockModel> getBlockModels()
	{
		return blockAdapter.blockModels;
	}

	@Override
	public int getCurrentBlockIndex()
	{
		return blockAdapter.selectedPosition - 1;
	}


	@Override
	public void setBlockModels(List<BlockModel> blockModels)
	{
		blockAdapter.setBlockModels(blockModels);
	}

	/**
	 * Later calls reuse the existing animator and start it only if it is not already running, so
	 * repeated plan updates do not stack animations.
	 */
	public void startCutBtnAnimation()
	{
		if (cutBtnAnimator == null)
		{
			final View contentView = findViewById(R.id.cut_btn_content);
			final float heightOffset = contentView.getHeight() / 2;
			cutBtnAnimator = ObjectAnimator.ofFloat(contentView, "translationY", 0, -AppContext.dpToPx(39f));
			cutBtnAnimator.setDuration(2000);
			cutBtnAnimator.setRepeatCount(ValueAnimator.INFINITE);
			// rests at the start, moves between 40% and 60% of the cycle, then rests at the end
			cutBtnAnimator.setInterpolator(new Interpolator()
			{
				@Override
				public float getInterpolation(float input)
				{
					// Maps [0.4, 0.6] linearly onto [0, 1]. For example, an input of 0.5 gives
					// 0.5. With REVERSE repeat mode the content rises 39dp and then comes back
					// down on the next cycle.
					if (input <= 0.6f && input >= 0.4f)
					{
						return (input - 0.4f) * 5.0f;
					}
					if (input <= 0.4f)
					{
						return 0;
					}
					return 1;
				}
			});
			cutBtnAnimator.setRepeatMode(ValueAnimator.REVERSE);
		}
		if (!cutBtnAnimator.isRunning() && !cutBtnAnimator.isStarted())
		{
			cutBtnAnimator.start();
		}

	}

	public void stopCutBtnAnimation()
	{
		if (cutBtnAnimator != null)
		{
			cutBtnAnimator.cancel();
			cutBtnAnimator = null;
		}
	}

	/**
	 * The title and the color are applied only when they are non-empty, so empty values keep what
	 * is shown now. The duration text is always updated.
	 */
	@Override
	public void applyCutPlanInfo(CutPlanInfo cutPlanInfo)
	{
		this.clipStylePlanInfo = cutPlanInfo;
		TextView timeText = (TextView) findViewById(R.id.ai_time);
		TextView planText = (TextView) findViewById(R.id.ai_plan);
		if (!TextUtils.isEmpty(cutPlanInfo.getTitle()))
		{
			planText.setText(cutPlanInfo.getTitle());
		}
		if (!TextUtils.isEmpty(cutPlanInfo.getColor()))
		{
			GradientDrawable d = new GradientDrawable();
			d.setColor(parseColor(cutPlanInfo.getColor()));
			d.setCornerRadius(AppContext.dpToPx(4f));
			cutButton.setBackgroundDrawable(d);
		}
		timeText.setText(formatTime(cutPlanInfo.getDuration()));

		startCutBtnAnimation();
	}

	/**
	 * Built once from the total cut duration at the time of the first call. It is then returned
	 * unchanged until applyCutPlanInfo replaces it.
	 */
	@Override
	public CutPlanInfo getClipStylePlanInfo()
	{
		if (clipStylePlanInfo == null)
		{
			clipStylePlanInfo = new CutPlanInfo(CutPlanInfo.DEFAULT_TITLE, getWholeCutDuration(), CutPlanInfo.DEFAULT_COLOR);
		}
		return clipStylePlanInfo;
	}

	/**
	 * Shows whole seconds plus tenths, leaving out a zero tenth. For example, 12345 gives "12.3s",
	 * while both 12000 and 12050 give "12s".
	 */
	private String formatTime(long duration)
	{
		String seconds = "" + (duration / 1000);
		String tenths = "" + (duration % 1000 / 100);
		if (tenths.equals("0"))
		{
			return seconds + "s";
		}
		return (seconds + "." + tenths + "s");
	}

	/**
	 * Expects "r,g,b,a", with channels from 0 to 255 and alpha as a fraction scaled to 0 to 255.
	 * For example, "255,128,0,0.5" gives alpha 127, and DEFAULT_COLOR gives opaque black.
	 */
	private int parseColor(String colorString)
	{
		String[] parts = colorString.split(",");
		int r = Integer.parseInt(parts[0]);
		int g = Integer.parseInt(parts[1]);
		int b = Integer.parseInt(parts[2]);
		int a = (int) (Float.parseFloat(parts[3]) * 255);
		return Color.argb(a, r, g, b);
	}

	/**
	 * Starts deleting the selected block rather than only checking for one. It returns true when
	 * the throttle let the delete through and false when nothing happened.
	 */
	@Override
	public boolean hasRemovableBlock()
	{
		return blockAdapter.deleteSelectedBlock();
	}

	@Override
	public void moveSelectedBlock(boolean toLeft)
	{
		blockAdapter.moveSelectedBlock(toLeft);
	}

	/**
	 * Takes a model index and converts it to a strip position.
	 */
	private void scrollToPage(int selectedIndex, boolean smooth)
	{
		blockAdapter.scrollToPosition(selectedIndex + 1, smooth);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// swallow touches while a move or delete is still throttled
		if (!blockAdapter.moveThrottle.tryPass())
		{
			return true;
		}
		// Once the throttle interval has passed, the gate is cleared, so the next move or delete
		// passes at once instead of waiting a further interval from this touch.
		blockAdapter.moveThrottle.reset();
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * The model list is changed in place and only the view at strip position i + 1 is rebound. The
	 * strip is not laid out again, so the block's width and the totals shown elsewhere are not
	 * recomputed here.
	 */
	public void replaceBlockModel(int i, BlockModel blockModel)
	{
		if (blockAdapter != null)
		{
			blockAdapter.blockModels.remove(i);
			blockAdapter.blockModels.add(i, blockModel);
			VideoBlockItemViewHolder blockViewHolder = blockAdapter.getBlockViewHolder(i);
			blockViewHolder.bind(i + 1, blockModel);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The cut button animator repeats forever, so it has to be stopped here.
		stopCutBtnAnimation();
	}

	public static interface ProgressListener
	{
		void onProgress(
				long totalTimeOffset, long duration, int currentIndex,
				long currentBlockTimeOffset, long currentBlockDuration, boolean fromUser
		);
	}

	/**
	 * One block in the strip. Its selected state and its thumbnail visibility depend on the outer
	 * view's edit mode, paused flag and scroll state.
	 */
	public class VideoBlockItemViewHolder extends FrameLayout
	{

		public MoliveImageView thumbnail;

		public TextView durationText;
		ImageView borderView;
		public int position = 0;

		public VideoBlockItemViewHolder(Context context)
		{
			super(context);
			initViews();

		}

		@Override
		public void setSelected(boolean selected)
		{
			// In edit mode every thumbnail is shown and unselected blocks are dimmed to 0.6 alpha.
			// Outside edit mode all blocks are opaque and the thumbnail follows
			// updateThumbnailVisibility.
			if (selected)
			{
				borderView.setBackgroundResource(R.drawable.seek_view_item_stroke_selected);
			}
			else
			{
				borderView.setBackgroundResource(R.drawable.seek_view_item_stroke_normal);
			}
			if (editMode)
			{
				thumbnail.setVisibility(VISIBLE);
				durationText.setVisibility(VISIBLE);
				setBackgroundColor(Color.TRANSPARENT);
				if (selected)
				{
					setAlpha(1.0f);
				}
				else
				{
					setAlpha(0.6f);
				}
			}
			else
			{
				setAlpha(1.0f);
				updateThumbnailVisibility();
				durationText.setVisibility(VISIBLE);
			}

		}


		public void setThumbNailVisible(boolean visible)
		{
			if (visible)
			{
				thumbnail.setVisibility(VISIBLE);
			}
			else
			{
				thumbnail.setVisibility(INVISIBLE);
			}
		}

		/**
		 * The thumbnail is shown in edit mode, while paused, or while the strip is being dragged
		 * or flung. Outside those cases nothing changes, so a thumbnail that has never been shown
		 * stays invisible.
		 */
		public void updateThumbnailVisibility()
		{
			if (editMode)
			{
				setThumbNailVisible(true);
			}
			else
			{
				if (isPaused())
				{
					setThumbNailVisible(true);
				}
				else
				{
					if (blockAdapter.scrollType == StretchScrollView.ScrollState.FLING ||
							blockAdapter.scrollType == StretchScrollView.ScrollState.TOUCH_SCROLL)
					{
						setThumbNailVisible(true);
					}
				}
			}
		}

		/**
		 * Children are added as thumbnail, border, then text, so the duration text is drawn on
		 * top. The border reuses the thumbnail's layout params, so both have the same 1dp side
		 * margins.
		 */
		private void initViews()
		{

			LayoutParams layoutParams = new LayoutParams(AppContext.dpToPx(81f), AppContext
					.dpToPx(39f));
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			setLayoutParams(layoutParams);
			setBackgroundResource(R.drawable
					.seek_view_item_white_bg);


			//duration tv
			durationText = new TextView(getContext());
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
					.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;

			durationText.setLayoutParams(layoutParams);

			durationText.setTextColor(0xFFFFFFFF);
			durationText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
			durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			thumbnail = new MoliveImageView(getContext());


			int padding = AppContext.dpToPx(2f);
			//padding between image and seek_view_item_stroke_normal
			thumbnail.setPadding(padding, padding, padding, padding);


			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams
							.MATCH_PARENT);

			layoutParams.setMargins(AppContext.dpToPx(1f), 0,
					AppContext.dpToPx(1f), 0);

			thumbnail.setLayoutParams(layoutParams);
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(thumbnail);
			thumbnail.setVisibility(INVISIBLE);
			durationText.setVisibility(VISIBLE);

			//border
			borderView = new ImageView(getContext());

			borderView.setLayoutParams(layoutParams);
			borderView.setBackgroundResource(R.drawable.seek_view_item_stroke_normal);
			addView(borderView);

			addView(durationText);
		}


		public void setPosition(int position)
		{
			this.position = position;
		}

		/**
		 * Gives minutes, zero-padded seconds and tenths. For example, 75300 gives "1:15.3" and
		 * 5000 gives "0:05.0". Anything of an hour or more is capped at the fixed maximum text.
		 */
		private String formatDuration(long duration)
		{
			if (duration >= 1000 * 60 * 60)
			{
				return "59:59.9";
			}
			int minutes = (int) (duration / 1000 / 60);
			int seconds = (int) ((duration / 1000)) - minutes * 60;
			int tenths = (int) (duration % 1000 / 100);

			String m = "" + minutes;
			String s = (seconds < 10) ? "0" + seconds : "" + seconds;
			String tenthsText = "." + tenths;
			return m + ":" + s + tenthsText;
		}

		/**
		 * The position is the strip position, not the model index. The click handler reads the
		 * field at click time, so it still works after updateMovingItems renumbers this view.
		 */
		public void bind(int position, final BlockModel blockModel)
		{
			setPosition(position);
			Glide
					.with(getContext())
					.load(new File(blockModel.getFilePath()))
					.centerCrop()
					.dontAnimate()
					.into(thumbnail);
			durationText.setText(formatDuration(blockModel.getCutDuration()));
			// Returning false lets the touch go on to the click listener set below.
			setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return false;
				}
			});
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Scrolls the tapped block to the center of its page, keeps its model as the
					// current one, enters edit mode and selects it before the event is posted.
					blockAdapter.scrollToPosition(VideoBlockItemViewHolder.this.position, true);
					selectedModel = blockModel;
					setEditMode(true);
					blockAdapter.setSelectedPosition(VideoBlockItemViewHolder.this.position);
					EventDispatcher.post(new BlockEvent(1, blockModel));
				}
			});

			updateThumbnailVisibility();
		}
	}

	/**
	 * The last view in the strip, half a screen wide, which holds the add button.
	 */
	public class FooterViewHolder extends FrameLayout
	{

		MoliveImageView addButton;

		public FooterViewHolder(Context context)
		{
			super(context);
			initViews();
		}

		private void initViews()
		{
			inflate(getContext(), R.layout.honey_video_edit_seek_footer, this);
			int width = ScreenUtils.getScreenWidth(getContext()) / 2;
			LayoutParams layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
			setLayoutParams(layoutParams);
			addButton = (MoliveImageView) findViewById(R.id.add_btn);
			addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The checks run in order: first the block count limit from MediaConfig, then
					// the total cut duration reaching 27000 ms. Only when both pass does the
					// insert dialog open and playback pause.
					if (getBlockModels().size() >= MediaConfig.getInstance().getMaxVideoCount())
					{
						Toaster.show(getResources().getString(R.string.honey_error_max_video_count, MediaConfig
								.getInstance().getMaxVideoCount()));
					}
					// fewer than 3 seconds are left to fill
					else if (getWholeCutDuration() >= 27000L)
					{
						AlertDialogFactory.createSingleButtonDialog(activity,
								"剩余时长不足3秒，无法添加新片段", "好", new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{

									}
								}).show();
					}
					else
					{
						// The dialog is told to search for landscape clips when the draft is wider
						// than it is tall.
						boolean isSearchLandscape = activity.getVideoDraft().videoWidth > activity.getVideoDraft().videoHeight;
						HoneyVideoInsertDialogFragment insertDialogFragment = new HoneyVideoInsertDialogFragment();
						insertDialogFragment.showDialog(activity.getSupportFragmentManager(), isSearchLandscape);
						activity.pause();
					}

				}
			});

		}

	}

	/**
	 * An empty spacer, half a screen wide, at position 0, placed before the first block in the
	 * strip.
	 */
	public class HeaderViewHolder extends FrameLayout
	{
		public HeaderViewHolder(Context context)
		{
			super(context);
			initViews();

		}

		private void initViews()
		{
			int width = ScreenUtils.getScreenWidth(getContext()) / 2;
			LayoutParams layoutParams = new LayoutParams(width, AppContext.dpToPx(40f));
			setLayoutParams(layoutParams);

		}
	}

	/**
	 * Owns the block list and the strip's views, and turns scroll callbacks into selection
	 * changes, move animations and user seeks.
	 */
	public class BlockStripAdapter implements
			PagerStretchScrollView.OnPageScrollListener, StretchScrollView.OnScrollListener
	{
		private static final int         TYPE_HEADER    = 0;
		private static final int         TYPE_ITEM      = 1;
		private static final int         TYPE_FOOTER    = 2;
		private              View        movingView;
		private              View        targetView;
		private              boolean     movingLeft;
		private              int         moveStartScrollX;
		private              int         moveStartMargin;
		private              FrameLayout contentLayout;
		/**
		 * The last time and block index sent to seekToTime, used to limit how often a scroll
		 * reports a seek.
		 */
		private              long        lastReportedTime = 0;
		private              long        lastReportedIndex= 0;
		private PagerStretchScrollView scrollView;
		private List<BlockModel> blockModels = new ArrayList<>();
		private boolean isMoving = false;
		/**
		 * Starts at 1 so that divisions by it are valid before the first layout. relayoutChildren
		 * then sets it to the measured width of the view at position 1.
		 */
		private int itemWidth = 1;
		/**
		 * A strip position, so 1 is the first block.
		 */
		private int     selectedPosition   = 1;
		/**
		 * Maps strip position to view. Its keys must stay contiguous from 0, because
		 * relayoutChildren and removeBlockAt walk it by index.
		 */
		private Map<Integer, View> positionViews = new HashMap<>();
		/**
		 * A model index to select after the next layout, or -1 when there is none.
		 */
		private int     pendingSelectPosition      = -1;
		private ThrottleGate moveThrottle       = new ThrottleGate();
		private StretchScrollView.ScrollState scrollType = StretchScrollView.ScrollState.IDLE;

		/**
		 * Replaces any children of the scroll view with a wrapper that holds contentLayout, and
		 * registers this adapter for both scroll and page callbacks.
		 */
		public BlockStripAdapter(final PagerStretchScrollView scrollView)
		{
			this.scrollView = scrollView;
			if (scrollView.getChildCount() != 0)
			{
				scrollView.removeAllViews();
			}
			contentLayout = new FrameLayout(scrollView.getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			contentLayout.setLayoutParams(layoutParams);

			FrameLayout ll = new FrameLayout(getContext());
			ll.setLayoutParams(layoutParams);
			ll.addView(contentLayout);
			scrollView.addView(ll);

			scrollView.setScrollViewListener(this);
			scrollView.setOnPageScrollListener(this);

		}

		public void setViewMarginStart(View view, int start)
		{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
			lp.setMarginStart(start);
			view.setLayoutParams(lp);
		}

		/**
		 * contentLayout is a FrameLayout, which stacks its children, so each child's start margin
		 * is set to the sum of the measured widths before it to lay them out in a row. Measured
		 * widths are needed here, which is why this runs after a layout pass. The posted step runs
		 * after the last child is placed and applies any pending selection, or in edit mode
		 * scrolls back to the current page.
		 */
		private void relayoutChildren(final List<BlockModel> dataList, final boolean notifySelectModelChanged)
		{
			int lastRight = 0;
			for (int i = 0; i < positionViews.size(); i++)
			{
				final View child = positionViews.get(i);
				if (i == 1)
				{
					itemWidth = child.getMeasuredWidth();
				}

				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
				layoutParams.setMarginStart(lastRight);
				child.setLayoutParams(layoutParams);
				lastRight += child.getMeasuredWidth();
				if (getItemViewType(i) == TYPE_ITEM && child instanceof VideoBlockItemViewHolder)
				{
					((VideoBlockItemViewHolder) child).bind(i, dataList.get(i - 1));
				}

				if (i == positionViews.size() - 1)
				{
					child.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (pendingSelectPosition >= 0)
							{
								setEditMode(true);
								scrollToPage(pendingSelectPosition, false);
								selectedPosition = pendingSelectPosition + 1;
								selectedModel = dataList.get(pendingSelectPosition);
								if (notifySelectModelChanged)
								{
									EventDispatcher.post(new BlockEvent(1, selectedModel));
								}
							}
							else if (editMode)
							{
								scrollToPage(selectedPosition - 1, false);
								selectedModel = dataList.get(selectedPosition - 1);
								if (notifySelectModelChanged)
								{
									EventDispatcher.post(new BlockEvent(1, selectedModel));
								}
							}

							pendingSelectPosition = -1;
						}
					});
				}
			}

		}

		/**
		 * Setting the pending index before the rebuild means the layout-change pass selects that
		 * block.
		 */
		public void setBlockModelsAt(final List<BlockModel> newDataList, int hintSelectIndex)
		{
			pendingSelectPosition = hintSelectIndex;
			setBlockModels(newDataList);
		}

		/**
		 * The list is copied into the adapter's own list unless the same instance is passed in.
		 * All views are rebuilt, and the first time blocks appear position 1 is selected. The
		 * one-shot layout listener runs relayoutChildren once the new children have been measured
		 * and then removes itself.
		 */
		public void setBlockModels(final List<BlockModel> newDataList)
		{
			boolean isFirst = false;
			if (blockModels.isEmpty())
			{
				isFirst = true;
			}
			if (blockModels != newDataList)
			{
				blockModels.clear();
				blockModels.addAll(newDataList);
			}
			contentLayout.removeAllViews();
			positionViews.clear();
			for (int i = 0; i < getItemCount(); i++)
			{
				View itemView = createViewHolder(contentLayout,
						getItemViewType(i));
				contentLayout.addView(itemView);
				positionViews.put(i, itemView);
			}
			if (isFirst)
			{
				setSelectedPosition(1);
			}

			contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(
						View v, int left, int top, int right, int bottom, int oldLeft,
						int oldTop, int oldRight, int oldBottom
				)
				{
					relayoutChildren(newDataList, true);
					contentLayout.removeOnLayoutChangeListener(this);
				}
			});

			contentLayout.invalidate();
		}

		/**
		 * Views after the removed one are shifted down by one key before the model is removed, so
		 * getItemCount still includes the old footer. For example, with 3 blocks, removing
		 * position 2 moves view 3 to key 2 and the footer from 4 to 3, then removes model 1.
		 */
		private void removeBlockAt(int position)
		{
			View removeView = positionViews.remove(position);
			for (int i = position + 1; i < getItemCount(); i++)
			{
				View v = positionViews.remove(i);
				positionViews.put(i - 1, v);
			}
			blockModels.remove(position - 1);
			contentLayout.removeView(removeView);
		}

		/**
		 * Centers a strip position on half an item. For example, with itemWidth 200, position 1
		 * scrolls to 100 and position 3 scrolls to 500.
		 */
		public void scrollToPosition(int position, boolean smooth)
		{
			int scrollX = (int) (itemWidth * (0.5f + position - 1.0f));
			if (smooth)
			{
				scrollView.smoothScrollTo(scrollX, 0);
			}
			else
			{
				scrollView.scrollTo(scrollX, 0);
			}
		}

		/**
		 * Fades the selected block out over 500 ms while closing the gap. If it is the last block,
		 * the strip scrolls left and the footer slides left by itemWidth times the progress.
		 * Otherwise each later view moves left by the change in progress since the previous frame.
		 * When the fade ends, the block is removed and the selection moves to the previous block
		 * if the removed one was last, or else stays on the same position, which now holds the
		 * next block.
		 */
		public boolean deleteSelectedBlock()
		{
			boolean result = false;

			if (moveThrottle.tryPass())
			{
				result = true;
				final int blockPosition = selectedPosition;
				final boolean isLast = blockPosition == getItemCount() - 2;
				final View currentView = positionViews.get(blockPosition);
				final ObjectAnimator currentAnimator = ObjectAnimator.ofFloat(currentView, "alpha", 1.0f, 0.f);
				currentAnimator.setInterpolator(new DecelerateInterpolator());
				currentAnimator.setDuration(500);
				currentAnimator.start();
				currentAnimator.addListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						// Skips the removal if the activity is finishing by the time the fade
						// ends.
						if (!activity.isFinishing())
						{
							removeBlockAt(blockPosition);
							// After removal the count has dropped by one, so this matches only
							// when the removed block was the last one. For example, deleting
							// position 3 of 3 blocks leaves a count of 4, so position 2 is
							// selected.
							if (blockPosition == getItemCount() - 1)
							{
								setSelectedPosition(blockPosition - 1);
							}
							else
							{
								setSelectedPosition(blockPosition);
							}
							relayoutChildren(blockModels, true);
							contentLayout.requestLayout();
							selectedModel = blockModels.get(selectedPosition - 1);
							EventDispatcher.post(new BlockEvent(1, selectedModel));
						}
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{
					}
				});

				final int startScrollX = scrollView.getScrollX();
				final View footer = positionViews.get(positionViews.size() - 1);
				final int footerStartX = ((FrameLayout.LayoutParams) footer.getLayoutParams())
						.getMarginStart();
				currentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					float lastProgress = 0f;

					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						float progress = animation.getAnimatedFraction();
						float dProgress = progress - lastProgress;
						lastProgress = progress;
						if (isLast)
						{
							scrollView.scrollTo(startScrollX - (int) (itemWidth * progress), 0);
							setViewMarginStart(footer, footerStartX - (int) (itemWidth * (progress)));
						}
						else
						{
							for (int i = blockPosition + 1; i < getItemCount(); i++)
							{
								setViewMarginStart(positionViews.get(i), ((FrameLayout.LayoutParams) positionViews
										.get(i).getLayoutParams()).getMarginStart() - (int) (itemWidth * dProgress));
							}
						}

					}
				});
			}

			return result;
		}

		public void moveSelectedBlock(boolean moveLeft)
		{
			// A second move within the throttle interval is ignored.
			if (moveThrottle.tryPass())
			{
				movingLeft = moveLeft;
				movingView = positionViews.get(selectedPosition);
				targetView = movingLeft ? positionViews.get(selectedPosition - 1) : positionViews.get(selectedPosition + 1);
				int targetIndex = moveLeft ? selectedPosition - 1 : selectedPosition + 1;

				// Moving right from the last block or left from the first stops here, because the
				// target would be the footer or the header. The models are swapped at once. For
				// example, selected position 2 moving left removes model 0 and inserts it at index 1.
				// The views follow later in updateMovingItems as the scroll progresses.
				if (targetIndex >= 1 && targetIndex - 1 < blockModels.size())
				{
					final BlockModel data = blockModels.remove(targetIndex - 1);
					blockModels.add(selectedPosition - 1, data);
					// Picked up by onScrollChanged, which moves the two views in updateMovingItems
					// while the smooth scroll runs.
					isMoving = true;
					moveStartScrollX = scrollView.getScrollX();
					moveStartMargin = ((FrameLayout.LayoutParams) movingView.getLayoutParams())
							.getMarginStart();
					if (moveLeft)
					{
						scrollView.smoothScrollBy(-itemWidth, 0);
					}
					else
					{
						scrollView.smoothScrollBy(itemWidth, 0);
					}
				}
			}
		}

		/**
		 * Any unknown type gets a block view.
		 */
		View createViewHolder(ViewGroup parent, int viewType)
		{
			FrameLayout holder;
			switch (viewType)
			{
				case TYPE_HEADER:
					holder = new HeaderViewHolder(parent.getContext());
					break;
				case TYPE_FOOTER:
					holder = new FooterViewHolder(parent.getContext());
					break;
				case TYPE_ITEM:
				default:
					holder = new VideoBlockItemViewHolder(parent.getContext());
			}
			return holder;
		}

		/**
		 * With no blocks, the count is 2, so position 0 is the header and position 1 is the
		 * footer.
		 */
		public int getItemViewType(int position)
		{
			return position == 0 ? TYPE_HEADER : position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
		}

		public int getItemCount()
		{
			return blockModels.size() + FIXED_PART_COUNT;
		}

		/**
		 * Refreshes the selected flag on every view each time, but posts BlockEvent type 5 only
		 * when the position actually changes.
		 */
		public void setSelectedPosition(int position)
		{
			boolean selectModelChanged = selectedPosition != position;
			selectedPosition = position;
			for (Map.Entry<Integer, View> integerViewEntry : positionViews.entrySet())
			{
				if (integerViewEntry.getKey() == selectedPosition)
				{
					integerViewEntry.getValue().setSelected(true);
				}
				else
				{
					integerViewEntry.getValue().setSelected(false);
				}
			}
			if (selectModelChanged)
			{
				EventDispatcher.post(new BlockEvent(5, null));
			}
		}

		/**
		 * The moving view follows the scroll and the target view moves the other way. For example,
		 * with itemWidth 200 and a start margin of 400 moving right, a scroll change of 100 puts
		 * the moving view at 500 and the target at 600 - 100 = 500. After a full item width the
		 * two views swap positions and map keys. The models were already swapped when the move
		 * started.
		 */
		private void updateMovingItems(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
		{
			if (isMoving)
			{
				int deltaX = scrollX - moveStartScrollX;
				int movingStartX = moveStartMargin + deltaX;
				setViewMarginStart(movingView, movingStartX);
				int targetStartX = movingLeft ? moveStartMargin - itemWidth : moveStartMargin + itemWidth;
				setViewMarginStart(targetView, targetStartX - deltaX);
				if (Math.abs(scrollX - moveStartScrollX) >= itemWidth)
				{
					isMoving = false;
					moveStartScrollX = 0;
					moveStartMargin = 0;
					final List<BlockModel> insertedBlockModels = new ArrayList<>();
					insertedBlockModels.addAll(blockModels);
					VideoBlockItemViewHolder holder = (VideoBlockItemViewHolder) movingView;
					VideoBlockItemViewHolder targetHolder = (VideoBlockItemViewHolder) targetView;
					if (movingLeft)
					{
						holder.setPosition(holder.position - 1);
						targetHolder.setPosition(targetHolder.position + 1);
						positionViews.put(holder.position, holder);
						positionViews.put(targetHolder.position, targetHolder);
					}
					else
					{
						holder.setPosition(holder.position + 1);
						targetHolder.setPosition(targetHolder.position - 1);
						positionViews.put(holder.position, holder);
						positionViews.put(targetHolder.position, targetHolder);
					}
				}
				setSelectedPosition(selectedPosition);
			}
		}

		@Override
		public void onScrollChanged(
				StretchScrollView scrollView, int x, int y, int oldX, int oldY
		)
		{
			if (itemWidth == 0)
			{
				return;
			}
			// Clamps the strip position to the range of blocks, from 1 to blockModels.size(). For
			// example, with itemWidth 200, x = 450 gives position 3.
			int newPostion = x / itemWidth + 1;
			if (newPostion >= getItemCount() - 2)
			{
				newPostion = getItemCount() - 2;
			}
			else if (newPostion <= 1)
			{
				newPostion = 1;
			}
			if (newPostion != selectedPosition)
			{
				setSelectedPosition(newPostion);
			}
			updateMovingItems(x, y, oldX, oldY);
			if (scrollType == StretchScrollView.ScrollState.TOUCH_SCROLL ||
					scrollType == StretchScrollView.ScrollState.FLING)
			{
				if (!editMode)
				{
					// Turns the scroll offset into a block and a fraction of it. For example, with
					// itemWidth 200, x = 450 gives block 2 at 0.25. An exact boundary such as x =
					// 400 is read as the end of block 1 at progress 1, and any offset past the
					// blocks is read as the end of the last block.
					int targetCurrentIndex = Math.max(x / itemWidth, 0);
					float progress;
					if ((x % itemWidth == 0 && targetCurrentIndex != 0) || targetCurrentIndex >= blockModels.size())
					{
						targetCurrentIndex--;
						progress = 1;
					}
					else
					{
						progress = (float) (x - itemWidth * targetCurrentIndex) / itemWidth;
					}
					long wholeTimeOffset = 0;
					for (int i = 0; i < targetCurrentIndex; i++)
					{
						wholeTimeOffset += blockModels.get(i).getRealDuration();
					}
					wholeTimeOffset += blockModels.get(targetCurrentIndex).getRealDuration() * progress;
					// A seek is reported when the time moves by more than 1% of the whole real
					// duration (300 ms for 30000), when the block changes, or when the offset is
					// at or before 0.
					if (Math.abs(wholeTimeOffset - lastReportedTime) > (getWholeRealDuration() / 100) ||
							lastReportedIndex != targetCurrentIndex ||
							wholeTimeOffset <= 0)
					{
						VideoEditSeekBar.this.seekToTime(wholeTimeOffset, true);
						lastReportedTime = wholeTimeOffset;
					}
					// Updated on every scroll event, while lastReportedTime is updated only when a
					// seek is sent.
					lastReportedIndex = targetCurrentIndex;
				}

			}
		}

		@Override
		public void onScrollTypeChanged(StretchScrollView.ScrollState scrollType)
		{
			Log.e("SEEK", "onScrollTypeChanged " + scrollType);
			if (this.scrollType != scrollType)
			{

				this.scrollType = scrollType;
				Log.e("SEEK", "resetChildren " + this.scrollType);
				// Rebinding every block refreshes the thumbnail visibility for the new scroll
				// state.
				relayoutChildren(blockModels, false);
			}
			if (scrollType == StretchScrollView.ScrollState.TOUCH_SCROLL ||
					scrollType == StretchScrollView.ScrollState.FLING)
			{
				setEnableSeekFollow(false);
			}
			else
			{
				setEnableSeekFollow(true);
			}

		}

		/**
		 * Page indexes are model indexes, so the strip position is the index plus one.
		 */
		@Override
		public void onPageSelected(int index)
		{
			setSelectedPosition(index + 1);
			selectedModel = blockModels.get(index);
			EventDispatcher.post(new BlockEvent(1, selectedModel));
		}

		/**
		 * Takes a model index. Returns null only when no views have been built.
		 */
		public VideoBlockItemViewHolder getBlockViewHolder(final int i)
		{
			return positionViews != null && !positionViews.isEmpty() ? (VideoBlockItemViewHolder) positionViews.get(i + 1) : null;
		}
	}

	/**
	 * A title, a duration in milliseconds and a color as an "r,g,b,a" string, where alpha is a
	 * fraction, shown on the cut button.
	 */
	public static class CutPlanInfo
	{
		public static final String DEFAULT_COLOR = "0,0,0,1.0";
		public static final String DEFAULT_TITLE = "手动剪辑";
		private long duration;
		private String title;
		private String color;

		public CutPlanInfo(String title, long duration, String color)
		{
			this.title = title;
			this.duration = duration;
			this.color = color;
		}

		public long getDuration()
		{
			return duration;
		}

		public void setDuration(long duration)
		{
			this.duration = duration;
		}

		public void setColor(String color)
		{
			this.color = color;
		}

		public String getColor()
		{
			return color;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public String getTitle()
		{
			return title;
		}
	}

	/**
	 * tryPass succeeds at most once per interval, which defaults to 1000 ms. Because lastPassTime
	 * starts at 0, the first call passes, and reset makes the next call pass at once.
	 */
	public static class ThrottleGate
	{
		private        long intervalMillis = 1000;
		private        long lastPassTime   = 0;

		public void setIntervalMillis(long lockTime)
		{
			this.intervalMillis = lockTime;
		}

		public boolean tryPass()
		{
			if (System.currentTimeMillis() - lastPassTime >= intervalMillis)
			{
				lastPassTime = System.currentTimeMillis();
				return true;
			}
			return false;
		}

		public void reset()
		{
			lastPassTime = 0;
		}
	}
}
