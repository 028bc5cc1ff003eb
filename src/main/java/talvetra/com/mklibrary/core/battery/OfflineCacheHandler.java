/*
 * Serves the offline-package calls from page script by forwarding each to the OfflineManager
 * singleton and replying through the named callback. removeCache, isCached and getVersion answer
 * at once from the manager's return value. clearCache, checkUpdate and update instead hand the
 * manager a callback object holding the view and callback name, which replies when the manager
 * calls it. Replies use status "0" for success and "1" for failure with a message, except
 * isCached, which sends a version field, and getVersion, which sends the bare number.
 */
package talvetra.com.mklibrary.core.battery;

import talvetra.com.mklibrary.core.base.ui.MKWebView;
import talvetra.com.mklibrary.core.callback.WebViewCallback;
import talvetra.com.mklibrary.core.offline.OfflineManager;
import talvetra.com.mklibrary.core.pool.ColorParser;
import talvetra.com.mklibrary.core.pool.MKLog;

import org.json.JSONObject;

/**
 离线包: clearCache, removeCache, isCached, checkUpdate, update, getVersion
 */

public class OfflineCacheHandler extends JsHandler {

    public OfflineCacheHandler(MKWebView webView) {
        super(webView);
    }

    @Override
    public boolean handle(String ns, String method, JSONObject data) throws Exception {

        // Every argument is read with optString, so a missing bid, url or callback does not throw
        // at this point.
        switch (method) {
            case "clearCache": {
                String clear_cache_callback = data.optString("callback");
                OfflineManager.getInstance().clearCache(new ClearCacheCallback(webView, clear_cache_callback));
                return true;
            }

            case "removeCache": {
                String remove_cache_callback = data.optString("callback");
                String remove_cache_bid = data.optString("bid");

                // removeCache is synchronous, and its boolean picks between status 0 and status 1
                // in the reply.
                boolean isremoveCache = OfflineManager.getInstance().removeCache(remove_cache_bid);
                if (isremoveCache) {
                    invokeCallback(remove_cache_callback, ColorParser.toJson(new String[]{"status","message"}, new String[]{"0","删除成功"}).toString());
                } else {
                    invokeCallback(remove_cache_callback, ColorParser.toJson(new String[]{"status","message"}, new String[]{"1","删除失败"}).toString());
                }

                return true;
            }

            case "isCached": {
                String cb = data.optString("callback");
                String bid = data.optString("bid");
                int versionCode = OfflineManager.getInstance().getCachedVersion(bid);
                // The version is passed in an Object array, unlike the String arrays used in the
                // other replies, under the single key version.
                invokeCallback(cb, ColorParser.toJson(new String[]{"version"}, new Object[]{versionCode}).toString());
                return true;
            }

            case "checkUpdate": {
                MKLog.log(TAG, "dev------检查更新 " + data);
                String bid = data.optString("bid");

                // checkUpdate and update share UpdateCallback, so the page sees the same reply
                // shape for both.
                OfflineManager.getInstance().checkUpdate(bid, new UpdateCallback(webView, data.optString("callback")));
                return true;
            }

            case "update": {
                MKLog.log(TAG, "dev------强制更新 " + data);
                String updatebid = data.optString("bid");
                String updateurl = data.optString("url");
                OfflineManager.getInstance().update(updatebid, updateurl, new UpdateCallback(webView, data.optString("callback")));
                return true;
            }

            case "getVersion": {
                String version_bid = data.optString("bid");
                String version_callback = data.optString("callback");
                int version = OfflineManager.getInstance().getVersion(version_bid);
                // Unlike the other replies, this sends plain text rather than JSON: a version of 5
                // arrives as "5".
                invokeCallback(version_callback, version + "");
                return true;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Keeps the view and callback name so the result of clearCache can be reported when the
     * manager calls back, using the same messages removeCache sends.
     */
    private static class ClearCacheCallback extends WebViewCallback<MKWebView> {
        private String callback;

        public ClearCacheCallback(MKWebView webView, String callback) {
            super(webView);
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject data) {
            // No reply is sent when getTarget() returns null.
            if (getTarget() != null) {

                JSONObject dataJson = ColorParser.toJson(new String[]{"status","message"}, new String[]{"0","删除成功"});
                getTarget().invokeJsCallback(callback,dataJson.toString());
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            if (getTarget() != null) {
                JSONObject dataJson = ColorParser.toJson(new String[]{"status","message"}, new String[]{"1","删除失败"});
                getTarget().invokeJsCallback(callback,dataJson.toString());
            }
        }
    }

    /**
     * Reports the results of checkUpdate and update; being a static nested class, it holds no
     * reference to the handler, only the view passed to the superclass.
     */
    private static class UpdateCallback extends WebViewCallback<MKWebView> {
        private String callback;

        public UpdateCallback(MKWebView webView, String callback) {
            super(webView);
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject data) {

            MKLog.log(TAG, "dev-------更新离线包成功 " + (data != null ? data.toString() : ""));

            if (getTarget() != null) {
                // On success, the manager's data object is nested under data, or an empty string
                // when it is null, beside status 0.
                JSONObject realData = ColorParser.toJson(new String[]{"status", "message", "data"}, new Object[]{"0", "更新成功", (data == null ? "" : data)});
                getTarget().invokeJsCallback(callback,realData.toString());
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            // errorMsg is only logged; the page gets the fixed failure message.
            MKLog.log(TAG, "dev-------更新失败: " + errorMsg);
            if (getTarget() != null) {
                JSONObject realData = ColorParser.toJson(new String[]{"status","message"}, new String[]{"1", "更新失败"});
                getTarget().invokeJsCallback(callback, realData.toString());
            }
        }
    }

}
