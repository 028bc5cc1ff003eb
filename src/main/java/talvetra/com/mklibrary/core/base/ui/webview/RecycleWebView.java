/*
 * A WebView that is reset and handed back to WebViewPool for reuse instead of being torn down.
 * destroy() detaches the view and moves its base context off any Activity. It then installs
 * pageClient and loads about:blank. When that blank page finishes while the destroying flag is
 * set, recycleToPool removes each registered JavaScript interface, clears history and cache, drops
 * the caller's clients and restores the shared user agent before returning the view to the pool.
 * The destroying flag is cleared by passivate when the pool lends the view out again, and at the
 * end of recycleToPool.
 */
package talvetra.com.mklibrary.core.base.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import talvetra.com.mklibrary.core.pool.MKLog;
import talvetra.com.mklibrary.core.pool.AppContextHolder;
import talvetra.com.mklibrary.core.pool.objectpool.Poolable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class RecycleWebView extends WebView implements Poolable {
    public static final String TAG = "MWebView";

    /**
     * Shared by every instance and filled from the first view constructed. recycleToPool reapplies
     * it, so a user agent set by one borrower does not carry over to the next.
     */
    private static String userAgent;
    private static final String BLANK_URL = "about:blank";

    /**
     * Names passed to addJavascriptInterface, kept so that recycleToPool can remove each one
     * before the view is reused.
     */
    private Set<String> javascriptInterfaces = new HashSet<>();

    private long lastAccessTs = System.currentTimeMillis();
    private String name = "";

    /**
     * Set by destroy, cleared by passivate and by recycleToPool. pageClient recycles only while
     * this is true, so a blank page loaded during normal use does not send the view back to the
     * pool.
     */
    private AtomicBoolean destroying = new AtomicBoolean(false);
    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            MKLog.log(TAG, "onPageStarted : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MKLog.log(TAG, "onPageFinished : " + url);
            // Both the reported url and the view's current url are checked, so either one being
            // about:blank is enough to recycle.
            if ((BLANK_URL.equals(url) || BLANK_URL.equals(view.getUrl())) && destroying.get()) {
                recycleToPool();
            }
        }
    };

    public RecycleWebView(final Context context) {
        super(context);
        MKLog.log(TAG, "create");
        setupUserAgent(context);
    }

    public RecycleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MKLog.log(TAG, "create");
        setupUserAgent(context);
    }

    public RecycleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MKLog.log(TAG, "create");
        setupUserAgent(context);
    }

    private void setupUserAgent(Context context) {
        // Only the first view to be built stores its default user agent; later constructions keep
        // that value.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = getSettings().getUserAgentString();
        }
    }

    @Override
    public long getLastAccessTs() {
        return lastAccessTs;
    }

    @Override
    public void setLastAccessTs(long lastAccessTs) {
        this.lastAccessTs = lastAccessTs;
    }

    @Override
    public void activate() {
        MKLog.log(TAG, "close : " + name);
    }

    @Override
    public void passivate() {
        MKLog.log(TAG, "reset : " + name);
        destroying.set(false);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        MKLog.log(TAG, "setName : " + name);
        this.name = name;
    }

    @Override
    public String toString() {
        String url = null;
        try {
            url = getUrl();
        } catch (Exception ignored) {
        }
        return name + " : " + url;
    }

    private void restoreBaseContext() {
        final Context context = getContext();
        // Only a MutableContextWrapper, as built by WebViewPool, can have its base swapped. A
        // bound Activity is replaced by the context from AppContextHolder, so the pooled view
        // stops referring to that Activity.
        if (context instanceof MutableContextWrapper) {
            final Context baseContext = ((MutableContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                ((MutableContextWrapper) context).setBaseContext(AppContextHolder.getAppContext());
            }
        }
    }

    // Instead of destroying the view, load a blank page; it is recycled once that page finishes.
    @Override
    public void destroy() {
        // A second destroy call while the blank page is still loading returns here, so the recycle
        // is set up only once.
        if (destroying.get()) {
            return;
        }
        destroying.set(true);
        restoreBaseContext();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        // Replaces the caller's client so that onPageFinished for the blank page reaches
        // recycleToPool.
        setWebViewClient(pageClient);
        clearView();
        loadUrl(BLANK_URL);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        javascriptInterfaces.add(name);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        javascriptInterfaces.remove(name);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // Going back to a leading blank page is not allowed.
    @Override
    public boolean canGoBack() {
        WebBackForwardList webBackForwardList = copyBackForwardList();
        // Example: with history [about:blank, page] and current index 1, going back would land on
        // a leftover blank entry, so false is returned.
        if (webBackForwardList.getCurrentIndex() == 1) {
            if (BLANK_URL.equals(webBackForwardList.getItemAtIndex(0).getUrl())) {
                return false;
            }
        }
        return super.canGoBack();
    }

    private void recycleToPool() {
        // The set is copied first because removeJavascriptInterface also removes from it, and
        // changing a HashSet while iterating over it throws ConcurrentModificationException.
        ArrayList<String> interfaces = new ArrayList<>(javascriptInterfaces);
        for (String name : interfaces) {
            removeJavascriptInterface(name);
        }
        clearHistory();
        clearCache(false);
        setWebViewClient(null);
        setWebChromeClient(null);
        setDownloadListener(null);
        getSettings().setUserAgentString(userAgent);
        // Every piece of per-use state is cleared before this call, so the next borrower receives
        // a reset view.
        WebViewPool.getInstance().returnWebView(this);
        reload();
        destroying.set(false);
    }
}
