/*
 * Combo button built from an icon that scales in and then pulses in a loop, a ring showing the
 * time left, and a number that bounces each time the combo count is set. setSeconds must be called
 * before show for the ring to animate, since show only starts a progress animator that already
 * exists. When the ring's countdown ends, a delayed check resets the button if progress reached
 * its maximum, and the button is made invisible either way. setType changes the icon and the ring
 * colour together, while reset stops the pulse, cancels an unfinished countdown and hides the
 * view.
 */
package com.talvetra.molive.gui.common.view.gift.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.gift.effect.LiveGiftCountView;

public class ComboButton extends FrameLayout {

    private TaggedLogger helper = new TaggedLogger(this);

    private ImageView iconView;
    private ComboProgressView progressView;
    private LiveGiftCountView countView;

    private Animator progressAnimator;
    private Animator countAnimator;
    private Animation appearAnimation;
    private Animation iconAnimation;

    private static final int MSG_SHOW_ANIM = 100;
    private static final int ANIM_DELAY = 300;
    /**
     * Declared before rate so that the initializer of rate below sees the value 2.
     */
    private int tension = 2;

    /**
     * With tension 2 this is 4*8 / (27*9) + 1 = 32/243 + 1, about 1.13.
     */
    private float rate = getRate();

    private int type = TYPE_LV1;

