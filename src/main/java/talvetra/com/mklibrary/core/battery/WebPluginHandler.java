/*
 * Handler that claims no methods, since handle always returns false; it only supplies empty
 * onStart and onActivityResult hooks that subclasses may override.
 */
package talvetra.com.mklibrary.core.battery;

import android.content.Intent;

import talvetra.com.mklibrary.core.base.ui.MKWebView;

import org.json.JSONObject;

public class WebPluginHandler extends JsHandler {

    public WebPluginHandler(MKWebView webView) {
        super(webView);
    }

    @Override
    public boolean handle(String ns, String method, JSONObject data) throws Exception {
        return false;
    }

    public void onStart(){}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
