/*
 * Carries one visible flag, set at construction and changeable afterwards through setVisible.
 */
package com.talvetra.honeyapp.clip;

public class VisibilityEvent extends BaseEvent {
    private boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

}
