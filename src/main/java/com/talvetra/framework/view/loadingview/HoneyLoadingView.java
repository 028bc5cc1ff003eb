/*
 * Shows a loading indicator made of two stacked images that both run one animation loaded from a
 * resource. Each constructor inflates the layout into this view and looks up the child views, so
 * show, hide and setType can rely on them. show makes the view visible and starts the animation on
 * both images, and hide makes it GONE and clears both. setType records a type and resizes the
 * inner container, returning this so calls can be chained.
 */
package com.talvetra.framework.view.loadingview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HoneyLoadingView extends FrameLayout {

    private int type;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }

    FrameLayout container;
    ImageView outsideImage;
    ImageView insideImage;
    Animation loadingAnimation;

    public HoneyLoadingView(Context context) {
        super(context);
        initView(context,null);
    }

    public HoneyLoadingView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public HoneyLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    @RequiresApi(api = 21)
    public HoneyLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs);
    }

    private void initView(Context context,  AttributeSet attrs) {
        // The view itself is passed as the root, so the inflated children are attached here and
        // the findViewById calls below can find them.
        inflate(context, R.layout.honey_view_loading, this);
        container = (FrameLayout) findViewById(R.id.container);
        insideImage = (ImageView) findViewById(R.id.inside_img);
        outsideImage = (ImageView) findViewById(R.id.outside_img);
        // A single Animation instance is shared by both images, so they run with the same timing.
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
    }

    public int getType() {
        return type;
    }

    /**
     * Each of the three known types sets the container to the same 45 dp square via
     * DeviceUtils.dipToPx, edited in place on its existing layout params. Any other value is only
     * stored and leaves the size as it was.
     */
    public HoneyLoadingView setType(@SourceRetained int type) {
        this.type = type;
        if (type == TYPE_ONE) {
            container.getLayoutParams().width = DeviceUtils.dipToPx(45);
            container.getLayoutParams().height = DeviceUtils.dipToPx(45);
        }
        if (type == TYPE_TWO) {
            container.getLayoutParams().width = DeviceUtils.dipToPx(45);
            container.getLayoutParams().height = DeviceUtils.dipToPx(45);
        }
        if (type == TYPE_THREE) {
            container.getLayoutParams().width = DeviceUtils.dipToPx(45);
            container.getLayoutParams().height = DeviceUtils.dipToPx(45);
        }
        return this;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        insideImage.startAnimation(loadingAnimation);
        outsideImage.startAnimation(loadingAnimation);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator takes no space in the layout.
     */
    public void hide() {
        setVisibility(View.GONE);
        insideImage.clearAnimation();
        outsideImage.clearAnimation();
    }
}
