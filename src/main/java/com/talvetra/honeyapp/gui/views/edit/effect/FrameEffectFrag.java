/*
 * Builds the frame-effect picker: a horizontal RecyclerView of effect items over a row of video
 * thumbnails, driven by the current VideoDraft. Construction inflates the layout, wires the
 * adapter and its click listener, then fills the items. setBlockModel picks the first clip,
 * derives the highlighted index from the draft and rebuilds the thumbnails. Clicks, applySelection
 * and restoreFromProvider write or read the clip's controller index and report the index and
 * effect value through the IndexRangeListener.
 */
package com.talvetra.honeyapp.gui.views.edit.effect;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.EffectAdapter;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.IndexRangeListener;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧特效
 *
 *
 */

public class FrameEffectFrag extends BaseEffectFrag {

    /**
     * Each constant equals its own position, so an item's list index and its effect value
     * coincide.
     */
    public final static int FRAME_EFFECT_0 = 0;
    public final static int FRAME_EFFECT_1 = 1;
    public final static int FRAME_EFFECT_2 = 2;
    public final static int FRAME_EFFECT_3 = 3;
    public final static int FRAME_EFFECT_4 = 4;
    public final static int FRAME_EFFECT_5 = 5;
    public final static int FRAME_EFFECT_6 = 6;
    public final static int FRAME_EFFECT_7 = 7;
    public final static int FRAME_EFFECT_8 = 8;
    public final static int FRAME_EFFECT_9 = 9;



    private RecyclerView effectRecyclerView;
    private LinearLayoutManager layoutManager;
    private EffectAdapter adapter;
    private List<EffectAdapter.EffectItem> items = new ArrayList<>();

    private LinearLayout thumbnailRoot;

    /**
     * The clip that clicks and applySelection write to. It is set to the first clip by
     * setBlockModel and stays null until then, in which case both do nothing.
     */
    VideoClip selectedBlockModel;
    private List<VideoClip> blockModels;
    /**
     * The index taken from the draft or restored from the controller; applySelection writes it
     * back to the clip.
     */
    private int selectedIndex;
    private IndexRangeListener selectedListener;

    /**
     * Effect value array
     */
    private int[] effectValues = new int[]{
            FRAME_EFFECT_0,
            FRAME_EFFECT_1,
            FRAME_EFFECT_2,
            FRAME_EFFECT_3,
            FRAME_EFFECT_4,
            FRAME_EFFECT_5,
            FRAME_EFFECT_6,
            FRAME_EFFECT_7,
            FRAME_EFFECT_8,
            FRAME_EFFECT_9,
    };


    /**
     * Preview images matched by position to effectValues. Both arrays have ten entries, which caps
     * how many labels loadEffectItems can take.
     */
    private int[] sampleDrawables = new int[]{
            R.drawable.frame_effect_sample_none,
            R.drawable.frame_effect_sample_ronghua,
            R.drawable.frame_effect_sample_laodianying,
            R.drawable.frame_effect_sample_hunhe,
            R.drawable.frame_effect_sample_doudong,
            R.drawable.frame_effect_sample_mihuan,
            R.drawable.frame_effect_sample_fanhei,
            R.drawable.frame_effect_sample_duocai,
            R.drawable.frame_effect_sample_ganrao,
            R.drawable.frame_effect_sample_yinlang


    };