    public static final int TYPE_LV1 = 5001;
    public static final int TYPE_LV2 = 5002;
    public static final int TYPE_LV3 = 5003;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the delayed
     * pulse start runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ANIM:
                    iconView.startAnimation(iconAnimation);
                    break;
            }
        }
    };

    private float getRate() {
        // Computes 4t^3 / (27(t+1)^2) + 1 for tension t; t = 1 gives 4/108 + 1, about 1.04.
        return 4.0f * tension * tension * tension / (27.0f * (tension + 1.0f) * (tension + 1.0f)) + 1.0f;
    }

    public ComboButton(Context context) {
        super(context);
        initView();
    }

    public ComboButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setTension(int tension) {
        this.tension = tension;
        // rate depends on tension, so it has to be recomputed here.
        rate = getRate();

        requestLayout();
    }

    public void setType(int type) {

        // The value is stored even when it matches no level; an unknown type leaves the icon and
        // ring colour as they were.
        this.type = type;

        switch (type) {
            case TYPE_LV1:
                iconView.setImageResource(R.drawable.hani_btn_combo_lv1);
                progressView.setType(TYPE_LV1);
                break;
            case TYPE_LV2:
                iconView.setImageResource(R.drawable.hani_btn_combo_lv2);
                progressView.setType(TYPE_LV2);
                break;
            case TYPE_LV3:
                iconView.setImageResource(R.drawable.hani_btn_combo_lv3);
                progressView.setType(TYPE_LV3);
                break;
        }
    }

    public void show() {
        this.setVisibility(VISIBLE);
        iconView.startAnimation(appearAnimation);
        // Dropping a pending pulse and any pending delayed hide keeps repeated show() calls from
        // stacking starts. The 300 ms delay matches the length of the appear animation.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_SHOW_ANIM, ANIM_DELAY);
        // Without an earlier setSeconds call this is null and the ring does not animate.
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }

    public void setMargin(int margin) {
        FrameLayout.LayoutParams lps = (LayoutParams) progressView.getLayoutParams();
        // The same margin goes on all four sides; setLayoutParams applies it on the next layout
        // pass.
        lps.bottomMargin = margin;
        lps.topMargin = margin;
        lps.leftMargin = margin;
        lps.rightMargin = margin;
        progressView.setLayoutParams(lps);
    }

    private void hide() {
        this.setVisibility(INVISIBLE);
    }

    public void reset() {
        // Dropping the pending message stops a reset within 300 ms of show from starting the pulse
        // afterwards.
        handler.removeMessages(MSG_SHOW_ANIM);
        iconView.clearAnimation();
        if (progressAnimator != null) {
            // A countdown that already reached its maximum is left as it is; only an unfinished
            // one is cancelled.
            if (progressView.getProgress() < progressView.getMax()) {
                progressAnimator.cancel();
            }
        }
        hide();
    }

    public void setSeconds(int seconds) {
        // Only the first call has any effect; later durations are ignored because the existing
        // animator is kept.
        if (progressAnimator == null) {
            progressAnimator = createProgressAnimator(seconds);
        }
    }

    public void setComboNum(int num) {
        countView.setGiftCount(num);
        // The bounce is built once in initAnimations, so starting it again replays it for each new
        // number.
        if(countAnimator != null) {
            countAnimator.start();
        }
    }

    private Animator createProgressAnimator(int seconds) {

        AnimatorSet set = new AnimatorSet();

        // Drives ComboProgressView.setProgress from 0 to its max in a straight line; setSeconds(5)
        // gives 5000 ms.
        ObjectAnimator an = ObjectAnimator.ofInt(progressView, "progress", 0, progressView.getMax());
        an.setInterpolator(new LinearInterpolator());
        an.setDuration(seconds * 1000L);

        // The ring grows from nothing to full size with an overshoot over 375 ms while the
        // countdown runs.
        Animator scaleX = ObjectAnimator.ofFloat(progressView, "scaleX", 0, 1.0f);
        scaleX.setInterpolator(new OvershootInterpolator());
        scaleX.setDuration(375);

        Animator scaleY = ObjectAnimator.ofFloat(progressView, "scaleY", 0, 1.0f);
        scaleY.setInterpolator(new OvershootInterpolator());
        scaleY.setDuration(375);

        set.playTogether(an, scaleX, scaleY);

        // The listener sits on the countdown animator rather than the set; an ObjectAnimator also
        // reports end after cancel, so this runs on both paths.
        an.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A completed countdown resets the button; after a cancel, progress is
                        // below max and the view is only hidden.
                        if (progressView.getProgress() >= progressView.getMax()) {
                            reset();
                        }
                        ComboButton.this.setVisibility(INVISIBLE);
                    }
                }, 100);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                progressView.setVisibility(VISIBLE);
            }
        });

        return set;
    }

    private void initView() {
        setClickable(false);

        // Views are looked up right after inflation because hide, setType and the animation
        // builders all use them.
        DeviceInfoUtil.getLayoutInflater().inflate(R.layout.hani_view_combo, this);

        iconView = (ImageView) findViewById(R.id.combo_icon);
        progressView = (ComboProgressView) findViewById(R.id.combo_progress);
        countView = (LiveGiftCountView) findViewById(R.id.combo_num);

        hide();
        setType(type);
        initAnimations();
    }

    private void initAnimations() {
        countAnimator = createCountAnimator();
        appearAnimation = createAppearAnimation();
        iconAnimation = createIconAnimation(iconView);
    }

    private Animator createCountAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // X and Y move in opposite directions (1.25 wide while 0.75 tall, then the reverse) for a
        // squash-and-stretch over 500 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(countView, "scaleX", 1.0f, 1.25f, 0.75f, 1.15f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(countView, "scaleY", 1.0f, 0.75f, 1.25f, 0.85f, 1.0f);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    private Animation createAppearAnimation() {
        AnimationSet set = new AnimationSet(false);
        // Scales the icon from 0 to full size around its centre over 300 ms; fillAfter keeps it at
        // full size afterwards.
        Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        set.addAnimation(animation);
        set.setFillAfter(true);
        return set;
    }

    private Animation createIconAnimation(final View self) {
        AnimationSet set = new AnimationSet(false);
        // CycleInterpolator(2) runs two sine cycles over the 400 ms, so the interpolated value
        // swings from -1 to 1 and the scale moves between 0.90 and 1.00.
        Animation animation = new ScaleAnimation(0.95f, 1, 0.95f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new CycleInterpolator(2));
        animation.setStartOffset(300);
        animation.setDuration(400);
        set.addAnimation(animation);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each end starts a freshly built copy on the same view, so the pulse repeats with
                // the 300 ms offset before every run.
                self.startAnimation(createIconAnimation(self));
            }
        });
        return set;
    }
}
