/*
 * Two-outcome callback that loadRoundedInto calls after setting the bitmap or failing.
 */
package com.torrelix;

/**
 * 加载状态监听
 */
public interface LoadSuccessFailureListener {

    void onLoadSuccess();

    void onLoadFailure();
}
