/*
 * Holds an access token with its expiry and scopes, and converts it to and from a Bundle under
 * matching keys, so fromBundle(toBundle(null)) restores the four public fields. toString renders
 * the same four values as JSON. The reserved field takes part in none of these conversions.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述一条token的信息，包括token本身以及有效期。
 *
 */
public class MomoTokenInfo {

    /**
     * token值
     */
    public String accessToken;

    /**
     * access_token的有效期。
     */
    public long expiresIn;

    /**
     * 授权范围
     */
    public String scope;

    /**
     * 高级授权范围
     */
    public String advancedScope;

    /**
     * 保留字段
     */
    private String reserved;

    /**
     * 将 token 信息写入 bundle，bundle 为空时新建一个。
     */
    public Bundle toBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("access_token", accessToken);
        bundle.putLong("expires_in", expiresIn);
        bundle.putString("scope", scope);
        bundle.putString("advanced_scope", advancedScope);

        // Returning the bundle lets a caller pass null and still use the newly created one.
        return bundle;
    }

    /**
     * 从 bundle 数据构造 token
     */
    public void fromBundle(Bundle bundle) {
        // A null bundle leaves every field unchanged. A missing key gives null for the strings and
        // 0 for expiresIn.
        if (bundle != null) {
            accessToken = bundle.getString("access_token");
            expiresIn = bundle.getLong("expires_in");
            scope = bundle.getString("scope");
            advancedScope = bundle.getString("advanced_scope");
        }
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            // putOpt skips null values, so a null token or scope is left out of the JSON, while
            // expiresIn always appears. Any JSONException is ignored and whatever was added so far
            // is returned.
            obj.putOpt("access_token", accessToken);
            obj.putOpt("expires_in", expiresIn);
            obj.putOpt("scope", scope);
            obj.putOpt("advanced_scope", advancedScope);
        } catch (JSONException e) {

        }
        return obj.toString();
    }
}
