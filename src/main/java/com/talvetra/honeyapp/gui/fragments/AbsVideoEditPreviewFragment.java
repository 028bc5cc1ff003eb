/*
 * Base for editing panels that slide up over the video preview in VideoControllerActivity.
 * bindVideoDraft must be called first: it keeps the original draft, makes a working copy, and
 * points the preview helper at the copy. showPushBar slides the panel in, shrinks the player and
 * registers this fragment to take back presses. hidePushBar plays the slide in reverse, stretches
 * the player back, and resets the undo state to the copy when the changes are applied or to the
 * original otherwise. Playback pauses while a slide starts and resumes when it ends.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.gui.AnimationCallbacks;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.views.progress.FilterPreview;
import com.talvetra.honeyapp.kit.VideoDraftHelper;
import com.talvetra.honeyapp.media.PreviewHelper;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.talvetra.moment.mediautils.model.EditProject;

public abstract class AbsVideoEditPreviewFragment extends BaseHoneyLifeHoldFragment implements BaseHoneyActivity.BackPressListener {

    /**
     * Set only when the host is a VideoControllerActivity; otherwise it stays null.
     */
    protected BitmapBlenderFilter videoFilter;

    protected FilterPreview filterPreview;
    protected PreviewHelper previewHelper;

    protected VideoDraft videoDraft;

    /**
     * 立即处理的VideoDraft
     */
    protected VideoDraft processedDraft;

    protected void initVideoFilter(VideoDraft processVideoDraft) {
        if (getActivity() instanceof VideoControllerActivity) {
            this.videoFilter = ((VideoControllerActivity) getActivity()).initFilterPreview(processVideoDraft);
        }
    }

    public void bindVideoDraft(VideoDraft videoDraft) {
        this.videoDraft = videoDraft;
        this.processedDraft = VideoDraftHelper.copy(videoDraft);
        // These casts need the host to be a VideoControllerActivity.
        filterPreview = ((VideoControllerActivity) getActivity()).getFilterPreview();
        previewHelper = ((VideoControllerActivity) getActivity()).getPreviewHelper();
        previewHelper.setVideoDraft(processedDraft);
    }

    /**
     * Saves the shrink flag from showPushBar so that hidePushBar can pass it to stretchPlayer.
     */
    protected boolean isPushBar = false;

    /**
     * True from showPushBar until hidePushBar; it stops a second hide from reversing the slide
     * again.
     */
    protected boolean isShowing = false;
    private int pushBarHeight;

    /** The editor's preview has a new surface. */
    public void onPreviewReady() {
    }

    public void showPushBar(Object prevSelected, boolean shrink, int targetHeight) {
        // Before bindVideoDraft has run, this call does nothing.
        if (videoDraft == null || processedDraft == null) {
            return;
        }
        this.pushBarHeight = targetHeight;
        this.isPushBar = shrink;
        isShowing = true;
        slideInPanel();
        ((VideoControllerActivity) getActivity()).shrinkPlayer(shrink,prevSelected,targetHeight);
        ((BaseToolbarActivity)getActivity()).addOverRideBackPressed(this);
    }

    public void hidePushBar(boolean applyChanges) {
        // A hide is ignored while the slide animation is still running, before the first show, and
        // when the panel is already hidden.
        if (slideAnimator != null && !slideAnimator.isRunning() && isShowing) {
            isShowing = false;
            slideAnimator.reverse();
            // slideInPanel adds the listener on every show, so removing it here keeps the
            // listeners from piling up across shows.
            slideAnimator.removeListener(animatorListener);
            ((VideoControllerActivity) getActivity()).stretchPlayer(isPushBar,pushBarHeight);
            ((VideoControllerActivity) getActivity()).resetUndoState(applyChanges ? processedDraft : videoDraft);
            ((BaseToolbarActivity)getActivity()).removeOverRideBackPressed(this);
        }
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        // Returns true whenever the activity asks; the fragment is registered only between
        // showPushBar and hidePushBar.
        return true;
    }

    protected ObjectAnimator slideAnimator;
    /**
     * Ties the slide to playback: pauses when the slide starts and resumes when it ends.
     */
    private AnimationCallbacks.AnimationEndListener animatorListener = new AnimationCallbacks.AnimationEndListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            onSlideStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onSlideEnd(animation);
        }
    };

    /**
     * Builds the working draft's timeline twice: once with the activity context for the static
     * filter, and once with the app context for the project passed to prepare.
     */
    protected void applyFilterAndPrepare() {
        ((VideoControllerActivity) getActivity()).setStaticFilter(processedDraft.buildTimeline(getActivity(), true, true), true);
        EditProject effectModel = processedDraft.buildTimeline(DeviceInfoUtil.getAppContext(), false);
        ((VideoControllerActivity) getActivity()).prepare(effectModel);
    }

    protected void pausePreview() {
        ((VideoControllerActivity) getActivity()).pause();
    }

    protected void onSlideEnd(Animator animator) {
        ((VideoControllerActivity) getActivity()).resume();
    }

    protected void onSlideStart(Animator animator) {
        ((VideoControllerActivity) getActivity()).pause();
    }

    private void slideInPanel() {
        // Needs the fragment's view to be attached to a parent; that parent is the view that is
        // shown and moved.
        View parentView = (View) getView().getParent();
        parentView.setVisibility(View.VISIBLE);
        parentView.bringToFront();
        // The animator is built once, from the parent's height plus the navigation bar height at
        // the first show, and reused after that. A 600 px panel with a 48 px bar slides from 648
        // px down to 0 over 300 ms.
        if (slideAnimator == null) {
            slideAnimator = ObjectAnimator.ofFloat(parentView, "translationY",
                    parentView.getHeight() + DeviceInfoUtil.getNavigationBarHeight(getContext()), 0);
            slideAnimator.setDuration(300);
        }
        slideAnimator.addListener(animatorListener);
        slideAnimator.start();
    }

}
