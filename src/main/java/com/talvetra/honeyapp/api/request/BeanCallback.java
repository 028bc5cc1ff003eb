/*
 * ApiCallback for ApiBean results, with an abstract filter check on data.
 */
package com.talvetra.honeyapp.api.request;

public abstract class BeanCallback<T extends ApiBean> extends ApiCallback<T> {


  public abstract boolean filter(T data);

}
