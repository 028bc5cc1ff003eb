package talvetra.com.mklibrary.core.base.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * WebView 事件监听，默认实现均为空
 */
public class WebEventListener {

    /**
     * 当页面开始加载的时候回调这个函数
     *
     * @param view
     * @param url
     * @param favicon
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * 当页面加载完毕的时候回调函数
     *
     * @param view
     * @param url
     */
    public void onPageFinished(WebView view, String url) {
    }

    /**
     * 当页面出现错误的时候回调次函数
     *
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * 当获取网页Favicon的时候调用这个函数
     *
     * @param view
     * @param icon
     */
    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    /**
     * 网页的标题
     *
     * @param view
     * @param title
     */
    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * webview 加载进度回调
     *
     * @param view
     * @param newProgress
     */
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * These dialog hooks follow the WebChromeClient contract. Returning false reports the dialog
     * as not handled. A subclass that returns true must confirm or cancel result itself.
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    /**
     * Same contract as onJsPrompt.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /**
     * Same contract as onJsPrompt.
     */
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

}
