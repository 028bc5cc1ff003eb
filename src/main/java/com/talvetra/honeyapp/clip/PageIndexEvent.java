/*
 * CancelEvent subclass holding a page index int that setIndex can change after construction.
 */
package com.talvetra.honeyapp.clip;

public class PageIndexEvent extends CancelEvent {

    int index;

    public PageIndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
