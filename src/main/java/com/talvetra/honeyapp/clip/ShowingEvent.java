/*
 * Carries one showing flag, set only at construction and read through getShowing.
 */
package com.talvetra.honeyapp.clip;

public class ShowingEvent extends BaseEvent {

    private boolean showing;

    public ShowingEvent(boolean showing) {
        this.showing = showing;
    }

    public boolean getShowing() {
        return showing;
    }

}
