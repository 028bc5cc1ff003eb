/*
 * Runs the subtitle panel of a video editor: subtitles sit as controllers on a timeline seek bar,
 * and each add, change or removal is copied into processedDraft as tracker data under
 * "EDIT_TEXT_TRACKER_KEY" plus the text id, after which applyDraft rebuilds the preview. Drags and
 * taps on the preview area move the subtitle at the current time or open its editor. While the
 * player is playing, add, delete, select and style actions are stored in pendingAction, the player
 * is paused, and applyPendingAction carries them out when it is called. showPushBar and
 * hidePushBar open and close the panel, and the style subscriber is registered only between them.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.animation.Animator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.UploadEventSubscriber;
import com.talvetra.honeyapp.data.VipEventSubscriber;
import com.talvetra.honeyapp.clip.ClearEvent;
import com.talvetra.honeyapp.clip.PositionTypeEvent;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.adapters.subtitle.SubtitleStyleAdapter;
import com.talvetra.honeyapp.gui.edit.video.VideoEditView;
import com.talvetra.honeyapp.gui.views.edit.model.TextOverlay;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.HoneySubtitleEditSeekBar;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.dorviria.hanimedia.draft.Tracker.impl.TextFilterTrackerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Back and the system back press both call hidePushBar(false), which rebuilds the preview from
 * videoDraft and restores the controllers saved on open; the ensure button calls
 * hidePushBar(true), which keeps processedDraft.
 */
public class HoneyNewSubtitleFragment extends AbsVideoEditPreviewFragment implements BaseHoneyActivity.BackPressListener {

    // Message types of the touch handler
    private static final int MSG_MOVE = 0;
    private static final int MSG_CLICK = 1;

    /**
     * Created on the first call to showSubtitleEditor and reused for every later one.
     */
    HoneySubtitleEditFragment editFragment;

    TextView addSubtitleView;
    HoneySubtitleEditSeekBar seekBar;
    MoliveRecyclerView recyclerView;
    /**
     * Holds one SubtitleStyleItem per icon; selectStyle flags at most one of them as editing.
     */
    SubtitleStyleAdapter adapter;
    // Actions postponed until the player has been paused
    private static final int ACTION_NONE = 0;

    View rootView;
    TextView backView;
    TextView ensureView;
    TextView titleView;
    ImageView deleteView;

    /**
     * The index of each icon is its style position; toFontType turns that position into the font
     * type stored on a subtitle.
     */
    private int[] iconResIds = {R.drawable.img_subtitle_text_01, R.drawable.img_subtitle_text_02, R.drawable.img_subtitle_text_03};

    /**
     * Set only once by setTouchContainer; later calls leave the first container and listener in
     * place.
     */
    View touchContainer;

    public interface SubtitleListListener {
        void onSubtitlesChanged(List<TextOverlay> editModels);
    }

    /**
     * Values of pendingAction, replayed by applyPendingAction; 0 (ACTION_NONE) means nothing is
     * waiting.
     */
    private static final int ACTION_SELECT_CONTROLLER = 1;

    private static final int ACTION_CHANGE_STYLE = 2;

    /**
     * One entry of the horizontal style list; editing marks the entry shown as selected.
     */
    public static class SubtitleStyleItem implements Serializable {
        private int style;
        private int resourceId;
        private boolean editing;

        public void setStyle(int style) {
            this.style = style;
        }

        public int getStyle() {
            return style;
        }

        public void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }

        public void setEditing(boolean isEdit) {
            this.editing = isEdit;
        }

