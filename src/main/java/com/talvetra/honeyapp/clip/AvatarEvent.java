/*
 * Wraps one avatar id string set in the constructor; the class offers no setter for it.
 */
package com.talvetra.honeyapp.clip;

public class AvatarEvent extends BaseEvent {
    String avatarId;

    public AvatarEvent(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarId() {
        return avatarId;
    }


}
