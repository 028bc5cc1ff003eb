/*
 * Request for the current user's own profile at "/user/profile/my", whose local copy is held by
 * UserManager rather than a database table. The saveData and loadData overrides forward to
 * storeMyProfile and loadMyProfile, and both ignore the log id because only one own-profile copy
 * is kept.
 */
package com.talvetra.honeyapp.api.profile;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.BaseApiRequest;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.molive.account.UserManager;

public class MyProfileApi extends BaseApiRequest<UserProfileMy> {
    @Override
    public void saveData(String logId, ApiBean data) {
        storeMyProfile(logId, (UserProfileMy) data);
    }

    @Override
    public ApiBean loadData(String logId) {
        return loadMyProfile(logId);
    }

    /**
     * The session id is read here once and used both as the base request's second argument and as
     * the "hid" parameter, so an existing request does not pick up a later change of session.
     */
    public MyProfileApi() {
        super("/user/profile/my", UserManager.getInstance().getSessionId());
        mParams.put("hid", UserManager.getInstance().getSessionId());
    }

    /**
     * Wraps the cached profile data in a new UserProfileMy, or returns null when nothing is
     * cached, so callers can tell a miss from an empty profile.
     */
    public UserProfileMy loadMyProfile(String token) {
        UserProfileMy.DataEntity data = UserManager.getInstance().getCachedProfile();
        UserProfileMy result = null;
        if (data != null) {
            result = new UserProfileMy();
            result.setData(data);
        }
        return result;
    }

    public void storeMyProfile(String token, UserProfileMy result) {
        UserManager.getInstance().saveLocalProfile(result);
    }
}
