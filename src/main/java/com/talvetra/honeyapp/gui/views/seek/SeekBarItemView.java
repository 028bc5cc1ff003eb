/*
 * Shows a horizontal strip of video frame thumbnails for one clip. bind asks buildPreviewModels
 * for frame models at evenly spaced timestamps across the clip's duration. It then appends one
 * fixed-width ImageView per model to the inflated container and loads each through a Glide request
 * template set up once in init. bind only adds views, so thumbnails from an earlier bind stay in
 * the container.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;

import java.util.ArrayList;
import java.util.List;

public class SeekBarItemView extends FrameLayout {

    LinearLayout container;
    private com.bumptech.glide.DrawableRequestBuilder<VideoDataRetrieverBySoft.FrameModel> thumbRequest;

    public SeekBarItemView(Context context) {
        this(context, null);
    }

    public SeekBarItemView(Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr.
        this(context, attrs, -1);
    }

    public SeekBarItemView(Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        // Inflating with this view as root attaches the layout, so seek_bar_item_layout needs a
        // LinearLayout with id container. If it is missing, later addView calls fail on null; if
        // it is another type, the cast fails.
        container = (LinearLayout) LayoutInflater.from(getContext())
            .inflate(R.layout.seek_bar_item_layout, this)
            .findViewById(R.id.container);
        // Base request, cropped, cross-faded and cached on disk for both source and result, reused
        // for every thumbnail loaded in bind.
        thumbRequest = Glide.with(getContext())
            .from(VideoDataRetrieverBySoft.FrameModel.class)
            .centerCrop()
            .crossFade()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
    }

    public void bind(VideoClip info, int totalCount) {
        List<VideoDataRetrieverBySoft.FrameModel> models = buildPreviewModels(info,totalCount);
        for (int i = 0, length = models.size(); i < length; i++) {

            ImageView imageView = new ImageView(getContext());
            // Each thumbnail is 40 dp wide.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceInfoUtil.dipToPx(40.0F), LinearLayout.LayoutParams.MATCH_PARENT);
            // Only the first thumbnail has no left gap; each later one is separated by 1 dp.
            if(i != 0){
                lp.leftMargin = DeviceInfoUtil.dipToPx(1.0F);
            }else{
                lp.leftMargin = DeviceInfoUtil.dipToPx(0.0F);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, lp);
            // Decodes at 40 by 38 dp and first shows a preview at 15 percent of that size.
            thumbRequest.load(models.get(i))
                .override(DeviceInfoUtil.dipToPx(40.0F), DeviceInfoUtil.dipToPx(38.0F))
                .thumbnail(0.15f)
                .centerCrop()
                .crossFade()
                .into(imageView);
        }
    }

    /**
     * Always returns at least one model, because a totalCount of zero or below becomes 1. Reads
     * the clip's duration and path, so info must not be null.
     */
    private List<VideoDataRetrieverBySoft.FrameModel> buildPreviewModels(VideoClip info, int totalCount) {
        int count = totalCount;
        if (count <= 0) {
            count = 1;
        }
        List<VideoDataRetrieverBySoft.FrameModel> models = new ArrayList<>();

        long duration = info.getDuration();
        // Integer division gives an evenly spaced step. For example, duration 10000 with count 5
        // gives 2000, so the frames sit at 0, 2000, 4000, 6000 and 8000.
        long internal = duration / count;

        for (int i = 0; i < count; i++) {
            long timeStamp;
            // With count 4 or more the last frame keeps the regular step; with count 1 to 3 it
            // goes to 0. For example, duration 9000 with count 3 gives 0, 3000 and 0, and count 2
            // gives 0 and 0.
            if (i == count - 1) {
                if (i - 2 > 0) {
                    timeStamp = i * internal;
                } else {
                    timeStamp = 0 * internal;
                }
            } else {
                timeStamp = i * internal;
            }

            // The timestamp and the clip's path go into the model; the middle argument is always 0
            // here.
            VideoDataRetrieverBySoft.FrameModel model = new VideoDataRetrieverBySoft.FrameModel(timeStamp, 0, info.getVideoPath());
            models.add(model);
        }
        return models;
    }
}
