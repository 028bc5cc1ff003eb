/*
 * Keeps one Weibo share API handle for the process, created on first request and reused by every
 * SinaWeiboShare.
 */
package com.talvetra.molive.sdkbridge.share;

import android.content.Context;

import com.talvetra.framework.utils.Flags;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiboApiHolder {
    private IWeiboShareAPI mShareApi;
    private SinaWeiboShare mWeiboShare;

    private WeiboApiHolder() {
    }

    private static class InstanceHolder {
        public static final WeiboApiHolder INSTANCE = new WeiboApiHolder();
    }

    public static WeiboApiHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * A null context gives null. The first other call creates the handle from the application
     * context, with the app key chosen by Flags.enabled; later calls return that handle.
     */
    public IWeiboShareAPI getShareApi(Context context) {
        if (context == null) {

            return null;
        }
        context = context.getApplicationContext();
        if (mShareApi == null) {
            mShareApi = WeiboShareSDK.createWeiboAPI(context, Flags.enabled ? "YOUR_WEIBO_APP_KEY_2" : "YOUR_WEIBO_APP_KEY");
        }
        return mShareApi;
    }

}
