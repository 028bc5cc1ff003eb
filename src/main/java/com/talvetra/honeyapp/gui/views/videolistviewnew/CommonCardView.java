/*
 * A list card that plays one video and shows its author avatar, like, comment, follow, tag and
 * share controls, and that can turn a wide video sideways into full screen. bindData gives a
 * GenerateVideoEntity to a VideoDetailPresenter (cardModel), sizes the video with layoutVideo and
 * redraws the controls through refreshViews. The presenter is attached in onAttachedToWindow and
 * drives the card through the CardListener methods. Device turns or the full-video button call
 * rotateVideo, which animates bodyLayout and opens a per-Context FullMaskPopWindow over the card;
 * restoreRotation animates back and closes it once the scale returns to 1. The fullMode and paused
 * flags are shared by these paths and decide whether the pause mask may show.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.permission.HoneyPermissionActivity;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.FullScreenEvent;
import com.talvetra.honeyapp.foundation.util.DoubleTapTouchListener;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.FullScreenController;
import com.talvetra.honeyapp.gui.activities.HoneyListVideoPlayActivity;
import com.talvetra.honeyapp.gui.video.preload.CardListener;
import com.talvetra.honeyapp.gui.video.preload.VideoDetailPresenter;
import com.talvetra.honeyapp.gui.views.dialog.VideoDialogHelper;
import com.talvetra.honeyapp.gui.views.share.PublishShareView;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.player.VideoPlayTextureLayout;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.popup.FloatLayer;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Implements CardListener so the VideoDetailPresenter can call back into it. Every child view
 * comes from one inflated layout, so bindViews must run before any method touches a view field.
 */
public class CommonCardView extends CardView implements CardListener {
    protected FrameLayout rootLayout;
    protected FrameLayout bodyLayout;

    protected VideoPlayTextureLayout videoPlayer;
    protected MoliveImageView avatarImage;
    protected TextView followButton;
    protected MoliveImageView favorIcon;
    protected MoliveImageView favorShowIcon;
    protected TextView favorCountText;
    protected MoliveImageView commentIcon;
    protected TextView commentCountText;
    protected View commentLayout;
    protected ImageButton shareButton;
    protected TextView tagsText;
    protected FrameLayout tagsLayout;
    protected ImageView pauseIcon;
    protected LinearLayout controlLayout;
    protected ImageButton fullVideoButton;
    protected FrameLayout pauseMask;

    /**
     * Set by single taps on the player and by the full-screen tap handler. setFullMode(false)
     * reads it to decide whether the pause mask comes back.
     */
    protected boolean paused = false;
    protected PublishShareView shareView;
    /**
     * Pixel size of the video body. layoutVideo writes it, and bindData passes it to the player.
     */
    protected int displayWidth;
    protected int displayHeight;
    protected CommentDialogFragment commentDialog;
    /**
     * Last orientation seen by onOrientationChanged. restoreRotation resets it to CLOCK_0, so the
     * next sideways turn counts as a change.
     */
    protected RecordManager.OrientationChangedListener.Orientation orientation = RecordManager.OrientationChangedListener.Orientation.CLOCK_0;
    protected TaggedLogger logger = new TaggedLogger("CommonCardView");
    protected VideoDetailPresenter cardModel = new VideoDetailPresenter();
    /**
     * Holds the dialog returned by the share button's createMoreDialog; while it shows,
     * orientation changes are ignored.
     */
    protected DialogFragment dialog;
    /**
     * When false, ordinary tags stay hidden; the is_open == 2 label still shows.
     */
    protected boolean enableTag = true;

    private int videoWidth;
    private int videoHeight;
    LifeHolderOwner lifeHolder;
    protected GenerateVideoEntity videoEntity;

    PlayCallback playCallback;

    public interface PlayCallback {
        void onProgress(long position);
    }

