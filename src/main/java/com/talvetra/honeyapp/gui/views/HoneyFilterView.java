/*
 * Overlay that shows the current filter's name and fades it out on request. Its label is found in
 * onFinishInflate, so the view must come from a layout containing a filter_name view before either
 * public method is called.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.glcore.util.DebugLog;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.sticker.StickerAnimations;

public class HoneyFilterView extends FrameLayout{

	/**
	 * Stays null until onFinishInflate, since the constructors inflate nothing.
	 */
	private TextView filterNameView;
	
	public HoneyFilterView(@NonNull Context context) {
		super(context);
	}

	public HoneyFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public HoneyFilterView(@NonNull Context context, @Nullable AttributeSet attrs, 
			@AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HoneyFilterView(@NonNull Context context, @Nullable AttributeSet attrs, 
			@AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	
	
	/**
	 * Restores full opacity and cancels any running fade before setting the text, so a new name
	 * shows at once instead of fading out with the old one.
	 */
	public void setFilterName(String name){
		filterNameView.setAlpha(1f);
		filterNameView.clearAnimation();
		filterNameView.setText(name);
		DebugLog.log("HoneyFilterView", "setFilterName");
	}

	/**
	 * Delegates the fade to StickerAnimations.fadeOutDelayed; a later setFilterName undoes it.
	 */
	public void hideFilterName(){
		StickerAnimations.fadeOutDelayed(filterNameView);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		filterNameView = (TextView) this.findViewById(R.id.filter_name);
	}

	
	
}
