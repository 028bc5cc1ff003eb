/*
 * Builds one page of a user search for the given text.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class SearchUserRequest extends ApiRequest<UserSearchIndex> {
    public SearchUserRequest(String text, int index, int count) {
        super("/user/search/index");

        mParams.put("index", index + "");
        mParams.put("count", count + "");
        // String concatenation turns a null text into the four-letter string null rather than a
        // null parameter.
        mParams.put("text", "" + text);
    }
}
