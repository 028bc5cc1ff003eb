/*
 * Builds the /user/report/user request; reason may be null and is put into the parameters as
 * given, with no emptiness check.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserReportUser;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class ReportUserRequest extends ApiRequest<UserReportUser> {
    public ReportUserRequest(String remoteid, @android.support.annotation.Nullable String reason) {
        super("/user/report/user");
        mParams.put("remoteid", remoteid);
        mParams.put("reason", reason);
    }
}
