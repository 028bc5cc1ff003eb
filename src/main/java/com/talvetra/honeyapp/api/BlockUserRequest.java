/*
 * Blocks a remote user through /user/relation/block and, once the server reports success, records
 * the block in the shared UserManager state. post() swaps the caller's callback for a wrapper, so
 * every event still reaches the caller, and the local update is made just before the caller's
 * onSuccess runs.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserRelationBlock;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.ApiResponse;
import com.talvetra.molive.account.UserManager;

public class BlockUserRequest extends ApiRequest<UserRelationBlock> {

    private String remoteId;

    public BlockUserRequest(String remoteid) {
        super("/user/relation/block");

        mParams.put("remoteid", remoteid);

        remoteId = remoteid;
    }

    @Override
    public void post() {
        // A callback must be set before post(): the wrapper forwards to this saved one without a
        // null check.
        final ApiCallback tempCallBack = mCallback;
        mCallback = new ApiCallback<UserRelationBlock>() {
            @Override
            public void setResponse(ApiResponse requestResponse) {
                super.setResponse(requestResponse);

                tempCallBack.setResponse(requestResponse);
            }

            @Override
            public void onSuccess(UserRelationBlock bean) {
                // Updating first means the caller's onSuccess already sees the user as blocked;
                // this writes 1, against the 0 that UnblockUserRequest writes for the same id.
                UserManager.getInstance().updateBlock(remoteId, 1);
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
