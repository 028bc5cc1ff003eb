/*
 * A progress ring subclass that applies a fixed style, white and 3 dip wide, in every constructor.
 * All drawing is left to SingleCircleProgressLoadingView.
 */
package com.talvetra.honeyapp.gui.views.musicview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.talvetra.framework.utils.DisplayUtils;
import com.talvetra.framework.view.loadingview.SingleCircleProgressLoadingView;
import com.talvetra.honeyapp.R;

public class MusicRandomLoadingView extends SingleCircleProgressLoadingView {

    public MusicRandomLoadingView(@NonNull Context context) {
        super(context);
        applyStyle();
    }

    public MusicRandomLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public MusicRandomLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * Runs after the superclass constructor, so the ring already exists when the style is applied.
     * The width is given in density-independent pixels and converted to pixels here.
     */
    private void applyStyle(){
        setStrikeColor(R.color.white);
        setStrikeWidth(DisplayUtils.dipToPx(3f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
