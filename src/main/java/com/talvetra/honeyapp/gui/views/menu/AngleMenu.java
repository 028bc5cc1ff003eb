/*
 * Lays out AngleItemView children on a quarter circle around a touch point and animates them
 * between that point and the arc. toggle stores the point, picks the quarter that faces the middle
 * of the screen, and starts a 300 ms animator set for each item. When a set ends it requests
 * layout, and onLayout calls layoutItems to fix the final positions with real bounds and zero
 * translation. While expanded is true every item sits invisible and shrunk on the center point,
 * and toggle fans them out and clears the flag. While it is false they sit on the arc.
 */
package com.talvetra.honeyapp.gui.views.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.AnimationCallbacks;

import java.util.ArrayList;
import java.util.List;

public class AngleMenu extends ViewGroup {

    /**
     * Center of the arc in child layout coordinates. toggle overwrites it with the touch point
     * before fanning out.
     */
    private Point center = new Point(800, 800);
    /**
     * Degrees, counted counterclockwise on screen from the positive x axis, because
     * computeItemRect subtracts the sine from y.
     */
    private int startAngle = 0;
    private int endAngle = 90;
    private float radius = 300;
    private float itemSize = 100;
    private boolean expanded = true;
    private boolean animating = false;

    /**
     * Display size in pixels, read in readAttributes. toggle compares the touch point with half of
     * each.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    private List<AngleItemView> items = new ArrayList<>();

    public AngleMenu(Context context) {
        super(context);
        readAttributes(null);
    }

    public AngleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AngleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AngleMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * Styleable index 1 is read as the radius and index 0 as the item size. Either falls back to
     * 300 or 100 pixels when it is absent or when no attributes are given.
     */
    private void readAttributes(AttributeSet attr) {
        if (attr != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.angleMenyStyle);
            if (typedArray != null) {
                radius = typedArray.getDimension(1, 300);
                itemSize = typedArray.getDimension(0, 100);
                typedArray.recycle();
            }
        }

        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Acts only while the items are out on the arc. The 0, 0 arguments are unused because the
     * collapsing branch of toggle keeps the stored center.
     */
    public void collapse() {
        if (!isExpanded()){
            toggle(0, 0);
        }
    }


