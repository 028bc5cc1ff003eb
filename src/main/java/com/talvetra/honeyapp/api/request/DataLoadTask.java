/*
 * Runnable that calls BaseApiRequest.loadData with a fixed callback, so loading can be handed to
 * an executor; create is the only way to build one.
 */
package com.talvetra.honeyapp.api.request;

final class DataLoadTask implements Runnable {

  private final BaseApiRequest dataRequest;

  private final BeanCallback callback;

  private DataLoadTask(BaseApiRequest dataRequest, BeanCallback callback) {
    this.dataRequest = dataRequest;
    this.callback = callback;
  }

  public static Runnable create(BaseApiRequest dataRequest, BeanCallback callback) {
    return new DataLoadTask(dataRequest, callback);
  }

  @Override
  public void run() {
    dataRequest.loadData(callback);
  }
}
