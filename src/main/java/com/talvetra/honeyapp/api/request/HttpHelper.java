package com.talvetra.honeyapp.api.request;

public abstract class HttpHelper {
  protected static final int CONNECT_TIMEOUT = 5000;

  protected static final int READ_TIMEOUT = 15000;

  public static com.zhy.http.okhttp.e.g get(String url, com.zhy.http.okhttp.b.b_2 callback) {
    final com.zhy.http.okhttp.e.g requestCall =
      com.zhy.http.okhttp.b_2.d().a(url).a().c(CONNECT_TIMEOUT)
        .a(READ_TIMEOUT);

    requestCall.b(callback);
    return requestCall;
  }

}