    public void toggle(int x, int y) {
        // Refusing to start during an animation keeps expanded in step with what is on screen.
        if(animating || items.isEmpty()) return;

        if(expanded) {

            center.x = x;
            center.y = y;

            // pick the quarter circle that opens towards the middle of the screen
            float tx = screenWidth/2f;
            float ty = screenHeight/2f;
            // Example on a 1080 by 1920 display: a touch at (900, 300) is right of 540 and above
            // 960, so angles 180 to 270 place the items left of and below it. A point exactly on a
            // midline matches no branch and keeps the previous angles.
            if(center.x > tx && center.y < ty) {
                startAngle = 180;
                endAngle = 270;
            } else if(center.x < tx && center.y < ty) {
                startAngle = 270;
                endAngle = 360;
            } else if(center.x < tx && center.y > ty) {
                startAngle = 0;
                endAngle = 90;
            }else if(center.x > tx && center.y > ty) {
                startAngle = 90;
                endAngle = 180;
            }
            // Puts every item back in the hidden state on the new center, so each animation starts
            // there with zero translation.
            layoutItems();
            // Spreads items evenly, including both ends. Four items over 90 degrees give a step of
            // 30; a single item gets step 0 and sits at startAngle.
            float step = items.size() > 1 ? (endAngle - startAngle) / (items.size() - 1f) : 0f;
            for (int i = 0; i < items.size(); i++) {
                View v = items.get(i);
                Rect r = computeItemRect(100, startAngle + i * step);
                AnimatorSet set = new AnimatorSet();
                // Only the center of the computed rect is used, so this moves the item's center
                // from the touch point onto the arc.
                ObjectAnimator tx1 = ObjectAnimator.ofFloat(v, "translationX", new float[]{0, (r.left + r.right) / 2f - center.x});
                ObjectAnimator ty1 = ObjectAnimator.ofFloat(v, "translationY", new float[]{0, (r.top + r.bottom) / 2f - center.y});
                ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", new float[]{0f, 1f});
                ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX", new float[]{0.25f, 1f});
                ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY", new float[]{0.25f, 1f});
                set.playTogether(tx1, ty1, a, sx, sy);
                set.setDuration(300);
                set.addListener(new AnimationCallbacks.AnimationEndListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // expanded was already flipped synchronously at the end of toggle, so this
                        // layout places the item in its new state and drops the translation.
                        requestLayout();
                        animating = false;
                    }
                });

                set.start();
            }

        } else {
            for (int i = 0; i < items.size(); i++) {
                View v = items.get(i);
                AnimatorSet set = new AnimatorSet();
                // Moves the item's left and top edges to the center minus half the item size,
                // which puts its center on the stored point.
                ObjectAnimator tx1 = ObjectAnimator.ofFloat(v, "translationX", new float[]{0, (-v.getLeft()) + center.x - itemSize/2f});
                ObjectAnimator ty1 = ObjectAnimator.ofFloat(v, "translationY", new float[]{0, (-v.getTop()) + center.y - itemSize/2f});
                ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", new float[]{1f, 0f});
                ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1f, 0.25f});
                ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1f, 0.25f});
                set.playTogether(tx1, ty1, a, sx, sy);
                set.setDuration(300);
                set.addListener(new AnimationCallbacks.AnimationEndListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        requestLayout();
                        animating = false;
                    }
                });
                set.start();
            }
        }

        animating = true;
        expanded = !expanded;
    }

    public void addItem(AngleItemView itemView) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(itemView, layoutParams);
        items.add(itemView);
        requestLayout();
    }

    /**
     * Translation is cleared first because the animations leave it nonzero. The bounds set here
     * are what stays after an animation ends.
     */
    private void layoutItems() {
        float step = items.size() > 1 ? (endAngle - startAngle) / (items.size() - 1f) : 0f;

        for (int i = 0; i < items.size(); i++) {
            View v = items.get(i);
            v.setTranslationY(0);
            v.setTranslationX(0);

            if (expanded) {
                v.layout((int) (center.x - itemSize / 2f), (int) (center.y - itemSize / 2f),
                        (int) (center.x + itemSize / 2f), (int) (center.y + itemSize / 2f));

                v.setAlpha(0f);
                v.setScaleX(0.25f);
                v.setScaleY(0.25f);

            } else {
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setAlpha(1f);
                v.setTranslationY(0);
                v.setTranslationX(0);

                Rect region = computeItemRect(itemSize, startAngle + i * step);
                v.layout(region.left, region.top, region.right, region.bottom);
            }

        }
    }

    /**
     * Example: center (800, 800), radius 300 and angle 30 give h 150 and w about 259.8. The item
     * is centered near (1059.8, 650), so a size of 100 yields Rect(1009, 600, 1109, 700).
     */
    private Rect computeItemRect(float itemSize, float angle) {
        float h = (float) (Math.sin(angle * Math.PI / 180) * radius);
        float w = (float) (Math.cos(angle * Math.PI / 180) * radius);

        float y = center.y - h;
        float x = center.x + w;

        return new Rect((int) (x - itemSize / 2f), (int) (y - itemSize / 2f), (int) (x + itemSize / 2f), (int) (y + itemSize / 2f));
    }

    /**
     * Each item is measured as an exact itemSize square, overriding the MATCH_PARENT params from
     * addItem and matching the bounds from layoutItems.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < items.size(); i++) {
            View v = items.get(i);
            int widthSpec = MeasureSpec.makeMeasureSpec((int) itemSize, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec((int) itemSize, MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);
        }
    }
}
