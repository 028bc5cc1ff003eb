/*
 * Accessor contract for user data: avatar, name, intro, hid, follow, fan and block state and
 * counts, and track fields. It extends Serializable so implementations can be serialized.
 */
package com.talvetra.honeyapp.api.beans;

import java.io.Serializable;

public interface IUserCommonBean extends Serializable {

    String getIUserAvatar();

    int getIIsFollowing();

    int getIUserFollowing();

    String getIUserName();

    String getIUserIntro();

    int getIUserFollowCount();

    int getIUserFansCount();

    int getIUserBlacking();

    String getIUserHid();

    int getIUserFollowProtect();

    String getIUserTrack();

    String getIUserTrackButton();

    String getIUserConcatVideo();

}