    public FrameEffectFrag(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FrameEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FrameEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Inflation must come first so findViewById finds the views, and setupRecyclerView creates the
     * adapter that the next two steps use.
     */
    private void initViews() {
        DeviceInfoUtil.getLayoutInflater().inflate(R.layout.honey_frame_effect, this, true);
        setupRecyclerView();
        bindAdapterClick();
        loadEffectItems();
    }

    

    private void setupRecyclerView() {
        effectRecyclerView = (RecyclerView) findViewById(R.id.effect_recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(layoutManager);
        adapter = new EffectAdapter();
        effectRecyclerView.setAdapter(adapter);

        thumbnailRoot = (LinearLayout) findViewById(R.id.video_thumbnail_root_effect);
    }

    /**
     * Bind adapter click listener
     */
    private void bindAdapterClick() {
        adapter.setOnItemClickListener(FrameEffectClickListener.of(this));
    }

    /**
     * Looks up the item's effect value, falling back to 0 when the index is past the end or the
     * item is null. For example, index 3 with ten items reports (3, 3). Nothing is sent when no
     * listener is set.
     */
    void notifyEffectSelected(int index) {
        if (selectedListener != null) {
            int effect = 0;
            if (items != null && index < items.size()) {
                if (items.get(index) != null) {
                    effect = items.get(index).effectValue;
                }
            }
            selectedListener.onRangeChanged(index, effect);
        }
    }


    /**
     * Plain labels come first and music labels after, so a music item's position is offset by the
     * count of plain labels.
     */
    private void loadEffectItems() {
        String[] arrStrs = DeviceInfoUtil.getResources().getStringArray(R.array.frame_effect_array);
        String[] musicArrStrs = DeviceInfoUtil.getResources().getStringArray(R.array.frame_music_effect_array);
        items.clear();
        for (String label : arrStrs) {
            EffectAdapter.EffectItem item = new EffectAdapter.EffectItem();
            item.type = 4;
            item.title = label;
            item.music = false;
            items.add(item);
        }
        for (String label : musicArrStrs) {
            EffectAdapter.EffectItem item = new EffectAdapter.EffectItem();
            item.type = 4;
            item.title = label;
            item.music = true;
            items.add(item);
        }

        // Position i takes effectValues[i] and sampleDrawables[i], so the combined label count
        // must not exceed ten, the length of both arrays.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            EffectAdapter.EffectItem item = items.get(i);
            item.effectValue = effectValues[i];
            item.drawableRes = sampleDrawables[i];
        }

        adapter.setItems(items);
    }

    /**
     * A draft with a null or empty clip list changes nothing. The selected clip and highlight are
     * refreshed on every call, but the thumbnails are rebuilt only when a different list instance
     * arrives, compared by reference.
     */
    public void setBlockModel(VideoDraft videoDraft) {
        List<VideoClip> blockModels = videoDraft.getBlockModels();
        if (blockModels == null || blockModels.isEmpty()) return;
        selectedBlockModel = blockModels.get(0);
        applyDraft(videoDraft);
        if (this.blockModels == blockModels) return;
        this.blockModels = blockModels;

        thumbnailRoot.removeAllViews();
        if (this.blockModels == null || this.blockModels.isEmpty()) return;
        for (VideoClip eachModel : this.blockModels) {
            if (eachModel == null) {
                continue;
            }
            ImageView thumbnail = new ImageView(getContext());

            // Glide loads each clip's video path into its ImageView, first showing a preview at a
            // tenth of full size.
            Glide.with(getContext()).load(eachModel.getVideoPath()).thumbnail(0.1f).into(thumbnail);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Every thumbnail gets the same weight, so the root divides its space evenly among
            // them whatever their count.
            thumbnailRoot.addView(thumbnail, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1000.0f));
        }
    }


    /**
     * Any effect filter wins: the first filter being "Desert" gives 1, any other gives 2. Without
     * filters, a beat type other than -1 is mapped, and -1 gives 0. A null draft leaves the
     * highlight unchanged.
     */
    private void applyDraft(VideoDraft videoDraft) {
        if (videoDraft != null) {
            int index;
            if (videoDraft.effectFilters != null && videoDraft.effectFilters.size() > 0) {

                if (videoDraft.effectFilters.get(0).equals("Desert")) {
                    index = 1;
                }else {
                    index = 2;
                }
            } else {
                if (videoDraft.getBeatType() != -1) {
                    index = mapEffectType(videoDraft.getBeatType());
                }else {
                    index = 0;
                }
            }
            selectedIndex = index;
            adapter.setSelectedIndex(selectedIndex);
        }
    }


    /**
     * Types not listed, such as 1 and 5, fall back to FRAME_EFFECT_0. For example, beat type 2
     * gives 9 and beat type 4 gives 3.
     */
    private int mapEffectType(int type) {
        int properType = FRAME_EFFECT_0;
        switch (type) {
            case 0:
                properType = FRAME_EFFECT_4;
                break;
            case 2:
                properType = FRAME_EFFECT_9;
                break;
            case 3:
                properType = FRAME_EFFECT_8;
                break;
            case 4:
                properType = FRAME_EFFECT_3;
                break;
            case 6:
                properType = FRAME_EFFECT_5;
                break;
            case 7:
                properType = FRAME_EFFECT_7;
                break;
            case 8:
                properType = FRAME_EFFECT_6;
                break;

        }
        return properType;
    }


    public void setOnSelectedListener(IndexRangeListener selectedListener) {
        this.selectedListener = selectedListener;
    }


    /**
     * Writes the stored index to the selected clip and reports it; before setBlockModel has picked
     * a clip this does nothing.
     */
    public void applySelection() {
        if (selectedBlockModel == null) return;

        selectedBlockModel.setControllerIndex(selectedIndex);

        notifyEffectSelected(selectedIndex);

    }

    /**
     * Reads the first clip's controller index, clamps negatives such as -1 to 0, then reports it.
     * extractBlockModels guarantees the list is non-empty here. The adapter highlight is not
     * changed.
     */
    public void restoreFromProvider(EditController provider) {
        List<VideoClip> blockModels = extractBlockModels(provider);
        if (blockModels == null || blockModels.get(0) == null) return;

        selectedIndex = blockModels.get(0).getControllerIndex();
        if (selectedIndex < 0) selectedIndex = 0;
        notifyEffectSelected(selectedIndex);

    }


}