    public CommonCardView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public CommonCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }


    public CommonCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Inflates into this card itself, then looks up the child views before attaching listeners,
     * because setListeners dereferences those view fields.
     */
    private void inflateLayout(Context context) {
        View view = inflate(context, R.layout.honey_listitem_discover, this);
        bindViews(view);
        setListeners();
        cardModel = new VideoDetailPresenter();

    }

    @Override
    public void onShow() {
        // Clears any user pause and hands playback to the presenter instead of starting the player
        // directly.
        paused = false;
        setFocusable(true);
        cardModel.playVideo();
    }

    /**
     * 开始真正的播放
     */
    private void playVideo() {
        // A video the user paused on this same player is resumed in place. Anything else restarts
        // from position 0 with the presenter's cached URL through the shared VideoPlayerManager,
        // and the texture layout is then bound to that manager and presenter.
        if (videoPlayer.isCurrentVideo() && videoPlayer.isPausedByUser()) {
            videoPlayer.resumeVideo();
        } else {
            VideoPlayerManager player = VideoPlayerManager.getInstance();
            //4.初始化视频播放器
            player.playInActivityFromStart(Uri.parse(cardModel.getCachedUrl()), 0, null);
            if (videoPlayer != null && cardModel != null) {
                videoPlayer.play(getContext(), player, cardModel);
            }
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onOrientationChanged(RecordManager.OrientationChangedListener.Orientation orientation, boolean force) {
        // Only a card whose context is the foreground activity reacts.
        if (getContext() == AppManager.getInstance().getCurrentActivity()) {
            RecordManager.OrientationChangedListener.Orientation oldOrientation = this.orientation;
            // The new orientation is stored before the dialog checks, so a turn made while a
            // dialog is open does not count as a change later.
            this.orientation = orientation;
            if (commentDialog.isShowing()) {
                return;
            }
            if (dialog != null) {
                if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    return;
                }
            }
            // Rotation needs three things: a player wider than tall, the card's visible rect
            // starting at left 0, and an actual change of orientation. force skips all three,
            // which is how the full-video button works. Upright and upside-down restore; CLOCK_3
            // turns the body -90 degrees and CLOCK_9 turns it 90 degrees. For example, force with
            // CLOCK_9 ends in rotateVideo(90).
            if ((isLandscape() && isFullyVisible() && orientation != oldOrientation) || force) {
                if (orientation == RecordManager.OrientationChangedListener.Orientation.CLOCK_0 ||
                        orientation == RecordManager.OrientationChangedListener.Orientation.CLOCK_6) {
                    restoreRotation();
                } else {
                    if (orientation == RecordManager.OrientationChangedListener.Orientation.CLOCK_3) {
                        rotateVideo(-90);
                    } else if (orientation == RecordManager.OrientationChangedListener.Orientation.CLOCK_9) {
                        rotateVideo(90);
                    }
                }
            }
        }
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public void showComments() {
        // Opens the comment dialog only if it is not already showing. The context is cast to
        // HoneyPermissionActivity, so the card has to live in such an activity.
        if (commentDialog != null && !commentDialog.isShowing()) {
            commentDialog.showIn((HoneyPermissionActivity) getContext());
        }
    }

    /**
     * 暂停视频播放
     */
    @Override
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
    }

    public void setILifeHoldable(LifeHolderOwner lifeHoldable) {
        this.lifeHolder = lifeHoldable;
    }

    /**
     * bind data to cell
     */
    public void bindData(GenerateVideoEntity generateVideoEntity, boolean enableTag, PlayCallback callback) {
        // Order matters. layoutVideo reads the entity through cardModel, so setVideo comes first.
        // setPresenterData needs the displayWidth and displayHeight that layoutVideo has just
        // computed.
        reset();
        setEnableTag(enableTag);

        //0.绑定model
        cardModel.setVideo(generateVideoEntity, lifeHolder);
        commentDialog.setVideo(generateVideoEntity);//绑定评论组件数据源
        //1.绑定播放回调
        playCallback = callback;
        //2.计算视频视图比例
        layoutVideo(false);
        videoPlayer.setPresenterData(cardModel, displayWidth, displayHeight);

        // The avatar loads from the small album URL built from the entity's avatar field.
        avatarImage.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(cardModel.getVideo().getAvatar())));
        refreshViews();
        //5.绑定遮罩控件
        setPauseMaskVisible(false);
        if (shareView != null) {
            shareView.setVideoId(generateVideoEntity.getVideoid());
            shareView.setLogId("");
            // The share view uses the pause mask as its container.
            shareView.setViewContainer(pauseMask);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    public void setEnableTag(boolean enableTag) {
        this.enableTag = enableTag;
    }

    private void updateTags() {
        // is_open == 2 takes the first branch: the green drawable, an opaque ARGB text colour and
        // the first tag's text. If there is no tag, or its text is empty, the text falls back to
        // the honey_video_state_private string. Otherwise the first tag shows in white only when
        // its style is not 1 and enableTag is set. Every other case hides the layout as INVISIBLE,
        // which keeps its space.
        if (cardModel.getVideo().getIs_open() == 2) {

            tagsLayout.setVisibility(VISIBLE);
            tagsText.setTextColor(0xFF50E2C1);
            Drawable icon = getResources().getDrawable(R.drawable.honey_icon_profile_private_green);
            // Bounds must be set explicitly, because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws the drawable at its current bounds.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tagsText.setCompoundDrawables(icon, null, null, null);
            tagsText.setCompoundDrawablePadding(DeviceInfoUtil.dipToPx(3));
            String text = "";
            if (cardModel.getVideo().getTags() != null && cardModel.getVideo().getTags().size() > 0) {
                text = cardModel.getVideo().getTags().get(0).getText();
            }
            if (TextUtils.isEmpty(text)) {
                text = DeviceInfoUtil.getStringRes(R.string.honey_video_state_private);
            }
            tagsText.setText(text);
        } else if (cardModel.getVideo().getTags() != null && cardModel.getVideo().getTags().size() > 0 && cardModel.getVideo().getTags().get(0).getStyle() != 1 && enableTag) {
            tagsText.setTextColor(0xFFFFFFFF);
            tagsText.setCompoundDrawables(null, null, null, null);
            String text = "";
            if (cardModel.getVideo().getTags() != null && cardModel.getVideo().getTags().size() > 0) {
                text = cardModel.getVideo().getTags().get(0).getText();
            }
            // An empty tag text hides the whole tag layout.
            if (TextUtils.isEmpty(text)) {
                tagsLayout.setVisibility(INVISIBLE);
            } else {
                tagsLayout.setVisibility(VISIBLE);
                tagsText.setText(text);
            }
        } else {
            tagsLayout.setVisibility(INVISIBLE);
        }
    }

    private void updateFollow() {
        // The button hides when recommend_follow is 0 or when the author's hid equals the
        // signed-in user id, ignoring case; in all other cases it shows.
        if (cardModel.getVideo().getRecommend_follow() == 0) {
            followButton.setVisibility(GONE);
        } else if (cardModel.getVideo().getHid().equalsIgnoreCase(UserManager.getInstance().getUserId())) {
            followButton.setVisibility(GONE);
        } else {
            followButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setCoverViewUrl(String url) {
        if (videoPlayer != null) {
            videoPlayer.setCoverViewUrl(url);
        }
    }

    private void updateLike() {
        // The icon has three states: liked; not liked with a positive count; not liked with a
        // count of 0. The count text is hidden at zero, so a count of 0 shows only the icon.
        if (cardModel.getVideo().getIs_like() == 1) {
            favorIcon.setImageResource(R.drawable.honey_icon_feed_like_press_on);
        } else {
            if (cardModel.getVideo().getFav_count() > 0) {
                favorIcon.setImageResource(R.drawable.honey_icon_feed_like_normal_on);
            } else {
                favorIcon.setImageResource(R.drawable.honey_icon_feed_like_normal_off);
            }
        }

        favorCountText.setText(cardModel.getVideo().getFav_count() + "");
        favorCountText.setVisibility(cardModel.getVideo().getFav_count() > 0 ? VISIBLE : GONE);
    }

    private void updateComment() {
        // The icon depends on whether any comments exist, and the number is hidden when the count
        // is 0.
        if (cardModel.getVideo().getComment_count() > 0) {
            commentIcon.setImageResource(R.drawable.honey_icon_feed_comment);
        } else {
            commentIcon.setImageResource(R.drawable.honey_icon_feed_comment_normal);
        }
        commentCountText.setText(cardModel.getVideo().getComment_count() + "");
        commentCountText.setVisibility(cardModel.getVideo().getComment_count() > 0 ? VISIBLE : GONE);
    }

    private void bindViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
        bodyLayout = (FrameLayout) view.findViewById(R.id.cell_body_layout);
        videoPlayer = (VideoPlayTextureLayout) view.findViewById(R.id.video_view);
        pauseMask = (FrameLayout) view.findViewById(R.id.video_pause_mask);
        fullVideoButton = (ImageButton) view.findViewById(R.id.full_video_btn);
        shareView = (PublishShareView) view.findViewById(R.id.publish_share_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fullVideoButton.getLayoutParams();
        fullVideoButton.setLayoutParams(params);
        avatarImage = (MoliveImageView) view.findViewById(R.id.cell_avator_img);
        followButton = (TextView) view.findViewById(R.id.follow_btn);
        favorIcon = (MoliveImageView) view.findViewById(R.id.favor_status_img);
        favorCountText = (TextView) view.findViewById(R.id.favor_num_tv);
        favorShowIcon = (MoliveImageView) view.findViewById(R.id.favor_show_img);
        commentIcon = (MoliveImageView) view.findViewById(R.id.comment_status_img);
        commentCountText = (TextView) view.findViewById(R.id.comment_num_tv);
        commentLayout = view.findViewById(R.id.comment_layout_added);
        shareButton = (ImageButton) view.findViewById(R.id.share_btn);
        tagsLayout = (FrameLayout) view.findViewById(R.id.tags_layout);
        tagsText = (TextView) view.findViewById(R.id.tags_tv);
        pauseIcon = (ImageView) view.findViewById(R.id.video_pause_play);
        controlLayout = (LinearLayout) view.findViewById(R.id.control_layout);
        // When DeviceInfoUtil.isKeyboardVisible() is false, the controls get bottom padding of the
        // navigation bar height plus 15dp; otherwise the padding is just 15dp. Example: a 48px bar
        // with 15dp at 3x density gives 48 + 45 = 93px.
        if (!DeviceInfoUtil.isKeyboardVisible()) {
            controlLayout.setPadding(0, 0, 0, DeviceInfoUtil.getNavigationBarHeight(getContext()) + DeviceInfoUtil.dipToPx(15));
        } else {
            controlLayout.setPadding(0, 0, 0, DeviceInfoUtil.dipToPx(15));
        }

        // The bottom strip is exactly one navigation bar tall, and it is visible only while the
        // comment dialog is up.
        FrameLayout.LayoutParams commentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfoUtil.getNavigationBarHeight(getContext()));
        commentLayoutParams.gravity = Gravity.BOTTOM;
        commentLayout.setLayoutParams(commentLayoutParams);

        // Each card creates one comment dialog here, and bindData points it at each newly bound
        // entity.
        commentDialog = new CommentDialogFragment();
        commentDialog.setShowHideListener(new CommentDialogFragment.ShowHideListener() {
            @Override
            public void onShown() {
                commentLayout.setVisibility(VISIBLE);
                // For wider-than-tall videos the body moves from centred to the top, below the
                // status bar plus 64dp, and the pause icon hides while the dialog is up.
                if (cardModel.getVideo().getWidth() > cardModel.getVideo().getHeight()) {
                    FrameLayout.LayoutParams bodyParams = (FrameLayout.LayoutParams) bodyLayout.getLayoutParams();
                    bodyParams.gravity = Gravity.TOP;
                    bodyParams.setMargins(0, DeviceInfoUtil.getStatusBarHeight() + DeviceInfoUtil.dipToPx(64), 0, 0);
                    pauseIcon.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onDestroyed() {
                commentLayout.setVisibility(GONE);
                pauseIcon.setVisibility(VISIBLE);
                // Undoes onShown for wide videos: the body is centred again with zero margins.
                // When the keyboard-visible check holds, the video container's vertical shift is
                // also cleared.
                if (cardModel.getVideo().getWidth() > cardModel.getVideo().getHeight()) {
                    FrameLayout.LayoutParams bodyParams = (FrameLayout.LayoutParams) bodyLayout.getLayoutParams();
                    bodyParams.gravity = Gravity.CENTER;
                    bodyParams.setMargins(0, 0, 0, 0);
                    if (DeviceInfoUtil.isKeyboardVisible()) {
                        ((FullScreenController) getContext()).getVideoContainer().setTranslationY(0);
                    }
                }
            }
        });

        commentDialog.setCommentCountListener(new CommentDialogFragment.CommentCountListener() {

            @Override
            public void onCommentAdded() {
                // Each added comment raises the stored count by one through the presenter, and
                // each removed comment lowers it by one.
                cardModel.setCommentCount(cardModel.getVideo().getComment_count() + 1);
            }

            @Override
            public void onCommentRemoved() {
                cardModel.setCommentCount(cardModel.getVideo().getComment_count() - 1);


            }
        });
    }

    @Override
    public void refreshViews() {
        // Redraws all four control groups from the presenter's current entity. Each one reads
        // cardModel.getVideo(), so a video must already be bound.
        updateComment();
        updateLike();
        updateFollow();
        updateTags();
    }

    @Override
    public void release() {
        // Closes what this card may have left on screen: the comment dialog, the full-screen
        // rotation if active, and the shared share and report dialogs. An exception in any step is
        // caught and ignored, and the steps after it are skipped.
        try {
            if (commentDialog != null) {
                commentDialog.dismiss();
            }
            if (fullMode)
                restoreRotation();
            VideoDialogHelper.dismissShareDialog();
            VideoDialogHelper.dismissReportDialog();
        } catch (Exception e) {
        }

    }

    @Override
    public void onPlayVideo(String videoId, String videoUrl) {
        // The id and URL arguments are not used; playVideo reads the cached URL from cardModel.
        playVideo();
    }

    @Override
    public void onOpenStateChanged(int state) {
        // Writes the new open state into the bound entity and redraws. Through updateTags this can
        // switch the tag label between its two styles.
        if (cardModel != null) {
            cardModel.getVideo().setIs_open(state);
            refreshViews();
        }
    }

    @Override
    public void onAlreadyFollowed() {
        MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_already_follow_other_tip));
    }

    @Override
    public void onDataUpdated() {

    }

    private void setListeners() {
        // A double tap toggles like. A single tap pauses when the current video is playing and was
        // not paused by the user; otherwise it resumes. Either way, paused is kept in step.
        videoPlayer.setOnTouchListener(new DoubleTapTouchListener() {
            @Override
            public void onDoubleTap() {
                toggleLike();
            }

            @Override
            public void onSingleTap() {
                if (videoPlayer != null) {
                    if (!videoPlayer.isPausedByUser() && videoPlayer.isCurrentVideo()) {
                        paused = true;
                        videoPlayer.pauseVideo();
                    } else {
                        paused = false;
                        videoPlayer.resumeVideo();
                    }
                }
            }
        });
        avatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cardModel.shareVideo();
            }
        });
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cardModel.followAuthor();
            }
        });
        commentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments();
            }
        });
        favorIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the like flag locally first and plays the heart animation only when
                // turning like on, then sends the change with likeVideo, in the same steps as
                // toggleLike.
                if (cardModel.getVideo().getIs_like() == 0) {
                    cardModel.setLiked(true);
                    playLikeAnimation();
                } else {
                    cardModel.setLiked(false);
                }
                cardModel.likeVideo();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the created dialog so onOrientationChanged can tell that it is open.
                dialog = cardModel.createMoreDialog();
            }
        });
        fullVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced CLOCK_9 turns the body 90 degrees into full screen without the device
                // being turned.
                onOrientationChanged(RecordManager.OrientationChangedListener.Orientation.CLOCK_9, true);
            }
        });
    }

    public void setPauseMaskVisible(boolean visible) {
        // The mask never shows in full mode, whatever visible says.
        if (visible && !fullMode) {
            pauseMask.setVisibility(VISIBLE);
        } else {
            pauseMask.setVisibility(GONE);
        }
    }

    public void setPlayEventListener(VideoPlayerManager.PlayerListener listener) {
        videoPlayer.setEventListener(listener);
    }


    final void playLikeAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Four animators run together for 800ms with deceleration: translation from 300px to 0,
        // alpha from 0 to 1, and both scales from 0.3 to 1. The icon slides into place while it
        // grows and fades in, and it is visible only between start and end.
        ValueAnimator transAnim = ValueAnimator.ofFloat(300, 0);
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        ValueAnimator scaleXAnim = ValueAnimator.ofFloat(0.3f, 1);
        ValueAnimator scaleYAnim = ValueAnimator.ofFloat(0.3f, 1);

        // In full mode the icon takes the popup's rotation so it turns with the sideways video.
        if (fullMode) {
            favorShowIcon.setRotation(FullMaskPopWindow.getInstance(getContext()).getDegree());
        } else {
            favorShowIcon.setRotation(0);
        }

        transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (fullMode) {
                    // In rotated full screen the icon moves along the screen's x axis
                    float value = (float) animation.getAnimatedValue();
                    // A positive degree (the 90-degree turn) negates the offset, so the icon moves
                    // from -300 to 0 on x; at -90 it moves from 300 to 0.
                    if (FullMaskPopWindow.getInstance(getContext()).getDegree() > 0) {
                        value = -value;
                    }
                    favorShowIcon.setTranslationX(value);
                } else {
                    float value = (float) animation.getAnimatedValue();
                    favorShowIcon.setTranslationY(value);
                }
            }
        });

        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                favorShowIcon.setAlpha(value);
            }
        });

        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                favorShowIcon.setScaleX(value);
            }
        });

        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                favorShowIcon.setScaleY(value);
            }
        });

        animatorSet.playTogether(transAnim, alphaAnim, scaleXAnim, scaleYAnim);
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                favorShowIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                favorShowIcon.setVisibility(GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Clears only the avatar and the pause flag; bindData overwrites everything else.
     */
    public void reset() {
        avatarImage.setImageDrawable(null);
        paused = false;
    }

    /**
     * True while FullMaskPopWindow is shown over this card; only setFullMode changes it.
     */
    protected boolean fullMode = false;

    /**
     * Entering full mode configures the per-Context popup: a click on its small button restores
     * rotation, a double tap toggles like, and show places it at the given degree. Leaving full
     * mode shows the activity's close button again when that activity is a
     * HoneyListVideoPlayActivity, dismisses the popup, and lets the pause mask follow paused. Any
     * exception is caught and dropped.
     */
    protected void setFullMode(boolean fullMode, final int toDegree) {
        try {
            this.fullMode = fullMode;
            if (fullMode) {
                // The card and listeners are set before show, because show calls bindListeners,
                // which passes degree to the control view; these fields are read later, when
                // gestures fire.
                FullMaskPopWindow.getInstance(getContext()).setCardView(this).setLayoutClickListener(new OnLayoutClickListener() {
                    @Override
                    public void onClick(View view, boolean isRoot) {
                        if (!isRoot) {
                            restoreRotation();
                        }
                    }
                }).setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        toggleLike();
                        return true;
                    }
                }).show(this, toDegree);
                setPauseMaskVisible(false);
            } else {
                if (AppManager.getInstance().getCurrentActivity() instanceof HoneyListVideoPlayActivity) {
                    ((HoneyListVideoPlayActivity) AppManager.getInstance().getCurrentActivity()).setCloseVisible(true);
                }
                FullMaskPopWindow.getInstance(getContext()).dismiss();
                setPauseMaskVisible(isPaused());
            }
        } catch (Exception e) {

        }

    }

    public void toggleLike() {
        // With no bound video there is nothing to like.
        if (cardModel.getVideo() == null) {
            return;
        }
        if (cardModel.getVideo().getIs_like() == 0)

        {
            cardModel.setLiked(true);
            playLikeAnimation();
        } else

        {
            cardModel.setLiked(false);
        }
        cardModel.likeVideo();
    }


    /**
     * These are the animators of the rotation in progress. rotateSet is cancelled before a new one
     * starts, so a rotate and a restore never animate at the same time.
     */
    ValueAnimator scaleAnimator;
    ValueAnimator rotateAnimator;
    AnimatorSet rotateSet;

    /**
     * Enters full mode, then over 300ms animates bodyLayout from its current rotation to the
     * target and from its current scale to screen width divided by player height. Example: a
     * 1920x1080 video on a 1080px-wide screen is laid out at 1080x607, so the scale goes to
     * 1080/607, about 1.78, and the turned video spans the screen width. Afterwards the controls
     * and the full button hide and a FullScreenEvent(true) is posted.
     */
    private synchronized void rotateVideo(int rotate) {
        setFullMode(true, rotate);
        if (rotateSet != null) {
            rotateSet.cancel();
            rotateSet = null;
        }
        // Any non-zero turn closes the shared share and report dialogs.
        if (rotate != 0) {
            VideoDialogHelper.dismissShareDialog();
            VideoDialogHelper.dismissReportDialog();
        }
        rotateAnimator = ValueAnimator.ofFloat(bodyLayout.getRotation(), rotate);
        rotateAnimator.setDuration(300);
        final int finalDegree = rotate;
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                bodyLayout.setRotation(rotation);
                if (getContext() instanceof FullScreenController && DeviceInfoUtil.isKeyboardVisible()) {
                    // Move the video container towards the screen center as the rotation progresses
                    View container = ((FullScreenController) getContext()).getVideoContainer();
                    // target is the distance that centres the container's content area within the
                    // screen height plus navigation bar. rotation/finalDegree moves toward 1 as
                    // the turn proceeds, so the shift grows with it. Example: at 45 of 90 degrees,
                    // half of target is applied.
                    float target = (DeviceInfoUtil.getScreenHeight() + DeviceInfoUtil.getNavigationBarHeight(getContext())
                            - (container.getHeight() - container.getPaddingTop() - container.getPaddingBottom())) / 2 - container.getY();
                    container.setTranslationY(Math.abs(rotation / finalDegree) * target);
                }
            }
        });

        scaleAnimator = ValueAnimator.ofFloat(bodyLayout.getScaleX(), (float) DeviceInfoUtil.getScreenWidth() / videoPlayer.getHeight());
        scaleAnimator.setDuration(300);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                bodyLayout.setScaleX(scale);
                bodyLayout.setScaleY(scale);
            }
        });
        rotateSet = new AnimatorSet();
        rotateSet.playTogether(rotateAnimator, scaleAnimator);
        rotateSet.setDuration(300);
        rotateSet.start();
        controlLayout.setVisibility(GONE);
        fullVideoButton.setVisibility(INVISIBLE);
        SystemEventPoster.postEvent(new FullScreenEvent(true));

    }

    /**
     * Animates rotation back to 0 and scale back to 1 over 300ms and posts FullScreenEvent(false)
     * right away. fullMode itself is cleared only when the scale listener sees exactly 1.0.
     */
    final synchronized void restoreRotation() {
        orientation = RecordManager.OrientationChangedListener.Orientation.CLOCK_0;
        if (rotateSet != null) {
            rotateSet.cancel();
            rotateSet = null;
        }
        rotateAnimator = ValueAnimator.ofFloat(bodyLayout.getRotation(), 0);
        rotateAnimator.setDuration(300);
        // The starting rotation is kept so that each frame can scale the container shift by the
        // fraction of rotation still left.
        final float rotate = bodyLayout.getRotation();
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                bodyLayout.setRotation(rotation);
                if (getContext() instanceof FullScreenController && DeviceInfoUtil.isKeyboardVisible()) {
                    View container = ((FullScreenController) getContext()).getVideoContainer();
                    // With no starting rotation the shift is cleared at once. Otherwise each frame
                    // multiplies the container's current shift by the remaining fraction, for
                    // example by 0.5 when halfway back from 90 degrees.
                    if (rotate == 0) {
                        container.setTranslationY(0);
                    } else {
                        float target = container.getTranslationY();
                        if (target != 0) {
                            container.setTranslationY(Math.abs(rotation / rotate) * target);
                        }
                    }
                }
            }
        });
        scaleAnimator = ValueAnimator.ofFloat(bodyLayout.getScaleX(), 1);
        scaleAnimator.setDuration(300);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                bodyLayout.setScaleX(scale);
                bodyLayout.setScaleY(scale);
                // Reaching scale 1 ends full mode, which dismisses the popup and brings the pause
                // mask back if the video is paused.
                if (bodyLayout.getScaleX() == 1.0f) {
                    setFullMode(false, 0);
                }
            }
        });
        SystemEventPoster.postEvent(new FullScreenEvent(false));
        rotateSet = new AnimatorSet();
        rotateSet.playTogether(rotateAnimator, scaleAnimator);
        rotateSet.setDuration(300);
        rotateSet.start();
        controlLayout.setVisibility(VISIBLE);
        // The controls come back, and the full button's visibility follows the video's shape.
        updateFullButton();
    }

    public void updateFullButton() {
        // The button is visible only for videos strictly wider than tall; a missing presenter or
        // video hides it. layoutVideo, by contrast, shows it for square videos too.
        if (cardModel == null || cardModel.getVideo() == null) {
            fullVideoButton.setVisibility(INVISIBLE);
            return;
        }
        if (cardModel.getVideo().getHeight() < cardModel.getVideo().getWidth()) {
            fullVideoButton.setVisibility(VISIBLE);
        } else {
            fullVideoButton.setVisibility(INVISIBLE);
        }
    }

    private void layoutVideo(boolean full) {
        // Both shapes use the screen width. Shape only decides the full button, which shows for
        // width >= height outside full mode.
        if (cardModel.getVideo().getHeight() <= cardModel.getVideo().getWidth()) {
            //横屏视频
            displayWidth = DeviceInfoUtil.getScreenWidth();
            if (fullMode) {
                fullVideoButton.setVisibility(INVISIBLE);
            } else {
                fullVideoButton.setVisibility(VISIBLE);
            }
        } else {
            displayWidth = DeviceInfoUtil.getScreenWidth();
            fullVideoButton.setVisibility(INVISIBLE);
        }
        videoWidth = cardModel.getVideo().getWidth();
        videoHeight = cardModel.getVideo().getHeight();

        if (!full) {
            // The normal layout fits the width: height is displayWidth divided by the aspect
            // ratio. Example: a 1280x720 video on a 1080px screen gives 1080 / 1.777... = 607px,
            // and a 720x1280 video gives 1920px.
            float scale = (float) videoWidth / videoHeight;
            int toWidth = displayWidth;
            int toHeight = (int) (displayWidth / scale);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bodyLayout.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.width = toWidth;
            params.height = toHeight;

            videoPlayer.getLayoutParams().width = toWidth;
            videoPlayer.getLayoutParams().height = toHeight;
            displayWidth = toWidth;
            displayHeight = toHeight;
        } else {
            // The full layout uses the screen width as the height. For a 1280x720 video that gives
            // a height of 1080 and a width of 1080 × 1.777... = 1920.
            float scale = (float) videoWidth / videoHeight;
            int toHeight = displayWidth;
            int toWidth = (int) (toHeight * scale);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bodyLayout.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.width = toWidth;
            params.height = toHeight;

            videoPlayer.getLayoutParams().width = toWidth;
            videoPlayer.getLayoutParams().height = toHeight;
            displayWidth = toWidth;
            displayHeight = toHeight;
        }
    }

    public boolean isInteracting() {
        // True while any overlay owns the card: the comment dialog, the share or report dialog, or
        // full mode.
        return commentDialog.isShowing() || VideoDialogHelper.isShareDialogShowing() || VideoDialogHelper.isReportDialogShowing() || fullMode;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cardModel.detachView(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter is attached each time the card is attached. The activity's close button is
        // shown unless the player is wider than tall.
        cardModel.attachView(this);
        if (!isLandscape() && AppManager.getInstance().getCurrentActivity() instanceof HoneyListVideoPlayActivity) {
            ((HoneyListVideoPlayActivity) AppManager.getInstance().getCurrentActivity()).setCloseVisible(true);
        }
    }

    private boolean isLandscape() {
        // Compares the player's laid-out size, so it is false before layout, while both sizes are
        // 0.
        return videoPlayer != null && videoPlayer.getWidth() > videoPlayer.getHeight();
    }

    private boolean isFullyVisible() {
        Rect rect = new Rect();
        // Treats the card as fully visible when its visible rect starts at left 0. A card partly
        // off to the left fails; vertical offsets are not checked.
        this.getLocalVisibleRect(rect);
        DebugLog.d("dbg", "rect" + rect.toString());
        return rect.left == 0;
    }

    public interface OnLayoutClickListener {
        void onClick(View view, boolean isRoot);
    }

    /**
     * Content of the full-screen popup. It consumes every touch, passing each one to the optional
     * gesture detector, and holds the small-video button, whose corner depends on the turn
     * direction.
     */
    public static class FullControlView extends FrameLayout {
        private ImageView smallVideoButton;
        private Runnable detachCallback;
        private int degree = 0;
        private GestureDetector gestureDetector;

        public FullControlView(@NonNull Context context) {
            super(context);
            initView();
        }

        public FullControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public FullControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView();
        }

        private void initView() {
            inflate(getContext(), R.layout.honey_video_full_control_layout, this);

            smallVideoButton = (ImageView) findViewById(R.id.small_video_btn);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Runs the registered callback when the overlay leaves the window.
            if (detachCallback != null) {
                detachCallback.run();
            }
        }

        public void setOnDetach(Runnable runnable) {
            detachCallback = runnable;
        }

        public void setDegree(int rotateDegree) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) smallVideoButton.getLayoutParams();
            degree = rotateDegree;
            // A positive degree (90) puts the button at bottom-right; any other value (-90 or 0)
            // puts it at top-left.
            if (rotateDegree > 0) {
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else {
                params.gravity = Gravity.TOP | Gravity.LEFT;
            }
            smallVideoButton.setLayoutParams(params);
        }

        public int getDegreee() {
            return degree;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returns true for every event, so touches never fall through, even when no detector
            // is set.
            if (gestureDetector != null)
                gestureDetector.onTouchEvent(event);
            return true;
        }

        public void setOnLayoutClickListener(final OnLayoutClickListener listener) {
            if (listener != null) {
                // Only the small button reports clicks, and it always passes isRoot as false.
                smallVideoButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onClick(v, false);
                    }
                });
            }
        }

        public void setOnGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
            if (gestureListener != null) {
                // Each call builds a fresh detector; a null listener leaves the previous one in
                // place.
                gestureDetector = new GestureDetector(getContext(), gestureListener);
            }
        }
    }

    public static class FullMaskPopWindow extends FloatLayer {
        /**
         * One popup per Context. Weak keys and weakly referenced values leave both the context and
         * the popup free to be collected.
         */
        private static WeakHashMap<Context, WeakReference<FullMaskPopWindow>> instances = new WeakHashMap<>();
        OnLayoutClickListener layoutClickListener;
        private GestureDetector.SimpleOnGestureListener gestureListener;
        WeakReference<CommonCardView> cardView;
        private int degree = 0;
        /**
         * Field initializers run after super(context) returns, so getContext() is called on an
         * already constructed FloatLayer.
         */
        private FullControlView controlView = new FullControlView(getContext());

        private FullMaskPopWindow(Context context) {
            super(context);
            controlView.setVisibility(VISIBLE);
            setContentView(controlView);
            setWidth(FullControlView.LayoutParams.MATCH_PARENT);
            setHeight(FullControlView.LayoutParams.MATCH_PARENT);
        }

        /**
         * Returns this context's cached popup while it is still reachable; otherwise it builds and
         * caches a new one.
         */
        public static FullMaskPopWindow getInstance(Context context) {
            FullMaskPopWindow pop = null;
            if (instances.get(context) != null) {
                pop = instances.get(context).get();
            }
            if (pop == null) {
                pop = new FullMaskPopWindow(context);
                WeakReference<FullMaskPopWindow> weakReference = new WeakReference<>(pop);
                instances.put(context, weakReference);
            }
            return pop;

        }


        public int getDegree() {
            // Reads the degree that bindListeners last passed to the control view.
            return controlView == null ? 0 : controlView.getDegreee();
        }

        public FullMaskPopWindow setCardView(CommonCardView cardView) {
            // The card is held weakly, so the popup does not keep it alive.
            this.cardView = new WeakReference<>(cardView);
            return this;
        }

        /**
         * Runs on every show: it replaces the control view's listeners, applies degree and hides
         * the activity's close button.
         */
        private void bindListeners() {
            controlView.setOnLayoutClickListener(new OnLayoutClickListener() {
                @Override
                public void onClick(View view, boolean isRoot) {
                    try {
                        // With isRoot set, this pauses or resumes the card's player; then the
                        // listener from setLayoutClickListener runs. Exceptions, including a
                        // cleared card reference, are logged.
                        if (isRoot && cardView != null && cardView.get().videoPlayer != null) {
                            if (cardView.get().videoPlayer.isPausedByUser()) {
                                cardView.get().videoPlayer.resumeVideo();
                            } else {
                                cardView.get().videoPlayer.pauseVideo();
                            }
                        }
                        if (layoutClickListener != null) {
                            layoutClickListener.onClick(view, isRoot);
                        }
                    } catch (Exception e) {
                        TaggedLogger.getDefault().logError("FullMaskPopWindow", e);
                    }
                }
            });
            controlView.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    try {
                        if (cardView != null) {
                            // A confirmed single tap (one that is not part of a double tap)
                            // toggles playback together with the card's paused flag.
                            if (cardView.get().videoPlayer.isPausedByUser()) {
                                cardView.get().paused = false;
                                cardView.get().videoPlayer.resumeVideo();
                            } else {
                                cardView.get().paused = true;
                                cardView.get().videoPlayer.pauseVideo();
                            }
                        }
                    } catch (Exception e1) {
                        TaggedLogger.getDefault().logError("FullMaskPopWindow", e1);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    super.onDoubleTap(e);
                    // A double tap is forwarded to the listener that setFullMode supplied, which
                    // toggles like.
                    if (gestureListener != null) {
                        gestureListener.onDoubleTap(e);
                    }
                    return true;
                }
            });
            controlView.setDegree(degree);
            if (AppManager.getInstance().getCurrentActivity() instanceof HoneyListVideoPlayActivity) {
                ((HoneyListVideoPlayActivity) AppManager.getInstance().getCurrentActivity()).setCloseVisible(false);
            }
        }

        public void show(CommonCardView commonCardView, int toDegree) {
            // degree is stored before bindListeners applies it. showAtLocation runs only if the
            // popup is not already showing, but the listeners are rebound on every call.
            degree = toDegree;
            if (!isShowing()) {
                showAtLocation(commonCardView, Gravity.NO_GRAVITY, 0, 0);
            }
            bindListeners();
        }

        public FullMaskPopWindow setLayoutClickListener(OnLayoutClickListener listener) {
            this.layoutClickListener = listener;
            return this;
        }

        public FullMaskPopWindow setGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
            this.gestureListener = gestureListener;
            return this;
        }
    }
}
