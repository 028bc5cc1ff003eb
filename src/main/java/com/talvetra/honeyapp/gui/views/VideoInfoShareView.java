/*
 * Bottom sheet for a video that shows the author's avatar, name and follow button above a row of
 * share targets, over a blurred background. show makes the sheet visible and, on the next layout,
 * slides it up by the share container's height; hide slides it back down and sets it GONE when the
 * animation ends. The animating flag is set in show and cleared only at the end of hide, so a
 * second show while the sheet is up does not restart the slide-in. Dismiss taps, share items and
 * the follow button all report to one OnShareClickListener, and each does nothing until that
 * listener is set.
 */
package com.talvetra.honeyapp.gui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.dorviria.surfaceanimation.gui.screen.view.BlurBackGroundView;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoShareView extends LinearLayout {

    /**
     * Type codes handed to onShareItemClick.
     */
    public static final int SHARE_WEICHAT = 0;
    public static final int SHARE_WEICHAT_FRIEND = 1;
    public static final int SHARE_WEIBO = 2;
    public static final int SHARE_COPY = 3;
    public static final int SHARE_REPORT = 4;

    private MoliveImageView avatarView;
    private EmoteTextView nameView;
    private EmoteTextView followButton;
    private HorizontalScrollView shareScrollView;
    private View aboveTransView;
    private View shareContainer;


    private OnShareClickListener shareListener;

    private boolean followed = false;
    private String name = "";
    /**
     * Remembers the last loaded URL so setUserInfo reloads the avatar only when the URL changes.
     */
    private String avatarUrl = "";

    private BlurBackGroundView blurBackground;


    private List<View> shareViews = new ArrayList<>();


    /**
     * True from show's slide-in until hide's animation ends.
     */
    private boolean animating = false;

    public VideoInfoShareView(Context context) {
        super(context);
        initViews();
    }

    public VideoInfoShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoInfoShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Waits for a layout pass because the slide distance, the container's measured height, is
        // known only after layout; the listener then removes itself so later layouts do not
        // animate again.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!animating) {
                    animating = true;
                    ObjectAnimator anim = ObjectAnimator.ofFloat(VideoInfoShareView.this, "translationY", shareContainer.getMeasuredHeight(), 0);
                    anim.setDuration(150);
                    anim.start();
                }
                removeOnLayoutChangeListener(this);
            }
        });
    }

    public void hide() {
        // Runs from 0 to the container height, so the sheet leaves by the same distance show
        // brought it in.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0, shareContainer.getMeasuredHeight());
        anim.setDuration(150);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The sheet goes GONE only after the slide-out, so the slide stays visible;
                // clearing animating here lets the next show animate.
                setVisibility(GONE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    private void initViews() {
        inflate(getContext(), R.layout.honey_video_info_share_view, this);
        avatarView = (MoliveImageView) findViewById(R.id.user_avatar);
        nameView = (EmoteTextView) findViewById(R.id.user_name);
        followButton = (EmoteTextView) findViewById(R.id.follow_button);
        shareScrollView = (HorizontalScrollView) findViewById(R.id.share_scroll_view);
        aboveTransView = findViewById(R.id.above_trans_view);
        shareContainer = findViewById(R.id.share_container);

        blurBackground = (BlurBackGroundView) findViewById(R.id.blur_back_ground);


        // Tapping the transparent area above the sheet hides it and notifies the listener; with no
        // listener set, the tap does nothing.
        aboveTransView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    hide();
                    shareListener.onDismiss();
                }
            }
        });

        // consume clicks so they don't reach the dismiss area
        shareContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Stays hidden until the first setFollowed call, which shows it with the matching label.
        followButton.setVisibility(INVISIBLE);

        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the unfollowed-to-followed step happens here. With followed false, a tap
                // calls setFollowed(true) and then onFollowClick(true); once followed, taps are
                // ignored, and only setFollowed(false) resets it.
                if (shareListener != null && !followed) {
                    setFollowed(!followed);
                    shareListener.onFollowClick(followed);
                }

            }
        });

        initShareItems();
    }

    public void setBitmapProvider(BlurBackGroundView.BitmapProvider bitmapProvider) {
        blurBackground.setBitmapProvider(bitmapProvider);
    }

    private void initShareItems() {

        View weichatShare = findViewById(R.id.share_weichat);
        View weichatFriendShare = findViewById(R.id.share_weichat_friend);
        View weiboShare = findViewById(R.id.share_weibo);
        View copyShare = findViewById(R.id.share_copy);
        View report = findViewById(R.id.share_report);

        shareViews.add(weichatShare);
        shareViews.add(weichatFriendShare);
        shareViews.add(weiboShare);
        shareViews.add(copyShare);
        shareViews.add(report);

        // The position in shareViews, fixed by the add order above, picks each item's label, icon
        // and type.
        for (int i = 0; i < shareViews.size(); i++) {
            final int finalType;
            EmoteTextView nameView = (EmoteTextView) shareViews.get(i).findViewById(R.id.share_text);
            MoliveImageView iconView = (MoliveImageView) shareViews.get(i).findViewById(R.id.share_icon);

            int type = 0;
            int textId = 0;
            int imageId = 0;

            switch (i) {
                case 0:
                    type = SHARE_WEICHAT_FRIEND;
                    textId = R.string.honey_video_play_share_weichat_friend;
                    imageId = R.drawable.hani_selector_share_wx_pyq;
                    break;
                case 1:
                    type = SHARE_WEICHAT;
                    textId = R.string.honey_video_play_share_weichat;
                    imageId = R.drawable.hani_selector_share_wx;
                    break;
                case 2:
                    type = SHARE_WEIBO;
                    textId = R.string.honey_video_play_share_weibo;
                    imageId = R.drawable.hani_selector_share_sina_wb;
                    break;
                case 3:
                    type = SHARE_COPY;
                    textId = R.string.honey_video_play_share_copy;
                    imageId = R.drawable.hani_selector_share_copyurl;
                    break;
                case 4:
                    type = SHARE_REPORT;
                    textId = R.string.honey_video_play_share_report;
                    imageId = R.drawable.honey_icon_report;
                    break;
            }

            nameView.setText(textId);
            iconView.setImageDrawable(getResources().getDrawable(imageId));

            // Copies type into a final local so each anonymous listener captures its own value.
            finalType = type;

            shareViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onShareItemClick(finalType);
                    }
                }
            });
        }
    }


    public void setShareClickListener(OnShareClickListener listener) {
        this.shareListener = listener;
    }

    /**
     * Also reveals the button: followed shows the gray followed label, otherwise the pink follow
     * label.
     */
    public void setFollowed(boolean followed) {

        this.followed = followed;
        followButton.setVisibility(VISIBLE);

        if (followed) {
            followButton.setText("已关注");
            followButton.setTextColor(getResources().getColor(R.color.honey_video_share_gray));
        } else {
            followButton.setText("关注");
            followButton.setTextColor(getResources().getColor(R.color.honey_video_share_pink));
        }
    }

    public void setUserInfo(String userName, String avatarUrl) {
        nameView.setText(userName);
        this.name = userName;

        // The name is always updated, but the image is requested only when the URL differs from
        // the last one, so repeated calls do not reload the same avatar.
        if (!this.avatarUrl.equals(avatarUrl)) {
            this.avatarUrl = avatarUrl;
            this.avatarView.setImageURI(Uri.parse(avatarUrl));
        }
    }

    /**
     * Callbacks for dismissal, share-item taps with a SHARE_* type, and follow taps.
     */
    public interface OnShareClickListener {
        public void onDismiss();

        public void onShareItemClick(int type);

        public void onFollowClick(boolean followed);
    }
}
