/*
 * Callback that is given the VideoClip chosen as the selected model.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

public interface ModelSelectListener {
    void onModelSelected(VideoClip model);
}
