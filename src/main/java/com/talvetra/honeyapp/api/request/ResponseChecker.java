/*
 * For a non-null, unsuccessful response, passes the code and message to ApiRequest.onDefaultError;
 * any exception thrown there is reported through EventReporter instead of propagating.
 */
package com.talvetra.honeyapp.api.request;

import com.talvetra.honeyapp.statistic.event.EventReporter;

public class ResponseChecker {

    public static <T extends ApiBean> void checkResponse(ApiResponse<T> response){
        try {
            if (response != null && !response.isSuccess()) {
                {
                    ApiRequest.onDefaultError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
        }

    }
}
