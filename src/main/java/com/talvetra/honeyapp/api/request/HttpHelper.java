/*
 * Builds an OkHttpUtils GET with fixed timeouts, starts it with the given callback and returns the
 * RequestCall so the caller can cancel it.
 */
package com.talvetra.honeyapp.api.request;

public abstract class HttpHelper {
  /**
   * Timeouts are in milliseconds: 5 s to connect, 15 s to read.
   */
  protected static final int CONNECT_TIMEOUT = 5000;

  protected static final int READ_TIMEOUT = 15000;

  public static com.zhy.http.okhttp.request.RequestCall get(String url, com.zhy.http.okhttp.callback.Callback callback) {
    final com.zhy.http.okhttp.request.RequestCall requestCall =
      com.zhy.http.okhttp.OkHttpUtils.get().url(url).build().connTimeOut(CONNECT_TIMEOUT)
        .readTimeOut(READ_TIMEOUT);

    requestCall.execute(callback);
    return requestCall;
  }

}
