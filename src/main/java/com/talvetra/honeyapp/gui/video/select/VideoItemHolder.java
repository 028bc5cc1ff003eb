/*
 * Binds one video entry in a three-column picker grid: it sizes the card, loads a cover with
 * Glide, shows the duration, and reflects selection through an index badge and a mask overlay.
 * Taps on the cover or the mask run the same checks (file exists, item enabled, frame rate 10 to
 * 40 unless isHoneyVideo, both sides at least 700 px, duration at least the record minimum). If
 * they pass, the tap is reported to the listener and a frame event is posted with the cover bitmap
 * and its screen bounds. Taps on the badge toggle selection, in mode 0 after the same checks and
 * in other modes as batch selection. The static lastClickedPosition, set by a badge tap, lets only
 * the tapped item animate its mask when the adapter later calls setSelectIndex. setVideoFilter
 * must be called before bind, because bind reads the filter to disable items of the wrong
 * orientation.
 */
package com.talvetra.honeyapp.gui.video.select;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.clip.VideoFrameEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.ViewBounds;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoSelectFragment;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.video.choose.VideoChooseAdapter;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

import java.io.File;

public class VideoItemHolder extends BaseViewHolder<VideoInfo> {

    TaggedLogger logger = new TaggedLogger(this);
    /**
     * Shared by every holder: a badge tap stores its bound position here, and the holder whose
     * adapter position matches consumes it in setMaskVisible and resets it to -1, so one tap
     * animates at most one mask.
     */
    private static int lastClickedPosition = -1;

    CardView itemCard;
    MoliveImageView coverImage, maskImage;
    EmoteTextView durationText, indexText;
    FrameLayout disableMask;
    /**
     * Starts at -1 so the first bind always sizes the card.
     */
    private int boundPosition = -1;
    /**
     * A selectIndex of 0 or less means unselected; a selectMode of 0 is the validated
     * single-selection mode used by the badge handler.
     */
    private int selectIndex = 0, selectMode;
    private VideoFilter filter = VideoFilter.ALL;
    /**
     * selectPending is set by a badge tap on an unselected entity; it makes the next positive
     * setSelectIndex go through setMaskVisible, which may animate, and every setSelectIndex call
     * clears it.
     */
    private boolean batchSelected = false, disabled = false, selectPending = false;
    /**
     * Toast text for a badge tap on a disabled item in mode 0; set from the filter on each bind,
     * empty for ALL.
     */
    private String selectHint;
    /**
     * Built lazily on the first animated show and reused by this holder afterwards.
     */
    private ObjectAnimator indexAnimator;
    VideoChooseAdapter.SelectionListener selectListener;
    private VideoInfo videoInfo;
    private Context context;

    public VideoItemHolder(View itemView, VideoChooseAdapter.SelectionListener listener, Context context) {
        super(itemView);

        // Kept for Glide, resources and the existence check, and also used as the lock in the
        // badge handler.
        this.context=context;
        itemCard = (CardView) itemView.findViewById(R.id.item_layout);
        coverImage = (MoliveImageView) itemView.findViewById(R.id.video_cover);
        maskImage = (MoliveImageView) itemView.findViewById(R.id.video_item_mask);
        coverImage.setDrawingCacheEnabled(true);
        durationText = (EmoteTextView) itemView.findViewById(R.id.video_duration);
        indexText = (EmoteTextView) itemView.findViewById(R.id.select_index);
        disableMask = (FrameLayout) itemView.findViewById(R.id.disable_mask);

        selectListener = listener;
    }

