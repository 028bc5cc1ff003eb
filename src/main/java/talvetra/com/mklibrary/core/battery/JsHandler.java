/*
 * Base class for handlers that serve calls from page script inside an MKWebView. Subclasses
 * implement handle and reply through invokeCallback or sendResult, which both route to the view's
 * invokeJsCallback and do nothing when no view is set. getContext resolves the view's context, and
 * onResume and onPause are empty hooks.
 */
package talvetra.com.mklibrary.core.battery;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import talvetra.com.mklibrary.core.base.ui.MKWebView;
import talvetra.com.mklibrary.core.pool.ColorParser;

import org.json.JSONObject;

public abstract class JsHandler {
    protected static final String TAG = JsHandler.class.getSimpleName();
    protected MKWebView webView;


    public JsHandler(MKWebView webView) {
        this.webView = webView;
    }

    /**
     * Returns true when the method name is handled by the subclass, as ImageDataHandler does for
     * getImageData.
     */
    protected abstract boolean handle(String ns, String method, JSONObject data) throws Exception;

    protected final Context getContext() {
        if (webView == null) {
            return null;
        } else {
            Context context = webView.getContext();
            // An Activity context is returned as is; a platform or support-library theme wrapper
            // is unwrapped by one level to its base context.
            if(context instanceof Activity){
                return context;
            } else if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            } else if (context instanceof android.support.v7.view.ContextThemeWrapper) {
                context = ((android.support.v7.view.ContextThemeWrapper) context).getBaseContext();
            }
            return context;
        }
    }

    protected final void invokeCallback(String cb, String result) {
        if (webView != null) {
            webView.invokeJsCallback(cb, result);
        }
    }

    /**
     * Packs data, isSucess and message under the keys data, status and message, in that matching
     * order.
     */
    public void sendResult(String cb, String data, String message , String isSucess) {
        JSONObject json = ColorParser.toJson(new String[]{"data", "status" , "message"}, new String[]{data, isSucess, message});
        invokeCallback(cb, json.toString());
    }


    public void onResume(){}

    public void onPause(){}
}
