/*
 * Holds a lifecycle step and an int page number, both fixed at construction; its fields match
 * LifecycleIndexEvent under other names.
 */
package com.talvetra.honeyapp.clip;

public class LifecyclePageEvent extends BaseEvent {
    int page;
    LifecycleEvent.LifecycleStep lifeStep;

    public LifecyclePageEvent(LifecycleEvent.LifecycleStep type, int page) {
        this.lifeStep = type;
        this.page = page;
    }

    public LifecycleEvent.LifecycleStep getLifeStep() {
        return lifeStep;
    }

    public int getPage() {
        return page;
    }
}
