package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;

/** Told when a clip panel (effect, entry effect, time, speed) has changed the clip it edits. */
public interface SelectListener {
    void onSelected(BlockModel model);
}
