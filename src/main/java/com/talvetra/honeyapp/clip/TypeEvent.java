/*
 * Wraps one private type int, set by the constructor and replaceable through setType.
 */
package com.talvetra.honeyapp.clip;

public class TypeEvent extends BaseEvent {

    private int type;

    public TypeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
