/*
 * Mutable holder for a third-party app's key, secret, redirect URI and scopes, which
 * MomoAuthHandler reads at each call. Nothing is validated here; the handler refuses to start any
 * flow while any of the five values is null, so setters on a shared instance change later
 * requests.
 */
package com.talvetra.momo.sdk.openapi;

/**
 * 第三方应用信息
 */
public class MomoAuthInfo {
    protected String appKey;
    protected String appSecret;
    protected String redirectUri;
    protected String scope;
    protected String advancedScope;

    /**
     * Stores all five values as given; nulls are accepted here and are rejected only when
     * authorization starts.
     */
    public MomoAuthInfo(String appKey, String appSecret, String redirectUri,
                        String scope,String advancedScope) {
        super();
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.advancedScope = advancedScope;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAdvancedScope() {
        return advancedScope;
    }

    public void setAdvancedScope(String advancedScope) {
        this.advancedScope = advancedScope;
    }

}
