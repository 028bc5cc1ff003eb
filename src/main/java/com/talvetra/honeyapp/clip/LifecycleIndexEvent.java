/*
 * Pairs a LifecycleEvent.LifecycleStep with a page index, both set in the constructor and readable
 * through getters, with no setters.
 */
package com.talvetra.honeyapp.clip;

public class LifecycleIndexEvent extends BaseEvent {

    LifecycleEvent.LifecycleStep lifeStep;
    int pageIndex;

    public LifecycleIndexEvent(LifecycleEvent.LifecycleStep type, int pageindex) {
        this.lifeStep = type;
        this.pageIndex = pageindex;
    }

    public LifecycleEvent.LifecycleStep getLifeStep() {
        return lifeStep;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
