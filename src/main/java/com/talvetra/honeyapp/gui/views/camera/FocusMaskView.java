/*
 * Shows a tap-to-focus overlay. showAt centers a focus frame on the touch point, moves a vertical
 * slider to the side where it stays on screen and scrolls the slider to its middle. It also plays
 * a short scale pulse, sends onFocusTap and schedules a hide after 2.7 s. Dragging the slider goes
 * through a GestureDetector; each scroll step sends the slider's position as a progress value to
 * onFocusProgress and pulls the hide forward to 0.5 s. Message 0 on hideHandler is the only hide
 * timer, and every show or scroll removes it before posting it again.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talvetra.honeyapp.R;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

public class FocusMaskView extends FrameLayout {
    /**
     * Delay in ms before the overlay hides after a tap; scrollHideDelayMs is the delay after the
     * last slider scroll.
     */
    private static final int hideDelayMs = 2700;
    private static final int scrollHideDelayMs = 500;
    private ScrollView scrollView;
    private FrameLayout focusContainer;
    private LinearLayout scrollContent;
    private View upLine;
    private View downLine;
    private ImageView hintIcon;
    private int lastMode;
    /**
     * Holds -100 until the first slider scroll stores a real value.
     */
    private float scrollProgress = -100.0F;
    private ObjectAnimator scaleAnimator;
    /**
     * A no-op default, so the callbacks can be called before any listener is set.
     */
    private FocusListener focusListener = new FocusListener() {
        @Override
        public void onFocusTap(MotionEvent focus) {
        }

        @Override
        public void onFocusProgress(float progress) {
        }

        @Override
        public void onFocusHide() {
        }
    };
    /**
     * Runs hide on the looper of the thread that builds the view. Any exception from hide is
     * swallowed, so a late timer cannot crash the app.
     */
    private Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                FocusMaskView.this.hide();
            } catch (Exception e) {
            }

            return false;
        }
    });
    /**
     * A field initializer, so it runs before any constructor body and therefore before initViews
     * attaches the touch listener.
     */
    GestureDetector gestureDetector = new GestureDetector(this.getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean ok = super.onScroll(e1, e2, distanceX, distanceY);
            FocusMaskView.this.upLine.setVisibility(VISIBLE);
            FocusMaskView.this.downLine.setVisibility(VISIBLE);
            int dy = (int) (distanceY / (float) FocusMaskView.this.scrollView.getHeight() * (float) (FocusMaskView.this.getMaxScroll() / 4));
            // Progress is scrollY divided by the largest scrollY. For example, a scrollY of 150
            // with a max of 300 gives 0.5, and showAt starts the slider there.
            FocusMaskView.this.scrollProgress = (float) FocusMaskView.this.scrollView.getScrollY() / (float) FocusMaskView.this.getMaxScroll();
            if (FocusMaskView.this.scrollProgress >= 1.0F) {
                FocusMaskView.this.scrollProgress = 1.0F;
            }

            if (FocusMaskView.this.scrollProgress <= -1.0F) {
                FocusMaskView.this.scrollProgress = -1.0F;
            }

            FocusMaskView.this.focusListener.onFocusProgress(FocusMaskView.this.scrollProgress);
            FocusMaskView.this.hideHandler.removeMessages(0);
            // Each drag step pushes the hide back, so the overlay hides 0.5 s after the last
            // scroll.
            FocusMaskView.this.hideHandler.sendEmptyMessageDelayed(0, scrollHideDelayMs);
            return ok;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean sup = super.onSingleTapUp(e);
            // scaleAnimator is null until the first showAt, so taps on the slider do nothing
            // before that. Taps are also ignored while the pulse is running.
            if (FocusMaskView.this.scaleAnimator != null && !FocusMaskView.this.scaleAnimator.isRunning()) {
                FocusMaskView.this.showAt(e);
            }

            return sup;
        }
    });

    public FocusMaskView(@NonNull Context context) {
        super(context);
        this.initViews();
    }

    public FocusMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public FocusMaskView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    public void hide() {
        this.setVisibility(GONE);
        this.focusListener.onFocusHide();
    }

    private void initViews() {
        inflate(this.getContext(), R.layout.honey_record_focus_mask_view, this);
        this.focusContainer = (FrameLayout) this.findViewById(R.id.focus_container);
        this.scrollView = (ScrollView) this.findViewById(R.id.white_balance_scroll_view);
        this.scrollContent = (LinearLayout) this.findViewById(R.id.scroll_content_container);
        this.upLine = this.findViewById(R.id.up_line);
        this.downLine = this.findViewById(R.id.down_line);
        this.hintIcon = (ImageView) this.findViewById(R.id.honey_icon_focus_hint);
        this.setVisibility(INVISIBLE);
        this.scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        this.scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns true, the ScrollView's own touch handling is skipped
                // for that event.
                return FocusMaskView.this.gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * The largest scrollY the ScrollView can reach, from measured sizes. Example: content 600 px
     * tall in a 300 px viewport gives 300; before measuring it is 0.
     */
    private int getMaxScroll() {
        float scrollViewHeight = (float) this.scrollView.getMeasuredHeight();
        float contentHeight = (float) this.scrollContent.getMeasuredHeight();
        return (int) (contentHeight - scrollViewHeight * 1.0F);
    }

    private void playScaleAnimation() {
        // Built on first use and reused, so each later tap restarts the same 200 ms pulse from
        // 1.2x scale.
        if (this.scaleAnimator == null) {
            PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.2F, 1.0F});
            PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.2F, 1.0F});
            this.scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this.focusContainer, new PropertyValuesHolder[]{holderScaleX, holderScaleY});
            this.scaleAnimator.setDuration(200L);
        }

        this.scaleAnimator.start();
    }

    private boolean isInRightHalf(MotionEvent event) {
        // True when the frame's right edge, at its current x, extends past the screen width; the
        // event argument is not read.
        return this.focusContainer.getX() + (float) this.focusContainer.getMeasuredWidth() > (float) ScreenUtils.getScreenWidth(this.getContext());
    }

    public void showAt(MotionEvent event) {
        this.setVisibility(VISIBLE);
        // x is set before the side check, so isInRightHalf tests the frame at its new position.
        this.focusContainer.setX(event.getX() - (float) (this.focusContainer.getMeasuredWidth() / 2));
        this.focusContainer.setY(event.getY() - (float) (this.focusContainer.getMeasuredHeight() / 2));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.scrollView.getLayoutParams();
        // Put the slider on the side where it stays on screen.
        if (this.isInRightHalf(event)) {
            lp.gravity = Gravity.START;
        } else {
            lp.gravity = Gravity.END;
        }

        this.scrollView.setLayoutParams(lp);
        // Starting at half of the range means the first drag reports progress near 0.5.
        this.scrollView.scrollTo(0, this.getMaxScroll() / 2);
        this.hideHandler.removeMessages(0);
        this.hideHandler.sendEmptyMessageDelayed(0, hideDelayMs);
        this.focusListener.onFocusTap(event);
        // The guide lines stay hidden until the user drags the slider.
        this.upLine.setVisibility(INVISIBLE);
        this.downLine.setVisibility(INVISIBLE);
        this.playScaleAnimation();
    }

    public void setOnFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    public interface FocusListener {
        void onFocusTap(MotionEvent event);

        void onFocusProgress(float progress);

        void onFocusHide();
    }
}
