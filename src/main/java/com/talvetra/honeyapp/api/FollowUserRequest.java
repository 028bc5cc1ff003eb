/*
 * Follows a remote user through /user/relation/follow, optionally tagged with a log id. On success
 * it records the follow in UserManager before the caller hears of it. post() swaps in a wrapper
 * callback that forwards every event to the caller's original one.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.UserRelationFollow;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.ApiResponse;
import com.talvetra.molive.account.UserManager;

public class FollowUserRequest extends ApiRequest<UserRelationFollow> {

    private String remoteId;

    public FollowUserRequest(String remoteid) {
        super("/user/relation/follow");

        mParams.put("remoteid", remoteid);

        remoteId = remoteid;
    }

    public FollowUserRequest(String remoteid, String logId) {
        super("/user/relation/follow");

        mParams.put("remoteid", remoteid);
        // An empty or null logId is left out rather than sent as an empty parameter.
        if(!TextUtils.isEmpty(logId)){
            mParams.put("logid", logId);
        }

        remoteId = remoteid;
    }

    @Override
    public void post() {
        // post() needs a callback set beforehand, since the wrapper calls this saved one directly,
        // with no null check.
        final ApiCallback tempCallback = mCallback;
        mCallback = new ApiCallback<UserRelationFollow>() {
            @Override
            public void setResponse(ApiResponse requestResponse) {
                super.setResponse(requestResponse);
                tempCallback.setResponse(requestResponse);
            }

            @Override
            public void onSuccess(UserRelationFollow bean) {

                // This writes 1, and UnfollowUserRequest writes 0 for the same id; the write comes
                // before the caller's onSuccess, so the caller already sees the new state.
                UserManager.getInstance().updateFollowing(remoteId, 1);

                tempCallback.onSuccess(bean);
            }

            @Override
            public void onStart() {
                tempCallback.onStart();
            }

            @Override
            public void onError(int ec, String em) {
                tempCallback.onError(ec, em);
            }

            @Override
            public void onFinish() {
                tempCallback.onFinish();
            }
        };

        super.post();
    }
}
