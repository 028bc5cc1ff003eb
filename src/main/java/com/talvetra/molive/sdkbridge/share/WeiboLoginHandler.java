/*
 * Runs Weibo sign-in through SsoHandler for an activity and reports the outcome through an
 * AuthCallback. The constructor builds AuthInfo from WeiboConfig and wraps it in an SsoHandler.
 * start() then begins authorization with an AuthListener. The host activity must forward its
 * onActivityResult here so the handler can deliver the result. AuthListener maps that result to
 * one callback call: success with the token string, failure when the parsed token is not valid,
 * error on a WeiboException, or cancel.
 */
package com.talvetra.molive.sdkbridge.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvetra.molive.sdkbridge.BaseBridge;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLoginHandler extends BaseBridge{
    private Activity activity;
    AuthInfo authInfo;
    SsoHandler ssoHandler;
    private AuthCallback callback;
    private Oauth2AccessToken token;

    /**
     * The callback may be null; every listener method checks it first, so with no callback the
     * outcome is only logged.
     */
    public WeiboLoginHandler(Activity activity,AuthCallback callback){
        this.activity = activity;
        this.callback = callback;
        authInfo = new AuthInfo(activity, WeiboConfig.APP_KEY,WeiboConfig.REDIRECT_URI, WeiboConfig.AUTH_SCOPE);
        ssoHandler = new SsoHandler(activity, authInfo);
    }
    @Override
    public void start(){
        super.start();
        ssoHandler.authorize(new AuthListener());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.log.debug("sina handleActivityResult data:" + data);
        this.log.debug("sina handleActivityResult requestCode:" + requestCode);
        this.log.debug("sina handleActivityResult resultCode:" + resultCode);
        // Passes the activity result to SsoHandler, which routes it to the AuthListener given in
        // start(); results returned through the activity reach no callback unless the host calls
        // this.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The parsed token is also kept in the field, but only its string form reaches the
            // callback.
            token = Oauth2AccessToken.parseAccessToken(values);
            log.debug("sina AuthListener onComplete");
            log.debug("sina AuthListener mAccessToken.isSessionValid():" + token.isSessionValid());
            if (token.isSessionValid()) {
                if (callback != null) {
                    callback.onSuccess(token.getToken());
                }
            } else {
                // When the session is invalid, the bundle's code value is only logged, and
                // onFailure carries no detail to the caller.
                String code = values.getString("code");
                log.debug("sina AuthListener failed code:" + code);
                if (callback != null) {
                	callback.onFailure();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            log.debug("sina AuthListener onWeiboException error:" + e.getMessage());
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onCancel() {
            log.debug("sina AuthListener onCancel");
            if(callback != null){
            	callback.onCancel();
            }
        }
    }
    /**
     * onSuccess is called for a valid token, onFailure for an invalid one, onError for an SDK
     * exception, and onCancel when the user aborts.
     */
    public interface AuthCallback{
        abstract void onSuccess(String token);
        abstract void onError(WeiboException e);
        abstract void onCancel();
        abstract void onFailure();
    }
}
