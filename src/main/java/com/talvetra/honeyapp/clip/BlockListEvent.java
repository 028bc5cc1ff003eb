/*
 * Passes a list of VideoClip objects; the constructor stores the caller's list reference and the
 * getter hands back that same reference.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.util.List;

public class BlockListEvent extends BaseEvent {

    List<VideoClip> blockModels;

    public BlockListEvent(List<VideoClip> blocks) {
        this.blockModels = blocks;
    }

    public List<VideoClip> getBlockModels() {
        return blockModels;
    }

}
