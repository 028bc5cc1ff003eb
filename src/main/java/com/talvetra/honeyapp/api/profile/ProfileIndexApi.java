/*
 * Fetches another user's profile index from "/user/profile/index" for a remote id and keeps a
 * local copy in the user database table. Reads go through a static Guava LoadingCache keyed by the
 * token, which loads a UserInfo row from the table on a miss. Writes go to the table first and
 * then drop the cached entry, so the next read reloads the stored row. The saveData and loadData
 * overrides forward to these two methods.
 */
package com.talvetra.honeyapp.api.profile;

import android.text.TextUtils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.BaseApiRequest;
import com.talvetra.honeyapp.api.beans.UserProfileIndex;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.UserInfo;

import java.util.concurrent.TimeUnit;

public class ProfileIndexApi extends BaseApiRequest<UserProfileIndex> {
    /**
     * Shared by all instances. It holds at most 1000 entries, and each entry expires five hours
     * after it was loaded.
     */
    private static LoadingCache<String, UserInfo> userInfoCache;

    static {
        userInfoCache = CacheBuilder.newBuilder().maximumSize(1000L).expireAfterWrite(5L, TimeUnit.HOURS).build(new CacheLoader<String, UserInfo>() {
            @Override
            public UserInfo load(String s) throws Exception {
                return ((DBHelperFactory.UserInfoHelper) DBHelperFactory.USER_TABLE.getDb()).getUserInfoById(s);
            }
        });
    }

    @Override
    public void saveData(String logId, ApiBean data) {
        storeProfileIndex(logId, (UserProfileIndex) data);
    }

    @Override
    public ApiBean loadData(String logId) {
        return loadProfileIndex(logId);
    }

    public ProfileIndexApi(String remoteid, String logid) {
        super("/user/profile/index", remoteid);

        mParams.put("remoteid", remoteid);

        // logid is sent only when it is non-empty, so a null or empty value leaves the parameter
        // out of the request.
        if (!TextUtils.isEmpty(logid)) {
            mParams.put("logid", logid);
        }

    }


    /**
     * Any exception from the cache yields null instead of a half-filled result. This includes a
     * database error, and also a missing row, because a Guava loader that returns null makes get
     * throw.
     */
    public UserProfileIndex loadProfileIndex(String token) {
        UserProfileIndex result = null;
        try {
            UserInfo data = userInfoCache.get(token);
            result = new UserProfileIndex();
            result.setData(data);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public void storeProfileIndex(String token, UserProfileIndex result) {
        DBHelperFactory.USER_TABLE.getDb().insertOrUpdate(result.getData());
        // The invalidation must follow the write, so the next loadProfileIndex for this token
        // reads the updated row instead of a cached one that may be up to five hours old.
        userInfoCache.invalidate(token);
    }
}
