/*
 * Receives the parsed ApiResponse from ResponseDeliverTask and turns it into events on the owning
 * HttpRequest. Success codes go to onSuccess with the bean; other codes go first to
 * handleGlobalError and then to onError only if unhandled. onFinish always follows.
 */
package com.talvetra.honeyapp.api.request;

final class HttpResponseForwarder implements HttpRequest.ResponseCallback {

  private final HttpRequest host;

  private HttpResponseForwarder(HttpRequest host) {
    this.host = host;
  }

  public static HttpRequest.ResponseCallback wrap(HttpRequest host) {
    return new HttpResponseForwarder(host);
  }

  @Override
  public void onResult(ApiResponse response) {
    // The response is stored before any event, so callbacks can read the full response, including
    // the raw JSON.
    if (host.callback != null) {
      host.callback.response = response;
    }
    host.logger.debug("Http success, url:" + host.url + ", requestResponse.getEc():" + response.getErrorCode());
    host.logger.debug("Http success, url:" + host.url + ", requestResponse.getEm():" + response.getErrorMessage());
    host.logger.debug("Http success, url:" + host.url + ", requestResponse.getEm():" + response.getResponseJson());
    if (HttpRequest.isSuccessCode(response.getErrorCode())) {
      host.notifySuccess(response.getBean());
    } else {
      boolean handled = HttpRequest.handleGlobalError(response.getErrorCode(), response.getErrorMessage());
      if (!handled) {
        host.notifyFailure(response.getErrorCode(), response.getErrorMessage());
      }
    }
    host.notifyFinish();
  }
}
