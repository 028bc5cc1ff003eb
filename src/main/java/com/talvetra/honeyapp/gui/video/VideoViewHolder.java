/*
 * Shows a generated video as a grid cell: a square cover sized to half the screen width, a
 * favourite count, and an optional corner badge. The badge marks private videos, or shows the
 * first tag for others. bind sets the cell size and padding, then loads the cover, fills the
 * badge, and installs a click listener that reports the bound position to an ItemClickListener.
 * getCoverRect, getContext and getCoverBitmap expose the cover view's on-screen bounds, context
 * and image to callers.
 */
package com.talvetra.honeyapp.gui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.foundation.util.ViewBounds;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoViewHolder extends BaseViewHolder<GenerateVideoEntity> {
    /**
     * The is_open value that marks a video as private and selects the teal badge style.
     */
    private static final int PRIVATE_STATE = 2;
    FrameLayout itemLayout;
    MoliveImageView coverImage;
    RelativeLayout iconLayout;
    ImageView iconImage;
    EmoteTextView iconText;
    ImageView favIcon;
    EmoteTextView favCountText;
    Drawable defaultBackground;
    int position;
    ItemClickListener listener;

    public VideoViewHolder(View itemView) {
        super(itemView);

        itemLayout = (FrameLayout) itemView.findViewById(R.id.item_layout);
        coverImage = (MoliveImageView) itemView.findViewById(R.id.video_cover);
        iconLayout  = (RelativeLayout) itemView.findViewById(R.id.video_icon_layout);
        iconImage = (ImageView) itemView.findViewById(R.id.video_icon_img);
        iconText = (EmoteTextView) itemView.findViewById(R.id.video_icon_tv);
        favIcon = (ImageView) itemView.findViewById(R.id.video_fav_count_img);
        favCountText = (EmoteTextView) itemView.findViewById(R.id.video_fav_count_tv);
        defaultBackground = itemView.getResources().getDrawable(R.drawable.honey_discover_default_bg);
    }

    public void setPosition(int position){
        this.position = position;
    }

    @Override
    public void bind(GenerateVideoEntity entity, int position) {
        FrameLayout.LayoutParams lp;
        float displaywidth;
        float displayheight;
        // Both orientations get the same square cell of half the screen width. For example, a
        // 1080-pixel-wide screen gives a 540 by 540 box.
        if(entity.getWidth() < entity.getHeight()) {//竖向
            displaywidth = DeviceInfoUtil.getScreenWidth() / 2;
            displayheight = displaywidth;
            lp = new FrameLayout.LayoutParams((int) displaywidth, (int) displayheight);
            itemLayout.setLayoutParams(lp);
            itemLayout.setPadding(DeviceInfoUtil.dipToPx(1.0F),DeviceInfoUtil.dipToPx(0.0F),DeviceInfoUtil.dipToPx(1.0F),DeviceInfoUtil.dipToPx(1.0F));//预留Item之间差距的空间
            String coverUrl = DeviceInfoUtil.getVideoLargeUrl(entity.getGuid());
            String imagview_tag = (String) coverImage.getTag(R.id.imageloader_uri);
            // On first bind the tag is null, so the placeholder is shown. On a rebind with the
            // same URL, ignoring case, the current cover stays and no placeholder flashes.
            if (!coverUrl.equalsIgnoreCase(imagview_tag)) {
                coverImage.setImageDrawable(defaultBackground);
            }
            // Records the requested URL so the next bind of this recycled view can compare against
            // it.
            coverImage.setTag(R.id.imageloader_uri, coverUrl);
            // The cover is decoded at the cell's pixel size rather than at full resolution.
            coverImage.loadUriResized(Uri.parse(coverUrl), (int) displaywidth, (int) displayheight);
        } else{//横向
            displaywidth = DeviceInfoUtil.getScreenWidth() / 2;
            displayheight = displaywidth;
            lp = new FrameLayout.LayoutParams((int) displaywidth, (int) displayheight);
            itemLayout.setLayoutParams(lp);
            itemLayout.setPadding(DeviceInfoUtil.dipToPx(1.0F),DeviceInfoUtil.dipToPx(0.0F),DeviceInfoUtil.dipToPx(1.0F),DeviceInfoUtil.dipToPx(1.0F));//预留Item之间差距的空间
            String coverUrl = DeviceInfoUtil.getVideoLargeUrl(entity.getGuid());
            String imagview_tag = (String) coverImage.getTag(R.id.imageloader_uri);
            // Same placeholder rule as the other orientation: reset only when the URL changes.
            if (!coverUrl.equalsIgnoreCase(imagview_tag)) {
                coverImage.setImageDrawable(defaultBackground);
            }
            coverImage.setTag(R.id.imageloader_uri, coverUrl);
            coverImage.loadUriResized(Uri.parse(coverUrl), (int) displaywidth, (int) displayheight);
        }

        //爱心以及点赞数
        favIcon.setImageResource(R.drawable.honey_icon_profile_like);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date(entity.getPub_time()*1000L);
        favCountText.setText(String.valueOf(entity.getFav_count()));

        //私密样式
        if(entity.getIs_open() == PRIVATE_STATE) {
            iconLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconText.setTextColor(0xFF50E2C1);
            String content = "";
            if (entity.getTags() != null && entity.getTags().size() > 0) {
                content = entity.getTags().get(0).getText();
            }
            if (TextUtils.isEmpty(content)) {
                content = DeviceInfoUtil.getStringRes(R.string.honey_video_state_private);
            }
            iconText.setText(content);
        }
        else if(entity.getTags() != null && entity.getTags().size()>0 && entity.getTags().get(0).getStyle() != 1){
            iconLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.GONE);
            iconText.setTextColor(0xFFFFFFFF);
            iconText.setText(entity.getTags().get(0).getText());

            String content = entity.getTags().get(0).getText();
            if (TextUtils.isEmpty(content)){
                // An empty tag text hides the whole badge instead of showing a blank one.
                iconLayout.setVisibility(View.GONE);
            } else {
                iconText.setText(content);
            }
        }
        else {
            // Both views are hidden explicitly because a recycled holder may still show the
            // previous video's badge.
            iconLayout.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
        }
        // A fresh listener replaces the old one on each bind. `position` here resolves to bind's
        // parameter, and a click does nothing while no ItemClickListener is set.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });
    }
    public Rect getCoverRect() {
        return ViewBounds.getAbsoluteBounds(coverImage);
    }
    public Context getContext() {
        return itemView.getContext();
    }
    /**
     * Converts whatever drawable the cover holds now, which is still the default background if the
     * cover has not loaded.
     */
    public Bitmap getCoverBitmap() {
        return BitmapUtils.toBitmap(coverImage.getDrawable());
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
