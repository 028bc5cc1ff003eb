/*
 * Reports one step from the nested LifecycleStep enum; the step is set at construction, and
 * LifecycleIndexEvent and LifecyclePageEvent reuse the same enum.
 */
package com.talvetra.honeyapp.clip;

public class LifecycleEvent extends BaseEvent {


    public enum LifecycleStep {
        onIdle,
        onResum,
        onActivitySwitch,
        onResumeFromPaused,
        onPaused,
        onDestory
    }

    public LifecycleEvent(LifecycleStep type) {
        this.step = type;
    }

    LifecycleStep step;

    public LifecycleStep getStep() {
        return step;
    }

}
