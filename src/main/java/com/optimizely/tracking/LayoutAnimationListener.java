/*
 * Wraps a view group's layout animation listener so that each callback is passed on to the
 * previous listener. When a layout animation ends on a group that is still visible and Optimizely
 * has started, it also asks the editor module for a screenshot. attach installs the wrapper at
 * most once per group and stores the Optimizely instance in a static field that all wrappers
 * share.
 */
package com.optimizely.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;

import java.lang.ref.WeakReference;

/**
 * Injects itself into LayoutAnimationController Animation listeners so that
 * screen shots can be taken after the layout change.
 */
class LayoutAnimationListener implements Animation.AnimationListener {
    /**
     * Set by the first attach call that finds it null; instances passed to later attach calls are
     * ignored.
     */
    @Nullable private static Optimizely optimizely;

    @Nullable private final Animation.AnimationListener wrappedListener;
    @Nullable private final EditorBridge editorModule;

    /**
     * Held weakly, so isViewGroupVisible returns false once the group has been garbage collected.
     */
    @NonNull private final WeakReference<ViewGroup> viewGroupRef;

    private LayoutAnimationListener(@Nullable Animation.AnimationListener wrappedListener, ViewGroup viewGroup,
                                    @Nullable EditorBridge editorModule) {
        this.wrappedListener = wrappedListener;
        this.editorModule = editorModule;
        this.viewGroupRef = new WeakReference<>(viewGroup);
    }

    public static void attach(@NonNull ViewGroup viewGroup, @Nullable EditorBridge editorModule,
                              Optimizely optimizely) {
        if (LayoutAnimationListener.optimizely == null) {
            LayoutAnimationListener.optimizely = optimizely;
        }

        Animation.AnimationListener currentListener  = viewGroup.getLayoutAnimationListener();

        // The group is already wrapped; wrapping it again would make the old wrapper the inner
        // listener and send two screenshots per animation.
        if (currentListener instanceof LayoutAnimationListener) {
            return;
        }

        LayoutAnimationListener animationListener =
                new LayoutAnimationListener(currentListener, viewGroup, editorModule);
        viewGroup.setLayoutAnimationListener(animationListener);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.wrappedListener != null) {
            this.wrappedListener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The screenshot request goes out before the wrapped listener's onAnimationEnd runs.
        if (isViewGroupVisible() && optimizely != null && optimizely.isStarted() && editorModule != null) {
            editorModule.sendScreenShotToEditor();
        }

        if (this.wrappedListener != null) {
            this.wrappedListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (this.wrappedListener != null) {
            this.wrappedListener.onAnimationRepeat(animation);
        }
    }

    private boolean isViewGroupVisible() {
        ViewGroup viewGroup = this.viewGroupRef.get();

        return viewGroup != null && ViewVisibility.isVisible(viewGroup, optimizely);
    }
}
