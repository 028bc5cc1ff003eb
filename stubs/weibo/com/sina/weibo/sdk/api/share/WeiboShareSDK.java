// Stand-in for the Sina Weibo SDK (not served by any registry): Weibo is an outside app; a share is
// handed to it when it is installed, else (always, here) nothing is sent and false is answered.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context.getApplicationContext(), appKey);
    }

    private static final class Api implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        Api(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private PackageInfo weibo() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return weibo() != null;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return getWeiboAppSupportAPI() > 0;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            PackageInfo info = weibo();
            return info == null ? -1 : info.versionCode;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            if (activity == null || request == null || !isWeiboAppInstalled()) {
                return false;
            }
            // Only the app key and transaction go into the intent; the message in the request is
            // never sent, unlike the Weibo SDK, which hands the content over to Weibo.
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
                    .putExtra("_weibo_appKey", appKey).putExtra("_weibo_transaction", request.transaction));
            return true;
        }

        /**
         * authInfo, token and listener are ignored here, so with Weibo missing this answers false
         * instead of sharing through a web page as the Weibo SDK does.
         */
        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                   WeiboAuthListener listener) {
            return sendRequest(activity, request);
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
            response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            response.transaction = intent.getStringExtra("_weibo_transaction");
            handler.onResponse(response);
            return true;
        }
    }
}
