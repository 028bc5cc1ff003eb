package com.talvetra.honeyapp.media.filter;

/**
 * Texture locking support
 */
public interface TextureLockable {

    /**
     * @return true if texture is locked
     */
    boolean isTextureLocked();

    /**
     * If texture is locked, upstream changes are not passed to the downstream filters
     * @param lock boolean
     */
    void setTextureLocked(boolean lock);
}
