/*
 * Shows publish progress as a HorizontalProgressBar next to a looping frame animation, both
 * inflated from one layout. setMax and setProgress pass straight to the bar, and progress uses
 * thread mode 0, so it can be updated from a background thread.
 */
package com.talvetra.honeyapp.gui.views.progress;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.honeyapp.R;

public class PublishProgressView extends FrameLayout {

	private HorizontalProgressBar progressBar;
	private ImageView animationView;

	public PublishProgressView(@NonNull Context context) {
		super(context);
		initViews();
	}

	public PublishProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PublishProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// Inflating with this as root attaches the layout's children here, so findViewById can
		// find the bar and the animation view.
		LayoutInflater.from(getContext()).inflate(R.layout.publish_progress_view,this);
		progressBar = (HorizontalProgressBar) findViewById(R.id.progress_bar);
		animationView = (ImageView) findViewById(R.id.progress_animation_view);

		progressBar.setBackgroundColor(getResources().getColor(R.color.white3alpha));
		progressBar.setFrontGroundColor(getResources().getColor(R.color.honey_video_share_pink));

		AnimationDrawable drawable = (AnimationDrawable) getResources().
				getDrawable(R.drawable.publish_progress_animation);
		animationView.setImageDrawable(drawable);
		// The animation starts at construction and runs for the view's lifetime; nothing in this
		// class stops it.
		drawable.start();

	}
	
	   public void setMax(long max) {
	        progressBar.setMax(max);
	    }

	    public void setProgress(long progress) {
			progressBar.setProgress(progress,0);
	    }
}
