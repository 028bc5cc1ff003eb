/*
 * Server-side OAuth calls made over the inherited doPost. auth trades an authorization code, the
 * app key and the secret for a token and parses the JSON reply through parseTokenInfo.
 * checkAppInfo sends the app's package name and signing digest with its credentials.
 */
package com.talvetra.momo.sdk.openapi;

import com.talvetra.momo.sdk.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MomoAuthApi extends HttpClient {
    public static final String SDK_AUTH_HOST = "https://oauth.talvetra.com";

    public MomoTokenInfo auth(String appKey, String secret, String code)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("client_id", appKey);
        params.put("client_secret", secret);
        params.put("grant_type", "authorization_code");
        JSONObject json = new JSONObject(doPost(SDK_AUTH_HOST + "/oauth/access_token", params));
        return parseTokenInfo(json);
    }

    /**
     * access_token, expires_in and scope are required and throw JSONException when absent, while
     * advanced_scope falls back to an empty string.
     */
    public MomoTokenInfo parseTokenInfo(JSONObject json) throws Exception {
        MomoTokenInfo token = new MomoTokenInfo();
        token.accessToken = json.getString("access_token");
        token.expiresIn = json.getLong("expires_in");
        token.scope = json.getString("scope");
        token.advancedScope = json.optString("advanced_scope");
        return token;
    }

    public void checkAppInfo(String appKey, String secret,
                             String packageName, String keystoreSign) throws Exception {

        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", appKey);
        params.put("client_secret", secret);
        params.put("package_name", packageName);
        params.put("key_store_md5", keystoreSign);

        // Failure shows only as an exception from doPost, because the response body is discarded.
        doPost(SDK_AUTH_HOST + "/sdk/developersAuthentication", params);
    }
}
