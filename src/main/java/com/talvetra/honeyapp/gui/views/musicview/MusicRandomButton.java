/*
 * A selectable button that grows when selected and shrinks when not, shows download progress in a
 * ring, and returns to its first look when a music request ends. animateSelection reads the
 * selected state and plays the grow or shrink animator. Passing true instead reverses the animator
 * for the current state and restores the text. As a MusicPickerPresenter.MusicListener it feeds
 * progress into the ring and, on download, failure or finish, clears progress and animates back.
 */
package com.talvetra.honeyapp.gui.views.musicview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.framework.utils.DisplayUtils;
import com.talvetra.framework.view.loadingview.SingleCircleProgressLoadingView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.edit.music.MusicPickerPresenter;

import java.io.File;

public class MusicRandomButton extends FrameLayout implements MusicPickerPresenter.MusicListener {

    private TextView textView;

    /**
     * Each animator is built once and used in both directions: start plays it forward and reverse
     * plays it back toward scale 1.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private SingleCircleProgressLoadingView progressView;
    private View centerView;

    public MusicRandomButton(@NonNull Context context) {
        super(context);
        initView(null, 0);
    }

    public MusicRandomButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public MusicRandomButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr);
    }

    public void setText(int textId){
        textView.setText(textId);
    }

    public void setProgress(float progress){
        progressView.setLoadingProgress(progress);
    }

    /**
     * Chooses by isSelected at call time, so the selection must be set before calling. With true
     * it reverses the animator for that same state.
     */
    public void animateSelection(boolean toOriginState){
        if (isSelected())
            animateIn(toOriginState);
        else
            animateOut(toOriginState);
    }

    public void animateIn(boolean toOriginState){
        // Forward: the ring and center view replace the text while the button grows.
        if (!toOriginState){
            progressView.setVisibility(VISIBLE);
            centerView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            showAnimator.start();
        } else {
            // The listener is added after reverse begins and fires when the reverse ends. It
            // restores the text, hides the ring and center view, and removes itself so it does not
            // run on a later forward play.
            showAnimator.reverse();
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setVisibility(VISIBLE);
                    centerView.setVisibility(GONE);
                    progressView.setVisibility(GONE);
                    showAnimator.removeListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void animateOut(boolean toOriginState){
        // Shrinking hides the text, the ring and the center view while the frame scales down and
        // fades to alpha 0.4.
        if (!toOriginState){
            progressView.setVisibility(GONE);
            centerView.setVisibility(GONE);
            textView.setVisibility(GONE);
            hideAnimator.start();
        } else {
            hideAnimator.reverse();
            // Same one-shot listener as in animateIn: when the reverse ends the text shows again
            // and the listener removes itself.
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setVisibility(VISIBLE);
                    centerView.setVisibility(GONE);
                    progressView.setVisibility(GONE);
                    hideAnimator.removeListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void initView(@Nullable AttributeSet attrs, @AttrRes int defStyleAttr){
        inflate(getContext(), R.layout.music_random_button, this);
        textView = (TextView) findViewById(R.id.music_text);
        centerView = findViewById(R.id.center_view);
        progressView = (SingleCircleProgressLoadingView) findViewById(R.id.music_loading);
        progressView.setStrikeColor(R.color.white);
        progressView.setStrikeWidth(DisplayUtils.dipToPx(2.5714285F));
        createAnimators();
    }

    private void createAnimators(){
        // Scales relative to 60. Selected grows to 70/60, about 1.17; unselected shrinks to 20/60,
        // about 0.33, and also fades to alpha 0.4.
        float large_scale = 70f/60f;
        float small_scale = 20f/60f;
        PropertyValuesHolder holderX1 = PropertyValuesHolder.ofFloat("scaleX",
                1, large_scale);
        PropertyValuesHolder holderY1 = PropertyValuesHolder.ofFloat("scaleY",
                1, large_scale);
        PropertyValuesHolder holderX2 = PropertyValuesHolder.ofFloat("scaleX",
                1, small_scale);
        PropertyValuesHolder holderY2 = PropertyValuesHolder.ofFloat("scaleY",
                1, small_scale);
        PropertyValuesHolder holderAlpha2 = PropertyValuesHolder.ofFloat("alpha",
                1, 0.4f);
        // Both animators target this view, so the scaling and fading apply to all its children
        // together.
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(this, holderX1,holderY1);
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(this, holderX2,holderY2, holderAlpha2);
        showAnimator.setDuration(300);
        hideAnimator.setDuration(300);
    }


    @Override
    public void onRequestStart(MusicPickerPresenter.RequestHolder musicRequest, MusicPickerPresenter.MusicListener.RequestType requestType) {
        // Each new request restarts the ring from 0.
        setProgress(0);
    }

    @Override
    public void onProgress(float p) {
        setProgress(p);
    }

    @Override
    public void onDownloaded(File file) {
        // Download, failure and finish each reset the ring and reverse the current selection
        // animation. The button returns to its earlier look whichever way the request ends.
        setProgress(0);
        animateSelection(true);
    }

    @Override
    public void onRequestFailed(MusicPickerPresenter.MusicListener.RequestType requestType) {
        setProgress(0);
        animateSelection(true);
    }

    @Override
    public void onRequestFinished(MusicPickerPresenter.MusicListener.RequestType requestType) {
        setProgress(0);
        animateSelection(true);
    }
}
