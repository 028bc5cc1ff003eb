/*
 * Wraps the music path, beat type and draft in a MusicProvider that BeatsGroupFilter queries. Each
 * createFilter call builds a new group around a new provider, and the provider reads this object's
 * fields whenever its methods are called.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.BeatsGroupFilter;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Beat effects on the background music: the draft's beat type switches filters on its beats.
 */
public class BeatFilter extends EffectFilter {
    private String musicPath;
    private int beatType;
    /**
     * Transient, so Java serialization leaves it null on restore; the provider then reports a
     * duration of zero and a null draft.
     */
    private transient VideoDraft draft;

    public BeatFilter(String musicPath, VideoDraft draft, int beatType) {
        this.musicPath = musicPath;
        this.draft = draft;
        this.beatType = beatType;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        return new BeatsGroupFilter(new BeatsGroupFilter.MusicProvider() {
            @Override
            public String getMusicPath() {
                // A missing path is reported as the empty string rather than null.
                return musicPath != null ? musicPath : "";
            }

            @Override
            public long getDuration() {
                // The duration is the sum of the cut durations of the draft's clips, so cuts of
                // 3000 and 4500 give 7500; it is 0 without a draft or a clip list.
                long duration = 0;
                if (draft != null && draft.getBlockModels() != null) {
                    for (VideoClip clip : draft.getBlockModels()) {
                        duration += clip.getCutDurationValue();
                    }
                }
                return duration;
            }

            @Override
            public int getFilterType() {
                return beatType;
            }

            @Override
            public VideoDraft getVideoDraft() {
                return draft;
            }
        });
    }
}
