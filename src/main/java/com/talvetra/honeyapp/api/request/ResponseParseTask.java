/*
 * Worker-side half of response handling: parses the okhttp response through the host's
 * parseResponse, so subclass overrides apply. It then posts a ResponseDeliverTask to
 * ThreadManager's main poster, so the callback runs there and not on this thread.
 */
package com.talvetra.honeyapp.api.request;

import com.talvetra.framework.utils.thread.ThreadManager;

/**
 * Describe : 回包解析线程
 */
final class ResponseParseTask implements Runnable {

  private final HttpRequest host;

  private final okhttp3.Response response;

  private final HttpRequest.ResponseCallback callback;

  private ResponseParseTask(HttpRequest host, okhttp3.Response response, HttpRequest.ResponseCallback callback) {
    this.host = host;
    this.response = response;
    this.callback = callback;
  }

  public static Runnable create(HttpRequest host, okhttp3.Response response, HttpRequest.ResponseCallback callback) {
    return new ResponseParseTask(host, response, callback);
  }

  @Override
  public void run() {
    ApiResponse r = host.parseResponse(response);
    ThreadManager.getMainPoster().post(ResponseDeliverTask.create(callback, r));
  }
}
