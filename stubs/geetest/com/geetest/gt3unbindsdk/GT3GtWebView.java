// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): the web view of the captcha
// page, which reports the page's load, its failure, and a load that takes longer than the timeout.
package com.geetest.gt3unbindsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GT3GtWebView extends WebView {

    public interface WebViewCallback {
        void onPageFinished();

        void onPageError();

        void onPageResult(String result, Boolean status);
    }

    private WebViewCallback listener;
    private int timeout = 10000;
    private boolean finished;

    private final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (!finished && listener != null) {
                listener.onPageResult("204", false);
            }
        }
    };

    public GT3GtWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                finished = false;
                removeCallbacks(timeoutCheck);
                postDelayed(timeoutCheck, timeout);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                finished = true;
                removeCallbacks(timeoutCheck);
                if (listener != null) {
                    listener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                finished = true;
                removeCallbacks(timeoutCheck);
                if (listener != null) {
                    listener.onPageError();
                }
            }
        });
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setGtWebViewListener(WebViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        removeCallbacks(timeoutCheck);
        super.destroy();
    }
}
