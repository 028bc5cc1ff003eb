/*
 * Inflates a row that holds two tappable frames, txlLayout and wxLayout, and shows the wx frame
 * only when the WeChat SDK reports an installed app that supports its API. The public methods pass
 * click listeners and clickability straight to one frame each, and they rely on init, which every
 * constructor calls, having found both frames.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talvetra.framework.utils.Flags;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class HoneySearchFooterView extends LinearLayout{

    FrameLayout wxLayout;
    FrameLayout txlLayout;

    public HoneySearchFooterView(Context context) {
        super(context);
        init(context, null);
    }

    public HoneySearchFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HoneySearchFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public HoneySearchFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

        inflate(context, R.layout.honey_listitem_search_header, this);

        txlLayout = (FrameLayout) findViewById(R.id.txl_item_layout);
        wxLayout = (FrameLayout) findViewById(R.id.weixin_item_layout);

        // Flags.enabled picks which of the two app-id strings is passed to the SDK. The API object
        // is built from the application context and is a local used only for this check.
        IWXAPI mApi = WXAPIFactory.createWXAPI(DeviceInfoUtil.getAppContext(), (Flags.enabled? "WX_APP_ID_TEST" : "WX_APP_ID"), false);

        // the WeChat entry is shown only when WeChat is installed and supported
        if (mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI()) {
            wxLayout.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden entry takes up no space in the row.
            wxLayout.setVisibility(GONE);
        }
    }

    public void setTxlLayoutOnClickListener(OnClickListener listener){
        txlLayout.setOnClickListener(listener);
    }

    public void setWxLayoutOnClickListener(OnClickListener listener){
        wxLayout.setOnClickListener(listener);
    }

    /**
     * View.setOnClickListener makes a view clickable again, so set the listener before turning
     * clickability off.
     */
    public void setWxLayoutClickable(boolean clickable) {
        wxLayout.setClickable(clickable);
    }

    public void setTxlLayoutClickable(boolean clickable) {
        txlLayout.setClickable(clickable);
    }
}
