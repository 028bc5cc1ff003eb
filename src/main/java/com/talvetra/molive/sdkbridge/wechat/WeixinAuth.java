/*
 * Requests WeChat login authorization through the WeChat SDK. One IWXAPI is created with the
 * object and registered in the constructor, both times with the app id chosen by Flags.enabled.
 * start() runs the base start and then sends a SendAuth request; unregister() and isInstalled()
 * pass straight through to the SDK.
 */
package com.talvetra.molive.sdkbridge.wechat;

import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.sdkbridge.BaseBridge;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinAuth extends BaseBridge {

    private TaggedLogger log2 = new TaggedLogger(WeixinAuth.class.getSimpleName());

    private IWXAPI wxApi = WXAPIFactory.createWXAPI(DeviceInfoUtil
            .getAppContext(), Flags.enabled ? WeixinConstants.appIdMain : WeixinConstants.appIdAlt,
            false);

    public WeixinAuth() {
        wxApi.registerApp(Flags.enabled ? WeixinConstants.appIdMain : WeixinConstants.appIdAlt);

    }

    public void unregister() {
        wxApi.unregisterApp();
    }

    public boolean isInstalled() {
        return wxApi.isWXAppInstalled();
    }

    @Override
    public void start() {
        super.start();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WeixinConstants.authScope;
        // The state is the current time in milliseconds as text, so each request carries a
        // different value.
        req.state = System.currentTimeMillis() + "";
        wxApi.sendReq(req);
    }
}
