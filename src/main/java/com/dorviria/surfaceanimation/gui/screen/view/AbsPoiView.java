/*
 * An ImageView that shows one PlacedEffect as a cropped bitmap placed over the screen.
 * showAnimation renders the effect at the given render size, crops the render to the effect's
 * bounds, and then converts the crop's size and offset from render pixels to view pixels. The
 * conversion uses the ratio of render width to real screen width, so the view lands where the
 * effect appears on screen.
 */
package com.dorviria.surfaceanimation.gui.screen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorviria.surfaceanimation.gui.screen.overlay.PlacedEffect;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

public class AbsPoiView extends ImageView {
    private PlacedEffect animation;

    public AbsPoiView(@NonNull Context context) {
        super(context);
    }

    public AbsPoiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPoiView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showAnimation(PlacedEffect mAnimation,int screenWidth,int screenHeight) {
        this.animation = mAnimation;

        animation.getRatio();

        // Crops the full render to the effect's bounds, clipped to the render area.
        Bitmap full = mAnimation.renderToBitmap(screenWidth,screenHeight);
        int left = Math.max(mAnimation.getBounds().left,0);
        int top = Math.max(mAnimation.getBounds().top,0);
        // Bounds left or top below zero are clamped to 0, and edges past the render are cut at its
        // edge: bounds left -10 with width 100 on a 1080-wide render give left 0 and width 90.
        int width = Math.min(mAnimation.getBounds().left + mAnimation.getBounds().width(), full.getWidth()) - left;
        int height = Math.min(mAnimation.getBounds().top + mAnimation.getBounds().height(), full.getHeight()) - top;
        Bitmap bitmap =  Bitmap.createBitmap(full,left,top,
                width,height);

        // The view must already have layout params, as it does once added to a parent, since they
        // are changed in place here.
        ViewGroup.LayoutParams lp = getLayoutParams();
        // 渲染宽度与屏幕宽度之比，用于把渲染坐标换算为视图坐标
        float renderRatio = (float)screenWidth / ScreenUtils.getScreenWidth(mAnimation.getContext());

        // Render units are divided by the ratio: a 540-wide render on a 1080-wide screen gives
        // 0.5, so a 90 px crop becomes 180 px and its x offset doubles.
        lp.width = (int) (width/renderRatio);
        lp.height = (int) (height/renderRatio);


        setLayoutParams(lp);
        setX(left/renderRatio);
        setY(top/renderRatio);

        setImageBitmap(bitmap);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
