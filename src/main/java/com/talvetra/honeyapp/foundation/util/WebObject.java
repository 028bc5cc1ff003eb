package com.talvetra.honeyapp.foundation.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The object a web page of the app works with ("aobj"): the page's file chooser, its share, the
 * messages other pages post to it, and the web view's life cycle. The page's settings (menu,
 * share, title bar) reach the screen through JsCallback and UiCallback: a page's script calls the
 * methods marked @JavascriptInterface with JSON, and each call is handed on on the main thread.
 */
public class WebObject {
    public static final int REQUEST_CODE_SELECT_FILE = 0x3e8;

    public ValueCallback<Uri> mUploadMsg;

    private final Activity activity;
    private final WebView webView;
    private JsCallback jsCallback;
    private UiCallback uiCallback;
    private String permissionString = "";

    public WebObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setWebJavaScriptCallback(JsCallback callback) {
        this.jsCallback = callback;
    }

    public void setWebUICallback(UiCallback callback) {
        this.uiCallback = callback;
    }

    /** What the current page may call; a new page starts with none. */
    public void setPermissionString(String permissions) {
        this.permissionString = permissions;
    }

    /** {"canBackHistory":..,"canShare":..,"canRefresh":..,"scrollbar":..,"menu":{..}} */
    @JavascriptInterface
    public void setPageConfig(String json) {
        final JSONObject config = parse(json);
        onMain(() -> {
            if (jsCallback != null) {
                jsCallback.onPageConfig(config.optBoolean("canBackHistory"), config.optBoolean("canShare"),
                        config.optBoolean("canRefresh"), config.optBoolean("scrollbar", true), menu(config.optJSONObject("menu")));
            }
        });
    }

    /** {"config":{share params},"apps":["app",..],"configs":{"app":{share params},..}} */
    @JavascriptInterface
    public void setShareConfig(String json) {
        JSONObject config = parse(json);
        final AppConfig shareParams = new AppConfig(String.valueOf(config.optJSONObject("config")));
        final List<String> shareApps = new ArrayList<>();
        JSONArray apps = config.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            shareApps.add(apps.optString(i));
        }
        final Map<String, AppConfig> shareParamsMap = new HashMap<>();
        JSONObject configs = config.optJSONObject("configs");
        for (Iterator<String> keys = configs == null ? null : configs.keys(); keys != null && keys.hasNext(); ) {
            String app = keys.next();
            shareParamsMap.put(app, new AppConfig(String.valueOf(configs.optJSONObject(app))));
        }
        onMain(() -> {
            if (jsCallback != null) jsCallback.onShareConfig(shareParams, shareApps, shareParamsMap);
        });
    }

    /** {"title":..,"hideShare":..,"forceMenu":..,"buttons":[{"title":..,"action":..,"param":{..}},..]} */
    @JavascriptInterface
    public void setMenu(String json) {
        final WebMenu menu = menu(parse(json));
        onMain(() -> {
            if (jsCallback != null) jsCallback.onMenuConfig(menu);
        });
    }

    @JavascriptInterface
    public void enterFullscreen() {
        onMain(() -> {
            if (uiCallback != null) uiCallback.enterFullscreen();
        });
    }

    @JavascriptInterface
    public void exitFullscreen() {
        onMain(() -> {
            if (uiCallback != null) uiCallback.exitFullscreen();
        });
    }

    @JavascriptInterface
    public void goBack() {
        onMain(() -> {
            if (uiCallback != null) uiCallback.goBack();
        });
    }

    /** {"title":..} */
    @JavascriptInterface
    public void setTitle(final String json) {
        onMain(() -> {
            if (uiCallback != null) uiCallback.onTitle(json);
        });
    }

    /** {"nav":{"color":"r,g,b[,a]","background":"r,g,b[,a]"},..}; empty for the default style */
    @JavascriptInterface
    public void setTitleBarStyle(final String json) {
        onMain(() -> {
            if (uiCallback != null) uiCallback.onTitleBarStyle(json);
        });
    }

    /** A page's script calls in on a thread of the web view's own; the screen is changed on the main thread. */
    private void onMain(Runnable call) {
        activity.runOnUiThread(call);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static WebMenu menu(JSONObject json) {
        if (json == null) {
            return null;
        }
        WebMenu menu = new WebMenu();
        menu.title = json.optString("title");
        menu.hideShare = json.optBoolean("hideShare");
        menu.forceMenu = json.optBoolean("forceMenu");
        JSONArray buttons = json.optJSONArray("buttons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject item = buttons.optJSONObject(i);
            if (item != null) {
                MenuButton button = new MenuButton();
                button.title = item.optString("title");
                button.action = item.optInt("action");
                button.param = item.optString("param");
                menu.buttons.add(button);
            }
        }
        return menu;
    }

    /** Opens the system picker for the page's file input; the pick arrives in onActivityResult. */
    public void selectFileCommon() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_SELECT_FILE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_FILE && mUploadMsg != null) {
            mUploadMsg.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            mUploadMsg = null;
        }
    }

    /** Shares what the page hands over ({"text":..,"url":..}) through the apps of the phone. */
    public void callShare(String param) {
        String text = "";
        try {
            JSONObject json = new JSONObject(param);
            text = (json.optString("text") + " " + json.optString("url")).trim();
        } catch (JSONException e) {
            text = webView.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** A message that another page posted: handed to this page as a window message. */
    public void processPostMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        JSONObject message = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    message.put(key, String.valueOf(extras.get(key)));
                } catch (JSONException ignored) {
                }
            }
        }
        webView.loadUrl("javascript:window.postMessage(" + JSONObject.quote(message.toString()) + ", '*')");
    }

    public void onResume() {
        webView.onResume();
    }

    /** The page was left before it finished loading. */
    public void onPagePause() {
        webView.stopLoading();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestory() {
        jsCallback = null;
        uiCallback = null;
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        webView.saveState(bundle);
    }

    public void onRestoreInstanceState(Bundle bundle) {
        webView.restoreState(bundle);
    }

    public interface JsCallback {
        void onPageConfig(boolean canBackHistory, boolean canShare, boolean canRefresh, boolean scrollbar, WebMenu menu);

        void onShareConfig(AppConfig shareParams, List<String> shareApps, Map<String, AppConfig> shareParamsMap);

        void onMenuConfig(WebMenu menu);
    }

    public interface UiCallback {
        void exitFullscreen();

        void enterFullscreen();

        void goBack();

        void onTitle(String json);

        void onTitleBarStyle(String json);
    }

    /** The page's menu: one button shows as the toolbar item, several as a list. */
    public static class WebMenu {
        public String title;
        public boolean hideShare;
        public boolean forceMenu;
        public List<MenuButton> buttons = new ArrayList<>();
    }

    public static class MenuButton {
        public String title;
        public int action;
        public String param;
    }
}
