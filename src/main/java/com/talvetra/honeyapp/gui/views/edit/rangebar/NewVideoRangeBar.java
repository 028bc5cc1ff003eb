/*
 * A horizontal video trimming bar: a scrollable strip of frame thumbnails sits under a fixed-width
 * selection window, and scrolling the strip chooses which part of the video falls inside it.
 * setImageSize must come before showImages, which fills the strip through Glide. setRangeWithSpeed
 * then sizes the window and the strip from one pixels-per-millisecond scale, scrolls to the start
 * time and places the start and end time labels. When asked, those labels fade in, and a shared
 * Handler fades them out one second after the last range change or scroll. Scroll events go on to
 * an OnScrollListener and label changes to an OnTipsChangeListener.
 */
package com.talvetra.honeyapp.gui.views.edit.rangebar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.ViewAnimationHelper;
import com.talvetra.honeyapp.gui.views.edit.ClipRoundRelativeLayout;
import com.talvetra.honeyapp.gui.views.edit.StretchScrollView;
import com.talvetra.honeyapp.gui.views.edit.loader.VideoFrameLoader;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;
import com.talvetra.molive.gui.common.view.sticker.StickerAnimations;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * 这是改版之后的scrollRangeBar
 */
public class NewVideoRangeBar extends FrameLayout implements View.OnClickListener,
        StretchScrollView.ScrollViewListener {

    public static final int MILLIS_PER_SECOND = 1000;
    private static final int THUMBNAIL_COUNT = 30;
    /**
     * Side margin of 20 dp applied to the scroll view on both sides.
     */
    private static final int EDGE_MARGIN = DeviceInfoUtil.dipToPx(20.0F);
    /**
     * Fixed once when the class loads, from the screen width at that time; all pixel-per-time
     * scaling below is based on it.
     */
    public static final int AVAILABLE_WIDTH = DeviceInfoUtil.getScreenWidth() - EDGE_MARGIN * 2;
    private int headerFooterWidth;
    private OnTipsChangeListener tipsListener;

    private DrawableRequestBuilder<VideoDataRetrieverBySoft.Frame> thumbnailRequest;
    private OnScrollListener scrollListener;
    private StretchScrollView scrollView;
    private View header;
    private View footer;
    private LinearLayout thumbnailLayout;
    private View videoContainer;
    private TextView startTimeText;
    private TextView endTimeText;
    private View startTimeMark;
    private View endTimeMark;

    private View leftMark;
    private View rightMark;
    private ClipRoundRelativeLayout clipContainer;

    private int borderWidth;

    private int imageWidth;
    private int imageHeight;
    private float speed;
    /**
     * Total length of the source video in ms, at normal speed.
     */
    private int duration; //视频时长ms
    /**
     * Selected length in ms on the speed-adjusted time axis; it sets the width of the selection
     * window.
     */
    private int cutDuration;
    private int startTime; //视频截取的起始时间

    TaggedLogger logger = new TaggedLogger(this);

    /**
     * Number of frame views in the strip; it stays 0 until showImages receives a list.
     */
    private int thumbnailCount = 0;

    /**
     * Set as soon as a fade-in starts and cleared as soon as a fade-out starts, so label text is
     * only written while the labels are showing or fading in.
     */
    boolean tipsShown = false;
    private int unusedCount = 0;


    /**
     * Carries only the delayed hide-labels task, so removeCallbacksAndMessages(null) can cancel it
     * without touching anything else.
     */
    private Handler tipsHandler = new Handler();

    public NewVideoRangeBar(Context context) {
        super(context);
        initViews(context);
    }

    public NewVideoRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewVideoRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public NewVideoRangeBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * init views
     */
    private void initViews(Context context) {

        // Inflates the layout into this view; every findViewById below depends on the ids in that
        // layout.
        DeviceInfoUtil.getLayoutInflater().inflate(R.layout.honey_video_range_bar, this);
        scrollView = (StretchScrollView) findViewById(R.id.rangeBar_scrollView);
        clipContainer = (ClipRoundRelativeLayout) findViewById(R.id.video_container_layout);

        header = findViewById(R.id.rangeBar_header);
        footer = findViewById(R.id.rangeBar_footer);
        thumbnailLayout = (LinearLayout) findViewById(R.id.rangeBar_thumbnailLayout);

        videoContainer = findViewById(R.id.video_container);
        startTimeText = (TextView) findViewById(R.id.time_start);
        endTimeText = (TextView) findViewById(R.id.time_end);
        startTimeMark = findViewById(R.id.time_mark_start);
        endTimeMark = findViewById(R.id.time_mark_end);

        leftMark = findViewById(R.id.video_left_mark);
        rightMark = findViewById(R.id.video_right_mark);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.leftMargin = EDGE_MARGIN;
        layoutParams.rightMargin = EDGE_MARGIN;
        scrollView.setLayoutParams(layoutParams);

        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setScrollViewListener(this);

        clipContainer.setRoundSize(5);
        // The border dimension is doubled here, so each borderWidth / 2 used later equals one
        // border thickness.
        borderWidth = getResources().getDimensionPixelSize(R.dimen.vrb_range_border_width) * 2;
    }


    /**
     * Same as setRangeWithSpeed at normal speed, where the stretched and original time axes are
     * the same.
     */
    public void setRange(int startTime, int cutDuration, int duration, boolean showTips){
        setRangeWithSpeed(1.0F, startTime, cutDuration, duration, showTips);
    }
    /**
     * 设置选中的范围
     * @param speed  视频倍速
     * @param startTime  开始时间（原始视频）
     * @param cutDuration 裁剪时间（拉伸后的时间）
     */
    public void setRangeWithSpeed(float speed, int startTime, int cutDuration, int duration,
            boolean showTips) {
        this.cutDuration = cutDuration;
        this.startTime = startTime;
        this.speed = speed;
        this.duration = duration;

        // Strip length on the stretched time axis; at speed 0.5 a 10000 ms video takes 20000 ms of
        // strip.
        float videoDuration = duration / speed;
        //每毫秒对应的像素值
        final float unitWidth = AVAILABLE_WIDTH / THUMBNAIL_COUNT / 1000.0F;
        // The window width follows from cutDuration. With the example scale, 10000 ms gives 340
        // px.
        int videoContainerWidth = (int) (this.cutDuration * unitWidth);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        lp.width = videoContainerWidth;
        videoContainer.setLayoutParams(lp);

        if (showTips) {
            showTips();
        }
        ViewGroup.LayoutParams thumbnailLp = thumbnailLayout.getLayoutParams(); //当前缩略图总长度
        thumbnailLp.width = (int) (videoDuration * unitWidth);
        thumbnailLayout.setLayoutParams(thumbnailLp);

        // Once frames are loaded, they are resized to share the new strip width evenly. Before
        // that, thumbnailCount is 0 and frames keep imageWidth.
        if (thumbnailLp.width > 0 && thumbnailCount > 0) {
            final int tempWidth = thumbnailLp.width / thumbnailCount;
            setImageWidth(tempWidth);
        }

        // Each spacer gets half of the width the window leaves free. A 1040 px area with a 340 px
        // window gives 350 px per spacer.
        int emptyWidth = (AVAILABLE_WIDTH - videoContainerWidth) / 2;
        setEmptyHeaderFooterWidth(emptyWidth);

        // startTime is in original video time and is divided by the original duration. That
        // fraction is then applied to the stretched strip width, so speed affects both sides
        // equally.
        final int scrollX = (int) calcScrollOffset(startTime, duration, thumbnailLp.width);  //计算出来的对应startTime 的scrollX

        // Posted so that scrolling and label placement run after the layout pass that applies the
        // new LayoutParams; before it, getLeft, getRight and measured widths would still hold old
        // values.
        post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollX, 0);
                updateTimeTips(NewVideoRangeBar.this.startTime);
                int left = videoContainer.getLeft(); //当前scroll的左坐标，距离原点距离
                int right = videoContainer.getRight();//当前scroll的右坐标

                int leftMargin = ((RelativeLayout.LayoutParams) clipContainer.getLayoutParams()).leftMargin;
                int rightMargin = ((RelativeLayout.LayoutParams) clipContainer.getLayoutParams()).rightMargin;
                int paddingLeft = DeviceInfoUtil.dipToPx(2.0F);
                // Right-most start for the start label: it stays in the left half of the screen,
                // with 2 dp to spare.
                int startTextMax = DeviceInfoUtil.getScreenWidth() / 2 - leftMargin - startTimeText.getMeasuredWidth() - paddingLeft;
                int startMarkMax = DeviceInfoUtil.getScreenWidth() / 2 - startTimeMark.getMeasuredWidth() - paddingLeft;
                // Centers the start label on the window's left edge, clamps it to the range from
                // paddingLeft to startTextMax, then shifts it into the clip container's
                // coordinates.
                int start = leftMargin + Math.min(startTextMax, Math.max(paddingLeft, left - startTimeText.getMeasuredWidth() / 2));
                startTimeText.setTranslationX(start);
                // The start mark is clamped the same way and nudged 1.5 dp left. The checks below
                // keep it at least 1.5 dp inside the label's left end, or move it 1.5 dp back when
                // it passes the label's middle.
                int startMark = Math.min(startMarkMax, Math.max(paddingLeft, left - startTimeMark.getMeasuredWidth() / 2))
                        + leftMargin - DeviceInfoUtil.dipToPx(1.5f);
                if (startMark < start + DeviceInfoUtil.dipToPx(1.5f)) {
                    startMark = start + DeviceInfoUtil.dipToPx(1.5f);
                } else if (startMark > start + startTimeText.getWidth() / 2) {
                    startMark -= DeviceInfoUtil.dipToPx(1.5f);
                }
                startTimeMark.setTranslationX(startMark);

                // The end label and mark may not start left of the screen's center, which keeps
                // them from overlapping the start label.
                int endTextMin = DeviceInfoUtil.getScreenWidth() / 2 - leftMargin + paddingLeft;
                // Centers the end label on the window's right edge, clamped between endTextMin and
                // the point where it would run past the right screen edge and the margins.
                int end = Math.min(DeviceInfoUtil.getScreenWidth() - endTimeText.getMeasuredWidth() - rightMargin - leftMargin - paddingLeft, Math.max(endTextMin, right - endTimeText.getMeasuredWidth() / 2)) + leftMargin;
                endTimeText.setTranslationX(end);
                endTimeMark.setTranslationX(Math.min(DeviceInfoUtil.getScreenWidth() - endTimeMark.getMeasuredWidth() - rightMargin - leftMargin - paddingLeft, Math.max(endTextMin, right - endTimeMark.getMeasuredWidth() / 2)) + leftMargin + DeviceInfoUtil.dipToPx(1.5f));
            }
        });

        // Cancels any pending hide, so the labels disappear one second after the latest call, not
        // after the first one.
        tipsHandler.removeCallbacksAndMessages(null);

        tipsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTips();
            }
        }, 1000);
    }

    /**
     * Writes nothing while the labels are hidden. Because this is only called from
     * setRangeWithSpeed, scrolling alone does not refresh the text.
     */
    private void updateTimeTips(int startTime) {
        if (tipsShown) {
            // The integer division by 100 drops the last two digits before the division by 10F.
            // For example, 12345 ms becomes 123 and then 12.3, shown with a trailing double-quote.
            float startTimeVal = startTime / 100 / 10F;
            float endTimeVal = (cutDuration + startTime) / 100 / 10F;
            startTimeText.setText((String.valueOf(startTimeVal) + "\""));
            endTimeText.setText((String.valueOf(endTimeVal) + "\""));
            notifyTipsChanged();
        }
    }

    private void notifyTipsChanged() {
        if (tipsListener != null) {
            // Reports the selected length in seconds with one decimal, using the same truncation
            // as the labels.
            tipsListener.onTipsTextChanged(String.valueOf(cutDuration / 100 / 10F));
        }
    }

    /**
     * 当前滚动位置对应的原始视频时间
     */
    public int getTimeAtScroll(int totalDuration) {
        // This is the inverse of calcScrollOffset: scroll position as a share of the strip width,
        // times the given duration. A scroll of 340 on a 1020 px strip with 30000 ms gives 10000.
        int currentScrollX = scrollView.getScrollX();
        float scrollPercent = (float) currentScrollX
                / thumbnailLayout.getWidth();
        int currentVideoTime = (int) (totalDuration * scrollPercent);
        return currentVideoTime;
    }

    private void showTips() {
        if (!tipsShown) {
            // Set before the animation, so the updateTimeTips call in the posted runnable already
            // writes text.
            tipsShown = true;
            StickerAnimations.fadeIn(startTimeText);
            StickerAnimations.fadeIn(endTimeText);
            StickerAnimations.fadeIn(startTimeMark);
            // Only the end mark's animation has a listener. Its start makes all four views visible
            // and reports the current length once.
            StickerAnimations.fadeInWithListener(endTimeMark, new ViewAnimationHelper.AnimationListenerAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    startTimeText.setVisibility(View.VISIBLE);
                    endTimeText.setVisibility(View.VISIBLE);
                    startTimeMark.setVisibility(View.VISIBLE);
                    endTimeMark.setVisibility(View.VISIBLE);
                    notifyTipsChanged();
                }
            });
        }
    }

    private void hideTips() {
        if (tipsShown) {
            // Cleared immediately, so updateTimeTips stops writing text while the fade-out runs.
            tipsShown = false;
            StickerAnimations.fadeOut(startTimeText);
            StickerAnimations.fadeOut(endTimeText);
            StickerAnimations.fadeOut(startTimeMark);
            StickerAnimations.fadeOutWithListener(endTimeMark, new ViewAnimationHelper.AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // Clears the finished animations before hiding the views, so no animation
                    // state is left on them; onTipsHidden is sent only after they are gone.
                    startTimeText.clearAnimation();
                    endTimeText.clearAnimation();
                    startTimeMark.clearAnimation();
                    endTimeMark.clearAnimation();
                    startTimeText.setVisibility(View.GONE);
                    endTimeText.setVisibility(View.GONE);
                    startTimeMark.setVisibility(View.GONE);
                    endTimeMark.setVisibility(View.GONE);
                    if (tipsListener != null) {
                        tipsListener.onTipsHidden();
                    }
                }
            });
        }
    }

    /**
     * 时间对应的scrollview的偏移量
     */
    private float calcScrollOffset(int millis, int totalDuration, int width) {
        // Time as a fraction of totalDuration, scaled to the given width. 5000 ms of 20000 on a
        // 680 px strip gives 170.
        float scrollPercent = (float) millis
                / totalDuration;
        return width * scrollPercent;
    }


    /**
     * 设置缩略图片大小
     */
    public void setImageSize(int imgWidth, int imgHeight) {

        // Both sizes must be positive. showImages checks the same fields and refuses to run until
        // this has succeeded.
        if (imgWidth <= 0 || imgHeight <= 0) {
            throw new InvalidParameterException("请先设置图片尺寸");
        }

        imageWidth = imgWidth;
        imageHeight = imgHeight;
        setImageHeight(imgHeight);
        setImageWidth(imgWidth);
    }

    private void setImageWidth(int imgWidth) {
        // Changes only frame views that already exist. Views created later take imageWidth from
        // createThumbnailView.
        if (thumbnailLayout.getChildCount() > 0) {
            for (int i = 0; i < thumbnailLayout.getChildCount(); i++) {
                View view = thumbnailLayout.getChildAt(i);
                ViewGroup.LayoutParams vlp = view.getLayoutParams();
                vlp.width = imgWidth;
                view.setLayoutParams(vlp);
            }
            thumbnailLayout.requestLayout();
        }
    }

    private void setImageHeight(int imgHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbnailLayout.getLayoutParams();
        lp.height = imgHeight;
        // The strip and the side marks sit one border thickness inside the container, which is
        // borderWidth taller than the images, so the border frames them at the top and bottom.
        lp.topMargin = borderWidth / 2;
        lp.bottomMargin = borderWidth / 2;
        thumbnailLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams videoContainerLP = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        videoContainerLP.height = borderWidth + imgHeight;
        videoContainer.setLayoutParams(videoContainerLP);

        RelativeLayout.LayoutParams lpLeft = (RelativeLayout.LayoutParams) leftMark.getLayoutParams();
        lpLeft.height = imgHeight;
        lpLeft.topMargin = borderWidth / 2;
        lpLeft.bottomMargin = borderWidth / 2;
        leftMark.setLayoutParams(lpLeft);

        RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams) rightMark.getLayoutParams();
        lpRight.height = imgHeight;
        lpRight.topMargin = borderWidth / 2;
        lpRight.bottomMargin = borderWidth / 2;
        rightMark.setLayoutParams(lpRight);
    }


    public void setEmptyHeaderFooterWidth(int emptyHeaderFooterWidth) {
        // Stored, and applied to both spacer views so the two ends of the strip get the same
        // spacing.
        headerFooterWidth = emptyHeaderFooterWidth;
        ViewGroup.LayoutParams lpHeader = header.getLayoutParams();
        lpHeader.width = emptyHeaderFooterWidth;
        header.setLayoutParams(lpHeader);

        ViewGroup.LayoutParams lpFooter = footer.getLayoutParams();
        lpFooter.width = emptyHeaderFooterWidth;
        footer.setLayoutParams(lpFooter);
    }


    public void showImages(List<VideoDataRetrieverBySoft.Frame> bmps, VideoClip model) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new InvalidParameterException("请先设置图片尺寸");
        }
        loadThumbnails(false, model, bmps);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the loader instance held by the factory when this view leaves the window.
        VideoFrameLoader.VideoFrameLoaderFactory.getInstance().release();
    }

    private void loadThumbnails(boolean append, VideoClip model, List<VideoDataRetrieverBySoft.Frame> images) {

        // A null list empties the strip; the thumbnailCount from any earlier list is left as it
        // was.
        if (images == null) {
            if (thumbnailLayout != null) {
                thumbnailLayout.removeAllViews();
            }
            invalidate();

        } else {
            // Counted before the duration check, so thumbnailCount is updated even when an invalid
            // duration throws below.
            thumbnailCount = images.size();

            // A shared Glide request for Frame models, with center crop, cross-fade and caching of
            // both source and result on disk. Each frame load below starts from it.
            thumbnailRequest = Glide.with(getContext())
                    .from(VideoDataRetrieverBySoft.Frame.class)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            long totalVideoDurationInMs = model.getDuration();
            if (totalVideoDurationInMs <= 0) {
                throw new InvalidParameterException(
                        "参数错误，totalVideoDurationInMs 必须大于0");
            }
            // Used only for the log line. 12500 ms gives 13 images, and 500 ms for the last one.
            int totalImageCount = (int) Math.ceil(totalVideoDurationInMs / 1000F);
            long lastImageDuration = totalVideoDurationInMs % 1000;
            logger.log("showImages 总图片数 " + totalImageCount + "   最后一段长度 " + lastImageDuration);

            // With append false, this replaces the strip's frames; with append true, new frames go
            // after the existing ones.
            if (!append) {
                thumbnailLayout.removeAllViews();
            }
            for (int i = 0; i < thumbnailCount; i++) {
                ImageView imageView = createThumbnailView(1F);
                thumbnailLayout.addView(imageView);

                // Each frame is loaded into its own view at imageWidth x imageHeight, with a
                // 15%-size preview shown first.
                thumbnailRequest.load(images.get(i)).override(imageWidth, imageHeight).thumbnail(0.15F).centerCrop().crossFade().into(imageView);
            }
        }
    }

    /**
     * percent scales only the width; every call here passes 1, which gives a full imageWidth view.
     */
    private ImageView createThumbnailView(float percent) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) (this.imageWidth * percent), this.imageHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        ImageView view = new ImageView(getContext());
        view.setLayoutParams(lp);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }


    public void setTimeOffset(long time) {

    }


    @Override
    public void onScrollChanged(StretchScrollView scrollView, int x, int y, int oldx, int oldy) {
        logger.log("type_value_change newVideo onScrollChanged");
        // Every scroll step restarts the one-second countdown, so the labels stay while the user
        // keeps scrolling.
        tipsHandler.removeCallbacksAndMessages(null);

        tipsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTips();
            }
        }, 1000);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollView, x, y, oldx, oldy);
        }
    }

    @Override
    public void onScrollStateChanged(StretchScrollView.ScrollState scrollType) {
        logger.log("type_value_change newVideo onScrollTypeChanged");

        if (scrollType == StretchScrollView.ScrollState.IDLE){
        } else if (scrollType == StretchScrollView.ScrollState.TOUCH_SCROLL){

        }
        // Forwards the state under the listener's onScrollTypeChanged name.
        if (scrollListener != null) {
            scrollListener.onScrollTypeChanged(scrollType);
        }
    }

    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnScrollListener {

        void onTimeChanged(int offset);

        void onScrollTypeChanged(StretchScrollView.ScrollState scrollType);

        void onScrollChanged(StretchScrollView scrollView, int x, int y,
                             int oldx, int oldy);

    }

    public void setOnTipsChangeListener(OnTipsChangeListener listener) {
        tipsListener = listener;
    }

    public interface OnTipsChangeListener {
        void onTipsHidden();

        void onTipsTextChanged(String seconds);
    }
}
