/*
 * Adapts FilterRecycler's filter-change callback to a VideoEffectControlView. Each filter name
 * reported to onFilterChanged is passed, as is, to the control's handleFilterChanged.
 */
package com.talvetra.honeyapp.gui.views.camera;

final class VideoEffectNameForwarder implements FilterRecycler.FilterChangeListener {

    private final VideoEffectControlView view;

    private VideoEffectNameForwarder(VideoEffectControlView view) {
        this.view = view;
    }

    public static FilterRecycler.FilterChangeListener create(VideoEffectControlView videoEffectControlView) {

        return new VideoEffectNameForwarder(videoEffectControlView);
    }

    @Override
    public void onFilterChanged(String filterName) {

        view.handleFilterChanged(filterName);
    }
}
