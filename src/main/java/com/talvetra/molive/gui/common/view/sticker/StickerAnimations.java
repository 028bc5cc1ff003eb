/*
 * Builds Android view animations for stickers. The create methods return a configured Animation or
 * AnimationSet for the caller to start, while the void helpers start an animation on the given
 * view right away. Most of them combine scale, translate and alpha children in an AnimationSet
 * with fill-after, so the last frame stays drawn, and take their interpolators from ZKInterpolator
 * instances built from a type string. The collapse and expand helpers instead subclass Animation
 * and change the view's layout height, and in one case its X position, on every frame, then
 * request layout so the parent measures again. No state is shared between calls.
 */
package com.talvetra.molive.gui.common.view.sticker;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class StickerAnimations {
    public static Animation createScaleInAnimation() {
        // Scales from 0 to 1 on both axes about the view's centre (0.5 of its own size), so the
        // sticker grows out of its midpoint.
        Animation scaleInAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(300);
        // Fill-after keeps the full-size frame once the 300 ms run ends instead of snapping back.
        scaleInAnimation.setFillAfter(true);
        scaleInAnimation.setInterpolator(new ZKInterpolator("BackEaseOut"));
        return scaleInAnimation;
    }

    /**
     * 从起始区域移动并缩放到目标区域，同时播放传入的动画
     */
    public static Animation createMoveToRectAnimation(Animation animation, Rect rStart, Rect rEnd, int animatedDur, String interpolatorType) {
        // Pixel offsets from rStart's top-left corner to rEnd's top-left corner, added to wherever
        // the view is laid out.
        TranslateAnimation translateAnimation = new TranslateAnimation(rStart.left, rEnd.left, rStart.top, rEnd.top);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        // Start width over end width, so a view laid out at rEnd's size starts out looking
        // rStart's size. For example, widths 100 and 200 give 0.5, which grows to 1.0. Only widths
        // are used, and the same factor is applied to both axes. An rEnd width of 0 makes the
        // float division give Infinity.
        float scale = rStart.width() * 1.0f / rEnd.width();
        // A pivot of 0 relative to the parent resolves to 0 in the view's own coordinates, so
        // scaling anchors at the view's top-left corner and does not shift the corner the
        // translation moves.
        ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1.0f,scale, 1.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        scaleAnimation.setDuration(animatedDur);
        scaleAnimation.setFillAfter(true);
        translateAnimation.setDuration(animatedDur);
        scaleAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        // With false, each child keeps its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        // The caller's animation runs alongside the move. The set's duration, set below, is pushed
        // onto every child when the set initialises, so the passed animation also runs for
        // animatedDur.
        animationSet.addAnimation(animation);
        animationSet.setDuration(animatedDur);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        return animationSet;
    }

    /**
     * 缩放并平移；起点相对父布局，终点相对自身
     */
    public static Animation createScaleTranslateAnimation(float startRectScale, float endRectScale, float startX, float endX, float startY, float endY, int animatedDur, String interpolatorType) {
        // Start offsets are fractions of the parent's size and end offsets are fractions of the
        // view's own size. For example, startX 0.5 in a 1000 px wide parent starts 500 px right of
        // the layout position, and endX 0 ends on it.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, startX, Animation.RELATIVE_TO_SELF, endX,
                Animation.RELATIVE_TO_PARENT, startY, Animation.RELATIVE_TO_SELF, endY);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        // The scale factors are used as given for both axes, anchored at the view's top-left
        // corner like the translation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(startRectScale, endRectScale,
                startRectScale, endRectScale, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        scaleAnimation.setDuration(animatedDur);
        scaleAnimation.setFillAfter(true);
        translateAnimation.setDuration(animatedDur);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(animatedDur);
        alphaAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        alphaAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        // Only the scale and translate children are added to the set.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(animatedDur);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        return animationSet;
    }


    /**
     * 在指定的区域，动画移动
     */
    public static Animation createRectToRectAnimation(Rect rStart, Rect rEnd, int animatedDur, String interpolatorType) {
        // End width over start width, the inverse of createMoveToRectAnimation, so the view is
        // assumed to be laid out at rStart's size and is resized to rEnd's. For example, widths
        // 100 and 250 give 2.5.
        float sc = rEnd.width() * 1.0f / rStart.width() ;
        // Pixel offsets from rStart's top-left to rEnd's top-left; as the scale is anchored at the
        // top-left, the view's corner lands on rEnd's corner.
        TranslateAnimation translateAnimation = new TranslateAnimation(rStart.left, rEnd.left, rStart.top, rEnd.top);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, sc,1.0f,
                sc, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        scaleAnimation.setDuration(animatedDur);
        scaleAnimation.setFillAfter(true);
        translateAnimation.setDuration(animatedDur);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(animatedDur);
        alphaAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        alphaAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(animatedDur);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        return animationSet;
    }

    /**
     * 2000ms 后开始，1500ms 内消失
     */
    public static void fadeOutDelayed(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1500);
        // The 2000 ms offset delays the fade, so the view reaches alpha 0 about 3500 ms after the
        // call. Fill-after then keeps it transparent, while it stays VISIBLE and keeps its place
        // in the layout.
        alphaAnimation.setStartOffset(2000);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    /**
     * 300ms 消失
     */
    public static void fadeOut(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartTime(300);
        alphaAnimation.setFillAfter(true);
        // startAnimation sets the start time to the next drawn frame, so the fade takes 300 ms
        // from that frame.
        view.startAnimation(alphaAnimation);
    }

    public static void slideDownAndFadeOut(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartTime(300);
        // Moves the view 100 px down while it fades; neither child uses fill-after, so after 300
        // ms the view is drawn back in place at full opacity.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                0, 100);
        translateAnimation.setDuration(300);
        translateAnimation.setStartTime(300);
        // With true, both children use the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // setAnimation attaches the set without forcing a redraw, and startNow stamps the current
        // animation time as the start.
        view.setAnimation(animationSet);
        animationSet.startNow();
    }

    public static void fadeOutWithListener(View view, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartTime(300);
        alphaAnimation.setFillAfter(true);
        // The listener receives the start and end callbacks of this fade; at the end fill-after
        // keeps the view at alpha 0.
        alphaAnimation.setAnimationListener(listener);
        view.startAnimation(alphaAnimation);
    }

    /**
     * 300ms 显示
     */
    public static void fadeIn(View view) {
        // Mirror of fadeOut, from alpha 0 to 1 over 300 ms, with fill-after keeping the view
        // opaque.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartTime(300);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    public static void fadeInWithListener(View view, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartTime(300);
        alphaAnimation.setFillAfter(true);
        // The listener receives the start and end callbacks; the view stays opaque afterwards.
        alphaAnimation.setAnimationListener(listener);
        view.startAnimation(alphaAnimation);
    }

    public static Animation createFlashAnimation(String interpolator) {
        // Both alpha children go from 0 to 1 with the same interpolator, so together they give one
        // fade-in per cycle.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);

        alphaAnimation.setInterpolator(new ZKInterpolator(interpolator));

        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1f);
        alphaAnimation1.setDuration(300);

        alphaAnimation1.setStartTime(300);
        alphaAnimation1.setFillAfter(true);

        alphaAnimation1.setInterpolator(new ZKInterpolator(interpolator));

        Animation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(alphaAnimation1);

        // The set pushes this 600 ms onto both children when it initialises, so each fade runs
        // over 600 ms instead of its own 300.
        animationSet.setDuration(600);

        // Repeats without end; the caller must cancel or clear the animation to stop it.
        animationSet.setRepeatCount(Animation.INFINITE);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        return animationSet;
    }

    public static Animation createPulseAnimation() {
        // Fades from full to 30% opacity while the view grows.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        alphaAnimation.setDuration(900);

        alphaAnimation.setRepeatCount(Animation.INFINITE);

        // Grows to 2.6 times about the view's centre.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 2.6f, 1.0f, 2.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        // With true, both children share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        // Each 900 ms cycle ends at 2.6 times size and 30% alpha, then jumps back to the start
        // values and plays again, without end.
        animationSet.setDuration(900);

        animationSet.setRepeatCount(Animation.INFINITE);
        return animationSet;
    }

    public static Animation createHorizontalSlideAnimation(int fromX, int toX, int animatedDur, String interpolatorType) {
        // Pixel offsets along X only, relative to the laid-out position; fill-after leaves the
        // view drawn at toX.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        translateAnimation.setDuration(animatedDur);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        return translateAnimation;
    }

    public static Animation createVerticalSlideAnimation(int fromY, int toY, int animatedDur, String interpolatorType) {
        // Same as the horizontal slide, along Y only.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
        translateAnimation.setDuration(animatedDur);

        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new ZKInterpolator(interpolatorType));
        return translateAnimation;
    }

    /**
     * 先弹出显示，再缩小消失
     */
    public static void playBounceAnimation(View view, Animation.AnimationListener listener) {
        Animation scaleAdd = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAdd = new AlphaAnimation(0.0f, 1.0f);

        // Only the appear phase uses the BackEaseOut interpolator; the remove phase keeps the
        // default one.
        scaleAdd.setInterpolator(new ZKInterpolator("BackEaseOut"));
        alphaAdd.setInterpolator(new ZKInterpolator("BackEaseOut"));

        scaleAdd.setStartTime(0);
        scaleAdd.setDuration(330);
        alphaAdd.setStartTime(0);
        alphaAdd.setDuration(330);

        Animation scaleRemove = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaRemove = new AlphaAnimation(1.0f, 0.0f);
        // An offset of 630 ms is the 330 ms appear plus a 300 ms hold at full size, so the whole
        // sequence lasts 960 ms before the listener's end callback.
        scaleRemove.setStartOffset(630);
        scaleRemove.setDuration(330);

        alphaRemove.setStartOffset(630);
        alphaRemove.setDuration(330);

        // With false, each child keeps its own interpolator. The children's effects multiply, and
        // outside its own phase each child contributes 1.0 (the remove children apply their start
        // value before their offset), so only one phase changes the view at a time.
        AnimationSet animationSet = new AnimationSet(false);

        animationSet.addAnimation(scaleAdd);
        animationSet.addAnimation(scaleRemove);
        animationSet.addAnimation(alphaAdd);
        animationSet.addAnimation(alphaRemove);

        // The four children keep their own durations, and the removal waits for its offset.
        // Fill-after is off, so the view draws normally again after the end callback.
        animationSet.setFillAfter(false);
        animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
    }

    public static void collapseAndHide(final View v, Animation.AnimationListener l){
        // Size is read once, when the call is made, so the view must already be measured; a
        // measured height of 0 leaves nothing to shrink.
        final int initialHeight = v.getMeasuredHeight();
        final int initialWidth = v.getMeasuredWidth();
        Animation anim = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t){
                // On the final frame the view is hidden with GONE instead of being given height 0.
                // The layout height keeps the value of the last frame before it.
                if (interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Shrinks the height linearly and slides the view left by the same fraction of
                    // its width. For example, height 200 and width 400 at time 0.25 give height
                    // 150 and X -100.
                    v.getLayoutParams().height =
                            initialHeight - (int)(initialHeight * interpolatedTime);
                    v.setX(-(int)(initialWidth * interpolatedTime));
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds(){
                return true;
            }
        };
        if (l != null){
            anim.setAnimationListener(l);
        }
        anim.setDuration(300);
        v.startAnimation(anim);
    }
    public static void collapseVertically(final View v, Animation.AnimationListener l){
        // Same as collapseAndHide without the horizontal slide.
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t){
                if (interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height =
                            initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds(){
                return true;
            }
        };
        if (l != null){
            anim.setAnimationListener(l);
        }
        anim.setDuration(300);
        v.startAnimation(anim);
    }

    public static void expandToHeight(final View v, final int targetHeight, Animation.AnimationListener l){
        // Made visible first so that the growing height can be seen from the first frame.
        v.setVisibility(View.VISIBLE);
        Animation anim = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t){
                // Grows the height linearly from 0, for example to 150 at time 0.5 when
                // targetHeight is 300. The last frame leaves an exact height of targetHeight in
                // the layout params.
                v.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds(){
                return true;
            }
        };
        if (l != null){
            anim.setAnimationListener(l);
        }
        anim.setDuration(300);
        v.startAnimation(anim);
    }
}
