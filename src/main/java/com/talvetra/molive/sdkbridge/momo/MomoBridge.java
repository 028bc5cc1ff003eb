/*
 * Runs Momo account authorization and reports the result as an access token, a cancel or a
 * failure. The two-argument constructor builds the auth info, choosing debug or release
 * credentials from Flags.enabled, and creates the SDK handler for the given activity. start uses
 * single sign-on when the Momo app is installed and web authorization otherwise. The host activity
 * must forward onActivityResult so that the handler can finish the SSO flow and call the listener.
 */
package com.talvetra.molive.sdkbridge.momo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.sdkbridge.BaseBridge;
import com.talvetra.momo.sdk.exception.MomoAuthException;
import com.talvetra.momo.sdk.openapi.MomoAuthHandler;
import com.talvetra.momo.sdk.openapi.MomoAuthInfo;
import com.talvetra.momo.sdk.openapi.MomoAuthListener;
import com.talvetra.momo.sdk.openapi.MomoTokenInfo;

/**
 * 陌陌授权
 */

public class MomoBridge extends BaseBridge {

    /**
     * Hides BaseBridge's logger so that this class logs under its own tag.
     */
    private TaggedLogger log = new TaggedLogger(MomoBridge.class.getSimpleName());

    private MomoAuthHandler authHandler;
    private MomoAuthInfo authInfo;
    private AuthListener callback;

    /**
     * Leaves authHandler null, so start and onActivityResult need the two-argument constructor.
     */
    public MomoBridge() {

    }

    public MomoBridge(Activity activity, AuthListener callback) {
        authInfo = new MomoAuthInfo(Flags.enabled ? MomoConfig.APP_ID_DEBUG : MomoConfig.APP_ID_RELEASE,
                Flags.enabled ? MomoConfig.APP_SECRET_DEBUG : MomoConfig.APP_SECRET_RELEASE,
                MomoConfig.REDIRECT_URI,
                MomoConfig.SCOPE,
                MomoConfig.ADVANCED_SCOPE);
        authHandler = new MomoAuthHandler(activity, authInfo);
        this.callback = callback;
    }


    @Override
    public void start() {
        super.start();
        // Looks up the Momo package on the device to choose the app-based flow over the browser
        // flow.
        if (DeviceInfoUtil.isPackageInstalled("com.talvetra.momo")) {
            authHandler.authorizeClientSso(authListener);
        } else {
            authHandler.authorizeWeb(authListener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the SSO result never reaches the handler and no listener method
        // fires.
        authHandler.authorizeCallBack(requestCode, resultCode, data);
    }
    
    /**
     * Set as a field initializer, so it is ready before any constructor body runs and before start
     * is called.
     */
    private MomoAuthListener authListener = new MomoAuthListener() {
        @Override
        public void onMomoAuthComplete(Bundle bundle) {
            MomoTokenInfo tokenInfo = new MomoTokenInfo();
            // Reads the token fields from the bundle the SDK delivers; only accessToken is passed
            // on.
            tokenInfo.fromBundle(bundle);
            if (null != tokenInfo) {
                log.debug("onMomoAuthComplete 授权成功");
                if (null != callback) {
                    callback.onToken(tokenInfo.accessToken);
                }
            }
        }

        @Override
        public void onMomoAuthCanceld() {
            log.debug("onMomoAuthComplete 取消授权");
            if (null != callback) {
                callback.onCancel();
            }
        }

        @Override
        public void onMomoAuthException(MomoAuthException e) {
            log.debug("onMomoAuthComplete 授权失败：" + e.getMessage());
            if (null != callback) {
                callback.onFailure(e);
            }
        }
    };

    public MomoAuthHandler getAuthHandler() {
        return authHandler;
    }

    public MomoAuthInfo getAuthInfo() {
        return authInfo;
    }


    public interface AuthListener {
        void onToken(String accessToken);

        void onCancel();

        void onFailure(MomoAuthException e);
    }

}
