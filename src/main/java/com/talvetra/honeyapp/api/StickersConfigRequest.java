/*
 * Requests the sticker configuration from /effect/sticker/lists, with no parameters.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.StickersConfig;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 获取贴纸配置
 * Url:/effect/sticker/lists
 * <p>
 * 获取贴纸配置
 */
public class StickersConfigRequest extends ApiRequest<StickersConfig> {
    public StickersConfigRequest() {
        super("/effect/sticker/lists");
    }


}
