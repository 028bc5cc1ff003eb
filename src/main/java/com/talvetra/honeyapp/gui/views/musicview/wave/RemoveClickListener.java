/*
 * Turns a click on a WaveView's remove button into onWaveEnd on that view's WaveListener, and does
 * nothing while no listener is set.
 */
package com.talvetra.honeyapp.gui.views.musicview.wave;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
    private final WaveView waveView;

    private RemoveClickListener(WaveView waveView) {
        this.waveView = waveView;
    }

    public static View.OnClickListener create(WaveView waveView) {
        return new RemoveClickListener(waveView);
    }

    @Override
    public void onClick(View v) {
        if(waveView.listener!=null){
            waveView.listener.onWaveEnd();
        }
    }
}