    /**
     * An index of 0 or less hides the mask and shows the empty badge. A positive index shows the
     * mask, animated only if a badge tap left selectPending set, and otherwise shown directly at
     * full alpha with no animation.
     */
    public void setSelectIndex(int index) {
        this.selectIndex = index;

        if (selectIndex <= 0) {
            setMaskVisible(false);
            indexText.setText("");
            indexText.setBackground(indexText.getResources().getDrawable(R.drawable.honey_icon_video_select_empty));
        } else {
            if (selectPending) {
                setMaskVisible(true);
            } else {
                maskImage.setVisibility(View.VISIBLE);
                maskImage.setAlpha(1f);
            }
            // Maps indexes 1 through 10 to numbered badge drawables; for example, index 3 picks
            // honey_video_select_3.
            int bgId = 0;
            switch (index) {
                case 1:
                    bgId = R.drawable.honey_video_select_1;
                    break;
                case 2:
                    bgId = R.drawable.honey_video_select_2;
                    break;
                case 3:
                    bgId = R.drawable.honey_video_select_3;
                    break;
                case 4:
                    bgId = R.drawable.honey_video_select_4;
                    break;
                case 5:
                    bgId = R.drawable.honey_video_select_5;
                    break;
                case 6:
                    bgId = R.drawable.honey_video_select_6;
                    break;
                case 7:
                    bgId = R.drawable.honey_video_select_7;
                    break;
                case 8:
                    bgId = R.drawable.honey_video_select_8;
                    break;
                case 9:
                    bgId = R.drawable.honey_video_select_9;
                    break;
                case 10:
                    bgId = R.drawable.honey_video_select_10;
                    break;
            }
            indexText.setText("");
            indexText.setBackground(indexText.getResources().getDrawable(bgId));
        }
        // Cleared on every call so a later rebind of the same holder does not replay the select
        // animation.
        selectPending = false;
    }

