/*
 * Carries a parsed ApiResponse to a ResponseCallback so that ResponseParseTask can post delivery
 * to the main poster. run only calls onResult, and create is the only way to build one.
 */
package com.talvetra.honeyapp.api.request;

final class ResponseDeliverTask implements Runnable {

  private final HttpRequest.ResponseCallback callback;

  private final ApiResponse response;

  private ResponseDeliverTask(HttpRequest.ResponseCallback callback, ApiResponse response) {
    this.callback = callback;
    this.response = response;
  }

  public static Runnable create(HttpRequest.ResponseCallback callback, ApiResponse response) {
    return new ResponseDeliverTask(callback, response);
  }

  @Override
  public void run() {
    callback.onResult(response);
  }
}
