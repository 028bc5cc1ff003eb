/*
 * Unblocks a remote user through /user/relation/unblock and, on success, clears the block in
 * UserManager before the caller's onSuccess runs. post() replaces the callback with a wrapper that
 * forwards each event to the one the caller set.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserRelationUnBlocks;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.ApiResponse;
import com.talvetra.molive.account.UserManager;

public class UnblockUserRequest extends ApiRequest<UserRelationUnBlocks> {

    private String remoteId;

    public UnblockUserRequest(String remoteid) {
        super("/user/relation/unblock");

        mParams.put("remoteid", remoteid);

        remoteId = remoteid;
    }

    @Override
    public void post() {
        // The caller's callback must be set before post(), because the wrapper forwards to it
        // without a null check.
        final ApiCallback tempCallback = mCallback;
        mCallback = new ApiCallback<UserRelationUnBlocks>() {
            @Override
            public void setResponse(ApiResponse requestResponse) {
                super.setResponse(requestResponse);

                tempCallback.setResponse(requestResponse);
            }

            @Override
            public void onSuccess(UserRelationUnBlocks bean) {

                // Writing 0 undoes the 1 written by BlockUserRequest, and doing it first lets the
                // caller's onSuccess see the user as unblocked.
                UserManager.getInstance().updateBlock(remoteId, 0);

                tempCallback.onSuccess(bean);
            }

            @Override
            public void onError(int ec, String em) {
                tempCallback.onError(ec, em);
            }

            @Override
            public void onStart() {
                tempCallback.onStart();
            }

            @Override
            public void onFinish() {
                tempCallback.onFinish();
            }
        };

        super.post();
    }
}
