/*
 * Animates the video screen between layouts with 300 ms ObjectAnimators: showing or hiding the
 * bottom controls, shrinking the player to leave room for a frame of a given height (with or
 * without lifting the seek bar), and shrinking it for the publish panel. Each animator set is
 * built on first use from the player container's measured size; the plain shrink set is built
 * again when the frame height changes. A set is started to go one way and reversed to go back. The
 * isBottomControlLayoutShow and isShrinkPlayer flags guard each pair of calls and are set before
 * the animators run, so their listeners see the target state. Subclasses receive per-frame scaleX
 * values and end events through the abstract hooks.
 */
package com.talvetra.honeyapp.gui.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.AnimationCallbacks;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoSendPreviewFragment;
import com.talvetra.honeyapp.gui.views.edit.ControllerView;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;

/**
 * Subclasses must assign the view fields before calling any shrink, stretch, show or hide method,
 * because the builders read their sizes and attach animators to them. Subclasses must also
 * implement the six callback hooks.
 */
public abstract class VideoControllerAnimationActivity extends BaseHoneyLifeHoldActivity {

    protected TextView mChangeTimeTv;
    protected ControllerView mSeekBarContainer;
    protected RelativeLayout mBottomLayout;
    protected VideoRecyclerEditSeekBar mSeekBar;
    protected RelativeLayout mPlayerContainer;
    protected FrameLayout publishContainer;
    protected CardView textureCard;
    protected ImageView mScaleImg;

    protected RelativeLayout videoControlViewsContainer;
    protected ImageView mBtnClose;

    /**
     * True while the bottom controls are shown or being shown. It is flipped before the normal
     * animators start or reverse, and their listener reads it to choose what to show or hide.
     */
    protected boolean isBottomControlLayoutShow = false;
    protected ObjectAnimator mNormalVideoFillInAnimation;
    protected ObjectAnimator mNormalControlFillInAnimation;
    protected ObjectAnimator mNormalBtnCloseFillInAnimation;
    protected ObjectAnimator mBottomLayoutFillInAnimation;
    protected ObjectAnimator mSeekBarContainerFillInAnimation;

    /**
     * Duration in milliseconds given to every animator built here.
     */
    protected static final int SPECIAL_EFFECT_ANIMATOR_DURATION = 300;
    protected FrameLayout mControlLayout;

    protected static final int ANIMATION_SHOW_NORMAL = 0;
    protected static final int ANIMATION_HIDE_NORMAL = 1;
    /**
     * 用来检测动画结束后应该重置那些控件
     * 由上述的动画 对象 判断吧。。。
     */
    protected static final int ANIMATION_SHOW_CONTAINER = 2;
    /**
     * Passed to onPlayerAnimationEnd when a stretch finishes, while ANIMATION_SHOW_CONTAINER is
     * passed when a shrink finishes.
     */
    protected static final int ANIMATION_HIDE_CONTAINER = 3;


    /**
     * Scale and Y offset the player reaches when the bottom controls are shown, saved by
     * initNormalVideoTransformAnimation. The shrink and publish builders start from these values,
     * so those animations continue from the controls-shown layout. Until that builder runs, both
     * stay 0, and 0 is then the start value those animations use.
     */
    private float animScale;
    private int animTrans;

    protected ObjectAnimator editVideoFillInAnimation;
    protected ObjectAnimator editControlFillInAnimation;
    protected ObjectAnimator editCloseBtnFillInAnimation;

    protected ObjectAnimator videoFillInAnimation;
    protected ObjectAnimator controlFillInAnimation;
    protected ObjectAnimator closeBtnFillInAnimation;

    /**
     * Frame height the plain shrink animators were last built for; a different height makes
     * initVideoTransformAnimation build them again.
     */
    private int lastContainerHeight;
    protected ObjectAnimator barAnimator;


    /**
     * Shared by shrinkPlayer/stretchPlayer and shrinkPublishPlayer/stretchPublishPlayer. A shrink
     * through either pair makes the other pair's shrink do nothing until a stretch clears the
     * flag.
     */
    protected boolean isShrinkPlayer = false;
    /**
     * Holds the object given to shrinkPlayer while the player is shrunk; stretchPlayer clears it.
     */
    protected Object shrinkTarget;

