/*
 * Requests the filter type tags from /effect/filter/type and sends no parameters.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.EffectFilterEntity;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 滤镜类型标签
 * Url:/effect/filter/type
 * <p>
 * 滤镜类型标签
 */
public class EffectFilterTypeRequest extends ApiRequest<EffectFilterEntity> {
    public EffectFilterTypeRequest() {
        super("/effect/filter/type");
    }


}
