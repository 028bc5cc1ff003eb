/*
 * Captures a VideoEffectControlView$5 and a MotionEvent so handling of that event can be posted
 * and run later, when run hands both to VideoEffectControlView$5.access$6500.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.MotionEvent;

final class TouchEventRunnable implements Runnable {
    private final VideoEffectControlView$5 owner;
    private final MotionEvent event;

    private TouchEventRunnable(VideoEffectControlView$5 owner, MotionEvent event) {
        this.owner = owner;
        this.event = event;
    }

    public static Runnable create(VideoEffectControlView$5 owner, MotionEvent event){
        return new TouchEventRunnable(owner,event);
    }


    @Override
    public void run() {
        VideoEffectControlView$5.access$6500(owner,event);
    }
}
