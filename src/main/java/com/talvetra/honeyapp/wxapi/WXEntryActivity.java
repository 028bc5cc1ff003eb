/*
 * Receives callbacks from the WeChat SDK and turns them into app events: each incoming intent goes
 * to an IWXAPI instance, which calls back onReq or onResp. onResp sorts replies by type into
 * share, authorization and payment results. Share and authorization outcomes are posted through
 * SystemEventPoster, payment outcomes go out as ordered broadcasts, and the activity finishes on
 * every reply. The last reply is kept only for logging.
 */
package com.talvetra.honeyapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.clip.EventTagEvent;
import com.talvetra.honeyapp.clip.StatusEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.molive.gui.common.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private TaggedLogger mLog = new TaggedLogger(WXEntryActivity.class.getSimpleName());

    /**
     * Last reply from onResp, read only by the log lines in onBackPressed and onDestroy.
     */
    private BaseResp mBaseResp;

    /**
     * Created and registered on the first intent this activity instance sees; later intents reuse
     * it.
     */
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hani_activity_wx_entry);
        mLog.log("wexin WXEntryActivity onCreated");
        handleWXIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLog.log("wexin WXEntryActivity onNewIntent");
        // Routing both onCreate and onNewIntent through handleWXIntent means a reply arriving
        // while the activity already exists is handled as well.
        handleWXIntent(intent);
    }

    private void handleWXIntent(Intent intent) {
        if (wxapi == null) {
            // The same Flags.enabled test picks the app id for both creation and registration, so
            // the two calls always use one id.
            wxapi = WXAPIFactory
                    .createWXAPI(this, Flags.enabled ? "YOUR_WX_APP_ID_1" : "YOUR_WX_APP_ID_2",
                            false);
            wxapi.registerApp(
                    Flags.enabled ? "YOUR_WX_APP_ID_1" : "YOUR_WX_APP_ID_2");

        }
        // handleIntent calls back onReq or onResp on this activity.
        wxapi.handleIntent(intent, this);
    }


    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged; nothing here finishes the activity.
        mLog.log("wexin WXEntryActivity getType==" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        mLog.log("wexin WXEntryActivity getType==" + baseResp.getType());

        mBaseResp = baseResp;

        if (baseResp == null) {
            finish();
            return;
        }

        // 分享消息
        if (baseResp.getType() == 2) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    onWeixinShareSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    onWeixinShareCancel();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                default:
                    onWeixinShareFailed();
            }
            return;
        }

        // 授权登录
        if (baseResp.getType() == 1) {
            mLog.log("wexin WXEntryActivity COMMAND_SENDAUTH baseResp.errCode==" + baseResp.errCode);
            switch (baseResp.errCode) {

                case BaseResp.ErrCode.ERR_OK: {
                    Bundle resultData = new Bundle();
                    baseResp.toBundle(resultData);
                    onWeixinSuccess(new SendAuth.Resp(resultData));

                    // Finishes even when onWeixinSuccess did not, as happens for an empty code.
                    finish();
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    Bundle resultData = new Bundle();
                    baseResp.toBundle(resultData);
                    onWeixinCancel(new SendAuth.Resp(resultData));
                    finish();
                    break;
                }
                // ERR_AUTH_DENIED, ERR_UNSUPPORT and unknown codes all post the same status that a
                // success with an empty code posts.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                default: {
                    Bundle resultData = new Bundle();
                    baseResp.toBundle(resultData);
                    onWeixinFailed(new SendAuth.Resp(resultData));
                    finish();
                    break;
                }
            }
            return;
        }

        // 支付
        if (baseResp.getType() == 5) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                //支付成功
                onWeixinPaySuccess();
            } else {
                onWeixinPayFailed();

            }
            finish();
            return;
        }
        // Any other reply type is dropped and the activity closes.
        finish();
    }

    @Override
    public void onBackPressed() {
        mLog.log("wexin WXEntryActivity onBackPressed");
        mLog.log("wexin WXEntryActivity onBackPressed mBaseResp=" + mBaseResp);
        if (mBaseResp == null) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLog.log("wexin WXEntryActivity onDestroy");
        mLog.log("wexin WXEntryActivity onDestroy mBaseResp=" + mBaseResp);
        if (mBaseResp == null) {
        }
    }

    /**
     * A success with a non-empty code posts status 100 together with the code; an empty code posts
     * 101, the same status as a failure, and a null resp posts nothing.
     */
    private void onWeixinSuccess(SendAuth.Resp resp) {
        mLog.log("wexin WXEntryActivity onWeixinSuccess resp:" + resp);
        if (resp != null) {
            mLog.log("wexin WXEntryActivity onWeixinSuccess resp.code empty:" + TextUtils.isEmpty(resp.code));
            if (!TextUtils.isEmpty(resp.code)) {
                SystemEventPoster.postEvent(new StatusEvent(100, resp.code));
                finish();
            } else {
                SystemEventPoster.postEvent(new StatusEvent(101));
            }
        }
    }

    /**
     * Posts status 102 and uses resp only for logging.
     */
    private void onWeixinCancel(SendAuth.Resp resp) {
        mLog.log("wexin WXEntryActivity onWeixinCancel resp:" + resp);
        SystemEventPoster.postEvent(new StatusEvent(102));
        finish();
    }

    private void onWeixinFailed(SendAuth.Resp resp) {
        mLog.log("wexin WXEntryActivity onWeixinFailed resp:" + resp);
        SystemEventPoster.postEvent(new StatusEvent(101));
        finish();
    }

    /**
     * Share outcomes are posted as EventTagEvent tags rather than StatusEvent codes, so listeners
     * tell share results from login results by event class.
     */
    private void onWeixinShareSuccess() {
        SystemEventPoster.postEvent(new EventTagEvent("com.talvetra.honeyapp.wx.share_success"));
        finish();
    }

    private void onWeixinShareCancel() {
        SystemEventPoster.postEvent(new EventTagEvent("com.talvetra.honeyapp.wx.share_cancel"));
        finish();
    }

    private void onWeixinShareFailed() {
        SystemEventPoster.postEvent(new EventTagEvent("com.talvetra.honeyapp.wx.share_failed"));
        finish();
    }

    /**
     * Payment outcomes go out as ordered broadcasts instead of through SystemEventPoster, so
     * receivers must listen for these actions.
     */
    private void onWeixinPaySuccess() {
        mLog.debug("wexin WXPayEntryActivity onWeixinPaySuccess");
        Intent intent = new Intent("com.talvetra.honeyapp.wx.pay_success");
        sendOrderedBroadcast(intent, null);
        finish();
    }

    /**
     * Reached for every payment code other than ERR_OK.
     */
    private void onWeixinPayFailed() {
        mLog.debug("wexin WXPayEntryActivity onWeixinPayFailed");
        Intent intent = new Intent("com.talvetra.honeyapp.wx.pay_failed");
        sendOrderedBroadcast(intent, null);
        finish();
    }
}
