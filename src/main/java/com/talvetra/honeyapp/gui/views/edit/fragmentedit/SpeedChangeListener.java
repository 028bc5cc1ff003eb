/*
 * Applies a speed picked in SpeedView to the owner's clip. It stores the new speed, rescales the
 * cut duration by prevSpeed/selectedSpeed, clamps the cut to the clip's duration, and pushes the
 * clip back into the time-range view.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.SpeedView;

final class SpeedChangeListener implements SpeedView.SpeedListener {

    private final ChoiceView owner;

    private SpeedChangeListener(ChoiceView owner) {
        this.owner = owner;
    }

    public static SpeedView.SpeedListener create(ChoiceView owner) {
        return new SpeedChangeListener(owner);
    }

    @Override
    public void onSpeedSelected(float selectedSpeed) {
        // Does nothing while no clip is bound.
        if (owner.model != null) {
            float prevSpeed = owner.model.getSpeed();
            owner.model.setSpeed(selectedSpeed);
            long cutDuration = owner.model.getCutDuration();
            long targetCutDuration;
            // Both branches compute cut × prev ÷ selected. For example, a cut of 4000 at speed 1
            // changed to speed 2 becomes 2000.
            if (prevSpeed < 1 && selectedSpeed > prevSpeed) {
                targetCutDuration = (long) (cutDuration / (selectedSpeed / prevSpeed));
            } else {
                targetCutDuration = (long) (cutDuration * prevSpeed / selectedSpeed);
            }
            long cutStartTime = owner.model.getCutStartTime();
            // A range that starts later is moved back so it ends at the duration. With duration
            // 10000, start 7000 and target 5000, the start becomes 5000.
            if (cutStartTime > 0) {
                if (targetCutDuration > owner.model.getDuration()) {
                    targetCutDuration = owner.model.getDuration();
                }
                if (cutStartTime + targetCutDuration > owner.model.getDuration()) {
                    owner.model.setCutStartTime(owner.model.getDuration() - targetCutDuration);
                }
            } else {
                if (targetCutDuration > owner.model.getDuration()) {
                    targetCutDuration = owner.model.getDuration();
                }
            }
            owner.model.setCutDuration(targetCutDuration);
            owner.timeRangeView.setData(owner.model);
        }
    }
}
