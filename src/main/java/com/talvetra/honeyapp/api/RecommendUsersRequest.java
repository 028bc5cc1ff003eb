/*
 * Builds the /user/search/recommend request, which carries no parameters of its own.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class RecommendUsersRequest extends ApiRequest<UserSearchIndex> {

    public RecommendUsersRequest() {
        super("/user/search/recommend");
    }
}
