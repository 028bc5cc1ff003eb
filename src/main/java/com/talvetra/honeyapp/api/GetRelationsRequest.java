/*
 * Builds a page request for one of the user's relation lists. type selects the list and is sent
 * exactly as given; the constants below are the values defined here for it.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserRelationRelation;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class GetRelationsRequest extends ApiRequest<UserRelationRelation> {

    public static final String FOLLOW_TYPE="follow";
    public static final String FANS_TYPE="fans";
    public static final String FRIENDS_TYPE="frinds";


    public GetRelationsRequest(int index, int count, String type) {
        super("/user/relation/relations");

        mParams.put("index", index + "");
        mParams.put("count", count + "");
        mParams.put("type", type);
    }

}
