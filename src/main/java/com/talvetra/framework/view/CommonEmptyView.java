/*
 * Empty-state view that inflates its own layout, lets callers set a title and a description, and
 * animates one image on touch. A press grows the image to 1.1 times its size in 60 ms, and a
 * release or cancel shrinks it back to 1.0 in 80 ms. One shared ValueAnimator field drives both
 * directions. Each new animation cancels the running one and starts from the current scale.
 */
package com.talvetra.framework.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.R;

public class CommonEmptyView extends FrameLayout {
    static final float NORMAL_SCALE = 1f;
    static final float EXPANDED_SCALE = 1.1f;
    static final int EXPAND_DURATION = 60;
    static final int SHRINK_DURATION = 80;
    ValueAnimator scaleAnimator;
    ImageView thornView;
    ImageView dollView;
    TextView titleView;
    TextView descView;

    public CommonEmptyView(Context context) {
        this(context, null, 0);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself; the layout must provide these four ids, and a missing
        // thorn image makes the setScaleX call below throw.
        inflate(context, R.layout.hani_view_common_empty, this);
        thornView = (ImageView) findViewById(R.id.view_common_empty_iv_thorn);
        dollView = (ImageView) findViewById(R.id.view_common_empty_iv_doll);
        titleView = (TextView) findViewById(R.id.view_common_empty_tv_title);
        descView = (TextView) findViewById(R.id.view_common_empty_tv_desc);
        // Starts at NORMAL_SCALE, so the first press animates from 1.0.
        thornView.setScaleX(1);
        thornView.setScaleY(1);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setDesc(String text) {
        descView.setText(text);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setDesc(int resId) {
        descView.setText(resId);
    }

    private void pressThorn() {
        // Cancelling first keeps two animators from writing the scale at the same time.
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }

        // Starting from the current scale keeps the motion continuous; a press during a shrink at
        // 1.04 grows from 1.04 to 1.1.
        scaleAnimator = ValueAnimator.ofFloat(thornView.getScaleX(), EXPANDED_SCALE);
        scaleAnimator.setDuration(EXPAND_DURATION);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                thornView.setScaleX(value);
                thornView.setScaleY(value);
            }
        });
        scaleAnimator.start();
        // Press and release both set the same drawable.
        dollView.setImageResource(R.drawable.honey_img_empty);
    }

    private void releaseThorn() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }

        // Shrinks from wherever the press left the image, for example from 1.06 to 1.0 when
        // released midway.
        scaleAnimator = ValueAnimator.ofFloat(thornView.getScaleX(), NORMAL_SCALE);
        scaleAnimator.setDuration(SHRINK_DURATION);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                thornView.setScaleX(value);
                thornView.setScaleY(value);
            }
        });
        scaleAnimator.start();
        dollView.setImageResource(R.drawable.honey_img_empty);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the view receive the later UP or CANCEL;
        // other actions such as MOVE fall through to the FrameLayout handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            pressThorn();
        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            releaseThorn();
        }else {
            return super.onTouchEvent(event);
        }
        return true;
    }


}
