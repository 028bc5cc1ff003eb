package com.talvetra.momo.sdk.openapi;

/**
 * Receives Momo's answers.
 */
public interface IMomoApiEventHandler {
    void onResponse(BaseResponse response);
}
