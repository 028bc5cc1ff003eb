/*
 * Shows one local video full-screen in a dialog. The video sits in a card that grows out of a
 * thumbnail rectangle, and an overlay shows the duration, a selection toggle, a delete menu and a
 * rotate button. The caller must call setEnterAnimationData before the view is created, and
 * setSelectListener and setShowMoreButton before it if they are wanted. initViews builds a
 * VideoPlayPresenter, attaches this fragment to it as its VideoPlayView, and starts it once the
 * video's texture surface exists and on every resume. The VideoPlayView overrides in turn drive
 * the video view, the cover image, the seek bar and the enter and exit animations. Overlay events
 * go back to the fragment through HelperClickListener, are passed on to the VideoSelectListener,
 * and then close the dialog.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.FieldMarker;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.framework.view.videoviews.HoneyVideoViewOld;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserProfileIndex;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.edit.play.VideoPlayPresenter;
import com.talvetra.honeyapp.gui.edit.play.VideoPlayView;
import com.talvetra.honeyapp.gui.edit.play.VideoPresenter;
import com.talvetra.honeyapp.gui.edit.seekbar.VideoSeekBar;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

public class HoneyLocalVideoPlayDialogFragment extends BaseDialogLifeHoldFragment implements View.OnClickListener, VideoPlayView, VideoSeekBar.OnSeekChangeListener {
    public static final String ENTER_ANIMATION_BMP_KEY = "ENTER_ANIMATION_BMP_KEY";
    public static final String ENTER_ANIMATION_BOUNDS_KEY = "ENTER_ANIMATION_BOUNDS_KEY";
    public static final String VIDEO_ENTITY = "VIDEO_ENTITY";
    public static final String DELEGATE_CLASS = "DELEGATE_CLASS";
    protected RelativeLayout container;
    protected ImageView iconView;
    protected MoliveImageView coverView;
    protected RelativeLayout videoContainer;
    protected CardView cardView;
    @FieldMarker
    protected HoneyVideoViewOld videoView;
    /**
     * Screen rectangle of the thumbnail the video opens from. The enter animation starts on it,
     * and the exit animation reads its width and height.
     */
    protected Rect enterBounds;
    private VideoInfo videoInfo;
    protected MoliveImageView favorShowImage;
    protected ObjectAnimator enterAnimator;
    protected VideoPresenter presenter;
    protected VideoSeekBar seekBar;
    private Bitmap enterBitmap;
    private int viewState;
    /**
     * Target card width, height and Y translation for the enter animation. dispatchPause fills
     * these from one of the two fit layouts.
     */
    protected float targetWidth = 0;
    protected float targetHeight = 0;
    protected float targetTranslationX = 0;
    protected float targetTranslationY = 0;
    // true between onCreate and onDestroy
    private boolean alive = false;
    protected ViewGroup videoParent;
    protected LocalVideoHelperView helperView;
    protected boolean showMoreBtn = true;
    /**
     * A no-op default, so the overlay callbacks can call it without a null check until
     * setSelectListener replaces it.
     */
    private VideoSelectListener selectListener = new VideoSelectListener() {
        @Override
        public void onVideoSelected(VideoInfo videoInfo) {
        }

        @Override
        public void onVideoUnselected(VideoInfo videoInfo) {
        }

        @Override
        public void onVideoConfirmed(VideoInfo videoInfo) {
        }
    };

    /**
     * Must be called before the view is created, because initViews and dispatchResume read
     * videoInfo and dismiss the dialog when it is null. Both enter and exit animations need the
     * rect, and the bitmap is the cover shown while the card grows.
     */
    public void setEnterAnimationData(VideoInfo info, Rect rect, Bitmap bitmap) {
        videoInfo = info;
        enterBounds = rect;
        enterBitmap = bitmap;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.HoneyFullDialogAnimationNone);
        // Set here, and cleared in onDestroy before the enter animator is cancelled, so the
        // animation-end callback does no view work after destruction.
        alive = true;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.honey_activity_local_video_play, null);
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it is done here rather than after the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        initViews(view);
        return view;
    }

    protected void initViews(View contentView) {

        container = (RelativeLayout) contentView.findViewById(R.id.container);
        favorShowImage = (MoliveImageView) contentView.findViewById(R.id.favor_show_img);
        videoView = (HoneyVideoViewOld) contentView.findViewById(R.id.video_view);

        seekBar = (VideoSeekBar) contentView.findViewById(R.id.video_seek_bar);
        coverView = (MoliveImageView) contentView.findViewById(R.id.video_cover_view);
        videoContainer = (RelativeLayout) contentView.findViewById(R.id.video_container);
        cardView = (CardView) contentView.findViewById(R.id.video_card_view);
        // Keeps the video view's parent as it is in the inflated layout.
        videoParent = (ViewGroup) videoView.getParent();

        // Creates and attaches the presenter before the surface listener is set below, because
        // that listener calls presenter.start. With no videoInfo this dismisses the dialog, and
        // the branch below dismisses it again.
        dispatchResume();
        ((View) seekBar).bringToFront();
        videoContainer.setBackgroundColor(getResources().getColor(R.color.black));
        videoContainer.setOnClickListener(this);
        cardView.setRadius(getResources().getDimension(R.dimen.video_card_corner));
        // The overlay fills the video container, and the card is then brought to the front of its
        // parent, so the card is drawn over the overlay's full-size layer.
        helperView = new LocalVideoHelperView(getContext());
        helperView.setShowMoreBtn(showMoreBtn);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoContainer.addView(helperView);
        helperView.setLayoutParams(lp);
        cardView.bringToFront();
        if (videoInfo == null) {
            dismiss();
        } else {

            // Playback starts only once the TextureView has a surface. Returning false from
            // onSurfaceTextureDestroyed tells TextureView not to release the SurfaceTexture
            // itself.
            videoView.setSurfaceListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    presenter.start();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
            helperView.setVideoInfo(videoInfo);
            helperView.setHelperClickListener(new LocalVideoHelperView.HelperClickListener() {
                @Override
                public void onOpenRequested() {
                    // Reached only after the user confirms delete in the overlay's menu. The video
                    // is removed through VideoScanner, the listener is told it was confirmed, and
                    // the dialog closes.
                    VideoScanner.deleteVideo(getActivity(), videoInfo);
                    selectListener.onVideoConfirmed(videoInfo);
                    dismiss();
                }

                @Override
                public void onSelectionChanged(boolean selected) {
                    // Each toggle reports selected or unselected to the listener and then closes
                    // the dialog at once.
                    if (selected) {
                        selectListener.onVideoSelected(videoInfo);
                    } else {
                        selectListener.onVideoUnselected(videoInfo);
                    }
                    dismiss();
                }

                @Override
                public void onRotateRequested() {
                    // Rotation is ignored while the enter animation runs. Each tap turns the card
                    // another -90 degrees, and a rotation that is a multiple of 180 means the card
                    // was upright before this tap.
                    try {
                        if (enterAnimator == null || !enterAnimator.isRunning()) {
                            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
                            int targetRotation = (int) cardView.getRotation() - 90;
                            float t, ty, tw;
                            float scaleY, scaleX;
                            // After rotating, the card's layout height lies across the screen. For
                            // example, a 720x1280 video on a 1080-wide screen that was upright
                            // gets width-fit values [972, 546.75, 0]. scaleY makes the long side
                            // 972 px across, and scaleX makes the short side 546.75 px.
                            if (videoInfo.getVideoHeight() > videoInfo.getVideoWidth()) {
                                //竖屏
                                if (cardView.getRotation() % 180 == 0) {
                                    cardView.setRotation(targetRotation);
                                    float[] f = computeWidthFitLayout();
                                    tw = f[0];
                                    t = f[1];
                                    ty = f[2];
                                    scaleY = tw / lp.height;
                                    scaleX = t / lp.width;
                                } else {
                                    cardView.setRotation(targetRotation);
                                    float[] f = computeHeightFitLayout();
                                    tw = f[0];
                                    t = f[1];
                                    ty = f[2];
                                    scaleY = t / lp.height;
                                    scaleX = tw / lp.width;
                                }
                            } else {
//                          横屏
                                if (cardView.getRotation() % 180 == 0) {
                                    cardView.setRotation(targetRotation);

                                    float[] f = computeHeightFitLayout();
                                    tw = f[0];
                                    t = f[1];
                                    ty = f[2];
                                    scaleY = tw / lp.height;
                                    scaleX = t / lp.width;
                                } else {
                                    cardView.setRotation(targetRotation);
                                    float[] f = computeWidthFitLayout();
                                    tw = f[0];
                                    t = f[1];
                                    ty = f[2];
                                    scaleY = t / lp.height;
                                    scaleX = tw / lp.width;
                                }
                            }
//                          变换视频
                            cardView.setTranslationY(ty);
                            cardView.setScaleY(scaleY);
                            cardView.setScaleX(scaleX);
                        }
                    } catch (Exception e) {
                        // The compute methods declare Exception, and any failure here shows a
                        // short toast instead of rotating.
                        MessageToaster.showShortText("视频无法旋转");
                    }
                }
            });

            seekBar.setOnSeekChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is null when the fragment was dismissed for a missing videoInfo.
        if (presenter != null) {
            presenter.start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    /**
     * Builds a fresh presenter for videoInfo's path and attaches this fragment as its view. It
     * must run before anything calls presenter.
     */
    protected void dispatchResume() {
        if (videoInfo == null) {
            dismiss();
        } else {
            presenter = new VideoPlayPresenter();
            presenter.setVideoPath(videoInfo.getVideoPath());

            presenter.attachView(this);
        }

    }

    /**
     * Sets the card's layout size directly, with no scaling or translation.
     */
    protected void resizeCardView(int width, int height) {
        ViewGroup.LayoutParams lp = cardView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        cardView.setLayoutParams(lp);
    }

    /**
     * Picks the card's final size for the enter animation: a video taller than it is wide gets the
     * height fit, and any other gets the width fit. The results are stored in the target fields.
     */
    protected void dispatchPause() throws Exception {
        if (videoInfo.getVideoWidth() < videoInfo.getVideoHeight()) {

            float[] f = computeHeightFitLayout();
            targetWidth = f[0];
            targetHeight = f[1];
            targetTranslationY = f[2];
        } else {
            float[] f = computeWidthFitLayout();
            targetWidth = f[0];
            targetHeight = f[1];
            targetTranslationY = f[2];
        }
    }

    /**
     * Fits the video's long edge to the screen height plus navigation bar minus 200dp, and scales
     * the short edge in the same ratio. It uses min and max, so the result is always tall. For
     * example, a 1920 px screen with no navigation bar at density 3 leaves 1320 px, and a 720x1280
     * video gets width 742.5. ty comes to 80dp minus half of 200dp, which is 240 - 300 = -60 px,
     * so the card sits 20dp above centre.
     */
    private float[] computeHeightFitLayout() throws Exception {
        float w_, t, ty;
        t = Math.min(videoInfo.getVideoWidth(), videoInfo.getVideoHeight());
        w_ = Math.max(videoInfo.getVideoWidth(), videoInfo.getVideoHeight());
        float h_ = DeviceInfoUtil.getScreenHeight() + DeviceInfoUtil.getNavigationBarHeight(getActivity()) - DensityUtils.dpToPx(getContext(), 200);
        w_ = t * h_ / w_;
        ty = DensityUtils.dpToPx(getContext(), 80) - (DeviceInfoUtil.getScreenHeight() + DeviceInfoUtil.getNavigationBarHeight(getActivity()) - h_) / 2;
        return new float[]{w_, h_, ty};
    }

    /**
     * Fits the video's long edge to 90% of the screen width and scales the short edge in the same
     * ratio, with no vertical shift. For example, a 1280x720 video on a 1080 px screen gives width
     * 972 and height 546.75.
     */
    private float[] computeWidthFitLayout() throws Exception {
        float w_, h_, ty, longEdge;
        h_ = Math.min(videoInfo.getVideoWidth(), videoInfo.getVideoHeight());
        longEdge = Math.max(videoInfo.getVideoWidth(), videoInfo.getVideoHeight());
        w_ = ScreenUtils.getScreenWidth(getContext()) * 0.9f;
        h_ = h_ * w_ / longEdge;
        ty = 0;
        return new float[]{w_, h_, ty};
    }

    /**
     * Gives the overlay the card view it reads position and scale from.
     */
    protected void collectLifeControls() {
        helperView.setContentView(cardView);
    }

    @Override
    public void playEnterAnimation() {


        // Any exception from the fit computation, a null enterBounds or a missing bitmap ends up
        // in the catch below, which shows a toast and skips the animation.
        try {
            dispatchPause();
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
            float screenH = DeviceInfoUtil.getScreenHeight() + DeviceInfoUtil.getNavigationBarHeight(getContext());
            float screenW = DeviceInfoUtil.getScreenWidth();

            lp.width = enterBounds.width();
            // The card starts at the thumbnail's width, with a height that keeps the target aspect
            // ratio. For example, a 300 px thumbnail and a 742.5x1320 target give a starting
            // height of 533 and an end scale of 2.475.
            lp.height = (int) (enterBounds.width() * targetHeight / targetWidth);
            // The card's untransformed position is taken as centred on the screen. The start
            // offsets move it from there onto the thumbnail rectangle.
            float orginalTop = (screenH / 2) - (lp.height / 2);
            float originalLeft = (screenW / 2) - (lp.width / 2);

            cardView.setLayoutParams(lp);
            coverView.setImageBitmap(enterBitmap);
            float yStartOffset = this.enterBounds.top - orginalTop;
            float xStartOffset = this.enterBounds.left - originalLeft;
            PropertyValuesHolder pvhTop = PropertyValuesHolder.ofFloat("translationY", yStartOffset, targetTranslationY);
            // The X end value is divided by the end scale, and with targetTranslationX at 0 the
            // card ends horizontally centred.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", xStartOffset, targetTranslationX / (targetWidth / lp.width));
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, targetWidth / lp.width);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, targetHeight / lp.height);
            enterAnimator = ObjectAnimator.ofPropertyValuesHolder(cardView, pvhScaleX, pvhScaleY, pvhX, pvhTop);
            enterAnimator.setDuration(300);
            enterAnimator.start();
            // The gray background fades in with the animation: alpha is 255 times the animated
            // fraction, so it runs from 0 to 255.
            enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float fraction = animation.getAnimatedFraction();
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.background_gray);
                    drawable.setAlpha((int) (255 * fraction));
                    videoContainer.setBackground(drawable);
                }
            });
            enterAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Cancelling also delivers onAnimationEnd. onDestroy clears alive before it
                    // cancels, so no layout or presenter work happens after destruction.
                    if (alive) {
                        videoView.requestLayout();
                        presenter.onEnterAnimationEnd();
                        collectLifeControls();

                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Reached when onDestroy cancels the running animator.
                    presenter.onEnterAnimationCancel();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } catch (Exception e) {
            MessageToaster.showResourceShort(R.string.honey_get_video_info_failed);
        }
    }

    @Override
    public void onInfoUpdated(int commentCount, int favorCount, boolean favored, String avatarUrl, String name) {

    }

    @Override
    public void onUserProfileLoaded(UserProfileIndex userProfileIndex) {

    }

    @Override
    public long getDuration() {
        // These three pass straight through to the video view, so positions and durations use its
        // units.
        return videoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(long position) {
        videoView.seekTo(position);
    }

    @Override
    public void showCover() {
        // The cover is the entry bitmap set in playEnterAnimation, or the captured frame in
        // playExitAnimation.
        coverView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onVideoReady() {

    }

    @Override
    public void onPlaybackEnd() {

    }


    @Override
    public void updateProgress(long current, long total) {
        // Sets the maximum before the progress, so the progress is measured against the new total.
        seekBar.setMax(total);
        seekBar.setProgress(current, 0);
    }

    @Override
    public void pausePlayer() {
        // Pausing stops the video view, and stopping releases it. onDestroy releases it too.
        videoView.stop();
    }

    @Override
    public void stopPlayer() {
        videoView.release();
    }

    @Override
    public Bitmap captureFrame() {
        // Uses the live frame when the texture surface exists, and otherwise falls back to the
        // bitmap passed in with setEnterAnimationData.
        return videoView.hasSurface() ? videoView.getBitmap() : enterBitmap;
    }

    @Override
    public void onVideoIdReceived(String videoId) {

    }

    @Override
    public void playExitAnimation() {
        // The overlay is hidden, and the cover shows the last frame in place of the video view,
        // which stops and is removed from layout.
        helperView.setVisibility(View.INVISIBLE);
        coverView.setVisibility(View.VISIBLE);
        final Bitmap bmp = captureFrame();
        coverView.setImageBitmap(bmp);
        videoView.stop();
        videoView.setVisibility(View.GONE);
        final float targetW = enterBounds.width();
        final float targetH = enterBounds.height();
        final float tragetY = (enterBounds.top + enterBounds.bottom) / 2 - (cardView.getTop() + cardView.getBottom()) / 2;
        int cw = coverView.getWidth();
        int ch = coverView.getHeight();
        PropertyValuesHolder.ofFloat("translationY", 0, tragetY);
        PropertyValuesHolder.ofFloat("translationX", 0, enterBounds.left + (enterBounds.width() - ScreenUtils.getScreenWidth(getContext())) / 2);
        PropertyValuesHolder.ofFloat("scaleX", 1.0f, targetW / cw);
        PropertyValuesHolder.ofFloat("scaleY", 1.0f, targetH / ch);
        // The card fades from opaque to clear over 300 ms while the gray background alpha goes
        // from 255 down to 0. The captured bitmap is recycled when the fade ends.
        ObjectAnimator customAnim = ObjectAnimator.ofFloat(cardView, "alpha", 1.0f, 0.0f);
        customAnim.setDuration(300);
        customAnim.start();
        customAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.background_gray);
                drawable.setAlpha((int) (255 * (1 - fraction)));
                videoContainer.setBackground(drawable);

            }
        });
        customAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (bmp != null) bmp.recycle();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // alive is cleared before the player is released and the animator cancelled, for the
        // reason given at the enter animation's end callback.
        alive = false;
        stopPlayer();
        if (enterAnimator != null) {
            enterAnimator.cancel();
        }
    }

    @Override
    public void startPlayback(final String url) {
        // Only acts while the video view has no surface. The presenter is registered as the player
        // listener before the URI is set. Playback is switched off, the URI set, and then switched
        // back on. Any exception is logged, not rethrown.
        if (!videoView.hasSurface()) {
            synchronized (this) {
                videoView.addPlayerListener(presenter);
                try {
                    videoView.setPlayWhenReady(false);
                    videoView.setVideoUri(Uri.parse(url));
                    videoView.setPlayWhenReady(true);
                } catch (Exception e) {
                    TaggedLogger.getInstance().logException(e);
                }
            }
        }
    }

    @Override
    public void hideCover() {
        coverView.setVisibility(View.GONE);
    }

    @Override
    public void onBufferingChanged(int state) {

    }


    @Override
    public void onClick(View v) {
        // A tap on the video container closes the dialog, and any exception thrown by dismiss is
        // ignored.
        try {
            dismiss();
        } catch (Exception e) {

        }
    }


    public static interface VideoSelectListener {
        void onVideoSelected(VideoInfo video);

        void onVideoUnselected(VideoInfo video);

        void onVideoConfirmed(VideoInfo video);
    }

    /**
     * Replaces the no-op default. Selection and delete callbacks go to it.
     */
    public void setSelectListener(VideoSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onSourceChanged(int src, String videoId) {

    }

    @Override
    public void onFavorStateChanged() {

    }

    @Override
    public void onCommentClicked() {

    }


    @Override
    public void onLikeChanged(int isLike, int favorCount) {

    }

    @Override
    public void onSeekChange(int playerState, long progress) {
        // State 0 marks the presenter as not playing while the bar is dragged, state 1 seeks as
        // the bar moves, and state 2 seeks to the final spot and marks playback as playing again.
        // Other values do nothing.
        switch (playerState) {
            case 0: {

                presenter.setPlaying(false);
            }
            break;
            case 1: {
                seekPlayer(progress);
            }
            break;
            case 2: {
                videoView.seekTo(progress);
                presenter.setPlaying(true);
            }
            break;
        }
    }

    private void seekPlayer(long progress) {
        videoView.seekTo(progress);
    }

    public void setShowMoreButton(boolean showMoreBtn) {
        this.showMoreBtn = showMoreBtn;
    }

    /**
     * The overlay drawn over the video: the duration text, a selection toggle, a more button that
     * opens a delete menu, and a rotate button. Clicks are reported through HelperClickListener,
     * whose default does nothing.
     */
    public static class LocalVideoHelperView extends RelativeLayout implements View.OnClickListener {
        private TextView durationView;
        private MoliveImageView cancelButton;
        private TextView selectorView;
        private MoliveImageView moreButton;
        private View contentView;
        private VideoInfo videoInfo;
        private ImageView rotateButton;
        private boolean selectedState = false;
        /**
         * A no-op default, so clicks before setHelperClickListener is called do nothing.
         */
        private HelperClickListener helperClickListener = new HelperClickListener() {
            @Override
            public void onOpenRequested() {
            }

            @Override
            public void onSelectionChanged(boolean selected) {
            }

            @Override
            public void onRotateRequested() {

            }
        };

        public LocalVideoHelperView(Context context) {
            super(context);
            initViews();
        }

        public LocalVideoHelperView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public LocalVideoHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        private void initViews() {
            inflate(getContext(), R.layout.honey_video_local_play_help_layout, this);
            int statusBarHeight = DeviceInfoUtil.getStatusBarHeight();
            // Top padding equal to the status bar height keeps the overlay's content below the
            // status bar.
            setPadding(0, statusBarHeight, 0, 0);

            durationView = (TextView) findViewById(R.id.video_duration_view);
            cancelButton = (MoliveImageView) findViewById(R.id.video_cancel_btn);
            selectorView = (TextView) findViewById(R.id.video_selector_image);
            moreButton = (MoliveImageView) findViewById(R.id.video_more_btn);
            rotateButton = (ImageView) findViewById(R.id.rotate_button);
            selectorView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            rotateButton.setOnClickListener(this);
        }

        public void setShowMoreBtn(boolean showMoreBtn) {
            if (showMoreBtn) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the hidden button still takes its place in the
                // layout.
                moreButton.setVisibility(View.INVISIBLE);
            }
        }

        public void setContentView(View view) {
            contentView = view;
        }

        /**
         * Centres the duration text in the gap above the scaled card. Scaling about the centre
         * lifts the top edge by half the extra height. For example, with top 400, no translation,
         * height 1000 and scale 1.2, dh is 200 and the visible top is at 300. A 40 px text then
         * goes at y 130. It needs setContentView to have been called first.
         */
        private void alignDurationText() {
            float scaleY = contentView.getScaleY();
            float h = contentView.getHeight();
            float top = contentView.getY();
            float translationY = contentView.getTranslationY();
            float y0 = top + translationY;
            float dh = h * scaleY - h;
            float y = Math.abs(y0 - dh / 2);
            float textHeight = durationView.getHeight();
            float marginTop = (y - textHeight) / 2;
            durationView.setY(marginTop);
            durationView.setVisibility(View.VISIBLE);
        }

        /**
         * Needs a non-null info. Its duration goes through the int cast into formatDuration, and
         * its selected flag sets the starting toggle state.
         */
        public void setVideoInfo(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
            setDuration((int) videoInfo.getVideoDuration());
            setSelected(videoInfo.isSelected());
        }

        public void setDuration(int duration) {
            durationView.setText(formatDuration(duration));
        }

        /**
         * Overrides View.setSelected without calling super. Only the selector view and the local
         * flag change, and that flag is what the next toggle flips.
         */
        @Override
        public void setSelected(boolean selected) {
            selectedState = selected;
            selectorView.setSelected(selected);
        }

        public static interface HelperClickListener {
            void onOpenRequested();

            void onSelectionChanged(boolean selected);

            void onRotateRequested();
        }

        public void setHelperClickListener(HelperClickListener listener) {
            helperClickListener = listener;
        }


        /**
         * Turns milliseconds into "MM : SS" with a zero in front of single digits, and caps
         * minutes at 59. For example, 3,725,000 ms is 62 minutes, which is capped to "59 : 05".
         */
        private String formatDuration(int duration) {

            int minute = (duration / 1000) / 60;
            if (minute > 59) {
                minute = 59;
            }
            int second = (duration / 1000) % 60;
            String minText = (minute < 10 ? "0" + minute : "" + minute);
            String secText = (second < 10 ? "0" + second : "" + second);
            String text = minText + " : " + secText;
            return text;

        }

        @Override
        public void onClick(View v) {
            // The selector flips the stored state and reports the new value. The more button
            // offers delete or cancel, and only index 0 is handled: it closes the list and asks
            // for confirmation. Confirming calls onOpenRequested, where the fragment deletes the
            // video.
            if (v.getId() == R.id.video_selector_image) {
                selectedState = !selectedState;
                helperClickListener.onSelectionChanged(selectedState);
            } else if (v.getId() == R.id.video_more_btn) {
                final ListAlertDialog dialog = new ListAlertDialog(getContext(), new String[]{DeviceInfoUtil.getStringRes(R.string.honey_video_delete), DeviceInfoUtil.getStringRes(R.string.honey_btn_cancel)});
                dialog.setItemSelectedListener(new OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int index) {
                        switch (index) {
                            case 0: {
                                dialog.dismiss();
                                HalfAlertDialog.create(getContext(), R.string.honey_video_confirm_delete, null, new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        helperClickListener.onOpenRequested();

                                    }
                                }).show();

                            }
                            break;
                        }
                    }
                });
                dialog.setCentered(true);
                dialog.show();

            } else if (v.getId() == R.id.rotate_button) {
                if (helperClickListener != null) {
                    helperClickListener.onRotateRequested();

                }
            }
        }
    }
}
