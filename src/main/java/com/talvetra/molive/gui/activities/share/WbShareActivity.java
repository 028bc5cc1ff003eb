/*
 * Receives the result of a Weibo share through the Weibo SDK, turns it into an app-wide named
 * event, and then closes. The share API is fetched and registered on first use. Every incoming
 * intent, from launch or onNewIntent, goes to the API, which calls back onResponse. The OK, cancel
 * and fail codes each post their own event name. Any response, a tap on the root view, or Back
 * finishes the activity.
 */
package com.talvetra.molive.gui.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.EventNameEvent;
import com.talvetra.molive.sdkbridge.share.WeiboApiHolder;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.constant.WBConstants;

public class WbShareActivity extends Activity implements IWeiboHandler.Response {

	private IWeiboShareAPI mShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.hani_activity_wx_entry);
        handleWeiboResponse(getIntent());
        findViewById(R.id.root_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A result delivered while the activity already exists goes through the same API instance.
		handleWeiboResponse(intent);
	}

	/**
	 * handle intent
	 */
	private void handleWeiboResponse(Intent intent) {
        // Fetched and registered only once; registerApp runs before the first response is handled.
        if (this.mShareAPI == null){
            this.mShareAPI = WeiboApiHolder.getInstance().getShareApi(this);
            this.mShareAPI.registerApp();
        }
		// The SDK reads the intent and reports the result to onResponse on this activity.
		this.mShareAPI.handleWeiboResponse(intent, this);
	}

	/**
     * baseResponse.errCode
	 * WBConstants.ErrorCode.ERR_OK;
	 * WBConstants.ErrorCode.ERR_CANCEL;
	 * WBConstants.ErrorCode.ERR_FAIL;
	 */
	@Override
	public void onResponse(BaseResponse baseResponse) {
		// A null response or an unlisted code posts no event, but the activity still finishes.
		if (baseResponse != null) {
			switch (baseResponse.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				onWbShareSuccess();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				onWbShareCancel();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				onWbShareFailed();
				break;

			default:
				break;
			}

		}
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void onWbShareSuccess() {
		SystemEventPoster.postEvent(new EventNameEvent("com.talvetra.molive.wb.share_success"));
		finish();
	}

	private void onWbShareCancel() {
		SystemEventPoster.postEvent(new EventNameEvent("com.talvetra.molive.wb.share_cancel"));
		finish();
	}

	private void onWbShareFailed() {
		SystemEventPoster.postEvent(new EventNameEvent("com.talvetra.molive.wb.share_failed"));
		finish();
	}
}
