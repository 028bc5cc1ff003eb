/*
 * Shows a looping frame animation with a hint label and a cancel button, and reports start, stop
 * and cancel to one optional listener. Each constructor inflates the layout into this frame and
 * wires the children through initViews. Visibility drives the animation: VISIBLE starts it, any
 * other value stops it, and each start or stop is passed to the listener. The animation drawable
 * is loaded lazily by whichever of the posted runnable, startLoading or setVisibility runs first,
 * and is reused after that.
 */
package com.talvetra.honeyapp.gui.views.loading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class VideoProcessLoadingView extends FrameLayout {

    protected ImageView loadingView;
    protected TextView hintView;
    protected TextView cancelButton;
    protected AnimationDrawable loadingAnimation;
    /**
     * May stay null; then cancel clicks do nothing, and start and stop run without notification.
     */
    protected ProcessLoadingListener listener;

    public interface ProcessLoadingListener {
        public void onCancel();
        public void onStart();
        public void onStop();
    }


    public VideoProcessLoadingView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VideoProcessLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoProcessLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.video_process_loading_layout, this);
        cancelButton = (TextView) findViewById(R.id.cancel_music_match_btn);
        cancelButton.setEnabled(true);
        cancelButton.setTextColor(Color.WHITE);
        hintView = (TextView) findViewById(R.id.loading_hint);
        loadingView = (ImageView) findViewById(R.id.video_loading_view);
        // Setting the drawable is deferred to the view's message queue, and the null check lets it
        // reuse a drawable already loaded by startLoading or setVisibility.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                if (loadingAnimation == null)
                    loadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.triangle_loading_animation);
                loadingView.setImageDrawable(loadingAnimation);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click is ignored and the button stays enabled. After
                // notifying, the button is disabled and its text dimmed to white at alpha 0x66, so
                // cancel fires once until resetCancelButton restores it.
                if (listener == null) return;
                listener.onCancel();
                cancelButton.setEnabled(false);
                cancelButton.setTextColor(0x66ffffff);
            }
        });
    }


    public void setProcessLoadingListener(ProcessLoadingListener l) {
        listener = l;
    }


    public void startLoading() {
        if (loadingAnimation == null)
            loadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.triangle_loading_animation);
        loadingView.setImageDrawable(loadingAnimation);
        loadingAnimation.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void stopLoading() {
        if (loadingAnimation != null)
            loadingAnimation.stop();
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * INVISIBLE and GONE both take the stop branch. Every call reaches the listener as onStart or
     * onStop, even when the same value is set twice.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (loadingAnimation == null)
            loadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.triangle_loading_animation);
        loadingView.setImageDrawable(loadingAnimation);
        if (visibility == VISIBLE) {
            startLoading();
        }
        else {
            stopLoading();
        }
    }

    /**
     * Undoes the disabled, dimmed state left by a cancel click.
     */
    public void resetCancelButton() {
        cancelButton.setEnabled(true);
        cancelButton.setTextColor(Color.WHITE);
    }

    public void setLoadingHint(String hint) {
        hintView.setText(hint);
    }

    public void setButtonTag(String tag) {
        cancelButton.setText(tag);
    }

}
