/*
 * Keeps one list, blockModels, that the adapter draws, the listeners read and the edit methods
 * change, and follows the strip's offset in scrollX by adding up each scroll delta. Playback time
 * becomes a scroll in setTimeOffset, and a finger scroll turns scrollX back into a time in
 * reportProgress. When nothing is selected, the block under the centre line counts as current.
 * setActivity must be given a VideoControllerActivity before the cut button is tapped.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.clip.TimelineEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The editor's timeline: one block a clip in a horizontal SeekRecyclerView, between a blank header
 * and footer half the bar wide, so that the bar's centre line marks the playing time. Each block is
 * itemWidth wide whatever its length; a scroll of (index + fraction) * itemWidth stands for that
 * fraction of that clip. A tap selects a block, a long press drags it to a new place, the mark on a
 * block's left edge opens its entry effect.
 */
public class VideoRecyclerEditSeekBar extends FrameLayout implements EditController, SeekDragCallback {

    /** The clip-style template the timeline was cut with, or the manual cut. */
    public static class ClipStylePlanInfo {
        /**
         * Opaque black in the r,g,b,a form that setClipStylePlanInfo parses; that method draws
         * exactly this colour as 0xFF333333 instead.
         */
        public static final String DEFAULT_COLOR = "0,0,0,1.0";
        public static final String DEFAULT_TITLE = "手动剪辑";
        private String title;
        private long duration;
        private String color;

