/*
 * Carries a like count and a play count, in that constructor order, with getters only.
 */
package com.talvetra.honeyapp.clip;

public class LikeStatsEvent extends BaseEvent {

    int like;
    int playCount;

    public LikeStatsEvent(int like, int playCount) {
        this.like = like;
        this.playCount = playCount;
    }

    public int getLike() {
        return like;
    }

    public int getPlayCount() {
        return playCount;
    }
}
