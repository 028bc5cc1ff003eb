/*
 * Carries a full-screen flag and a hide-status flag; building one also pushes the flag into
 * UiState at once, before the event is sent anywhere.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.framework.utils.ObservableStates.UiState;

public class FullScreenEvent extends BaseEvent {

    public FullScreenEvent(boolean isHscreen) {
        this.hscreen = isHscreen;
        // keep the shared UI state in sync with this event
        UiState.getInstance().setFullScreen(isHscreen);
    }

    /**
     * Defaults to true, so status hiding is requested unless setNeedHideStatus(false) is called.
     */
    private boolean needHideStatus = true;
    private boolean hscreen;

    public boolean getNeedHideStatus() {
        return needHideStatus;
    }

    public void setNeedHideStatus(boolean needHideStatusWhenFullScreen) {
        this.needHideStatus = needHideStatusWhenFullScreen;
    }

    public boolean getHscreen() {
        return hscreen;
    }
}
