/*
 * Builds one page of the blocked-users list from /user/relation/blocks; index and count are sent
 * as decimal strings.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserRelationBlocks;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class GetBlockedUsersRequest extends ApiRequest<UserRelationBlocks> {
    public GetBlockedUsersRequest(int index, int count) {
        super("/user/relation/blocks");

        mParams.put("index", index + "");
        mParams.put("count", count + "");
    }
}
