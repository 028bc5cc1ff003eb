/*
 * Reports a follow state for a user id; note the constructor takes the boolean first and the id
 * second.
 */
package com.talvetra.honeyapp.clip;

public class FollowEvent extends BaseEvent {

    String userId;
    boolean followed;

    public FollowEvent(boolean isFollowed, String id) {
        this.followed = isFollowed;
        this.userId = id;
    }

    public boolean getFollowed() {
        return this.followed;
    }

    public String getUserId() {
        return this.userId;
    }
}
