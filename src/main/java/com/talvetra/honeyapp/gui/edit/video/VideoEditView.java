/*
 * Declares what a video editing screen exposes: progress and clip-editing panels, playback
 * control, filter preview and blending filter access, subtitle rendering and cut-plan titles. It
 * also gives access to the current VideoDraft, EditController and texture view, so callers can
 * read editing state from the screen as well as drive it.
 */
package com.talvetra.honeyapp.gui.edit.video;

import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.gui.views.progress.FilterPreview;
import com.talvetra.honeyapp.base.BaseView;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.config.EffectConfig;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.talvetra.moment.mediautils.model.EditProject;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public interface VideoEditView extends BaseView {

    void setPreviewHelperComplete();

    void showProcessView(String content);

    void hideProcessView();

    void showEditClipView(boolean showClip);

    void setConfig(EffectConfig config);

    void updateCutPlanButton(String startTitle, String endTitle);

    void prepare();

    void pause();

    boolean isLand();

    void resume();

    /**
     * Overloads the no-argument prepare with one that takes an EditProject, the same type
     * setStaticFilter receives.
     */
    void prepare(EditProject project);

    /**
     * Builds the filter preview for a VideoDraft and returns its BitmapBlenderFilter, the same
     * type getFilter returns.
     */
    BitmapBlenderFilter initFilterPreview(VideoDraft videoDraft);

    void renderSubtitles(long pts);

    FilterPreview getFilterPreview();

    BitmapBlenderFilter getFilter();

    void effectClipError(String message);

    void resetBlockModels(List<VideoClip> clipList);

    VideoDraft getVideoDraft();

    EditController getProvider();

    void resetFilter();

    <T extends BasicFilter> void setStaticFilter(EditProject project, boolean land, Class<T>... filters);

    LifeControlTextureView getVideoView();
}
