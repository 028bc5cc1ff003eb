/*
 * Lets the user pick a new total length for the edited video and choose how that length is split
 * across clips. Each clip is then shown as a block whose width follows its share of the length.
 * applyBlockModel builds the blocks, the duration list and the type buttons. A duration tap or a
 * type button goes through cutVideo to MusicCutManager, which reports back through the CutListener
 * methods: onAudioDone animates the blocks, while onError and onCancelled roll the pending type
 * back. Three type fields track the pending choice, the type of the last successful cut, and the
 * value to restore when the panel is closed without completing.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ClearEvent;
import com.talvetra.honeyapp.foundation.util.effect.MusicCutManager;
import com.talvetra.honeyapp.gui.AnimationCallbacks;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Time Clip Fragment
 * Lets the user cut the total video duration and spread it over the blocks,
 * either evenly (type 1) or in proportion to their original durations (type 0).
 */

public class HoneyTimeClipFragment extends AbsVideoEditPreviewFragment
        implements MusicCutManager.CutListener {
    MoliveRecyclerView recyclerView;
    DurationAdapter adapter;
    TextView avgButton;
    TextView originPercentButton;
    LinearLayout blockLayout;
    TextView backButton;
    TextView completeButton;
    ImageView coverImage;
    // blocks in linear layout
    List<View> blockViews = new ArrayList<>();
    /**
     * Duration labels in seconds, such as "10" or "12.3", shown by the adapter; item-click indices
     * are read against this list.
     */
    List<String> durationOptions = new ArrayList<>();
    // 1: average, 0: original proportion
    int currentType = 1;
    /**
     * Type in effect when applyBlockModel opened the panel; hidePushBar(false) restores
     * currentType to it.
     */
    int savedType = 1;
    // Type the blocks were last cut with
    int appliedType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_time_clip_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        backButton = (TextView) contentView.findViewById(R.id.time_clip_back_tv);
        completeButton = (TextView) contentView.findViewById(R.id.time_clip_complete_tv);
        avgButton = (TextView) contentView.findViewById(R.id.time_clip_avg_tv);
        originPercentButton = (TextView) contentView.findViewById(R.id.time_clip_origin_percent_tv);
        blockLayout = (LinearLayout) contentView.findViewById(R.id.time_clip_block_layout);
        coverImage = (ImageView) contentView.findViewById(R.id.background_cover);
        recyclerView = (MoliveRecyclerView) contentView.findViewById(R.id.duration_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new DurationAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs each time the panel is shown. It snapshots the current type for cancel and rollback,
     * and uses the given clip's video as a blurred background. It then rebuilds the blocks, the
     * duration options and the button colours from processedDraft.
     */
    public void applyBlockModel(VideoClip curBlockModel) {
        savedType = currentType;
        appliedType = currentType;
        loadCoverImage(curBlockModel.getVideoPath());
        onMessagesLoaded();
        updateDurationOptions();
        updateTypeButtons(currentType);
    }

    /**
     * Rebuilds one block view per clip, sized by its share of the total cut duration.
     */
    private void onMessagesLoaded() {
        // Both the list and the layout are cleared so that blockViews indices stay aligned with
        // processedDraft's block order, which updateBlockWidths relies on.
        blockViews.clear();
        blockLayout.removeAllViews();
        List<VideoClip> blockModels = processedDraft.getBlockModels();
        long sumTime = getCutTotalDuration();
        int len = blockModels.size();
        for (int i = 0; i < len; i++) {
            VideoClip blockModel = blockModels.get(i);
            View blockView = LayoutInflater.from(getContext()).inflate(R.layout.honey_time_clip_block_view, null);
            ((CardView) blockView).setRadius(DeviceInfoUtil.dipToPx(8.0F));
            ((CardView) blockView).setCardElevation(0);
            final TextView textView = (TextView) blockView.findViewById(R.id.block_duration_tv);
            textView.setText(formatDuration((long) blockModel.getScaledCutDuration()) + "\"");
            MoliveImageView imageView = (MoliveImageView) blockView.findViewById(R.id.block_img);
            // Width is the block's share of the layout width: a 1000 px layout with blocks of 3000
            // and 7000 ms gives 300 and 700 px. getWidth() is 0 until blockLayout has been laid
            // out.
            int width = (int) (blockLayout.getWidth() * blockModel.getScaledCutDuration() / sumTime);
            int height = DeviceInfoUtil.dipToPx(65);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageUrl(blockModel.getVideoPath());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only blocks after the first get a left gap, so the row starts flush with the layout
            // edge.
            if (i != 0) {
                params.leftMargin = DeviceInfoUtil.dipToPx(5);
            } else {
                params.leftMargin = 0;
            }
            blockLayout.addView(blockView, params);
            blockViews.add(blockView);
        }
    }

    /**
     * Glide loads the clip's video path into the cover with a BlurTransformation, giving a blurred
     * still behind the panel.
     */
    private void loadCoverImage(String url) {
        com.bumptech.glide.Glide.with(this).load(url).dontAnimate().bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 40, 5))
                .into(coverImage);
    }

    /**
     * Sums unscaled cut durations in ms; onAudioDone and updateBlockWidths use it after a cut,
     * whereas the blocks are first sized from the scaled sum in getCutTotalDuration.
     */
    private long getOriginTotalDuration() {
        long sumTime = 0;
        for (int i = 0, len = processedDraft.getBlockModels().size(); i < len; i++) {
            sumTime += processedDraft.getBlockModels().get(i).getCutDuration();
        }
        return sumTime;
    }

    /**
     * Sum of the blocks' scaled cut durations.
     */
    private long getCutTotalDuration() {
        // Each scaled value is truncated to long before it is added.
        long sumTime = 0;
        for (int i = 0, len = processedDraft.getBlockModels().size(); i < len; i++) {
            sumTime += (long) processedDraft.getBlockModels().get(i).getScaledCutDuration();
        }
        return sumTime;
    }

    private String formatDuration(long sumTime) {
        // Milliseconds to seconds with one decimal, without a trailing ".0"
        float duration = (sumTime / 100) / 10f;
        // Integer division first drops anything below a tenth: 12345 ms gives 123 / 10f = 12.3,
        // shown as "12.3". 12000 ms gives 12.0, whose ".0" is removed to leave "12".
        String formatStr = String.valueOf(duration);
        if (formatStr.contains(".0")) {
            formatStr = formatStr.replace(".0", "");
        }
        return formatStr;
    }

    /**
     * Sums each block's full source duration; cutVideo rejects any requested length above this
     * total.
     */
    private long getTotalDuration() {
        long duration = 0;
        for (int i = 0, len = processedDraft.getBlockModels().size(); i < len; i++) {
            duration += processedDraft.getBlockModels().get(i).getDuration();
        }
        return duration;
    }

    /**
     * Same sum as getOriginTotalDuration but over any list, which lets hidePushBar compare two
     * drafts.
     */
    private long sumBlockDuration(List<VideoClip> blockModels) {
        long sumBlockDuration = 0;
        for (int i = 0, len = blockModels.size(); i < len; i++) {
            VideoClip blockModel = blockModels.get(i);
            sumBlockDuration += blockModel.getCutDuration();
        }
        return sumBlockDuration;
    }

    /**
     * The selectable lengths are the current cut total, the full length when it is at most 30 s,
     * and each of the 30, 20 and 10 s presets that lies strictly below the full length. The
     * TreeSet drops duplicates and orders entries as strings. For example, a 25000 ms source cut
     * to 25000 ms yields "25" twice plus "20" and "10", giving ["10", "20", "25"]. The current cut
     * total becomes the highlighted entry.
     */
    private void updateDurationOptions() {
        Set<String> options = new TreeSet<>();
        long durationLong = getCutTotalDuration();
        long uncutDurationLong = getTotalDuration();
        String durationStr = formatDuration(durationLong);
        options.add(durationStr);
        if (uncutDurationLong <= 30000L) {
            String totalStr = formatDuration(uncutDurationLong);
            options.add(totalStr);
        }
        // Currently simply hard code
        if (uncutDurationLong > 30000L) {
            options.add(String.valueOf(30));
            options.add(String.valueOf(20));
            options.add(String.valueOf(10));
        } else if (uncutDurationLong > 20000L) {
            options.add(String.valueOf(20));
            options.add(String.valueOf(10));
        } else if (uncutDurationLong > 10000L) {
            options.add(String.valueOf(10));
        }
        durationOptions.clear();
        durationOptions.addAll(options);
        adapter.setSelectedDuration(durationStr);
        adapter.setData(durationOptions);
    }

    private void cutVideo(String duration) {
        // Labels are in seconds, so "12.3" becomes 12300 ms. A request longer than the source,
        // such as 30 s on a 25 s source, restores the last applied type and shows a failure
        // message instead of cutting.
        long selectedDuration = (long) (Double.parseDouble(duration) * 1000);
        if (selectedDuration <= getTotalDuration()) {
            // The result comes back through this fragment's CutListener methods; currentType stays
            // pending until onAudioDone, onError or onCancelled settles it.
            MusicCutManager.getInstance().cutBlocksByMode(processedDraft.getBlockModels(), currentType,
                    selectedDuration, this);
        } else {
            currentType = appliedType;
            MessageToaster.showShortText(getString(R.string.honey_time_clip_fail));
        }
    }

    @Override
    protected void initViews() {
        // Giving the cover a click listener makes it clickable, so it takes taps itself.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NO OP
            }
        });
        adapter.setClickListener(new DurationAdapter.OnDurationClickListener() {

            @Override
            public void onItemClick(int index) {
                // Tapping the length that is already selected does nothing, so no cut is started.
                if (!TextUtils.equals(adapter.getSelectedDuration(), durationOptions.get(index))) {
                    cutVideo(durationOptions.get(index));
                }
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePushBar(false);
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePushBar(true);
            }
        });
        avgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching type re-cuts at the selected length. currentType is set first because
                // cutVideo passes it to the cutter and rolls it back on failure.
                if (currentType != 1) {
                    currentType = 1;
                    cutVideo(adapter.getSelectedDuration());
                }
            }
        });
        originPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentType != 0) {
                    currentType = 0;
                    cutVideo(adapter.getSelectedDuration());
                }
            }
        });
    }

    /**
     * Highlights the button for type 1 or 0 and dims the other with translucent white; any other
     * value leaves both buttons unchanged.
     */
    private void updateTypeButtons(int currentType) {
        if (currentType == 1) {
            avgButton.setTextColor(Color.WHITE);
            avgButton.setBackground(getResources().getDrawable(R.drawable.honey_time_clip_avg_btn_enable));
            originPercentButton.setTextColor(0x4CFFFFFF);
            originPercentButton.setBackground(getResources().getDrawable(R.drawable.honey_time_clip_avg_btn_disable));
        } else if (currentType == 0) {
            avgButton.setTextColor(0x4CFFFFFF);
            avgButton.setBackground(getResources().getDrawable(R.drawable.honey_time_clip_avg_btn_disable));
            originPercentButton.setTextColor(Color.WHITE);
            originPercentButton.setBackground(getResources().getDrawable(R.drawable.honey_time_clip_avg_btn_enable));
        }
    }

    @Override
    protected void onSlideEnd(Animator animation) {

    }

    @Override
    public void hidePushBar(boolean completed) {
        super.hidePushBar(completed);
        // With blockViews emptied, updateBlockWidths has nothing to animate once the panel is
        // closed.
        blockViews.clear();
        if (completed) {  // We only need to update when edit completed
            // The ClearEvent is posted only when the summed cut length differs between videoDraft
            // and processedDraft.
            long oldTime = sumBlockDuration(videoDraft.getBlockModels());
            long newTime = sumBlockDuration(processedDraft.getBlockModels());
            if (oldTime != newTime) {
                SystemEventPoster.postEvent(new ClearEvent());
            }
        } else {
            // restore type
            currentType = savedType;
        }
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        // Back acts as cancel: the type is restored, and returning true marks the press as
        // handled.
        hidePushBar(false);
        return true;
    }

    @Override
    public void onCutStarted() {
    }

    @Override
    public void onBlocksCut() {

    }

    @Override
    public void onAudioDone() {
        // The selected label is rebuilt from the new cut total so the highlighted option matches
        // what was just applied. The type counts as applied only here, on success.
        String duration = formatDuration(getOriginTotalDuration());
        adapter.setSelectedDuration(duration);
        adapter.notifyDataSetChanged();
        appliedType = currentType;
        updateTypeButtons(currentType);
        updateBlockWidths();
    }

    @Override
    public void onError(String errMsg) {
        // Rolls the pending type back to the last applied one; when errMsg is empty, a fixed
        // failure text is shown instead.
        currentType = appliedType;
        MessageToaster.showShortText(TextUtils.isEmpty(errMsg) ? "时间剪切失败" : errMsg);
    }

    @Override
    public void onCancelled() {
        currentType = appliedType;
        MessageToaster.showShortText("时间剪切失败");
    }

    /**
     * Animates each block's width to its new cut duration.
     */
    private void updateBlockWidths() {
        // Returns early when the panel was closed or the blocks were never built.
        if (blockViews == null || blockViews.size() <= 0) return;
        long sum = getOriginTotalDuration();
        int len = blockViews.size();
        for (int i = 0; i < len; i++) {
            final long width = blockLayout.getWidth();
            // Targets use unscaled cut durations over their sum: a 900 px layout with cuts of 2000
            // and 4000 ms animates to 300 and 600 px. Block i is paired with model i, so both
            // lists must keep the same order and length.
            final int newWidth = (int) (width * processedDraft.getBlockModels().get(i).getCutDuration() / sum);
            final View blockView = blockViews.get(i);
            final MoliveImageView imageView = (MoliveImageView) blockView.findViewById(R.id.block_img);
            final TextView textView = (TextView) blockView.findViewById(R.id.block_duration_tv);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            int oldWidth = layoutParams.width;
            final ValueAnimator animator = ValueAnimator.ofInt(oldWidth, newWidth);
            // Each frame writes the animated width into the image's own layout params, keeping the
            // height fixed at 65 dp.
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int vv = (int) animation.getAnimatedValue();
                    layoutParams.width = vv;
                    layoutParams.height = DeviceInfoUtil.dipToPx(65);
                    imageView.setLayoutParams(layoutParams);
                }
            });
            final int finalI = i;
            animator.addListener(new AnimationCallbacks.AnimationEndListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The label switches to the new duration as soon as the width animation
                    // starts.
                    textView.setText(formatDuration(processedDraft.getBlockModels().get(finalI).getCutDuration())
                            + "\"");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Listeners are removed at the end so the finished animator no longer refers
                    // to the block views.
                    animator.removeAllListeners();
                }
            });
            animator.start();
        }
    }

    // Inner classes

    public static class DurationAdapter extends BaseRecyclerAdapter<String> {

        /**
         * Last holder created, overwritten on each onCreateViewHolder call; binding uses the
         * holder passed in, not this field.
         */
        DurationViewHolder viewHolder;
        String selectedDuration;
        OnDurationClickListener clickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_clip_item_layout, parent, false);
            viewHolder = new DurationViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((DurationViewHolder) holder).setSelectedDuration(selectedDuration);
            ((DurationViewHolder) holder).bind(getItemAt(position), position);
            // The holder's selection is set before bind so that reused holders highlight the right
            // entry. The click passes the bound position back, and the fragment uses it as an
            // index into durationOptions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        }

        public String getSelectedDuration() {
            return selectedDuration;
        }

        public void setSelectedDuration(String duration) {
            selectedDuration = duration;
        }

        public void setClickListener(OnDurationClickListener listener) {
            clickListener = listener;
        }

        // Inner listener
        public interface OnDurationClickListener {
            void onItemClick(int index);
        }

    }

    public static class DurationViewHolder extends BaseViewHolder<String> {
        TextView durationTv;
        String selectedDuration;

        public DurationViewHolder(View itemView) {
            super(itemView);
            durationTv = (TextView) itemView.findViewById(R.id.item_duration_tv);
        }

        @Override
        public void bind(final String duration, int position) {
            // The entry equal to the selected label gets the enabled style and the others the
            // dimmed style, matching the type buttons. The appended quote marks seconds.
            if (TextUtils.equals(selectedDuration, duration)) {
                durationTv.setTextColor(Color.WHITE);
                durationTv.setBackground(itemView.getContext().getDrawable(R.drawable.honey_time_clip_avg_btn_enable));
            } else {
                durationTv.setTextColor(0x4CFFFFFF);
                durationTv.setBackground(itemView.getContext().getDrawable(R.drawable.honey_time_clip_avg_btn_disable));
            }
            durationTv.setText(duration + "\"");
        }

        public void setSelectedDuration(String duration) {
            selectedDuration = duration;
        }

        public String getSelectedDuration() {
            return selectedDuration;
        }
    }
}
