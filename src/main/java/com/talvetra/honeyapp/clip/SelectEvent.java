/*
 * Carries one selection flag that is set at construction and can be flipped through setSelect.
 */
package com.talvetra.honeyapp.clip;

public class SelectEvent extends BaseEvent {

    private boolean select;

    public SelectEvent(boolean select) {
        this.select = select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean getSelect() {
        return select;
    }
}
