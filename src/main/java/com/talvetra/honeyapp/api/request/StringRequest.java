/*
 * Forwards a URL and a BitmapCallback to HttpHelper.get without keeping anything it returns.
 */
package com.talvetra.honeyapp.api.request;

/**
 * Okhttp请求封装，直接交给HttpHelper处理
 */

public class StringRequest extends HttpHelper {

    public static void fetchString(String requestUrl, com.zhy.http.okhttp.callback.BitmapCallback callback) {
        HttpHelper.get(requestUrl, callback);
    }

}
