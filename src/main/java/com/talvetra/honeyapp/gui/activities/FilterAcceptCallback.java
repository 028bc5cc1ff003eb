/*
 * Adapts a VideoControllerActivity$13 owner to PreviewHelper's FirstFrameCallback. onFirstFrame
 * passes the owner and the EditProject it receives to VideoControllerActivity$13.access$7600 and
 * returns that call's boolean unchanged.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.honeyapp.media.PreviewHelper;
import com.talvetra.moment.mediautils.model.EditProject;

final class FilterAcceptCallback implements PreviewHelper.FirstFrameCallback {
    /**
     * The one owner every callback from this instance reports to; it is fixed at construction.
     */
    private final VideoControllerActivity$13 owner;

    private FilterAcceptCallback(VideoControllerActivity$13 owner) {
        this.owner = owner;
    }

    public static PreviewHelper.FirstFrameCallback create(VideoControllerActivity$13 owner) {
        return new FilterAcceptCallback(owner);
    }

    @Override
    public boolean onFirstFrame(EditProject editProject) {
        return VideoControllerActivity$13.access$7600(this.owner, editProject);
    }
}
