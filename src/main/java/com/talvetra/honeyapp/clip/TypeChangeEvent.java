/*
 * CancelEvent subclass carrying a type int; setType names its parameter index but writes the type
 * field.
 */
package com.talvetra.honeyapp.clip;

public class TypeChangeEvent extends CancelEvent {

    int type;

    public TypeChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int index) {
        this.type = index;
    }
}
