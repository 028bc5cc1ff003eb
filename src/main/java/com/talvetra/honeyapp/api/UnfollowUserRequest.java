/*
 * Unfollows a remote user through /user/relation/unfollow and, on success, clears the follow in
 * UserManager before the caller's onSuccess runs. post() replaces the callback with a wrapper that
 * forwards each event to the one the caller set.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserRelationUnFollow;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.ApiResponse;
import com.talvetra.molive.account.UserManager;

public class UnfollowUserRequest extends ApiRequest<UserRelationUnFollow> {

    private String remoteId;

    public UnfollowUserRequest(String remoteid) {
        super("/user/relation/unfollow");

        mParams.put("remoteid", remoteid);

        remoteId = remoteid;
    }

    @Override
    public void post() {
        // The caller's callback must be set before post(), because the wrapper forwards to it
        // without a null check.
        final ApiCallback tempCallBack = mCallback;
        mCallback = new ApiCallback<UserRelationUnFollow>() {
            @Override
            public void setResponse(ApiResponse requestResponse) {
                super.setResponse(requestResponse);
                tempCallBack.setResponse(requestResponse);
            }

            @Override
            public void onSuccess(UserRelationUnFollow bean) {

                // Writing 0 undoes the 1 written by FollowUserRequest, and doing it first lets the
                // caller's onSuccess see the follow as removed.
                UserManager.getInstance().updateFollowing(remoteId, 0);

                tempCallBack.onSuccess(bean);
            }

            @Override
            public void onError(int ec, String em) {
                tempCallBack.onError(ec, em);
            }

            @Override
            public void onStart() {
                tempCallBack.onStart();
            }

            @Override
            public void onFinish() {
                tempCallBack.onFinish();
            }
        };

        super.post();
    }
}
