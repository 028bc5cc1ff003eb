package com.talvetra.honeyapp.foundation.cache;

import android.support.annotation.Nullable;

/**
 * 缓存机制
 */

public interface CacheStore<T> {

    /**
     * 获取存储到缓存中的值
     *
     * @return 存储的值
     */
    @Nullable
    T get();

    /**
     * 存储到缓存
     *
     * @param value 需要存储的value
     */
    void put(T value);

    /**
     * 检查是否有效
     *
     * @return 检查结果
     */
    boolean isValid();

    /**
     * 清除当前缓存
     */
    void clear();
}
