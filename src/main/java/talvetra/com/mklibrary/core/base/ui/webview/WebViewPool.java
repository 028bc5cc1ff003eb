/*
 * A lazily built singleton pool of RecycleWebView instances, configured with minimum size 1,
 * maximum Integer.MAX_VALUE and a scavenge interval of 0. Its factory builds each view on its own
 * MutableContextWrapper around the app context and gives it a numbered name. The generic
 * borrowObject and returnObject overrides go through the typed borrowWebView and returnWebView, so
 * every borrow also passivates the view. Views come back through RecycleWebView.recycleToPool.
 */
package talvetra.com.mklibrary.core.base.ui.webview;

import android.content.MutableContextWrapper;

import talvetra.com.mklibrary.core.pool.MKLog;
import talvetra.com.mklibrary.core.pool.AppContextHolder;
import talvetra.com.mklibrary.core.pool.objectpool.ObjectFactory;
import talvetra.com.mklibrary.core.pool.objectpool.ObjectPool;
import talvetra.com.mklibrary.core.pool.objectpool.PoolConfig;
import talvetra.com.mklibrary.core.pool.objectpool.Poolable;

import java.util.concurrent.atomic.AtomicInteger;

public class WebViewPool extends ObjectPool {

    public static final String TAG = "WebViewPool";
    public static WebViewPool instance;
    /**
     * getAndIncrement returns the value before adding one, so the first view is named WebView #1,
     * the second WebView #2, and so on.
     */
    private static final AtomicInteger webViewCount = new AtomicInteger(1);

    @Override
    public void returnObject(Poolable obj) {
        // Any Poolable that is not a RecycleWebView fails this cast with a ClassCastException.
        returnWebView((RecycleWebView)obj);
    }

    @Override
    public Poolable borrowObject() {
        return borrowWebView();
    }

    public WebViewPool(PoolConfig config, ObjectFactory factory) {
        super(config, factory);
    }


    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                // Checked again inside the lock so that two callers passing the first check do not
                // each build a pool.
                if (instance == null) {
                    PoolConfig config = new PoolConfig();
                    config.setMinSize(1);
                    config.setMaxSize(Integer.MAX_VALUE);
                    config.setScavengeInterval(0);
                    instance = new WebViewPool(config, new ObjectFactory() {
                        @Override
                        public boolean validate(Object object) {
                            return isValidWebView((RecycleWebView) object);
                        }

                        @Override
                        public Object create() {
                            return createWebView();
                        }

                        @Override
                        public void destroy(Object object) {
                            destroyWebView((RecycleWebView) object);
                        }

                        public RecycleWebView createWebView() {
                            // Each view gets its own wrapper, so a setBaseContext call on one view
                            // does not change another view's context.
                            MutableContextWrapper contextWrapper = new MutableContextWrapper(AppContextHolder.getAppContext());
                            RecycleWebView webView = new RecycleWebView(contextWrapper);
                            webView.setName("WebView #" + webViewCount.getAndIncrement());
                            return webView;
                        }

                        public void destroyWebView(RecycleWebView webView) {
                        }

                        public boolean isValidWebView(RecycleWebView webView) {
                            return true;
                        }
                    });
                }
            }
        }
        return instance;
    }

    public RecycleWebView borrowWebView() {
        RecycleWebView webView = (RecycleWebView) super.borrowObject();
        MKLog.log(TAG, "borrowObject---" + webView.toString());
        // Clears the destroying flag, so a later destroy on this borrow starts a fresh recycle.
        webView.passivate();
        return webView;
    }

    public void returnWebView(RecycleWebView obj) {
        MKLog.log(TAG, "returnObject---" + obj.toString());
        super.returnObject(obj);
    }

}
