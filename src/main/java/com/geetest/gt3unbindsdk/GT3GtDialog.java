/*
 * Shows the challenge web page in a dialog and relays its events to a GtListener. The constructor
 * stores the request values and calls init, which builds a GT3GtWebView, registers a JsInterface
 * under the name "JSInterface" and loads the base page with those values in the query string. The
 * page calls the bridge methods off the UI thread; each method posts a task to the owning Activity
 * and reports to gtListener. Size is computed once in init and applied in onCreate and again in
 * changeLayout; dismiss and cancelutils destroy the web view.
 */
package com.geetest.gt3unbindsdk;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GtDialog extends Dialog {
    protected static final String   ACTIVITY_TAG = "GtDialog";
    private Context                 mContext;
    private GT3GtWebView            webView;
    private String                  gt;
    private String                  challenge;
    private String                  api_server;
    private String                  click;
    private String                  slide;
    private String                  static_servers;
    private String                  result;
    private String                  baseURL;
    private int                     height;
    private String                  product;
    private String                  language;
    private Boolean                 debug;
    private int                     mWidth;
    private int                     mHeight;
    private String                  pathUrl;
    private String                  static_servers2;
    Dialog                          mDialog;
    private int                     mTimeout;
    /**
     * Set true at the start of show and false at the start of dismiss, before the Activity checks,
     * so it can be true even when super.show was skipped; it is separate from the isShowing()
     * method.
     */
    public Boolean                  isShowing;
    boolean                         iserror;
    boolean                         isshow;
    GtListener                      gtListener;

    public interface GtListener {
        void onRetry();

        void    onCancel();

        void onResult(boolean status, String result);

        void    onSuccess();

        void    onStatus(String status, Boolean isshow);

        void    onClose();
    }

    public GT3GtDialog(Context context, String gt, String challenge, String api_server, String static_servers,
                       String result, String slide, String language, int height, int mTimeout) {
        super(context);
        this.baseURL = "https://static.geetest.com/static/appweb/app3-index.html";
        this.product = "embed";
        this.language = "zh-cn";
        this.debug = false;
        this.mDialog = this;
        this.mTimeout = 10000;
        this.isShowing = false;
        this.iserror = false;
        this.isshow = false;
        this.language = language;
        this.height = height;
        this.mContext = context;
        this.gt = gt;
        this.challenge = challenge;

        // An empty api_server falls back to the built-in host; a null one throws
        // NullPointerException at equals.
        if (api_server.equals("") || api_server.length() == 0)
            this.api_server = "api.geetest.com";
        else
            this.api_server = api_server;

        // Brackets are stripped, so a list-like value such as "[s1,s2]" is sent as "s1,s2".
        this.static_servers = static_servers.replace("[", "").replace("]", "");
        this.result = result;
        this.slide = slide;
        init(context, mTimeout);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    private void init(Context context, int timeout) {
        webView = new GT3GtWebView(context);
        webView.setTimeout(timeout);
        webView.setGtWebViewListener(new WebViewEventHandler(this));
        webView.addJavascriptInterface(new JsInterface(), "JSInterface");
        // Values are concatenated without URL encoding, so they must already be URL-safe. result
        // serves both as a parameter name carrying slide and as the type value; result "r" with
        // slide "s" gives "&r=s&type=r".
        pathUrl = "?&gt=" + gt + "&challenge=" + challenge + "&lang=" + this.language + "&title=&" + result + "=" + slide
                  + "&type="
                  + result + "&api_server=" + api_server + "&static_servers=" + static_servers
                  + "&width=100%&timoout=15000";
        // Computed here, before onCreate applies them; getContext already works because
        // super(context) has run.
        mWidth = getDeviceWidth();
        mHeight = getDeviceHeight();
        final String url = baseURL + pathUrl;
        Log.i(ACTIVITY_TAG, "url: " + url);

        try {
            webView.loadUrl(url);
            webView.buildLayer();
        } catch (Exception m) {
            // A failed load is reported as status "204u" with isshow false, and only if a listener
            // is already set.
            if (gtListener != null) {
                gtListener.onStatus("204u", false);
            }
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
    private float getDeviceScale() {
        Resources resources = getContext().getResources();
        float     scale     = resources.getDisplayMetrics().density;

        return scale;
    }
    public int getDeviceWidth() {
        Context        mContext   = getContext();
        int            width      = ScreenUtils.getScreenWidth(mContext);
        int            height     = ScreenUtils.getScreenHeight(mContext);
        float          scale      = getDeviceScale();
        // Integer steps, e.g. 1080x1920 px at density 3: portrait takes 1080*3/4=810, then
        // 810*4/5=648 px, which is 216 dp. That is under 290, so the line below gives
        // (int)(289.5*3)=868. In landscape the shorter side, height, is used without the 3/4
        // factor.
        int            mwidth     = (width < height ? width * 3 / 4 : height) * 4 / 5;
        int            dpinumber  = (int) (mwidth / scale + 0.5f);
        int            mwidthdpll = 290;

        // keep the dialog at least about 290dp wide
        if (dpinumber < mwidthdpll) {
            mwidth = (int) (289.5f * scale);
        }

        return mwidth;
    }
    public int getDeviceHeight() {
        Context        mContext   = getContext();
        int            width      = ScreenUtils.getScreenWidth(mContext);
        int            height     = ScreenUtils.getScreenHeight(mContext);
        Resources      resources  = getContext().getResources();
        float          scale      = resources.getDisplayMetrics().density;
        // Always 500 dp in pixels, e.g. 1500 at density 3; screen size does not affect it.
        int            mheight    = (int) (500 * scale);

        return mheight;
    }
    public void setGtListener(GtListener gtListener) {
        this.gtListener = gtListener;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView. setContentView attaches
        // webView, after which getLayoutParams returns the params changed below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(webView);

        // height is a percentage of the width. With height 50 and width 868, portrait gives 434.
        // In landscape the roles swap, and height 0 gives a wrap-content width.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

            layoutParams.width = mWidth;

            if (height != 0) {
                layoutParams.height = (int) (height / (float) 100 * mWidth);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            webView.setLayoutParams(layoutParams);
        } else {
            // With height 50 and mWidth 868, landscape gives a height of 868 and a width of
            // 868/0.5=1736.
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

            layoutParams.height = mWidth;
            layoutParams.width  = height != 0 ? (int) (mWidth / (height / (float) 100))
                                         : ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.setLayoutParams(layoutParams);
        }
    }

    @SuppressLint("WrongConstant")
    public void changeLayout() {
        // Returns without change after cancelutils has cleared mContext or while the dialog is not
        // showing. mWidth is not recomputed, so the same size is reapplied for the current
        // orientation.
        if (mContext == null || !isShowing()) {
            return;
        }

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

            layoutParams.width = mWidth;

            if (height != 0) {
                layoutParams.height = (int) (height / (float) 100 * mWidth);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            webView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

            layoutParams.height = mWidth;
            layoutParams.width  = height != 0 ? (int) (mWidth / (height / (float) 100))
                                         : ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.setLayoutParams(layoutParams);
        }
    }

    public void cancelutils() {
        // After this, show, dismiss and changeLayout all return before touching the window,
        // because mContext is null.
        mContext = null;

        if (webView != null) {
            webView.destroy();
        }

        webView = null;
    }
    @Override
    public void show() {
        isShowing = true;

        // Casting null yields null, so this is a plain null check. The finishing check below keeps
        // the window from being added to an Activity that is going away.
        if ((Activity) mContext == null) {
            return;
        }

        if (((Activity) mContext).isFinishing()) {
            return;
        }

        super.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void dismiss() {
        isShowing = false;

        // The web view is torn down (bridge removed, detached from its parent, destroyed) even
        // when super.dismiss is skipped below.
        if (webView != null) {
            webView.removeJavascriptInterface("JSInterface");

            ViewGroup parent = (ViewGroup) webView.getParent();

            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }

        if ((Activity) mContext == null) {
            return;
        }

        if (((Activity) mContext).isFinishing()) {
            return;
        }

        super.dismiss();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void shakeDialog() {
        // Keyframes in pixels sweep to +4 and -4 twice and end at 0, so the view is back at its
        // resting offset after 500 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(webView, "translationX", 0f, 2f, 4f, 2f, 0f, -2f, -4f,
                                            -2f, 0f, 2f, 4f, 2f, 0f, -2f, -4f, -2f, 0f);

        objectAnimator.setDuration(500);
        objectAnimator.start();
    }
    /**
     * Bridge exposed to the page. Its methods are called on a WebView thread, so view work is
     * posted with runOnUiThread on mContext, which must be a live Activity.
     */
    public class JsInterface {
        final GT3GtDialog dialog = GT3GtDialog.this;

        @JavascriptInterface
        public void gtCallBack(String status, String msg, String data) {
            try {
                // A non-numeric status is only printed; no task is posted and the listener hears
                // nothing.
                final int statusCode = Integer.parseInt(status);

                ((Activity) mContext).runOnUiThread(new DialogResultTask(this, statusCode, msg));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void gtClose() {
            ((Activity) mContext).runOnUiThread(new DialogDismissTask(this));

            // onClose runs on the bridge thread right after the dismiss task is queued, not after
            // that task has run.
            if (gtListener != null) {
                gtListener.onClose();
            }
        }

        @JavascriptInterface
        public void gtReady() {
            // isshow is set before posting, and the ready status is reported as an empty string
            // with true.
            if (!iserror) {
                isshow = true;
                ((Activity) mContext).runOnUiThread(new DialogShowTask(this));

                if (gtListener != null) {
                    gtListener.onStatus("", true);
                }
            }
        }

        @JavascriptInterface
        public void gt3Error(String error) {
            ((Activity) mContext).runOnUiThread(new DialogHideTask(this));

            try {
                JSONObject json = new JSONObject(error);

                if (null != gtListener) {
                    // Letters are stripped from error_code, so "x21" reports "21", which also
                    // triggers onRetry after onStatus. A missing error_code key throws
                    // JSONException, which is printed, and nothing is reported.
                    gtListener.onStatus(json.getString("error_code").replaceAll("[a-zA-Z]", ""),
                            false);

                    if ("21".equals(json.getString("error_code").replaceAll("[a-zA-Z]", ""))) {
                        gtListener.onRetry();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
