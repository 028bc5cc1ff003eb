/*
 * Adds a texture source, inserts one at a position, or removes one given both the source and its
 * position.
 */
package com.talvetra.honeyapp.media.filter;

import project.android.imageprocessing.source.TextureSource;

/**
 * Source management interface
 */
public interface SourceManager {
    void addSource(TextureSource source);

    void insertSource(TextureSource source, int position);

    void removeSource(TextureSource source, int position);
}
