/*
 * Persists a Weibo token's uid, access token, refresh token and expiry time under fixed keys in
 * FeaturePreferences. It reads them back into a new Oauth2AccessToken and clears them by
 * overwriting with empty strings and zero. The context is only null-checked: with null, saving and
 * clearing do nothing and loadToken returns null.
 */
package com.talvetra.molive.sdkbridge.share;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

public class WeiboTokenStore {
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    public static void saveToken(Context context, Oauth2AccessToken token){
    	if(context == null || token == null){
    		return;
    	}
    	
    	FeaturePreferences pref = new FeaturePreferences();
    	pref.putString(KEY_UID, token.getUid());
    	pref.putString(KEY_ACCESS_TOKEN, token.getToken());
    	pref.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
    	// Stored under the expires_in key but holds getExpiresTime(), which loadToken passes back
    	// to setExpiresTime, so the value round-trips unchanged.
    	pref.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
    } 
    
    public static Oauth2AccessToken loadToken(Context context){
    	if(context == null){
    		return null;
    	}
    	Oauth2AccessToken token = new Oauth2AccessToken();
    	FeaturePreferences pref = new FeaturePreferences();
    	// Missing keys load as empty strings and zero, the same values clearToken writes, so a
    	// cleared or never-saved store still returns a non-null token.
    	token.setUid(pref.getString(KEY_UID, ""));
    	token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
    	token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
    	token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0L));
    	return token; 
    }
    
    public static void clearToken(Context context){
    	if(context == null){
    		return;
    	}
    	FeaturePreferences pref = new FeaturePreferences();
    	pref.putString(KEY_UID, "");
    	pref.putString(KEY_ACCESS_TOKEN,"");
    	pref.putString(KEY_REFRESH_TOKEN, "");
    	pref.putLong(KEY_EXPIRES_IN, 0L);
    } 
    
}