        public boolean isEditing() {
            return this.editing;
        }
    }

    private static final int ACTION_EDIT_TEXT = 3;

    private static final int ACTION_DELETE = 4;

    private static final int ACTION_ADD = 5;

    // Editor modes: add a new subtitle or edit the current one
    private static final int TYPE_ADD = 0;
    private static final int TYPE_EDIT = 1;
    /**
     * Reset to 0 after applyPendingAction runs, so a deferred action runs only once.
     */
    private int pendingAction = 0;
    /**
     * Font type used by onMessagesLoaded when a deferred style change is applied.
     */
    private int pendingFontType;
    /**
     * The controller view that was touched while playing, passed to onControllerPressed once the
     * action is replayed.
     */
    private View pendingTouchView;

    /**
     * Receives style-list events only while the panel is open. Type 0 opens the editor for the
     * subtitle at the current time using the tapped style; other types change the font of that
     * subtitle, deferred through pausePlayer if the player is playing.
     */
    public UploadEventSubscriber styleEventSubscriber = new UploadEventSubscriber() {

        @Override
        public void onEventMainThread(PositionTypeEvent event) {
            selectStyle(event.getPosition());
            if (event.getType() == 0) {
                int type = toFontType(event.getPosition());
                showSubtitleEditor(type, TYPE_EDIT);
            } else {
                if (hasEditingSubtitle()) {
                    pendingAction = ACTION_CHANGE_STYLE;
                    pendingFontType = toFontType(event.getPosition());
                    pausePlayer();
                } else {
                    seekBar.setFontType(toFontType(event.getPosition()));
                }
            }
        }
    };

    /**
     * Applies a deferred style change: it seeks the preview and the bar to the start of the
     * subtitle under the current time, then gives it pendingFontType. With no subtitle there it
     * does nothing.
     */
    public void onMessagesLoaded() {
        TextOverlay editModel = seekBar.findControllerAt(seekBar.getCurTime());
        if (null == editModel || null == seekBar) {
            return;
        }
        seekToTime(editModel.getStartTime());
        seekBar.setProgress(editModel.getStartTime());
        seekBar.setFontType(pendingFontType);
    }

    public void onPreviewReady() {
    }

    /**
     * Registered in setupViews and unregistered in onDestroy, so a ClearEvent rebuilds the
     * subtitles between those two calls even while the panel is hidden.
     */
    public VipEventSubscriber reloadEventSubscriber = new VipEventSubscriber() {

        @Override
        public void onEventMainThread(ClearEvent event) {
            reloadSubtitles();
        }
    };

    /**
     * Turns raw touches into two messages: each move posts MSG_MOVE 60 ms later carrying the
     * running offset, and a release within 60 ms of the press drops queued moves and posts
     * MSG_CLICK. A slower release only drops the queued moves.
     */
    public void setTouchContainer(View touchContainer) {
        if (this.touchContainer != null) {
            return;
        }
        this.touchContainer = touchContainer;
        this.touchContainer.setOnTouchListener(new View.OnTouchListener() {
            long downTime;
            float downRawX;
            float downRawY;
            float totalDx;
            float totalDy;

            public boolean onTouch(View v, MotionEvent event) {
                // A hidden panel returns false so the touch can go on to other handlers; while
                // playing, touches are consumed and ignored.
                if (!HoneyNewSubtitleFragment.this.isViewActive()) {
                    return false;
                }
                if (HoneyNewSubtitleFragment.this.hasEditingSubtitle()) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.downRawX = event.getRawX();
                    this.downRawY = event.getRawY();
                    this.downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Adds the step since the previous event to the running totals. Example: press
                    // at x 100, moves to 110 then 125 give totalDx 10 then 25.
                    this.totalDx += event.getRawX() - this.downRawX;
                    this.totalDy += event.getRawY() - this.downRawY;

                    this.downRawX = event.getRawX();
                    this.downRawY = event.getRawY();
                    // Message arguments are ints, so the offsets lose their fractions here.
                    touchHandler.sendMessageDelayed(Message.obtain(touchHandler, MSG_MOVE, (int) this.totalDx, (int) this.totalDy), 60);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A short touch counts as a click
                    if (System.currentTimeMillis() - this.downTime < 60) {
                        // Dropping queued MSG_MOVE messages first keeps a tap from also shifting
                        // the subtitle.
                        touchHandler.removeCallbacksAndMessages(null);
                        touchHandler.sendMessage(Message.obtain(touchHandler, MSG_CLICK));
                    } else {
                        touchHandler.removeCallbacksAndMessages(null);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Carries out the touch messages after their delay, and drops them if the panel has been
     * hidden in the meantime.
     */
    private Handler touchHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isViewActive()) {
                return true;
            }
            if (msg.what == MSG_MOVE) {
                moveSubtitle((float) msg.arg1, (float) msg.arg2);
            } else if (msg.what == MSG_CLICK) {
                applyCurrentFont();
            }
            return true;
        }
    });

    /**
     * Last progress given to updateProgress; showPushBar reapplies it when the panel opens.
     */
    long seekPosition = 0;
    // Set while the subtitles are rebuilt, suppresses rendering from the listeners
    private boolean syncingSubtitles = false;

    /**
     * Follows playback: it moves the bar only while the panel shows, and toggles between the add
     * controls and the style controls depending on whether a subtitle covers the new time.
     */
    public void updateProgress(long progress) {
        seekPosition = progress;
        if (null != seekBar && isShowing) {
            seekBar.setProgress(progress);
            seekBar.clearDrag();
            TextOverlay overlay = seekBar.findControllerAt((int) progress);
            setEditControlsVisible(overlay != null);
            if (overlay != null) {
                selectStyle(toStyleType(overlay.getFontType()));
            }
        }
    }

    /**
     * Writes the offset both to the overlay and to its tracker entry in processedDraft, then has
     * the activity redraw subtitles at the current time. It relies on onControllerAdded having
     * stored a tracker entry for this text id.
     */
    public void moveSubtitle(float deltaX, float deltaY) {
        if (null != seekBar) {
            TextOverlay current = seekBar.findControllerAt(seekBar.getCurTime());
            if (null != current) {
                current.setOffsetX(deltaX);
                current.setOffsetY(deltaY);
                String key = "EDIT_TEXT_TRACKER_KEY" + current.getTextId();
                TextFilterTrackerData filterTrackerData = (TextFilterTrackerData) processedDraft.trackerDataMap.get(key);
                filterTrackerData.setChangeLocation(true);
                filterTrackerData.setOffsetX(deltaX);
                filterTrackerData.setOffsetY(deltaY);
                ((VideoControllerActivity) getActivity()).renderSubtitles(seekBar.getCurTime());
            }
        }
    }

    /**
     * Reloads the bar from the draft's clips, then, posted so it runs after the bar has handled
     * that, trims subtitles to the new cut length and rebuilds both the controllers and the
     * activity draft's tracker data from the kept ones. syncingSubtitles stays true during the
     * rebuild so the data listener neither seeks nor renders.
     */
    private void reloadSubtitles() {
        loadSubtitleBar();
        seekBar.post(new Runnable() {

            public void run() {
                syncingSubtitles = true;
                int totalDuration = (int) ((VideoEditView) getActivity()).getProvider().getWholeCutDuration();
                List<TextOverlay> editModels = seekBar.getSortList();
                List<TextOverlay> newEntities = new ArrayList();
                int lastDuration = 0;
                int i = 0;
                int size = editModels.size();
                // Keep the subtitles that still fit into the cut video, shortening the one crossing its end
                while (i < size) {
                    TextOverlay entity = editModels.get(i);
                    // A subtitle is kept whole only if it starts no earlier than lastDuration and
                    // ends within totalDuration. lastDuration then becomes its end.
                    // Example: totalDuration 5000, subtitle at 0 lasting 2000 keeps totalDuration
                    // 5000 and sets lastDuration 2000.
                    if (entity.getStartTime() >= lastDuration && entity.getStartTime() < totalDuration && entity.getStartTime() + entity.getWholeTime() <= totalDuration) {
                        lastDuration = entity.getStartTime() + entity.getWholeTime();
                        newEntities.add(entity);
                    } else if (entity.getStartTime() < totalDuration && entity.getStartTime() + entity.getWholeTime() > totalDuration) {
                        int duration = totalDuration - entity.getStartTime();
                        if (duration > 1000) {
                            entity.setStartTime(lastDuration);
                            entity.setWholeTime(duration);
                            totalDuration -= entity.getStartTime() + entity.getWholeTime();
                            lastDuration += entity.getStartTime() + entity.getWholeTime();
                            newEntities.add(entity);
                        }
                    } else {
                        // The first subtitle that fits neither case ends the scan, and every entry
                        // after it is dropped too.
                        break;
                    }
                    i++;
                }

                seekBar.clearControllers();
                ((VideoControllerActivity) getActivity()).getVideoDraft().clearTrackerData();
                int j = 0;
                for (size = newEntities.size(); j < size; j++) {
                    TextOverlay editModel = newEntities.get(j);
                    seekBar.addControllerView(editModel);

                    // One entry per kept subtitle, with a single segment holding its text, start
                    // and length, the same shape onControllerAdded builds.
                    TextFilterTrackerData trackerData = new TextFilterTrackerData(editModel.getTextId());
                    trackerData.setDataType(TextFilterTrackerData.TEXT_DATA_SEGMENT);


                    trackerData.setType(editModel.getFontType());
                    trackerData.setRealtedVideoPath(editModel.getUrl());
                    trackerData.addSegmentText(editModel.getText(), editModel.getStartTime(), editModel.getWholeTime());

                    String key = "EDIT_TEXT_TRACKER_KEY" + editModel.getTextId();

                    ((VideoControllerActivity) getActivity()).getVideoDraft().putTrackerData(key, trackerData);
                }
                newEntities.clear();

                syncingSubtitles = false;
            }
        });
    }

    /**
     * The bar's blocks come from the activity draft's clip models.
     */
    private void loadSubtitleBar() {
        seekBar.setBar(((VideoEditView) getActivity()).getVideoDraft().getBlockModels());
    }

    /**
     * Builds one unselected item per icon, with its index as style, and replaces the adapter's
     * data with them.
     */
    private void loadStyleList() {
        List<SubtitleStyleItem> itemList = new ArrayList();
        for (int i = 0; i < iconResIds.length; i++) {
            SubtitleStyleItem item = new SubtitleStyleItem();
            item.setResourceId(iconResIds[i]);
            item.setStyle(i);
            item.setEditing(false);
            itemList.add(item);
        }
        adapter.setData(itemList);
    }

    /**
     * true shows the style list and delete button and hides the add button and title; false does
     * the reverse. INVISIBLE keeps each view's layout space, so the row does not shift.
     */
    private void setEditControlsVisible(boolean isTextVisible) {
        if (!isTextVisible) {
            addSubtitleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            deleteView.setVisibility(View.INVISIBLE);
        } else {
            addSubtitleView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honey_subtitle_fragment_layout;
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void setupViews(View contentView) {
        // Paired with the unregister in onDestroy.
        reloadEventSubscriber.register();
        rootView = contentView;
        backView = (TextView) contentView.findViewById(R.id.title_back_tv);
        ensureView = (TextView) contentView.findViewById(R.id.title_ensure_tv);
        titleView = (TextView) contentView.findViewById(R.id.title_name_tv);
        deleteView = (ImageView) contentView.findViewById(R.id.title_delete_img);
        addSubtitleView = (TextView) contentView.findViewById(R.id.subtitle_add_subtitle_text_view);
        seekBar = (HoneySubtitleEditSeekBar) contentView.findViewById(R.id.video_edit_seek_bar);
        recyclerView = (MoliveRecyclerView) contentView.findViewById(R.id.subtitle_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Puts a 5 dp gap to the left of every style item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = DeviceInfoUtil.dipToPx(5.0f);
            }
        });
        adapter = new SubtitleStyleAdapter();
        recyclerView.setAdapter(adapter);
        // Needs seekBar and adapter assigned above, so these two calls must stay last.
        loadSubtitleBar();
        loadStyleList();
    }


    @Override
    protected void onSlideStart(Animator animation) {
        super.onSlideStart(animation);
        ((VideoControllerActivity) getActivity()).showEditClipView(false);
    }

    @Override
    protected void onSlideEnd(Animator animation) {
        ((VideoControllerActivity) getActivity()).showEditClipView(true);
    }


    @Override
    protected void initViews() {
        // The empty listener makes the root clickable, so taps on the panel's empty area do not
        // reach views beneath it.
        rootView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hidePushBar(false);
            }
        });
        ensureView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hidePushBar(true);
            }
        });

        // Dragging the bar seeks the preview and switches the controls to match the subtitle, if
        // any, under the new time.
        seekBar.setScrollListener(new HoneySubtitleEditSeekBar.ScrollListener() {
            @Override
            public void onScrollStart(MoliveImageView frame) {
                if (seekBar != null) {
                    seekBar.clearDrag();
                }
            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onSeek(float speed, long currentTime) {
                seekToTime(currentTime);
                TextOverlay editModel = seekBar.findControllerAt((int) currentTime);
                setEditControlsVisible(editModel != null);
                if (editModel != null) {
                    selectStyle(toStyleType(editModel.getFontType()));
                }
            }

            @Override
            public void onSeekToBlock(float speed, long currentTime, String imgUrl, long tpTime) {
            }
        });
        seekBar.setOnDataListener(new HoneySubtitleEditSeekBar.DataListener() {



            // While playing, the touched view is kept and replayed after the pause instead of
            // being pressed now.
            @Override
            public void onControllerSelected(View touchedView) {
                if (hasEditingSubtitle()) {
                    pendingTouchView = touchedView;
                    pendingAction = ACTION_SELECT_CONTROLLER;
                    pausePlayer();
                } else {
                    seekBar.onControllerPressed(touchedView);
                }
            }

            @Override
            public void onControllerRemoved(TextOverlay model) {
                String key = "EDIT_TEXT_TRACKER_KEY" + model.getTextId();
                processedDraft.removeTrackerData(key);
                applyDraft(processedDraft);
                TextOverlay editModel = seekBar.findControllerAt(seekBar.getCurTime());
                setEditControlsVisible(editModel != null);
                if (editModel != null) {
                    selectStyle(toStyleType(editModel.getFontType()));
                }
                if (!syncingSubtitles) {
                    ((VideoEditView) getActivity()).renderSubtitles(seekBar.getCurTime());
                }
            }

            @Override
            public void onControllerAdded(TextOverlay model) {
                TextFilterTrackerData entity = new TextFilterTrackerData(model.getTextId());
                entity.setDataType(TextFilterTrackerData.TEXT_DATA_SEGMENT);
                entity.setType(model.getFontType());
                entity.setRealtedVideoPath(model.getUrl());
                entity.addSegmentText(model.getText(), model.getStartTime(), model.getWholeTime());
                String key = "EDIT_TEXT_TRACKER_KEY" + model.getTextId();
                processedDraft.putTrackerData(key, entity);
                if (!syncingSubtitles) {
                    int progress = model.getStartTime() + model.getWholeTime() / 2;
                    onPositionChanged(progress);
                    ((VideoEditView) getActivity()).renderSubtitles(progress);
                }
            }

            @Override
            public void onControllerChanged(TextOverlay model, boolean isTimestampChanged) {
                String key = "EDIT_TEXT_TRACKER_KEY" + model.getTextId();
                TextFilterTrackerData filterTrackerData = (TextFilterTrackerData) processedDraft.trackerDataMap.get(key);
                filterTrackerData.setType(model.getFontType());
                if (filterTrackerData.getSegmentText().size() > 0) {
                    filterTrackerData.getSegmentText().get(0).setText(model.getText());
                    filterTrackerData.getSegmentText().get(0).setStartTime((long) model.getStartTime());
                    filterTrackerData.getSegmentText().get(0).setMaxDuration((long) model.getWholeTime());
                }
                applyDraft(processedDraft);
                if (!syncingSubtitles) {
                    int progress;
                    if (isTimestampChanged) {
                        progress = model.getStartTime() + model.getWholeTime();
                    } else {
                        progress = model.getStartTime() + model.getWholeTime() / 2;
                    }
                    onPositionChanged(progress);
                    ((VideoEditView) getActivity()).renderSubtitles(progress);
                }
            }
            @Override
            public void onPositionChanged(long progress) {
                seekToTime(progress);
                seekBar.setProgress(progress);
                TextOverlay editModel = seekBar.findControllerAt((int) progress);
                setEditControlsVisible(editModel != null);
                if (editModel != null) {
                    selectStyle(toStyleType(editModel.getFontType()));
                }
            }
        });
        // Adding while playing is deferred until after the pause; otherwise the editor opens with
        // font 0.
        addSubtitleView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (hasEditingSubtitle()) {
                    pendingAction = ACTION_ADD;
                    pausePlayer();
                } else {
                    showSubtitleEditor(0, TYPE_ADD);
                }
            }
        });
        // Deleting while playing is deferred in the same way as adding.
        deleteView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (hasEditingSubtitle()) {
                    pendingAction = ACTION_DELETE;
                    pausePlayer();
                } else {
                    deleteCurrentSubtitle();
                }
            }
        });
    }

    private void deleteCurrentSubtitle() {
        seekBar.removeSubtitle();
    }

    // Maps a position on the cut timeline to the real playback time, honouring each clip's speed
    private void seekToTime(long time) {
        long end = 0;
        long start = 0;
        long seekTime = 0;
        int size = processedDraft.getBlockModels().size();
        for (int j = 0; j < size; j++) {
            end += processedDraft.getBlockModels().get(j).getCutDuration();
            if (time <= end) {
                seekTime += (long) (processedDraft.getBlockModels().get(j).getSpeed() * (time - start));
                break;
            }
            seekTime += (long) processedDraft.getBlockModels().get(j).getScaledCutDuration();
            start += processedDraft.getBlockModels().get(j).getCutDuration();
        }
        // A result past the whole real duration is clamped to it.
        int totalDuration = (int) ((VideoEditView) getActivity()).getProvider().getWholeRealDuration();
        if (seekTime > totalDuration) {
            seekTime = totalDuration;
        }
        previewHelper.seekToBlock(seekTime, ((VideoEditView) getActivity()).getProvider().getCurrentBlockIndex());
    }

    @Override
    protected void doLoadMore() {
    }

    /** Shows the draft's subtitles in the preview. */
    private void applyDraft(VideoDraft draft) {
        previewHelper.updateVideoModel(draft.buildTimeline(getActivity(), false));
    }

    @Override
    public void hidePushBar(boolean isCancel) {
        super.hidePushBar(isCancel);
        applyDraft(isCancel ? processedDraft : videoDraft);
        videoFilter.setEnabled(false);
        if (!isCancel) {
            seekBar.restoreControllers();
        }
        styleEventSubscriber.unregister();
    }

    @Override
    public void showPushBar(Object tag, boolean isPushBar, int height) {
        super.showPushBar(tag, isPushBar, height);
        // The overlay filter draws the panel's draft, so subtitles show while they are edited.
        initVideoFilter(processedDraft);
        styleEventSubscriber.register();
        loadSubtitleBar();
        seekBar.saveControllers();
        updateProgress(seekPosition);
        applyDraft(processedDraft);
        videoFilter.setEnabled(true);
    }

    /**
     * Style positions 1 and 2 map to font types 2 and 1; position 0 and any unknown value give 0.
     * toStyleType is its inverse.
     */
    public int toFontType(int currentStyle) {
        if (currentStyle == 0) {
            return 0;
        }
        if (currentStyle == 1) {
            return 2;
        }
        if (currentStyle == 2) {
            return 1;
        }
        return 0;
    }

    public int toStyleType(int fontType) {
        if (fontType == 0) {
            return 0;
        }
        if (fontType == 2) {
            return 1;
        }
        if (fontType == 1) {
            return 2;
        }
        return 0;
    }

    public boolean isViewActive() {
        return isShowing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reloadEventSubscriber.unregister();
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        hidePushBar(false);
        return true;
    }

    /**
     * A tap on the preview opens the editor for the subtitle under the current time with its own
     * font; with none there it does nothing.
     */
    public void applyCurrentFont() {
        TextOverlay editModel = seekBar.findControllerAt(seekBar.getCurTime());
        if (null != editModel) {
            int fontType = editModel.getFontType();
            showSubtitleEditor(fontType, TYPE_EDIT);
        }
    }

    /**
     * Editing always needs the editor; adding needs it only if the bar still has room, otherwise
     * the caller shows the no-space toast.
     */
    private boolean needsEditor(int load) {
        return load == TYPE_EDIT || seekBar.canAddSubtitle();
    }

    /**
     * True only while the player is playing; false when there is no helper or no player.
     */
    private boolean hasEditingSubtitle() {
        if (null == this.previewHelper || this.previewHelper.getPlayer() == null) {
            return false;
        }
        return this.previewHelper.getPlayer().isPlaying();
    }

    private void pausePlayer() {
        ((VideoEditView) getActivity()).pause();
    }

    private void resumePlayer() {
        ((VideoEditView) getActivity()).resume();
    }

    /**
     * Runs the action stored while playing, then clears it. ACTION_CHANGE_STYLE goes through
     * onMessagesLoaded, which applies pendingFontType.
     */
    public void applyPendingAction() {
        if (this.pendingAction == ACTION_CHANGE_STYLE) {
            onMessagesLoaded();
        } else if (this.pendingAction == ACTION_SELECT_CONTROLLER) {
            this.seekBar.onControllerPressed(this.pendingTouchView);
        } else if (this.pendingAction == ACTION_DELETE) {
            deleteCurrentSubtitle();
        } else if (this.pendingAction == ACTION_ADD) {
            showSubtitleEditor(0, TYPE_ADD);
        }
        this.pendingAction = 0;
    }

    private void showSubtitleEditor(int fontType, int load) {
        if (!needsEditor(load)) {
            showNoSpaceToast();
            return;
        }

        if (this.editFragment == null) {
            this.editFragment = new HoneySubtitleEditFragment();
        }

        String initialText = "";
        TextOverlay editModel = this.seekBar.findControllerAt(this.seekBar.getCurTime());
        if (editModel != null) {
            initialText = editModel.getText();
        }
        // The placeholder hint counts as no text, so the editor does not open prefilled with it.
        if (TextUtils.equals(initialText, DeviceInfoUtil.getStringRes(R.string.honey_add_subtitle_hint))) {
            initialText = "";
        }
        this.editFragment.setInitialText(fontType, initialText);
        this.editFragment.setListener(new HoneySubtitleEditFragment.EditCallback() {

            @Override
            public void onCancel() {
                TextOverlay editModel = seekBar.findControllerAt(seekBar.getCurTime());
                if (editModel == null) {
                    // -1 matches no index, so every style item is cleared.
                    selectStyle(-1);
                } else {
                    selectStyle(toStyleType(editModel.getFontType()));
                }
            }

            @Override
            public void onConfirm(String text) {
                // An empty confirmation stores the hint text, so a subtitle never ends up with
                // empty text.
                if (TextUtils.isEmpty(text)) {
                    text = DeviceInfoUtil.getStringRes(R.string.honey_add_subtitle_hint);
                }
                VideoClip edit = ((VideoEditView) getActivity()).getProvider().getCurrentModel();
                // An empty path is used when the provider has no current clip.
                String path = edit == null ? "" : edit.getVideoPath();
                if (load == TYPE_EDIT) {
                    seekBar.setSubtitleText(text);
                } else if (seekBar.addSubtitle(text, fontType, path)) {
                    setEditControlsVisible(true);
                    selectStyle(toStyleType(fontType));
                } else {
                    showNoSpaceToast();
                }
            }
        });
        // Checking isAdded keeps a second tap from showing the dialog twice.
        if (!this.editFragment.isAdded()) {
            this.editFragment.show(getChildFragmentManager(), HoneySubtitleEditFragment.class.getSimpleName());
        }
    }

    /**
     * Marks only the item at position as editing and clears the rest; a negative or too large
     * position clears all of them.
     */
    public void selectStyle(int position) {
        if (this.adapter != null) {
            int j = 0;
            int size = this.adapter.getDataList().size();
            while (j < size) {
                if (j == position) {
                    this.adapter.getItemAt(j).setEditing(true);
                } else {
                    this.adapter.getItemAt(j).setEditing(false);
                }
                j++;
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    public void showNoSpaceToast() {
        MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_add_subtitle_no_space));
    }
}
