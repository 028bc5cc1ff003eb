/*
 * Carries one public boolean, enter, set by the constructor but still writable.
 */
package com.talvetra.honeyapp.clip;

public class EnterEvent extends BaseEvent {
    public boolean enter;
    public EnterEvent(boolean enter){
        this.enter=enter;
    }
}
