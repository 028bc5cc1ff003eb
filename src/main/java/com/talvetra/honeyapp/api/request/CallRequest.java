/*
 * Passes a URL and file callback to HttpHelper.get and returns the RequestCall it gives back,
 * unchanged.
 */
package com.talvetra.honeyapp.api.request;

/**
 * Okhttp请求封装，只返回call,不处理其他逻辑
 */

public class CallRequest extends HttpHelper {
    public static com.zhy.http.okhttp.request.RequestCall fetchCall(String requestUrl, com.zhy.http.okhttp.callback.FileCallBack callback) {
        return HttpHelper.get(requestUrl, callback);
    }

}
