/*
 * Builds a new BitmapBlenderFilter for the given context from the held draft and, when one is
 * present, the edit project.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The draft's text, POI and weather overlays, drawn into bitmaps and blended over the video.
 */
public class BlenderFilter extends EffectFilter {
    private transient EditProject project;
    private transient VideoDraft draft;

    public BlenderFilter(EditProject project, VideoDraft draft) {
        this.project = project;
        this.draft = draft;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        BitmapBlenderFilter filter = new BitmapBlenderFilter(context);
        // The draft is set before the project result is passed in, and the project step is skipped
        // when the project is null.
        filter.setDraft(draft, null);
        if (project != null) {
            filter.onMediaResult(project);
        }
        return filter;
    }
}
