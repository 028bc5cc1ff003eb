/*
 * Builds the motion-effect picker: a horizontal RecyclerView of effect items above a row of clip
 * thumbnails, with its own inline click handling. Construction inflates the layout, creates the
 * adapter, attaches the click listener and loads the items, in that order. setBlockModel selects
 * the first clip and highlights the index already stored on it. Clicks record the position both in
 * selectedIndex and on the clip, while applySelection and restoreFromProvider write or read that
 * index and report the position and effect value to the IndexRangeListener.
 */
package com.talvetra.honeyapp.gui.views.edit.effect;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.EffectAdapter;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.IndexRangeListener;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.ViewIndexListener;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * 动效果
 *
 *
 */

public class MotionEffectFrag extends BaseEffectFrag {

    /**
     * Effect value of the single entry in effectValues.
     */
    public final static int MOTION_EFFECT_DEFAULT = 1;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EffectAdapter adapter;
    private LinearLayout thumbnailRoot;

    /**
     * Selected model
     */
    private VideoClip selectedBlockModel;
    private List<VideoClip> blockModels;
    private int selectedIndex;
    private IndexRangeListener selectedListener;


   /**
    * Item i takes effectValues[i], and this array holds one value, so motion_effect_array may
    * supply at most one label.
    */
   private int[] effectValues = new int[]{
           MOTION_EFFECT_DEFAULT
    };

    private List<EffectAdapter.EffectItem> items = new ArrayList<>();

    public MotionEffectFrag(@NonNull Context context) {
        super(context);
        initViews();
    }

    public MotionEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MotionEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MotionEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        DeviceInfoUtil.getLayoutInflater().inflate(R.layout.honey_motion_effect, this, true);
        setupRecyclerView();
        bindAdapterClick();
        loadEffectItems();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.effect_recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EffectAdapter();
        recyclerView.setAdapter(adapter);

        thumbnailRoot = (LinearLayout) findViewById(R.id.video_thumbnail_root_effect);
    }

    private void bindAdapterClick() {
        adapter.setOnItemClickListener(new ViewIndexListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // A click stores the position on the clip and in selectedIndex.
                selectedIndex = position;
                selectedBlockModel.setControllerIndex(position);
                notifyEffectSelected(position);
                return true;
            }
        });
    }

    /**
     * Falls back to effect 0 when the position lies beyond the item list or the item is null. For
     * example, position 0 with one item reports (0, 1). Nothing is sent when no listener is set.
     */
    private void notifyEffectSelected(int position) {
        if (selectedListener != null) {
            int effect = 0;
            if (items != null && items.size() > position) {
                if (items.get(position) != null) {
                    effect = items.get(position).effectValue;
                }
            }
            selectedListener.onRangeChanged(position, effect);
        }
    }

    private void loadEffectItems() {
        String[] arrStrs = DeviceInfoUtil.getResources().getStringArray(R.array.motion_effect_array);
        items.clear();
        for (int i = 0; i < arrStrs.length; i++) {
            EffectAdapter.EffectItem item = new EffectAdapter.EffectItem();
            item.type = 5;
            item.title = arrStrs[i];
            item.effectValue = effectValues[i];
            items.add(item);
        }

        adapter.setItems(items);
    }

    /**
     * A non-null empty list is still stored and clears the thumbnails. The thumbnails are rebuilt
     * on every call with a non-null list, not only when a new list instance arrives.
     */
    public void setBlockModel(VideoDraft videoDraft) {
        List<VideoClip> blockModels = videoDraft.getBlockModels();
        if (blockModels != null) {
            if (!blockModels.isEmpty()) {
                selectedBlockModel = blockModels.get(0);
                selectModelPosition(selectedBlockModel);
            }
            this.blockModels = blockModels;

            thumbnailRoot.removeAllViews();
            if (this.blockModels == null || this.blockModels.isEmpty()) return;

            for (VideoClip eachModel : this.blockModels) {

                if (eachModel == null) {
                    continue;
                }

                ImageView thumbnail = new ImageView(getContext());

                // Glide loads each clip's video path into its ImageView, showing a tenth-size
                // preview first.
                Glide.with(getContext()).load(eachModel.getVideoPath()).thumbnail(0.1f).into(thumbnail);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Equal weights split the root's space evenly among all thumbnails.
                thumbnailRoot.addView(thumbnail, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1000.0f));
            }
        }
    }

    /**
     * Highlights the controller index saved on the clip rather than selectedIndex.
     */
    private void selectModelPosition(VideoClip videoClip) {
        adapter.setSelectedIndex(videoClip.getControllerIndex());
    }

    public void setOnSelectedListener(IndexRangeListener selectedListener) {
        this.selectedListener = selectedListener;
    }


    /**
     * Writes selectedIndex to the first clip and reports it; before setBlockModel has chosen a
     * clip this does nothing.
     */
    public void applySelection() {
        if (selectedBlockModel == null) return;

        selectedBlockModel.setControllerIndex(selectedIndex);

        notifyEffectSelected(selectedIndex);
    }

    /**
     * Copies the first clip's controller index into selectedIndex, turning negatives into 0, and
     * reports it. A null provider or an empty clip list leaves everything unchanged. The adapter
     * highlight is not updated here.
     */
    public void restoreFromProvider(EditController provider) {
        if (provider == null) return;
        List<VideoClip> blockModels = extractBlockModels(provider);
        if (blockModels == null || blockModels.get(0) == null) return;

        selectedIndex = blockModels.get(0).getControllerIndex();
        if (selectedIndex < 0) selectedIndex = 0;

        notifyEffectSelected(selectedIndex);
    }

}
