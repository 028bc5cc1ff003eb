/*
 * A WebView set up for an app's web container. The constructor turns on JavaScript and DOM storage
 * and installs a WebViewClient and a WebChromeClient. These forward page events to loadListener,
 * read at the time of each event, so setMKWebLoadListener applies to later events. callJs builds a
 * javascript: URL and loads it through post. release tears the view down once, and after that,
 * calls into the page are dropped.
 */
package talvetra.com.mklibrary.core.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import talvetra.com.mklibrary.core.base.webview.WebEventListener;
import talvetra.com.mklibrary.core.pool.AppContextHolder;

/**
 * The web container's WebView: JavaScript on, its page events passed to one WebEventListener, a
 * per-view id, and calls into the page's JavaScript functions (callJs, invokeJsCallback).
 */
public class MKWebView extends WebView {

    /**
     * Generated once per instance at construction and fixed for the life of the view.
     */
    private final String webViewId = AppContextHolder.generatePageId();
    /**
     * Never null: a default listener is used until one is set, and setting null brings back a new
     * default, so the forwarding clients need no null check.
     */
    private WebEventListener loadListener = new WebEventListener();
    /**
     * Only release sets this. callJs checks it when queuing the script and again when the posted
     * script runs, since release may come in between.
     */
    private boolean released;

    public MKWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public MKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadListener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadListener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                loadListener.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                loadListener.onReceivedIcon(view, icon);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadListener.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Returning true tells the WebView that the listener has taken the prompt and will
                // confirm or cancel result.
                return loadListener.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    public String getWebViewId() {
        return webViewId;
    }

    public void setMKWebLoadListener(WebEventListener listener) {
        loadListener = listener == null ? new WebEventListener() : listener;
    }

    /** Adds the app's part to the WebView's own user agent. */
    public void setWebUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            // Each call appends the text after a space; null or empty input leaves the agent
            // unchanged.
            getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + userAgent);
        }
    }

    /** Calls the page's global function, with one string argument when arg is not null. */
    public void callJs(final String function, final String arg) {
        if (TextUtils.isEmpty(function) || released) {
            return;
        }
        // JSONObject.quote turns the argument into a quoted, escaped JavaScript string literal.
        // callJs("onResult", "ok") loads javascript:onResult("ok"), and a null arg gives
        // javascript:onResult().
        final String script = "javascript:" + function + "(" + (arg == null ? "" : JSONObject.quote(arg)) + ")";
        // Posted to the view's queue, so loadUrl runs on the UI thread whatever thread called
        // callJs.
        post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    loadUrl(script);
                }
            }
        });
    }

    /** Answers a page's request: its callback function gets the result text. */
    public void invokeJsCallback(String callback, String result) {
        // Takes the same path and checks as callJs, so a null result calls the function with no
        // argument.
        callJs(callback, result);
    }

    /** Pauses the page, unless it is leaving for a new page of the app, which keeps it running. */
    public void notifyPause(boolean openingNewPage) {
        if (!openingNewPage) {
            onPause();
        }
    }

    public void release() {
        // Only the first call tears the view down; later calls return at once.
        if (released) {
            return;
        }
        released = true;
        // Stops loading and detaches both clients before destroy, so no more page events reach
        // loadListener during teardown.
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        removeAllViews();
        destroy();
    }
}
