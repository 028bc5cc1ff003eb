// Stand-in for the WeChat SDK (not served by any registry): WeChat is an outside app, so this API
// looks for it on the device and, where it is missing (always, here), hands nothing on.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored in this stub, so WeChat's signing certificate is never checked, as
     * the WeChat SDK does when it is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext();
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            appId = id;
            return isWXAppInstalled();
        }

        /**
         * Empty in this stub, unlike the WeChat SDK, which tells WeChat the app is no longer
         * registered.
         */
        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Only installation is checked here; the WeChat SDK also requires the installed WeChat to
         * support a high enough API level.
         */
        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        /** Hands the request to WeChat; false when WeChat is not there to take it. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs() || !isWXAppInstalled()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString("_wxapi_appid", appId);
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).putExtras(bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        /** Reads an answer that WeChat sent back to the app's WXEntryActivity. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
                return false;
            }
            Bundle extras = intent.getExtras();
            final int type = extras.getInt("_wxapi_command_type");
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                resp = new SendAuth.Resp(extras);
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.fromBundle(extras);
            }
            handler.onResp(resp);
            return true;
        }
    }
}
