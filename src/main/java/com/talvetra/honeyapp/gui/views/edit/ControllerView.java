/*
 * Hosts an inflated VideoRecyclerEditSeekBar and exposes it for setting clips, progress and
 * listeners, while tracking whether the clip list was changed. While attached to a window it
 * listens for timeline events; a type-2 event swaps the event's clip into the currently selected
 * slot, leaves edit mode and refreshes the bar. Callers read isModified and clear it with
 * resetModified.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.TaskEventSubscriber;
import com.talvetra.honeyapp.clip.TimelineEvent;
import com.talvetra.honeyapp.gui.views.edit.model.TextEffect;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;

import java.util.ArrayList;
import java.util.List;

public class ControllerView extends FrameLayout {
    TaggedLogger log = new TaggedLogger(this);
    public VideoRecyclerEditSeekBar seekBar;
    /**
     * Set by replaceBlockModel and cleared only by resetModified.
     */
    boolean modified = false;

    public ControllerView(Context context) {
        super(context);
        setupViews();
    }

    public ControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public ControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @RequiresApi(api = 21)
    public ControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    /**
     * Inflation must run first because it assigns seekBar, which the other methods dereference.
     */
    private void setupViews() {
        inflateLayout();
        bindListeners();
        loadData();
    }

    private void inflateLayout() {
        DeviceInfoUtil.getLayoutInflater().inflate(R.layout.honey_view_controller, this);
        seekBar = (VideoRecyclerEditSeekBar) findViewById(R.id.spliced_seekbar);
    }

    private void bindListeners() {

    }

    private void loadData() {

    }

    /**
     * Only type 2 has an effect; types 1, 5, 3 and any other are ignored.
     */
    private TaskEventSubscriber eventListener = new TaskEventSubscriber() {
        @Override
        public void onEventMainThread(TimelineEvent event) {
            if (event.getType() == 2) {
                replaceBlockModel(event.getModel());
                //状态回到正常
                seekBar.setEditMode(false);
                seekBar.refresh();
            } else if (event.getType() == 1) {
            } else if (event.getType() == 5) {
            } else if (event.getType() == 3) {
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits event delivery to while the
        // view is in a window.
        eventListener.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventListener.unregister();
    }

    public VideoRecyclerEditSeekBar getBar() {
        return seekBar;
    }

    public void setSeekProgressListener(VideoRecyclerEditSeekBar.SeekProgressListener listener) {
        seekBar.setProgressListener(listener);
    }

    public void onTypeSelected(int filterType) {
    }

    public void onFilterSelected(int type, project.android.imageprocessing.filter.BasicFilter filter) {

    }

    /**
     * A null list is ignored, leaving the bar's current clips in place.
     */
    public void setBlockModels(List<VideoClip> models) {
        if (models != null) {
            seekBar.setBlockModels(models);
        }
    }

    public void refresh() {
        seekBar.refresh();
    }

    public void setProgress(long position) {
        seekBar.setTimeOffset(position);
    }

    public void setTime(long offset) {
    }

    public int getBarHeight() {
        // Returns 0 rather than failing when the bar was not found.
        return seekBar != null ? seekBar.getHeight() : 0;
    }

    public void setVideoControllers(List<TextEffect> effects) {
    }

    public void resetModified() {
        modified = false;
    }

    @Deprecated
    public ArrayList<TextEffect> getControllerModels() {
        // Always a new empty list; nothing is stored here.
        return new ArrayList<>();
    }

    public List<VideoClip> getBlockModels() {
        return seekBar == null ? null : seekBar.getBlockModels();
    }

    @Deprecated
    public void setBackgroundMusic(String bg) {
    }

    @Deprecated
    public void setBackgroundVolume(float vSrc, float vBg) {
    }

    public int getCurrBlockIndex() {
        // Assumes seekBar is non-null, unlike getBarHeight and getBlockModels.
        return seekBar.getCurrentBlockIndex();
    }

    public void clearControllers() {
    }

    /**
     * 替换当前选中下标处的block
     *
     * @param model
     */

    public void replaceBlockModel(VideoClip model) {
        if (seekBar != null) {
            List<VideoClip> models = seekBar.getBlockModels();
            if (models != null) {
                //复制一个
                List<VideoClip> possibleList = new ArrayList<>();
                // The copy is edited and passed back, so the list held by the bar is not changed
                // in place.
                possibleList.addAll(models);
                //获取当前下标
                int targetIndex = seekBar.getCurrentBlockIndex();
                // Swaps only when the model is not already in the list and not at that index: for
                // [A, B, C] with index 1 and a new D the result is [A, D, C], while passing B
                // keeps the order. targetIndex must be a valid index of the list.
                if (!models.contains(model) && possibleList.get(targetIndex) != model) {
                    possibleList.remove(targetIndex);
                    possibleList.add(targetIndex, model);
                }
                if (seekBar != null) {
                    seekBar.setBlockModels(possibleList);
                }
                // Marked modified even when no swap happened, because the copy is still handed to
                // the bar.
                modified = true;

            }
        }
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * 查找block的下标，找不到时返回列表大小
     *
     * @param blockModel
     * @param blockModels
     * @return 列表为null时返回-1
     */
    public static int indexOfBlock(VideoClip blockModel, List<VideoClip> blockModels) {
        // Compares by identity, not equals. For [A, B], A gives 0 and an absent C gives 2; an
        // empty list gives 0 and a null list gives -1.
        if (blockModels != null) {
            int i = 0;
            for (VideoClip block : blockModels) {
                if (block == blockModel) return i;
                i++;
            }
            return i;
        }
        return -1;
    }

    public void setShowing(boolean show) {
    }
}