    /**
     * 为了缩小播放器到发布交互
     */
    protected ObjectAnimator publishFillInAnimation;
    protected ObjectAnimator publishControlFillInAnimation;
    protected ObjectAnimator publishViewAnimation;

    /**
     * Builds the publish animators once, and later calls do nothing, so the sizes and
     * pickFrameHeight of the first call fix the target. A wide container only loses 30 dip per
     * side: with width 1080 and dipToPx(30) = 90, scale = (1080 - 180) / 1080 ≈ 0.83. A tall one
     * must fit above the frame: with height 1920, a frame of 600, a 126 navigation bar, and
     * dipToPx(10) and dipToPx(60) of 30 and 180, scale = (1920 - 600 - 30 - 126 - 180) / 1920 ≈
     * 0.51.
     */
    protected void initPublishAnimation(int pickFrameHeight) {
        if (publishFillInAnimation == null) {
            int playerContainerWidth = mPlayerContainer.getMeasuredWidth();
            int playerContainerHeight = mPlayerContainer.getMeasuredHeight();
            float scale;
            if (playerContainerWidth > playerContainerHeight) {
                scale = (playerContainerWidth - DeviceInfoUtil.dipToPx(30) * 2) / (float) playerContainerWidth;
            } else {
                int lastHeight = playerContainerHeight - pickFrameHeight - DeviceInfoUtil.dipToPx(10)
                        - DeviceInfoUtil.getNavigationBarHeight(this) - DeviceInfoUtil.dipToPx(60);
                scale = lastHeight / (float) playerContainerHeight;
            }
            // Moves up by half of the frame plus the navigation bar minus 60 dip. With the numbers
            // above, -(600 + 126 - 180) / 2 = -273; integer division truncates toward zero.
            int translationY = -(pickFrameHeight + DeviceInfoUtil.getNavigationBarHeight(this) - DeviceInfoUtil.dipToPx(60)) / 2;

            // The start values come from animScale and animTrans, so the shrink begins from the
            // controls-shown layout rather than from scale 1.
            PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", animTrans, translationY);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", animScale, scale);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", animScale, scale);
            publishFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mPlayerContainer, translation, scaleX, scaleY);
            publishFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);

            // Slides the publish panel from its own height below its rest position up to that
            // position; the height is read only here.
            publishViewAnimation = ObjectAnimator.ofFloat(publishContainer, "translationY",
                    new float[]{publishContainer.getHeight(), 0});
            publishViewAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);

            // Reuses the same holders, so the control overlay moves and scales exactly with the
            // player container.
            publishControlFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(videoControlViewsContainer,
                    translation, scaleX, scaleY);
            publishControlFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            publishFillInAnimation.removeAllListeners();
            publishFillInAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // isShrinkPlayer already holds the target state here. The close and scale
                    // buttons hide as a shrink starts and reappear as a stretch starts.
                    if (isShrinkPlayer) {
                        mBtnClose.setVisibility(View.INVISIBLE);
                        mScaleImg.setVisibility(View.INVISIBLE);
                    } else {
                        mBtnClose.setVisibility(View.VISIBLE);
                        mScaleImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a shrink the subclass is told to show the video preview and the panel
                    // becomes visible. After a stretch the subclass gets HIDE and the panel is
                    // hidden.
                    if (isShrinkPlayer) {
                        onPublishAnimationEnd(HoneyVideoSendPreviewFragment.ModeListener.PreviewMode.VIDEO_PREVIEW);
                        publishContainer.setVisibility(View.VISIBLE);
                    } else {
                        onPublishAnimationEnd(HoneyVideoSendPreviewFragment.ModeListener.PreviewMode.HIDE);
                        publishContainer.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            publishFillInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Passes the player's current scaleX, which runs from animScale to the target
                    // on a shrink and back on a stretch.
                    float scaleX = (float) animation.getAnimatedValue("scaleX");
                    onPublishAnimationRunning(scaleX);
                }
            });
        }
    }
    /**
     * Does nothing while isShrinkPlayer is set. The animators are built before the flag is
     * flipped, and the flag is flipped before start so the listener reads the shrunk state. All
     * three animators then run together.
     */
    public void shrinkPublishPlayer(int pickerFrameHeight) {
        if (!isShrinkPlayer) {
            initPublishAnimation(pickerFrameHeight);
            isShrinkPlayer = true;
            publishFillInAnimation.start();
            publishControlFillInAnimation.start();
            publishViewAnimation.start();
        }
    }

    /**
     * Reverses the three publish animators. seekBarHeight only matters if nothing has been built
     * yet, since initPublishAnimation builds only once.
     */
    public void stretchPublishPlayer(int seekBarHeight) {
        if (isShrinkPlayer) {
            initPublishAnimation(seekBarHeight);
            isShrinkPlayer = false;
            publishFillInAnimation.reverse();
            publishControlFillInAnimation.reverse();
            publishViewAnimation.reverse();
        }
    }



    /**
     * Called on each frame of the publish player animation with its current scaleX.
     */
    protected abstract void onPublishAnimationRunning(float scaleX);

    /**
     * Called when the publish player animation ends, with VIDEO_PREVIEW after a shrink and HIDE
     * after a stretch.
     */
    protected abstract void onPublishAnimationEnd(HoneyVideoSendPreviewFragment.ModeListener.PreviewMode preview);



    /**
     * Builds, once, the animator that lifts the seek bar container by baseBottom. The cast
     * requires the container's layout params to be RelativeLayout ones. With a frame of 600, a
     * bottom margin of 30 and a 126 navigation bar, the bar moves from 0 to -696.
     */
    private void initBarAnimator(int pickerFrameHeight){
        if (barAnimator == null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeekBarContainer.getLayoutParams();
            int baseBottom = pickerFrameHeight - params.bottomMargin + DeviceInfoUtil
                    .getNavigationBarHeight(this);
            barAnimator = ObjectAnimator.ofFloat(mSeekBarContainer, "translationY", new float[]{0, -baseBottom});
            barAnimator.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
        }
    }


    /**
     * Lowers the seek bar by reversing the lift.
     */
    private void pushDownSeekBar(int pickerFrameHeight) {
        initBarAnimator(pickerFrameHeight);
        // The listener added by pushUpSeekBar stays on barAnimator, so the seek bar is enabled
        // again when this reverse ends too.
        barAnimator.reverse();
    }

    /**
     * Lifts the seek bar container and keeps its seek bar disabled until the lift ends.
     */
    private void pushUpSeekBar(int pickerFrameHeight) {
        initBarAnimator(pickerFrameHeight);
        // Clears the listener added by an earlier call, so only one re-enabling listener stays on
        // the shared animator.
        barAnimator.removeAllListeners();
        barAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSeekBarContainer.seekBar.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Disabled before the start so the seek bar takes no input while it moves.
        mSeekBarContainer.seekBar.setEnabled(false);
        barAnimator.start();
    }

    /**
     * Builds, once, the photo picker shrink animators, which also leave room for the seek bar
     * lifted by pushUpSeekBar. For a 1920 tall container with a frame of 600, a bar height of 150,
     * a 126 navigation bar and dipToPx(10) = 30, scale = (1920 - 600 - 150 - 126 - 30) / 1920 ≈
     * 0.53 and translationY = -(600 + 150 + 126) / 2 = -438. The wide case matches
     * initPublishAnimation.
     */
    private void initEditVideoTransformAnimation(int pickFrameHeight) {
        if (editVideoFillInAnimation == null) {
            int playerContainerWidth = mPlayerContainer.getMeasuredWidth();
            int playerContainerHeight = mPlayerContainer.getMeasuredHeight();
            float scale;
            if (playerContainerWidth > playerContainerHeight) {
                scale = (playerContainerWidth - DeviceInfoUtil.dipToPx(30) * 2) / (float) playerContainerWidth;
            } else {
                int lastHeight = playerContainerHeight - pickFrameHeight - mSeekBarContainer.getBarHeight() - DeviceInfoUtil
                        .getNavigationBarHeight(this) - DeviceInfoUtil.dipToPx(10);
                scale = lastHeight / (float) playerContainerHeight;
            }
            int translationY = -(pickFrameHeight + mSeekBarContainer.getBarHeight() + DeviceInfoUtil
                    .getNavigationBarHeight(this)) / 2;

            PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", animTrans, translationY);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", animScale, scale);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", animScale, scale);
            // Fades the close button from opaque to clear on a shrink and back on a stretch.
            PropertyValuesHolder percentage = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            editVideoFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mPlayerContainer, translation, scaleX, scaleY
            );
            editControlFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(videoControlViewsContainer,
                    translation, scaleX, scaleY);
            editCloseBtnFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mBtnClose, percentage);
            editVideoFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            editControlFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            editCloseBtnFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            editVideoFillInAnimation.addListener(new AnimationCallbacks.AnimationEndListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // On a stretch the close button is made visible as its fade-in starts.
                    if (!isShrinkPlayer) {
                        mBtnClose.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a shrink the faded close button is also hidden and the subclass gets
                    // ANIMATION_SHOW_CONTAINER; after a stretch it gets ANIMATION_HIDE_CONTAINER.
                    if (isShrinkPlayer) {
                        mBtnClose.setVisibility(View.INVISIBLE);
                        onPlayerAnimationEnd(ANIMATION_SHOW_CONTAINER);
                    } else {
                        onPlayerAnimationEnd(ANIMATION_HIDE_CONTAINER);
                        // 收回来的时候 在动画开始重置
                    }
                }

            });
            editVideoFillInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Both the edit and the plain shrink animators feed their per-frame scaleX to
                    // onPlayerAnimationRunning.
                    float scaleX = (float) animation.getAnimatedValue("scaleX");
                    onPlayerAnimationRunning(scaleX);
                }
            });
        }
    }

    /**
     * Called when a shrinkPlayer or stretchPlayer animation ends, with ANIMATION_SHOW_CONTAINER or
     * ANIMATION_HIDE_CONTAINER.
     */
    protected abstract void onPlayerAnimationEnd(final int type);

    /**
     * Called on each frame of those animations with the player container's current scaleX.
     */
    protected abstract void onPlayerAnimationRunning(float animValue);

    /**
     * Unlike the other builders, this one builds again whenever the frame height changes. If
     * stretchPlayer passes a different height than shrinkPlayer did, the reverse runs on new
     * animators built for that height. With a 1920 tall container, a frame of 600, dipToPx(10) =
     * 30 and a 126 bar, scale = (1920 - 600 - 30 - 126) / 1920 ≈ 0.61 and translationY = -(600 +
     * 126) / 2 = -363.
     */
    private void initVideoTransformAnimation(int pickFrameHeight) {
        if (videoFillInAnimation == null || lastContainerHeight != pickFrameHeight) {
            lastContainerHeight = pickFrameHeight;
            int playerContainerWidth = mPlayerContainer.getMeasuredWidth();
            int playerContainerHeight = mPlayerContainer.getMeasuredHeight();
            float scale;
            if (playerContainerWidth > playerContainerHeight) {
                scale = (playerContainerWidth - DeviceInfoUtil.dipToPx(30) * 2) / (float) playerContainerWidth;
            } else {
                int lastHeight = playerContainerHeight - pickFrameHeight
                        - DeviceInfoUtil.dipToPx(10)
                        - DeviceInfoUtil.getNavigationBarHeight(this);
                scale = lastHeight / (float) playerContainerHeight;
            }
            int translationY = -(pickFrameHeight + DeviceInfoUtil
                    .getNavigationBarHeight(this)) / 2;

            PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", animTrans, translationY);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", animScale, scale);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", animScale, scale);
            PropertyValuesHolder percentage = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            videoFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mPlayerContainer, translation, scaleX, scaleY);
            controlFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(videoControlViewsContainer,
                    translation, scaleX, scaleY);
            closeBtnFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mBtnClose, percentage);
            videoFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            controlFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            closeBtnFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            videoFillInAnimation.removeAllListeners();
            videoFillInAnimation.addListener(new AnimationCallbacks.AnimationEndListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // On a stretch the close button is shown for its fade-in; on a shrink the
                    // scale image is hidden at once.
                    if (!isShrinkPlayer) {
                        mBtnClose.setVisibility(View.VISIBLE);
                    } else {
                        mScaleImg.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a shrink the close button is hidden and the scale image stays hidden;
                    // after a stretch the scale image is shown again.
                    if (isShrinkPlayer) {
                        mBtnClose.setVisibility(View.INVISIBLE);
                        onPlayerAnimationEnd(ANIMATION_SHOW_CONTAINER);
                    } else {
                        mScaleImg.setVisibility(View.VISIBLE);
                        onPlayerAnimationEnd(ANIMATION_HIDE_CONTAINER);
                        // 收回来的时候 在动画开始重置
                    }
                }

            });
            videoFillInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scaleX = (float) animation.getAnimatedValue("scaleX");
                    onPlayerAnimationRunning(scaleX);
                }
            });
        }
    }

    /**
     * Does nothing if the player is already shrunk. The flag is set before any animator starts so
     * the listeners read the shrunk state. isPhotoPicker chooses the edit set, which also lifts
     * the seek bar, over the plain set; in both, the player, controls and close button animators
     * run together.
     */
    public void shrinkPlayer(boolean isPhotoPicker, Object seekBarContainer, int pickerFrameHeight) {
        if (!isShrinkPlayer) {
            this.shrinkTarget = seekBarContainer;
            isShrinkPlayer = true;
            if (isPhotoPicker) {
                pushUpSeekBar(pickerFrameHeight);
                initEditVideoTransformAnimation(pickerFrameHeight);

                editVideoFillInAnimation.start();
                editControlFillInAnimation.start();
                editCloseBtnFillInAnimation.start();
            } else {
                initVideoTransformAnimation(pickerFrameHeight);
                videoFillInAnimation.start();
                controlFillInAnimation.start();
                closeBtnFillInAnimation.start();
            }
        }
    }

    /**
     * isPhotoPicker is not remembered from shrinkPlayer, so the caller must pass the same value to
     * reverse the set that was started. For the photo picker, the seek bar is lowered as well.
     */
    public void stretchPlayer(boolean isPhotoPicker, int pickerFrameHeight) {
        if (isShrinkPlayer) {
            shrinkTarget = null;
            isShrinkPlayer = false;
            if (isPhotoPicker) {
                pushDownSeekBar(pickerFrameHeight);
                initEditVideoTransformAnimation(pickerFrameHeight);
                editVideoFillInAnimation.reverse();
                editControlFillInAnimation.reverse();
                editCloseBtnFillInAnimation.reverse();
            } else {
                initVideoTransformAnimation(pickerFrameHeight);
                videoFillInAnimation.reverse();
                controlFillInAnimation.reverse();
                closeBtnFillInAnimation.reverse();
            }
        }
    }

    /**
     * Builds, once, the show/hide controls animators, fitting the player above mControlLayout,
     * whose height is read only here. With a 1920 tall container, a control layout of 450,
     * dipToPx(10) = 30 and a 126 bar, scale = (1920 - 450 - 30 - 126) / 1920 ≈ 0.68 and
     * translationY = -(450 + 126) / 2 = -288.
     */
    private void initNormalVideoTransformAnimation() {
        if (mNormalVideoFillInAnimation == null) {
            int playerContainerWidth = mPlayerContainer.getMeasuredWidth();
            int playerContainerHeight = mPlayerContainer.getMeasuredHeight();
            float scale;
            if (playerContainerWidth > playerContainerHeight) {
                scale = (playerContainerWidth - DeviceInfoUtil.dipToPx(30) * 2) / (float) playerContainerWidth;
            } else {
                int lastHeight = playerContainerHeight - mControlLayout.getHeight() - DeviceInfoUtil.dipToPx(10)
                        - DeviceInfoUtil.getNavigationBarHeight(this);
                scale = lastHeight / (float) playerContainerHeight;
            }
            int translationY = -(mControlLayout.getHeight() + DeviceInfoUtil
                    .getNavigationBarHeight(this)) / 2;
            // Saved so the shrink and publish builders start from this layout.
            animScale = scale;
            animTrans = translationY;

            PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", 0, translationY);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, scale);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, scale);
            // Slides the bottom layout up from one control-layout height below its place. The seek
            // bar container and close button share one 0-to-1 fade.
            PropertyValuesHolder bottomTranslation = PropertyValuesHolder.ofFloat("translationY", mControlLayout.getHeight(), 0);
            PropertyValuesHolder bottomPercentage = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
            mNormalVideoFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mPlayerContainer, translation, scaleX, scaleY
            );
            mNormalControlFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(videoControlViewsContainer,
                    translation, scaleX, scaleY);
            mBottomLayoutFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mBottomLayout, bottomTranslation);
            mSeekBarContainerFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mSeekBarContainer, bottomPercentage);
            mNormalBtnCloseFillInAnimation = ObjectAnimator.ofPropertyValuesHolder(mBtnClose, bottomPercentage);

            mNormalVideoFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            mNormalControlFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            mBottomLayoutFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            mSeekBarContainerFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            mNormalBtnCloseFillInAnimation.setDuration(SPECIAL_EFFECT_ANIMATOR_DURATION);
            mNormalVideoFillInAnimation.removeAllListeners();
            mNormalVideoFillInAnimation.addListener(new AnimationCallbacks.AnimationEndListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // When showing, the views are made visible at the start so they can be seen
                    // fading and sliding in, together with the card's rounded corners and the
                    // matching scale icon.
                    if (isBottomControlLayoutShow) {
                        mSeekBar.setVisibility(View.VISIBLE);
                        mBtnClose.setVisibility(View.VISIBLE);
                        mControlLayout.setVisibility(View.VISIBLE);
                        textureCard.setRadius(DeviceInfoUtil.dipToPx(10));
                        mScaleImg.setImageResource(R.drawable.honey_icon_video_full_full);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The subclass hook runs after both show and hide. When hiding, the views stay
                    // visible through the fade-out and are reset only here.
                    onBottomControlLayoutAnimEnd();
                    if (!isBottomControlLayoutShow) {
                        // 隐藏时要在动画结束后做其它更新
                        mSeekBar.setVisibility(View.INVISIBLE);
                        mBtnClose.setVisibility(View.INVISIBLE);
                        mControlLayout.setVisibility(View.INVISIBLE);
                        textureCard.setRadius(DeviceInfoUtil.dipToPx(0));
                        mScaleImg.setImageResource(R.drawable.honey_icon_full_half1);
                    }
                }

            });
            mNormalVideoFillInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Per-frame scaleX runs from 1 to the saved scale on show and back on hide.
                    float scaleX = (float) animation.getAnimatedValue("scaleX");
                    onBottomControlLayoutAnimRunning(scaleX);
                }
            });
        }
    }

    /**
     * Called when each show or hide of the bottom controls ends.
     */
    protected abstract void onBottomControlLayoutAnimEnd();

    /**
     * Called on each frame of that animation with the player container's scaleX.
     */
    protected abstract void onBottomControlLayoutAnimRunning(float animValue);

    /**
     * Does nothing if the controls are already shown. The flag is set first so the start listener
     * makes the controls visible, then all five animators run forward.
     */
    protected void showBottomControlLayout() {
        if (!isBottomControlLayoutShow) {
            isBottomControlLayoutShow = true;
            initNormalVideoTransformAnimation();
            mNormalVideoFillInAnimation.start();
            mNormalControlFillInAnimation.start();
            mBottomLayoutFillInAnimation.start();
            mSeekBarContainerFillInAnimation.start();
            mNormalBtnCloseFillInAnimation.start();
        }
    }

    /**
     * Does nothing if the controls are already hidden. The flag is cleared first so the end
     * listener hides the controls after all five animators finish reversing.
     */
    protected void hideBottomControlLayout() {
        if (isBottomControlLayoutShow) {
            isBottomControlLayoutShow = false;
            initNormalVideoTransformAnimation();
            mNormalVideoFillInAnimation.reverse();
            mNormalControlFillInAnimation.reverse();
            mBottomLayoutFillInAnimation.reverse();
            mSeekBarContainerFillInAnimation.reverse();
            mNormalBtnCloseFillInAnimation.reverse();
        }
    }
}
