/*
 * Wraps a scroll state int, stored as given with no range check, and readable only.
 */
package com.talvetra.honeyapp.clip;

public class ScrollStateEvent extends BaseEvent {

    private int scrollState;

    public ScrollStateEvent(int scrollState) {
        this.scrollState = scrollState;
    }

    public int getScrollState() {
        return scrollState;
    }
}
