/*
 * Click listener holding one VideoRecordControlView. Each click is handed, with the clicked view,
 * to that control's handleClick, and the forwarder keeps no other state.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class RecordControlClickForwarder implements View.OnClickListener {

    private final VideoRecordControlView control;

    private RecordControlClickForwarder(VideoRecordControlView control) {
        this.control = control;
    }

    public static View.OnClickListener create(VideoRecordControlView control) {

        return new RecordControlClickForwarder(control);
    }

    @Override
    public void onClick(View view) {
        control.handleClick(view);
    }
}
