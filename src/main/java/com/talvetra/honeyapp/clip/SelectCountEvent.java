/*
 * Carries a selected-item count; the constructor value replaces the zero initializer, and
 * setSelectCount can change it later.
 */
package com.talvetra.honeyapp.clip;

public class SelectCountEvent extends BaseEvent {

    private int selectCount = 0;

    public SelectCountEvent(int selectCount) {
        this.selectCount = selectCount;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }
}