    /**
     * When showing, animates only if this holder's adapter position equals lastClickedPosition:
     * alpha 0 to 1 and scale 0.3 to 1 over 150 ms; other holders show the mask at once. When
     * hiding, any animation is cancelled and the scale is restored to 1 so a later direct show is
     * not left shrunk.
     */
    private void setMaskVisible(boolean selected) {
        if (selected) {
            // animate only the item that was just tapped
            if (getAdapterPosition() == lastClickedPosition) {
                if (indexAnimator == null) {
                    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha",0, 1f);
                    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX",0.3f, 1f);
                    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.3f,1f);

                    indexAnimator = ObjectAnimator.ofPropertyValuesHolder(maskImage, alphaHolder, scaleXHolder,
                            scaleYHolder);
                    indexAnimator.setDuration(150);
                }

                // Does not restart an animation already in progress, so a quick rebind during the
                // 150 ms keeps the running one.
                if (!indexAnimator.isRunning()){
                    maskImage.setVisibility(View.VISIBLE);
                    indexAnimator.start();
                }
                // Consumed here so other holders bound later see no match and do not animate.
                lastClickedPosition = -1;
            } else {
                maskImage.setVisibility(View.VISIBLE);
                maskImage.setAlpha(1f);
            }
        } else {
            if (indexAnimator != null ){
                indexAnimator.cancel();
                maskImage.setScaleX(1f);
                maskImage.setScaleY(1f);
            }
            maskImage.setVisibility(View.GONE);
            maskImage.setAlpha(0f);
        }
    }

    /**
     * Mode 0 makes badge taps validate the video and toggle its own selection; any other value
     * makes them toggle batch selection with no checks.
     */
    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    /**
     * Shows the mask, animated if this is the tapped item, with the single-select badge, or hides
     * it and restores the empty badge. The badge handler calls this with the negated flag after
     * notifying the listener.
     */
    public void setBatchSelected(boolean isBatchSelected) {
        batchSelected = isBatchSelected;
        if (isBatchSelected) {
            setMaskVisible(true);
            indexText.setBackground(indexText.getResources().getDrawable(R.drawable.honey_video_select_single));
        } else {
            setMaskVisible(false);
            indexText.setBackground(indexText.getResources().getDrawable(R.drawable.honey_icon_video_select_empty));
        }
    }

    public void setVideoFilter(VideoFilter videoSelectFilter) {
        filter = videoSelectFilter;
    }

    // Returns Integer.MAX_VALUE when the frame rate cannot be read.
    public static final int getFrameRate(String path) {
        // A null or empty path throws NullPointerException. A failed init or any Throwable gives
        // Integer.MAX_VALUE, which the callers' "> 40" test rejects, so an unreadable non-honey
        // video is refused. The retriever is released in finally on every path.
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("Video path cannot be null.");
        }

        VideoDataRetrieverBySoft vdrbs = new VideoDataRetrieverBySoft();
        try {
            int frameRate;
            if (vdrbs.init(path)) {
                frameRate = vdrbs.getFrameRate();
            } else {
                return Integer.MAX_VALUE;
            }
            return frameRate;
        } catch (Throwable e) {
            return Integer.MAX_VALUE;
        } finally {
            vdrbs.release();
        }
    }

    /**
     * Stores the entity, resizes the card when the position changed, picks the cover scale by
     * orientation, loads the cover and duration, installs three click handlers that capture this
     * entity and position, and finally applies the filter, which sets disabled and selectHint.
     */
    @Override
    public void bind(VideoInfo entity, int position) {
        videoInfo = entity;

        // Rebinding at the same position, for example after a selection change, skips rebuilding
        // the layout params.
        boolean needResetImg = boundPosition != position;
        boundPosition = position;

        if (needResetImg) {
            // Square cell side is (screen width - 15dp) / 3; for example, a 1080 px screen at
            // density 3 gives (1080 - 45) / 3 = 345 px.
            int w = (DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(15)) / 3;
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(w, w);
            itemCard.setLayoutParams(lp);
            int margin = DeviceInfoUtil.dipToPx(2);
            lp.setMargins(margin, margin, margin, margin);
        }

        // A square video counts as vertical, and if reading the dimensions throws the cover falls
        // back to the vertical crop.
        boolean isVertical = true;
        try {
            isVertical = entity.getVideoHeight() >= entity.getVideoWidth();
        } catch (Exception e) {
        }

        // Portrait covers are centre-cropped to fill the square cell; landscape covers are fitted
        // so the whole frame shows.
        if (isVertical) {
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Without a thumbnail path, Glide loads the cover from the video file's URI; otherwise
            // it loads the thumbnail file.
            if (TextUtils.isEmpty(entity.getVideoThumbnail())) {
                Glide.with(context).load(DeviceInfoUtil.getFileUri(new File(entity.getVideoPath())))
                            .centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate()
                            .placeholder(coverImage.getContext().getResources().getDrawable(R.drawable.background_black_23))
                            .into(coverImage);
            } else {
                Glide.with(context).load(new File(entity.getVideoThumbnail())).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate()
                            .placeholder(coverImage.getContext().getResources().getDrawable(R.drawable.background_black_23))
                            .into(coverImage);
            }
        } else {
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (TextUtils.isEmpty(entity.getVideoThumbnail())) {
                Glide.with(context).load(DeviceInfoUtil.getFileUri(new File(entity.getVideoPath())))
                            .fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate()
                            .placeholder(coverImage.getContext().getResources().getDrawable(R.drawable.background_black_23))
                            .into(coverImage);
            } else {
                Glide.with(context).load(entity.getVideoThumbnail()).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate()
                            .placeholder(coverImage.getContext().getResources().getDrawable(R.drawable.background_black_23))
                            .into(coverImage);
            }
        }

        // The stored duration is divided by 1000 before formatting, so a value in milliseconds is
        // shown in seconds.
        durationText.setText(VideoScanner.formatDuration(DeviceInfoUtil.getAppContext(), entity.getVideoDuration() / 1000));
        // Runs the checks in order, and each failure shows a toast and stops: a frame rate of 30
        // passes, while 60 or an unreadable Integer.MAX_VALUE is rejected for non-honey videos.
        // Sizes of 720x1280 pass and 640x1280 fail, and an exception while reading the size counts
        // as a mismatch. The frame rate is read from the file on the click thread.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!HoneyVideoSelectFragment.checkVideoExists(context,entity)){
                    return;
                }
                if (disabled) {
                    return;
                }
                int frameRate = getFrameRate(entity.getVideoPath());
                logger.log((Object) ("frameRate = " + frameRate));
                // The frame rate is still read for honey videos; only the range check is skipped
                // for them.
                if( !videoInfo.isHoneyVideo() && (frameRate > 40 || frameRate < 10)){
                    MessageToaster.showResourceShort(R.string.honey_video_frame_too_high);
                }else {
                    try {
                        logger.log((Object) ("width = " + videoInfo.getVideoWidth() + " , height = " + videoInfo.getVideoHeight()));
                        if(videoInfo.getVideoWidth() < 700 || videoInfo.getVideoHeight() < 700){
                            MessageToaster.showResourceShort(R.string.honey_video_size_not_match);
                            return;
                        }
                    }catch (Exception e){
                        MessageToaster.showResourceShort(R.string.honey_video_size_not_match);
                        return;
                    }

                    if(videoInfo.getVideoDuration() < RecordFragment.minRecordTimeMs){
                        MessageToaster.showResourceShort(R.string.honey_video_choose_min_length_tip);
                        return;
                    }

                    // Uses the position captured at bind, not the current adapter position.
                    selectListener.onItemClicked(position, videoInfo);
                    postVideoInfo(videoInfo, coverImage);
                }
            }
        });

        // Applies the same checks and outcome as the cover tap, so tapping the overlay on a
        // selected item behaves like tapping its cover.
        maskImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!HoneyVideoSelectFragment.checkVideoExists(context,entity)){
                    return;
                }
                if (disabled) {
                    return ;
                }
                int frameRate = getFrameRate(entity.getVideoPath());
                logger.log((Object) ("frameRate = " + frameRate));
                if(!videoInfo.isHoneyVideo() && (frameRate > 40 || frameRate < 10)){
                    MessageToaster.showResourceShort(R.string.honey_video_frame_too_high);
                }else {

                    try {
                        logger.log((Object) ("width = " + videoInfo.getVideoWidth() + " , height = " + videoInfo.getVideoHeight()));
                        if (videoInfo.getVideoWidth() < 700 || videoInfo.getVideoHeight() < 700) {
                            MessageToaster.showResourceShort(R.string.honey_video_size_not_match);
                            return;
                        }
                    } catch (Exception e) {
                        MessageToaster.showResourceShort(R.string.honey_video_size_not_match);
                        return;
                    }

                    if (videoInfo.getVideoDuration() < RecordFragment.minRecordTimeMs) {
                        MessageToaster.showResourceShort(R.string.honey_video_choose_min_length_tip);
                        return;
                    }
                    selectListener.onItemClicked(position, videoInfo);
                    postVideoInfo(videoInfo, coverImage);
                }
            }
        });

        // Toggles selection from the badge, holding the context's monitor for the whole handler.
        indexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (context){
                    // Only a tap that may select, not deselect, arms the select animation for the
                    // next setSelectIndex.
                    if(!entity.isSelected()){
                        selectPending = true;
                    }

                    // Recorded before any check, so it stays set even when a check below rejects
                    // the tap.
                    lastClickedPosition = position;
                    // mode 0 validates the video and toggles its selection; other modes toggle batch selection
                    if (selectMode == 0) {

                        if(!HoneyVideoSelectFragment.checkVideoExists(context,entity)){
                            return;
                        }

                        if (disabled) {
                            // Shows the filter's hint, for example the horizontal-only text when
                            // this portrait item is disabled by HORIZONTAL.
                            MessageToaster.showShortText(selectHint);
                            return;
                        }

                        int frameRate = getFrameRate(entity.getVideoPath());
                        logger.log((Object) ("frameRate = " + frameRate));
                        if(!videoInfo.isHoneyVideo() && (frameRate > 40 || frameRate < 10)){
                            MessageToaster.showResourceShort(R.string.honey_video_frame_too_high);
                        }else {
                            try {
                                logger.log((Object) ("width = " + videoInfo.getVideoWidth() + " , height = " + videoInfo.getVideoHeight()));
                                if(videoInfo.getVideoWidth() < 700 || videoInfo.getVideoHeight() < 700){
                                    MessageToaster.showResourceShort(R.string.honey_video_size_not_match);
                                    return;
                                }
                            }catch (Exception e){
                                MessageToaster.showResourceShort(R.string.honey_video_size_not_match);
                                return;
                            }

                            if(videoInfo.getVideoDuration() < RecordFragment.minRecordTimeMs){
                                MessageToaster.showResourceShort(R.string.honey_video_choose_min_length_tip);
                                return;
                            }
                            // Flips the entity's flag first, then tells the listener whether it is
                            // now requested or cancelled.
                            entity.setSelected(!entity.isSelected());
                            if (entity.isSelected()) {
                                selectListener.onSelectionRequested(entity, selectMode);
                            } else {
                                entity.setSelected(false);
                                selectListener.onSelectionCancelled(entity, selectMode);
                            }
                        }

                    } else {
                        // Batch mode skips the existence, disabled and media checks; the listener
                        // is told from the current flag, then the view is flipped.
                        if(batchSelected){
                            selectListener.onSelectionCancelled(entity, selectMode);
                        }else {
                            selectListener.onSelectionRequested(entity, selectMode);
                        }
                        setBatchSelected(!batchSelected);
                    }
                }
            }
        });

        // Runs on every bind, so changing the filter takes effect on the next bind. HORIZONTAL
        // disables 1080x1920 and square 1080x1080 and keeps 1920x1080. VERTICAL disables only
        // width > height, so square videos stay enabled. An exception while reading the size
        // disables the item.
        try {
            switch (filter) {
                case HORIZONTAL:
                    setDisabled(videoInfo.getVideoWidth() <= videoInfo.getVideoHeight());
                    selectHint = context.getResources().getString(R.string.honey_video_select_horizontal);
                    break;
                case VERTICAL:
                    setDisabled(videoInfo.getVideoWidth() > videoInfo.getVideoHeight());
                    selectHint = context.getResources().getString(R.string.honey_video_select_vertical);
                    break;
                case ALL:
                default:
                    selectHint = "";
                    setDisabled(false);
                    break;

            }
        } catch (Exception e) {
            setDisabled(true);
        }
    }

    /**
     * The flag is read by all three click handlers; the overlay only shows that state.
     */
    private void setDisabled(boolean isDisabled) {
        disabled = isDisabled;
        if (isDisabled) {
            disableMask.setVisibility(View.VISIBLE);
        } else {
            disableMask.setVisibility(View.GONE);
        }
    }

    /**
     * Fills in missing dimensions from the file, captures the cover's current drawable as a bitmap
     * and its absolute screen bounds, and posts them in a VideoFrameEvent. Any exception shows the
     * failure toast and no event is posted.
     */
    public static void postVideoInfo(VideoInfo videoInfo, MoliveImageView view) {
        try {
            // Runs only if either side is 0 or less; for example, a 0x1080 entry gets both sides
            // replaced from the file.
            if (videoInfo.getVideoWidth() <= 0 || videoInfo.getVideoHeight() <= 0) {
                Rect rect = VideoScanner.getVideoSize(videoInfo.getVideoPath());
                videoInfo.setVideoWidth(rect.width());
                videoInfo.setVideoHeight(rect.height());
            }

            Bitmap bmp = BitmapUtils.toBitmap(view.getDrawable());

            Rect bounds = ViewBounds.getAbsoluteBounds(view);
            SystemEventPoster.postEvent(new VideoFrameEvent(videoInfo, bounds, bmp));
        } catch (Exception e) {
            MessageToaster.showResourceShort(R.string.honey_get_video_info_failed);
        }
    }

    /**
     * ALL enables every item, HORIZONTAL enables only width > height, and VERTICAL enables only
     * width <= height.
     */
    public enum VideoFilter {
        ALL,
        HORIZONTAL,
        VERTICAL
    }
}
