/*
 * Header row for a search list with two tappable entries, one bound to the txl_item_layout view
 * and one for WeChat. While inflating, it asks the WeChat SDK whether the app is installed and
 * supports the API, and it hides the WeChat entry when either check fails. The owner supplies
 * click handling and clickability for both entries through setters that forward straight to the
 * two FrameLayouts.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talvetra.framework.config.EnvConfig;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class HoneySearchHeaderView extends LinearLayout{

    FrameLayout txlLayout;
    FrameLayout wxLayout;
    public HoneySearchHeaderView(Context context) {
        super(context);
        initView(context,null);
    }

    public HoneySearchHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public HoneySearchHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    @RequiresApi(api = 21)
    public HoneySearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet){
        inflate(context, R.layout.honey_listitem_search_header, this);
        txlLayout = (FrameLayout) findViewById(R.id.txl_item_layout);
        wxLayout = (FrameLayout) findViewById(R.id.weixin_item_layout);

        // The app id is chosen by EnvConfig.isTest, and the API object is built on the application
        // context; it is used here only for the visibility check.
        IWXAPI mApi = WXAPIFactory.createWXAPI(AppContext.getContext(), EnvConfig.isTest ? "YOUR_WECHAT_TEST_APP_ID" : "YOUR_WECHAT_APP_ID", false);

        // Both checks must pass. GONE removes the entry from the layout, so no blank gap is left.
        if (mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI()){
            wxLayout.setVisibility(View.VISIBLE);
        }else {
            wxLayout.setVisibility(View.GONE);
        }
    }

    public void setTxlLayoutOnClickListener(OnClickListener onClickListener){
        txlLayout.setOnClickListener(onClickListener);
    }

    public void setWxLayoutOnClickListener(OnClickListener onClickListener){
        wxLayout.setOnClickListener(onClickListener);
    }

    /**
     * Only clickability changes; any listener set earlier stays attached.
     */
    public void setWxLayoutClickable(boolean clickable){
        wxLayout.setClickable(clickable);
    }

    public void setTxlLayoutClickable(boolean clickable){
        txlLayout.setClickable(clickable);
    }
}
