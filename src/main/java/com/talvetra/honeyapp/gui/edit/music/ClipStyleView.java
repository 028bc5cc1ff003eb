/*
 * Contract the clip-style presenter works through: the presenter reads the cut time, music weight,
 * edit model and media player from the view, and reports progress, info, errors and style and cut
 * completion back to it.
 */
package com.talvetra.honeyapp.gui.edit.music;

import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.base.BaseView;
import com.talvetra.honeyapp.clip.MusicClip;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.media.VideoDraft;

import java.util.List;

public interface ClipStyleView extends BaseView {

    void showTimes(List<Long> times);

    void showStyles(List<EffectClipStyle.DataEntity.ListEntity> styles);

    /**
     * When this is true, showTimeOptions leaves out the current cut duration.
     */
    boolean isCutting();

    void showProgressText(String string);

    void showInfo(String string, int type);

    EditController getEditModel();

    VideoDraft getMediaPlayer();

    long getCutTime();

    boolean hasCustomWeight();

    float getMusicWeight();

    void onStyleApplied();

    void setLoading(boolean loading);

    void showError(String string);

    void onExportStart();

    void onCutFinished();

    boolean isVisible();

    void postEvent(MusicClip event);

    void onExportEnd();
}