        public ClipStylePlanInfo(String title, long duration, String color) {
            this.title = title;
            this.duration = duration;
            this.color = color;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /** Where the centre line stands: whole time, whole length, clip index, time in the clip, clip length. */
    public interface SeekProgressListener {
        /**
         * fromUser is true for scrolls while a finger drags the strip and during the fling after
         * it, and false when refresh asks for a report.
         */
        void onSeekProgress(long totalCurrentDuration, long totalDuration, int currentIndex, long blockStartMs, long blockEndMs, boolean fromUser);
    }

    /** What the editor does when the user works on the blocks. */
    public interface OperationListener {
        /**
         * Called by select when the selected index changes (a tap or setCurrentModel) and after
         * each successful deleteCurrentBlock; addBlockModel, moves, clearSelection and
         * setBlockModels change the selection without it.
         */
        void onSelectionChanged();

        /**
         * index is the block index, read when the mark is tapped; block 0 is bound with its mark
         * hidden.
         */
        void onEnterEffect(VideoClip clip, int index);

        /**
         * Gets a copy of the list after addBlockModel, moveCurrentBlock and a finished drag;
         * deleteCurrentBlock and setBlockModels do not call it.
         */
        void onBlocksChanged(List<VideoClip> clips);
    }

    /** One clip on the timeline: its thumbnails, its length, the entry-effect mark. */
    public static class BlockView extends SeekBarItemView {
        final TextView durationText;
        final TextView enterEffectButton;

        public BlockView(Context context) {
            super(context);
            setBackgroundResource(R.drawable.honey_effect_item_bg);
            durationText = new TextView(context);
            durationText.setTextColor(Color.WHITE);
            durationText.setTextSize(10);
            addView(durationText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            enterEffectButton = new TextView(context);
            enterEffectButton.setText(R.string.honey_seek_enter_effect);
            enterEffectButton.setTextColor(Color.BLACK);
            enterEffectButton.setTextSize(9);
            enterEffectButton.setBackgroundColor(0xFFFFD400);
            addView(enterEffectButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
    }

    private static class BlockHolder extends RecyclerView.ViewHolder {
        BlockHolder(BlockView view) {
            super(view);
        }
    }

    private final SeekRecyclerView recyclerView;
    private final View header;
    private final View footer;
    private final TextView cutButton;
    private final BlockAdapter adapter = new BlockAdapter();
    private final List<VideoClip> blockModels = new ArrayList<>();
    private final int itemWidth;
    /**
     * Sum of every dx from onScrolled, in pixels; 0 puts the first block's left edge on the centre
     * line, and n * itemWidth puts block n's left edge there.
     */
    private int scrollX;
    /**
     * -1 when no block is selected; otherwise a block index, which getCurrentBlockIndex prefers to
     * the scroll position.
     */
    private int selectedIndex = -1;
    private boolean editing;
    private boolean editMode;
    private boolean paused;
    private boolean itemDragging;
    /**
     * Set when a finger starts dragging the strip and cleared only at SCROLL_STATE_IDLE, so it
     * stays true through the fling that follows.
     */
    private boolean userScrolling;
    private ClipStylePlanInfo clipStylePlanInfo;
    private SeekProgressListener progressListener;
    private OperationListener operationListener;
    private Activity activity;

    public VideoRecyclerEditSeekBar(Context context) {
        this(context, null);
    }

    public VideoRecyclerEditSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecyclerEditSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemWidth = DeviceInfoUtil.dipToPx(60f);
        recyclerView = new SeekRecyclerView(context);
        header = new View(context);
        footer = new View(context);
        header.setLayoutParams(new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        footer.setLayoutParams(new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.addHeaderView(header);
        recyclerView.addFooterView(footer);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtil.dipToPx(48f), Gravity.CENTER_VERTICAL));
        View centerLine = new View(context);
        centerLine.setBackgroundColor(Color.WHITE);
        // The line is 56dp tall over a 48dp strip, so it reaches 4dp past the strip's top and
        // bottom.
        addView(centerLine, new LayoutParams(DeviceInfoUtil.dipToPx(2f), DeviceInfoUtil.dipToPx(56f), Gravity.CENTER));
        // Long-press reordering: the SeekItemTouchCallback is given this view as its
        // SeekDragCallback.
        new ItemTouchHelper(new SeekItemTouchCallback(this)).attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Programmatic scrolls from setTimeOffset and from block taps also arrive here,
                // which keeps scrollX in step with the real offset.
                scrollX += dx;
                // Scrolls that setTimeOffset causes are not reported back, since userScrolling is
                // false then; neither are scrolls during a block reorder.
                if (userScrolling && !itemDragging) {
                    reportProgress(true);
                }
            }
        });
        // The plan the clips are cut with; a tap opens the clip-style panel.
        cutButton = new TextView(context);
        cutButton.setId(R.id.ai_music_video_cut_btn);
        cutButton.setTextColor(Color.WHITE);
        cutButton.setTextSize(11);
        cutButton.setGravity(Gravity.CENTER);
        // The cast needs setActivity to have been called with a VideoControllerActivity; otherwise
        // a tap throws a NullPointerException or a ClassCastException.
        cutButton.setOnClickListener(v -> ((VideoControllerActivity) activity).showClipStyleFragment());
        addView(cutButton, new LayoutParams(DeviceInfoUtil.dipToPx(72f), DeviceInfoUtil.dipToPx(48f), Gravity.START | Gravity.CENTER_VERTICAL));
        // Must come after cutButton is created, because setClipStylePlanInfo writes the button's
        // text and background.
        setClipStylePlanInfo(new ClipStylePlanInfo(ClipStylePlanInfo.DEFAULT_TITLE, 0, ClipStylePlanInfo.DEFAULT_COLOR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the width on each end lets both the first block's left edge and the last block's
        // right edge reach the centre line.
        header.getLayoutParams().width = w / 2;
        footer.getLayoutParams().width = w / 2;
        header.requestLayout();
        footer.requestLayout();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    public void setProgressListener(SeekProgressListener listener) {
        this.progressListener = listener;
    }

    // ---- time and scroll ----

    /** Whole time -> (clip index, fraction); moves the blocks under the centre line. */
    public void setTimeOffset(long wholeTimeOffset) {
        // Playback does not pull the strip from under the finger, nor while clips are edited.
        if (userScrolling || itemDragging || editMode || blockModels.isEmpty()) {
            return;
        }
        long end = 0;
        int index = 0;
        // Kept when the offset is at or past the whole length: the loop then ends with index on
        // the last clip, so the strip stops at that clip's right edge.
        float fraction = 1f;
        // Example: clip lengths 2000 and 3000 ms and an offset of 2600; clip 0 fails 2600 < 2000
        // and end becomes 2000, then clip 1 passes 2600 < 5000, giving index 1 and fraction 600 /
        // 3000 = 0.2.
        for (int i = 0; i < blockModels.size(); i++) {
            long length = blockModels.get(i).getCutDuration();
            if (wholeTimeOffset < end + length) {
                index = i;
                fraction = length <= 0 ? 0f : (wholeTimeOffset - end) / (float) length;
                break;
            }
            end += length;
            index = i;
        }
        // Scrolls by the difference from scrollX, to 1.2 * itemWidth in the example above.
        recyclerView.scrollBy((int) ((index + fraction) * itemWidth) - scrollX, 0);
    }

    private void reportProgress(boolean fromUser) {
        if (progressListener == null || blockModels.isEmpty()) {
            return;
        }
        // Clamped to 0..size, so an offset beyond either end still maps to a clip.
        float position = Math.max(0f, Math.min(scrollX / (float) itemWidth, blockModels.size()));
        // A position equal to size maps to the last clip with fraction 1; for example, 3 clips at
        // position 3.0 give index 2 and fraction 1.
        int index = Math.min((int) position, blockModels.size() - 1);
        float fraction = position - index;
        long before = 0;
        for (int i = 0; i < index; i++) {
            before += blockModels.get(i).getCutDuration();
        }
        VideoClip clip = blockModels.get(index);
        long inClip = (long) (clip.getCutDuration() * fraction);
        progressListener.onSeekProgress(before + inClip, getWholeCutDuration(), index, inClip, clip.getCutDuration(), fromUser);
    }

    public boolean isDragging() {
        return itemDragging || recyclerView.isDragging();
    }

    // ---- blocks ----

    @Override
    public VideoClip getBlockModel(int index) {
        return index >= 0 && index < blockModels.size() ? blockModels.get(index) : null;
    }

    @Override
    public List<VideoClip> getBlockModels() {
        // The live list, not a copy; changes made through it are not drawn until refreshBlocks or
        // refresh runs.
        return blockModels;
    }

    @Override
    public void setBlockModels(List<VideoClip> models) {
        // The identity check matters when the caller passes back the list from getBlockModels:
        // clearing it first would empty the source before addAll.
        if (models != blockModels) {
            blockModels.clear();
            blockModels.addAll(models);
        }
        // Keeps the selection inside a shorter list, and an empty list leaves it at -1; no
        // listener is called.
        if (selectedIndex >= blockModels.size()) {
            selectedIndex = blockModels.size() - 1;
        }
        adapter.notifyDataSetChanged();
    }

    public void addBlockModel(VideoClip model) {
        blockModels.add(model);
        // The new last block becomes selected without onSelectionChanged being called.
        selectedIndex = blockModels.size() - 1;
        adapter.notifyDataSetChanged();
        notifyBlocksChanged();
    }

    public void updateBlock(int index, VideoClip model) {
        if (index >= 0 && index < blockModels.size()) {
            blockModels.set(index, model);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshBlocks() {
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        // Unlike refreshBlocks, this also reports the current position with fromUser false.
        reportProgress(false);
    }

    @Override
    public VideoClip getCurrentModel() {
        if (blockModels.isEmpty()) {
            return null;
        }
        // With a non-empty list, getCurrentBlockIndex returns 0 or more, so this get stays in
        // range.
        return blockModels.get(getCurrentBlockIndex());
    }

    @Override
    public void setCurrentModel(VideoClip model) {
        int index = blockModels.indexOf(model);
        if (index >= 0) {
            select(index);
        }
    }

    /** The selected block, else the block under the centre line. */
    @Override
    public int getCurrentBlockIndex() {
        if (blockModels.isEmpty()) {
            return -1;
        }
        if (selectedIndex >= 0 && selectedIndex < blockModels.size()) {
            return selectedIndex;
        }
        // Integer division picks the block under the centre line: a scrollX of 2.7 * itemWidth
        // gives block 2, clamped to the last block.
        return Math.max(0, Math.min(scrollX / itemWidth, blockModels.size() - 1));
    }

    public void clearSelection() {
        if (selectedIndex != -1) {
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    private void select(int index) {
        // Compared before the overwrite, so tapping the already selected block redraws but sends
        // no onSelectionChanged.
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        adapter.notifyDataSetChanged();
        if (changed && operationListener != null) {
            operationListener.onSelectionChanged();
        }
    }

    /** Swaps the selected block with its neighbour; the selection goes with it. */
    public void moveCurrentBlock(boolean toLeft) {
        // With nothing selected, this is the block under the centre line, and it becomes selected
        // at its new place.
        int from = getCurrentBlockIndex();
        int to = toLeft ? from - 1 : from + 1;
        // Example: moving block 0 left gives to = -1 and nothing happens; moving the last block
        // right likewise does nothing.
        if (from < 0 || to < 0 || to >= blockModels.size()) {
            return;
        }
        Collections.swap(blockModels, from, to);
        selectedIndex = to;
        adapter.notifyDataSetChanged();
        notifyBlocksChanged();
    }

    /** Removes the selected block; the last clip stays. True when one was removed. */
    public boolean deleteCurrentBlock() {
        int index = getCurrentBlockIndex();
        // A single remaining block is never removed, and nothing is removed from an empty list.
        if (index < 0 || blockModels.size() <= 1) {
            return false;
        }
        blockModels.remove(index);
        // Selects the block that took its place, or the new last one: deleting index 2 of 3 leaves
        // 2 blocks and selects 1.
        selectedIndex = Math.min(index, blockModels.size() - 1);
        adapter.notifyDataSetChanged();
        if (operationListener != null) {
            operationListener.onSelectionChanged();
        }
        return true;
    }

    private void notifyBlocksChanged() {
        if (operationListener != null) {
            // A copy, so the listener can keep or change it without touching blockModels.
            operationListener.onBlocksChanged(new ArrayList<>(blockModels));
        }
    }

    // ---- durations ----

    @Override
    public long getWholeRealDuration() {
        // Three totals over the same clips: scaled cut lengths here, full lengths in
        // getWholeDuration, and cut lengths in getWholeCutDuration, which is the one the scroll
        // mapping uses; an empty list gives 0.
        long r = 0;
        for (VideoClip model : blockModels) {
            r += model.getScaledCutDuration();
        }
        return r;
    }

    @Override
    public long getWholeDuration() {
        long r = 0;
        for (VideoClip model : blockModels) {
            r += model.getDuration();
        }
        return r;
    }

    @Override
    public long getWholeCutDuration() {
        long r = 0;
        for (VideoClip model : blockModels) {
            r += model.getCutDuration();
        }
        return r;
    }

    @Override
    public ClipStylePlanInfo getClipStylePlanInfo() {
        return clipStylePlanInfo;
    }

    @Override
    public void setClipStylePlanInfo(ClipStylePlanInfo info) {
        this.clipStylePlanInfo = info;
        cutButton.setText(info.getTitle());
        // "r,g,b,a" with alpha from 0 to 1; black shows as a dark grey, so that the white title reads.
        String[] parts = info.getColor().split(",");
        // Alpha is scaled and truncated, so "255,0,0,0.5" gives alpha 127; fewer than four parts
        // or a part that is not a number throws, with the title already set.
        int color = Color.argb((int) (Float.parseFloat(parts[3]) * 255), Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        // The default "0,0,0,1.0" parses to exactly Color.BLACK and so takes the grey, whereas a
        // translucent black such as alpha 0.5 does not.
        cutButton.setBackgroundColor(color == Color.BLACK ? 0xFF333333 : color);
    }

    /** The player paused or plays; the blocks are drawn again for it, unless a clip is edited. */
    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            if (!editMode) {
                refreshBlocks();
            }
        }
    }

    // ---- editing state ----

    @Override
    public void setEditing(boolean isEditing) {
        this.editing = isEditing;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    /** While a clip is edited the strip does not follow playback. */
    public void setEditMode(boolean enable) {
        // Edit mode also blocks long-press reordering and the redraw in setPaused.
        this.editMode = enable;
    }

    @Override
    public boolean isReady() {
        return !blockModels.isEmpty();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        recyclerView.setEnabled(enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled timeline takes the touches so that the blocks under it get none.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }

    // ---- drag to reorder (SeekItemTouchCallback) ----

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        // While this is set, onScrolled sends no progress and setTimeOffset does nothing.
        itemDragging = true;
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        // Adapter positions count the header row, hence the -1; the header and footer rows fail
        // the range check.
        int from = holder.getAdapterPosition() - 1;
        int to = target.getAdapterPosition() - 1;
        if (from < 0 || to < 0 || from >= blockModels.size() || to >= blockModels.size()) {
            return;
        }
        Collections.swap(blockModels, from, to);
        if (selectedIndex == from) {
            selectedIndex = to;
        } else if (selectedIndex == to) {
            selectedIndex = from;
        }
        // The header-footer wrapper hands a move on unshifted, so the row numbers (header first) go in.
        adapter.notifyItemMoved(from + 1, to + 1);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isEnabled() && !editMode && blockModels.size() > 1;
    }

    @Override
    public void onDragFinished(RecyclerView.ViewHolder viewHolder) {
        if (itemDragging) {
            itemDragging = false;
            // notifyItemMoved only moved the views, so this rebinds them to refresh the selection
            // highlight and hide the entry mark on the new block 0; the listener then hears once
            // per drag, not once per step.
            adapter.notifyDataSetChanged();
            notifyBlocksChanged();
        }
    }

    private class BlockAdapter extends RecyclerView.Adapter<BlockHolder> {
        @Override
        public BlockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BlockView view = new BlockView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new BlockHolder(view);
        }

        @Override
        public void onBindViewHolder(final BlockHolder holder, int position) {
            BlockView view = (BlockView) holder.itemView;
            // position here is the block index, while the click handlers below read
            // getAdapterPosition, which counts the header row.
            VideoClip clip = blockModels.get(position);
            // Holders are recycled, so views left in container from an earlier bind are removed
            // first.
            view.container.removeAllViews();
            view.bind(clip, 1);
            view.setSelected(position == selectedIndex);
            // Locale.US keeps a dot as the decimal mark: 2500 ms shows as "2.5s".
            view.durationText.setText(String.format(Locale.US, "%.1fs", clip.getCutDuration() / 1000f));
            // The first clip has nothing to enter from.
            view.enterEffectButton.setVisibility(position == 0 ? GONE : VISIBLE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read at tap time rather than taken from position, so it stays
                    // right after moves without a rebind.
                    int index = holder.getAdapterPosition() - 1;
                    if (index >= 0 && index < blockModels.size()) {
                        select(index);
                        // The tapped block comes under the centre line, and the editor opens the
                        // clip panel on it.
                        recyclerView.scrollBy(index * itemWidth + itemWidth / 2 - scrollX, 0);
                        SystemEventPoster.postEvent(new TimelineEvent(1, blockModels.get(index)));
                    }
                }
            });
            view.enterEffectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition() - 1;
                    if (operationListener != null && index >= 0 && index < blockModels.size()) {
                        operationListener.onEnterEffect(blockModels.get(index), index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return blockModels.size();
        }
    }
}
