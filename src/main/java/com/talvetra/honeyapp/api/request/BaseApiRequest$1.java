/*
 * Wraps a BeanCallback as an ApiCallback for one BaseApiRequest; each event goes straight to the
 * wrapped callback, and a successful bean is also saved under the request's cacheKey.
 */
package com.talvetra.honeyapp.api.request;

class BaseApiRequest$1 extends ApiCallback {

   BaseApiRequest$1(BaseApiRequest request, BeanCallback callback) {
      this.outer = request;
      this.callback = callback;
   }

   @Override
   public void onSuccess(ApiBean bean) {
      this.callback.onSuccess(bean);
      // Runs after the caller's onSuccess, so an exception there skips the cache write.
      outer.saveCache(this.outer.cacheKey, bean);
   }

   @Override
   public void onError(int errCode, String msg) {
      this.callback.onError(errCode, msg);
   }

   @Override
   public void onStart() {
      this.callback.onStart();
   }

   @Override
   public void onFinish() {
      this.callback.onFinish();
   }

   private final BeanCallback callback;
   final BaseApiRequest outer;
}
