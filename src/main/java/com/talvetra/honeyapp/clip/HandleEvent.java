/*
 * Carries a single needHandle flag set by the constructor, with no setter.
 */
package com.talvetra.honeyapp.clip;

public class HandleEvent extends BaseEvent {

    boolean needHandle;

    public HandleEvent(boolean need) {
        this.needHandle = need;
    }

    public boolean getNeedHandle() {
        return needHandle;
    }

}
