/*
 * Turns a click on an effect item into a selection on a FrameEffectFrag. It writes the clicked
 * position to that panel's selected clip, reached through its package-private field, and asks the
 * panel to notify its listener.
 */
package com.talvetra.honeyapp.gui.views.edit.effect;

import android.view.View;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.ViewIndexListener;

final class FrameEffectClickListener implements ViewIndexListener {

    private final FrameEffectFrag frameEffect;

    private FrameEffectClickListener(FrameEffectFrag frameEffect) {
        this.frameEffect = frameEffect;
    }

    /**
     * @return Instance of FrameEffectClickListener
     */
    public static ViewIndexListener of(FrameEffectFrag frag){
        return new FrameEffectClickListener(frag);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // With no clip selected, the click is still reported as handled but changes nothing and
        // notifies no one.
        if (frameEffect.selectedBlockModel == null) {
            return true;
        }

        //更新被选中的视频的选择效果
        frameEffect.selectedBlockModel.setControllerIndex(position);
        frameEffect.notifyEffectSelected(position);
        return true;
    }

}
