/*
 * Static factory with a private constructor, so it cannot be instantiated; each call builds a new
 * MomoShareApi from the given context and app key.
 */
package com.talvetra.momo.sdk.openapi;

import android.content.Context;

public class MomoApiFactory {
    private MomoApiFactory() {
    }

    public static MomoShareApi createMomoApi(Context context, String appKey) {
        return new MomoShareApi(context, appKey);
    }
}
