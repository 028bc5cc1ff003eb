package com.talvetra.honeyapp.media.filter;

import project.android.imageprocessing.d.b_2;

/**
 * Source management interface
 */
public interface SourceManager {
    void addSource(b_2 source);

    void insertSource(b_2 source, int position);

    void removeSource(b_2 source, int position);
}
