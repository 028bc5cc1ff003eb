/*
 * Runnable that replays BaseApiRequest.deliverData with the callback, bean and handler fixed at
 * creation, so delivery can be posted to another thread or executor. The constructor is private,
 * and create returns the task typed only as Runnable.
 */
package com.talvetra.honeyapp.api.request;

final class DataDeliverTask implements Runnable {

  private final BaseApiRequest dataRequest;

  private final ApiBean bean;

  private final BeanCallback callback;

  private final ApiCallback handler;

  private DataDeliverTask(BaseApiRequest dataRequest, BeanCallback callback, ApiBean bean,
      ApiCallback handler) {
    this.dataRequest = dataRequest;
    this.callback = callback;
    this.bean = bean;
    this.handler = handler;
  }

  public static Runnable create(BaseApiRequest dataRequest, BeanCallback callback, ApiBean bean,
      ApiCallback handler) {
    return new DataDeliverTask(dataRequest, callback, bean, handler);
  }

  @Override
  public void run() {
    dataRequest.deliverData(callback, bean, handler);
  }
}
