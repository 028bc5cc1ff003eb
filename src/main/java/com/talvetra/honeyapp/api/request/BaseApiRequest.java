package com.talvetra.honeyapp.api.request;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

/**
 * A request whose bean is also cached under a key. The cached bean (read off the main thread) is
 * first offered to the callback's filter; when there is none or the filter does not take it, the
 * request is sent, and the bean that it brings is delivered and saved under the key.
 */
public class BaseApiRequest<T extends ApiBean> extends ApiRequest<T> {

    final String cacheKey;

    public BaseApiRequest(String path, String cacheKey) {
        super(path);
        this.cacheKey = cacheKey;
    }

    /** Reads the cached bean; null when there is none. */
    public ApiBean loadData(String key) {
        return null;
    }

    public void saveData(String key, ApiBean data) {
    }

    public ApiBean loadFromCache(String key) {
        return loadData(key);
    }

    public void saveToCache(String key, ApiBean data) {
        saveData(key, data);
    }

    void saveCache(String key, ApiBean bean) {
        if (bean != null) {
            saveToCache(key, bean);
        }
    }

    /** Runs on a worker thread, then hands the cached bean to the main thread. */
    void loadData(BeanCallback callback) {
        ApiBean bean = null;
        try {
            bean = loadFromCache(cacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThreadManager.getMainPoster().runOnMain(DataDeliverTask.create(this, callback, bean, new BaseApiRequest$1(this, callback)));
    }

    @SuppressWarnings("unchecked")
    void deliverData(BeanCallback callback, ApiBean bean, ApiCallback handler) {
        if (bean != null && callback.filter(bean)) {
            return;
        }
        post(handler);
    }

    public void execute(BeanCallback<T> callback) {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(DataLoadTask.create(this, callback));
    }

    public void post(BeanCallback<T> callback) {
        execute(callback);
    }

    public void request(BeanCallback<T> callback) {
        execute(callback);
    }

    public void load(BeanCallback<T> callback) {
        execute(callback);
    }

    @Override
    public BaseApiRequest<T> holdBy(LifeHolderOwner holder) {
        super.holdBy(holder);
        return this;
    }

    public BaseApiRequest<T> bindLifeHolder(LifeHolderOwner holder) {
        return holdBy(holder);
    }

    public BaseApiRequest<T> setLifeHolder(LifeHolderOwner holder) {
        return holdBy(holder);
    }
}
