/*
 * A FrameLayout that borrows a RecycleWebView from WebViewPool in each constructor and fills
 * itself with it. It forwards loading, navigation, settings, clients and JavaScript interfaces to
 * that view. Callers work with the layout rather than with the pooled view. destroy() calls
 * RecycleWebView.destroy, which starts the view's path back into the pool. setBaseContext lets a
 * caller bind the view's context to an Activity, and RecycleWebView swaps that back out on
 * destroy.
 */
package talvetra.com.mklibrary.core.base.ui.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Map;

public class WebFrameLayout extends FrameLayout {
    public static final String TAG = "WebFrameLayout";

    /**
     * Assigned in every constructor, so it is set before any forwarding method runs. The same
     * instance may already have served an earlier layout.
     */
    private RecycleWebView webView;

    public WebFrameLayout(Context context) {
        super(context);
        initWebView(context);
    }

    public WebFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public WebFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView(context);
    }

    private void initWebView(Context context) {
        // The context argument is not used here. The view's context is the wrapper created by the
        // pool's factory.
        webView = WebViewPool.getInstance().borrowWebView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, params);
    }

    /**
     * This works only when the view's context is a MutableContextWrapper; otherwise the call does
     * nothing.
     */
    public void setBaseContext(Context context) {
        Context webContext = webView.getContext();
        if (webContext instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webContext).setBaseContext(context);
        }
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    /**
     * These View overrides apply the setting to the inner WebView instead of the layout itself.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
        webView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        webView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    @Override
    public void setScrollBarStyle(int scrollBarStyle) {
        webView.setScrollBarStyle(scrollBarStyle);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * The WebView method exists only from KitKat on, so on older versions the call is skipped.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        webView.setDrawingCacheEnabled(enabled);
    }

    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * The history argument becomes the historyUrl parameter of loadDataWithBaseURL.
     */
    public void loadData(String baseUrl, String data, String mimeType, String encoding, String history) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
    }

    public void reload() {
        webView.reload();
    }

    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * pause and resume map to WebView.onPause and WebView.onResume.
     */
    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The layout does not remove its child here; RecycleWebView.destroy removes itself from its
     * parent.
     */
    public void destroy() {
        webView.destroy();
    }
}
