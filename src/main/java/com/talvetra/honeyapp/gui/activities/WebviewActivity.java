/*
 * Shows a web page in an in-app WebView and connects it to native screens, dialogs and a
 * JavaScript bridge. initIntent reads the target URL from the intent, unwraps the passport
 * redirect prefix into realStartUrl, and may rewrite the URL for SDK-originated links. initWebview
 * then either hands non-web schemes to processShouldOverrideUrlLoading, sends a signed POST, or
 * does a plain load. The chrome client, page client and bridge callbacks set up in initEvents feed
 * shared fields such as webMenu, canShare, currenturl and isFirstUrl, which configWebMenu and
 * onBackPressed read. Local broadcasts can close the page, and the lifecycle hooks forward pause,
 * resume, destroy and state saving to webObject.
 */
package com.talvetra.honeyapp.gui.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.framework.utils.DisplayUtils;
import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.NetworkUtils;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;
import com.talvetra.honeyapp.foundation.util.AppConfig;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.foundation.util.DigestUtil;
import com.talvetra.honeyapp.foundation.util.DownloadUtil;
import com.talvetra.honeyapp.foundation.util.FormatUtils;
import com.talvetra.honeyapp.foundation.util.LocalBroadcastHelper;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.UrlUtils;
import com.talvetra.honeyapp.foundation.util.WebObject;
import com.talvetra.honeyapp.foundation.util.task.TaskExecutor;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.SimpleDropdownMenu;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.InputDialog;
import talvetra.com.mklibrary.core.offline.OfflineUrls;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseHoneyLifeHoldActivity
{
    public static final String KEY_INTENT_TITLE = "webview_title" ;
    public static final String KEY_INTENT_URL = "webview_url";
    /**
     * Same text as the literal prefix matched throughout the class. A URL starting with it carries
     * the real destination, URL-encoded, directly after the prefix.
     */
    public static final String URL_PASSPORT_PREFIX = "https://passport.video.example/passport/redirect?redirect_uri=";
    /**
     * Local asset page loaded by onReceivedError. While it is current, onBackPressed finishes
     * instead of going back, and defaultShowShare never offers sharing for it.
     */
    private static final String mNeterr = "file:///android_asset/neterr/neterr.html";
    public static final String URL_REDIRECT_PREFIX = "https://passport.video.example/passport/redirect?redirect_uri=";

    /**
     * Only sets defaults; the fields are declared further down. isFirstUrl starts true so that the
     * first non-blank page to finish loading clears the WebView history, and onBackPressed
     * finishes the activity until that happens.
     */
    public WebviewActivity()
    {
        startTime = 0L;
        canShare = false;
        backgroundLoadResourceMap = new HashMap();
        webView = null;
        resetTitle = false;
        bridgeReciver = null;
        shareParams = new AppConfig();
        shareApps = new ArrayList();
        shareParamsMap = new HashMap();
        webMenu = null;
        originalUrl = "";
        currenturl = "";
        isFromSdkShare = false;
        log = TaggedLogger.create();
        this.isFirstUrl = new AtomicBoolean(true);
        themeMode = 0;
        mSmartBox = null;
        isPageFinished = false;
    }

    /**
     * Starts hidden and is revealed with a scale animation the first time onBackPressed navigates
     * back inside the WebView; tapping it always finishes.
     */
    private ImageView closeButton;
    @FieldAnnotation(name="KEY_WEBVIEW_INTENT_URL")
    private String url;
    private TextView tvTitle;
    private ImageView progressLoading;
    /**
     * Comma-separated "r,g,b" toolbar colour taken from the JSON form of the URL extra; initViews
     * applies it only when it splits into exactly three parts.
     */
    private String background;
    /**
     * Creation time in milliseconds. processShouldOverrideUrlLoading measures against it so that
     * an external chooser never opens less than 500 ms after onCreate.
     */
    private long startTime;
    private WebObject webObject;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.startTime = System.currentTimeMillis();
        if (!this.initIntent()) {
            this.finish();
            return;
        }
        this.initWebview();
    }

    /**
     * Builds an ID from the current milliseconds, an underscore and a random number in [0,
     * 123456), e.g. "12345_678". initViews stores it as this WebView's tag, and the
     * close-other-pages broadcast compares it with the sender's ID so that the sending page
     * survives.
     */
    private String generateWebViewID() {
        String webviewID;
        try {
            final Random random = new Random();
            webviewID = System.currentTimeMillis() + "_" + random.nextInt(123456);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            webviewID = "" + System.currentTimeMillis();
        }
        return webviewID;
    }

    /**
     * createInstance must precede getInstance on CookieSyncManager. Only session cookies are
     * removed, so a fresh signed POST in initWebview starts without a previous session's cookies.
     */
    private void clearCookie() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
    }

    /**
     * True when the URL starts with one of the two social API prefixes (http or https) or the
     * passport prefix, or when its host is exactly the listed passport host. Such URLs are loaded
     * through a signed POST rather than a GET.
     */
    private boolean isSetCookie(final String url) {
        return !url.startsWith("http://www.social.example/api/") && !url.startsWith("https://www.social.example/api/") && !url.startsWith("https://passport.video.example/") ? "passport.social.example".equals(Uri.parse(url).getHost()) : true;
    }

    /**
     * Runs once from onCreate after initIntent succeeded. An empty URL loads nothing and leaves an
     * empty WebView on screen.
     */
    private void initWebview() {
        if (!StringUtils.isEmpty(this.url)) {
            this.refreshToolbar();
            // A scheme other than http, https or ftp (or none) is handled outside the WebView. The
            // activity then closes, first routing logged-out users to the login screen.
            if (this.processShouldOverrideUrlLoading(this.webView, this.url)) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    UrlRouter.handleGoto(UrlRouter.getLoginGoto());
                }
                this.finish();
            }
            else if (this.isSetCookie(this.url)) {
                // Signed POST branch: old session cookies go first, then the credentials are
                // posted as a form body in UTF-8.
                this.clearCookie();
                final String nextId = IdGenerator.nextId();
                final String client = "android";
                final String hid = UserManager.getInstance().getUserId();
                final String deviceId = DeviceId.getDeviceId();
                final String iSessionId = UserManager.getInstance().getSessionId();
                final int version = DeviceInfoUtil.getVersionCode();
                // The token input concatenates client, device, user id, random id, session and
                // version in exactly this order with no separators. For example "android", "d1",
                // "42", "7", "s" and 300 give "androidd1427s300", and the token is its digest. The
                // body repeats each value so the receiver can rebuild the same string, so changing
                // the order here breaks verification.
                final String postData = client + deviceId + hid + nextId + iSessionId + version;
                final String body = "random=" + nextId + "&token=" + DigestUtil.digest(postData) + "&version=" + version + "&client=" + client + "&hid=" + hid + "&device=" + deviceId + "&session_id=" + iSessionId;
                this.webView.postUrl(this.url, EncodingUtils.getBytes(body, "UTF-8"));
            }
            else {
                this.webView.loadUrl(this.url);
            }
            this.log.debug("url=" + this.url);
        }
    }

    /**
     * Keeps the URL as given unless it starts with the passport prefix. In that case the remainder
     * is URL-decoded, so the prefix followed by "%2Fpath%3Fq%3D1" yields "/path?q=1".
     * refreshToolbar and the offline-bundle check read the result.
     */
    private void parseRealUrl(final String realStartUrl) {
        this.realStartUrl = realStartUrl;
        if (!TextUtils.isEmpty(realStartUrl)) {
            if (realStartUrl.startsWith("https://passport.video.example/passport/redirect?redirect_uri=")) {
                this.realStartUrl = URLDecoder.decode(realStartUrl.substring("https://passport.video.example/passport/redirect?redirect_uri=".length()));
            }
            else if (realStartUrl.startsWith("https://passport.video.example/passport/redirect?redirect_uri=")) {
                this.realStartUrl = URLDecoder.decode(realStartUrl.substring("https://passport.video.example/passport/redirect?redirect_uri=".length()));
            }
        }
        this.log.debug("alex------parseRealUrl " + this.realStartUrl + "\n" + this.url);
    }

    /**
     * Colours the toolbar from query parameters of realStartUrl, and only for hosts ending in one
     * of the three listed domains. _ui_mode defaults to "0", and _ui_bg must be exactly six
     * characters. For example _ui_mode=1 and _ui_bg=336699 give a #336699 bar with a white title,
     * white back and close icons, and a dark status bar. Any other mode uses the normal title
     * colour and a gray close icon.
     */
    private void refreshToolbar() {
        try {
            final Uri uri = Uri.parse(this.realStartUrl);
            final String host = uri.getHost();
            if (TextUtils.isEmpty(host) || (!host.endsWith("social.example") && !host.endsWith("social-cdn.example") && !host.endsWith("passport.video.example"))) {
                this.log.info("alex-----\u975e social.example\u57df\u540d\u4e0d\u80fd\u4f7f\u7528 ui_mode");
                return;
            }
            String uiMode = uri.getQueryParameter("_ui_mode");
            if (TextUtils.isEmpty(uiMode)) {
                uiMode = "0";
            }
            final String uiBg = uri.getQueryParameter("_ui_bg");
            if (!TextUtils.isEmpty(uiBg) && uiBg.length() == 6) {
                // A non-numeric _ui_mode or a non-hex _ui_bg throws here or in parseColor. The
                // catch below then leaves the toolbar and themeMode unchanged.
                final int uiModeValue = Integer.valueOf(uiMode);
                String bgColor = uiBg;
                if (!uiBg.startsWith("#")) {
                    bgColor = "#" + uiBg;
                }
                final int color = Color.parseColor(bgColor);
                if (uiModeValue == 1) {
                    this.toolbarHelper.setBackgroundColor(color);
                    this.toolbarHelper.setNavigationIcon(R.drawable.ic_toolbar_back_white_24dp);
                    this.tvTitle.setTextColor(Color.WHITE);
                    this.setLightTheme(false);
                    this.setStatusBarColor(color, false);
                    this.closeButton.setImageResource(R.drawable.ic_toolbar_close_white_24dp);
                }
                else {
                    this.toolbarHelper.setBackgroundColor(color);
                    this.tvTitle.setTextColor(this.getResources().getColor(R.color.toolbar_title_color));
                    this.setStatusBarColor(color, true);
                    this.closeButton.setImageResource(R.drawable.ic_toolbar_close_gray_24dp);
                }
                // configWebMenu reads themeMode to pick white menu text for mode 1.
                this.themeMode = uiModeValue;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks for the URL in the intent's data Uri first, under the KEY_WEBVIEW_INTENT_URL query
     * parameter, and otherwise in the string extra. Returns true only when a URL exists and
     * neither it nor its unwrapped form belongs to an offline bundle. Only in that case does
     * checkUrlAvailability run.
     */
    private boolean initIntent() {
        boolean b = false;
        final Intent intent = this.getIntent();
        Uri data = null;
        try {
            data = intent.getData();
        }
        catch (Throwable t) {
            Crashlytics.logException(t);
        }
        if (data == null) {
            this.url = intent.getStringExtra(KEY_INTENT_URL);
        }
        else {
            this.url = data.getQueryParameter("KEY_WEBVIEW_INTENT_URL");
        }
        if (this.url != null) {
            // A value containing both braces is treated as JSON carrying "url" and optionally
            // "background". If parsing fails, the raw value stays in url.
            if (this.url.contains("{") && this.url.contains("}")) {
                try {
                    final JSONObject jsonObject = new JSONObject(this.url);
                    this.url = jsonObject.optString("url");
                    this.background = jsonObject.optString("background");
                }
                catch (Exception ex) {}
            }
            this.parseRealUrl(this.url);
            if (!OfflineUrls.hasBid(this.url) && !OfflineUrls.hasBid(this.realStartUrl)) {
                this.checkUrlAvailability();
                b = true;
            }
        }
        return b;
    }

    protected void onLogout() {
        this.finish();
    }

    @Override
    protected void initEvents() {
        // Downloads are ignored when the URL has no host, as with data: URLs. Off Wi-Fi the user
        // confirms first, with the size shown; on Wi-Fi the download starts directly.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                final Uri uri = Uri.parse(url);
                if (StringUtils.isEmpty(uri.getHost())) {
                    return;
                }
                WebviewActivity.this.log.debug("download -> " + url);
                if (!NetworkUtils.isWifi()) {
                    long bytes = contentLength;
                    String size;
                    // Zero or negative means the server sent no length. From 1 MiB up, the size is
                    // divided by 1024 twice: 3,145,728 bytes becomes 3072, then 3 MB. Smaller
                    // sizes are divided once: 512,000 bytes gives 500 KB.
                    if (contentLength <= 0L) {
                        size = "\u672a\u77e5";
                    }
                    else if (bytes >= 1048576L) {
                        bytes /= 1024L;
                        size = FormatUtils.formatNumber(bytes / 1024.0f) + "MB";
                    }
                    else {
                        size = FormatUtils.formatNumber(bytes / 1024.0f) + "KB";
                    }
                    // Only the confirm button starts the download; the other button has no
                    // listener and just closes the dialog.
                    final HalfAlertDialog dialog = HalfAlertDialog.create(WebviewActivity.this.thisActivity(), "\u5f53\u524d\u975eWIFI\u7f51\u7edc\u73af\u5883\uff0c\u4e0b\u8f7d\u5c06\u4f7f\u7528 " + size + " \u6570\u636e\u6d41\u91cf\uff0c\u662f\u5426\u786e\u8ba4\u4e0b\u8f7d\uff1f", (View.OnClickListener)null, new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            DownloadUtil.download(WebviewActivity.this, url, "", mimetype);
                        }
                    });
                    WebviewActivity.this.showDialog(dialog);
                    return;
                }
                DownloadUtil.download(WebviewActivity.this, url, "", mimetype);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                final HalfAlertDialog dialog = HalfAlertDialog.create(WebviewActivity.this.thisActivity(), origin + " \u8bf7\u6c42\u83b7\u53d6\u4f60\u7684\u4f4d\u7f6e\u4fe1\u606f\uff0c\u662f\u5426\u5141\u8bb8\uff1f", new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        callback.invoke(origin, false, false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        callback.invoke(origin, true, false);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        callback.invoke(origin, false, false);
                    }
                });
                WebviewActivity.this.showDialog(dialog);
            }

            @Override
            public void onReachedMaxAppCacheSize(final long spaceNeeded, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice what the page asked for: a 1 MB request raises the quota to 2 MB.
                quotaUpdater.updateQuota(2L * spaceNeeded);
            }

            // chooseFileWithCapture and chooseFile both end in chooseFileOfType and ignore the
            // accept type and capture hint.
            public void chooseFileWithCapture(final ValueCallback<Uri> valueCallback, final String acceptType, final String capture) {
                this.chooseFileOfType(valueCallback, "");
            }

            public void chooseFileOfType(final ValueCallback<Uri> mUploadMsg, final String acceptType) {
                // Only one upload callback can be pending at a time; a request arriving while
                // mUploadMsg is set is dropped. The result comes back through onActivityResult,
                // which forwards to webObject.
                if (WebviewActivity.this.webObject.mUploadMsg == null) {
                    WebviewActivity.this.webObject.mUploadMsg = mUploadMsg;
                    WebviewActivity.this.webObject.selectFileCommon();
                }
            }

            public void chooseFile(final ValueCallback<Uri> valueCallback) {
                this.chooseFileOfType(valueCallback, "");
            }

            @Override
            public boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult jsResult) {
                boolean handled = false;
                if (!WebviewActivity.this.isFinishing()) {
                    WebviewActivity.this.showDialog(HalfAlertDialog.create(WebviewActivity.this, message, null));
                    jsResult.confirm();
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean onJsPrompt(final WebView webView, final String url, final String text, final String defaultText, final JsPromptResult jsPromptResult) {
                boolean handled = false;
                if (!WebviewActivity.this.isFinishing()) {
                    WebviewActivity.this.jsPromptDialog = new InputDialog(WebviewActivity.this.thisActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            jsPromptResult.confirm(WebviewActivity.this.jsPromptDialog.getText().toString());
                        }
                    });
                    WebviewActivity.this.jsPromptDialog.setTitle(text);
                    if (defaultText != null) {
                        WebviewActivity.this.jsPromptDialog.setText(defaultText);
                    }
                    WebviewActivity.this.jsPromptDialog.show();
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean onJsConfirm(final WebView webView, final String url, final String message, final JsResult result) {
                final HalfAlertDialog dialog = HalfAlertDialog.create(WebviewActivity.this.thisActivity(), message, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        result.cancel();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        result.confirm();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        result.cancel();
                    }
                });
                WebviewActivity.this.showDialog(dialog);
                return true;
            }

            @Override
            public void onReceivedTitle(final WebView webView, final String title) {
                WebviewActivity.this.setWebTitle(title);
                WebviewActivity.this.resetTitle = false;
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
                WebviewActivity.this.log.info("message=" + message + ", lineNumber=" + lineNumber + ", sourceID=" + sourceID);
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(2L * estimatedSize);
            }

            @Override
            public void onProgressChanged(final WebView webView, final int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (newProgress == 100) {
                    WebviewActivity.this.progressBarView.setVisibility(View.GONE);
                }
                else {
                    WebviewActivity.this.progressBarView.setVisibility(View.VISIBLE);
                    WebviewActivity.this.progressBarView.setProgress(newProgress);
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(final WebView webView, final String str) {
                WebviewActivity.this.log.debug("onLoadResource=" + str);
                if (!WebviewActivity.this.isForeground() && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        final URL url = new URL(str);
                        final String authority = url.getAuthority();
                        if (WebviewActivity.this.backgroundLoadResourceMap.containsKey(authority)) {
                            final int loadCount = WebviewActivity.this.backgroundLoadResourceMap.get(authority) + 1;
                            WebviewActivity.this.backgroundLoadResourceMap.put(authority, loadCount);
                            if (loadCount > BG_MAX_COUNT) {
                                webView.destroy();
                                WebviewActivity.this.finish();
                            }
                        }
                        else {
                            WebviewActivity.this.backgroundLoadResourceMap.put(authority, 1);
                        }
                    }
                    catch (Exception ex) {
                        WebviewActivity.this.log.error(ex);
                    }
                }
                super.onLoadResource(webView, str);
            }

            @Override
            public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
                WebviewActivity.this.log.debug("errorCode=" + errorCode);
                super.onReceivedError(webView, errorCode, description, failingUrl);
                try {
                    DisplayUtils.setFullscreen(WebviewActivity.this.thisActivity(), false);
                    WebviewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    WebviewActivity.this.toolbarHelper.show();
                    WebviewActivity.this.webView.loadUrl(mNeterr);
                }
                catch (Exception ex) {}
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                WebviewActivity.this.log.debug("shouldOverrideUrlLoading->" + url);
                if (StringUtils.isEmpty(url)) {
                    MessageToaster.showShortText("\u7f51\u7edc\u5730\u5740\u9519\u8bef");
                    return true;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    MessageToaster.showResourceShort(R.string.errormsg_network_unfind);
                    return true;
                }
                return WebviewActivity.this.processShouldOverrideUrlLoading(webView, url);
            }

            @Override
            @SuppressLint({"NewApi"})
            public WebResourceResponse shouldInterceptRequest(final WebView webView, final String str) {
                WebviewActivity.this.log.debug("shouldInterceptRequest->" + str);
                if (!WebviewActivity.this.isForeground()) {
                    try {
                        final String authority = new URL(str).getAuthority();
                        if (WebviewActivity.this.backgroundLoadResourceMap.containsKey(authority) && WebviewActivity.this.backgroundLoadResourceMap.get(authority) > BG_MAX_COUNT) {
                            return new WebResourceResponse("", "utf-8", null);
                        }
                    }
                    catch (Exception ex) {
                        WebviewActivity.this.log.error(ex);
                    }
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    MessageToaster.postResource(R.string.errormsg_network_unfind);
                    return new WebResourceResponse("", "utf-8", null);
                }
                return super.shouldInterceptRequest(webView, str);
            }

            @Override
            public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                if (!url.startsWith("https://passport.video.example/passport/redirect?redirect_uri=")) {
                    WebviewActivity.this.currenturl = url;
                    if (TextUtils.isEmpty(WebviewActivity.this.originalUrl)) {
                        WebviewActivity.this.originalUrl = url;
                    }
                    if (!WebviewActivity.this.originalUrl.equals(WebviewActivity.this.currenturl) && WebviewActivity.this.webObject != null) {
                        WebviewActivity.this.webObject.setPermissionString("");
                        WebviewActivity.this.originalUrl = url;
                    }
                }
                // The toolbar spinner starts only if it is not already showing, so rapid redirects
                // do not restart the animation.
                if (WebviewActivity.this.progressLoading.getVisibility() != View.VISIBLE) {
                    WebviewActivity.this.progressLoading.setVisibility(View.VISIBLE);
                    WebviewActivity.this.progressLoading.startAnimation(AnimationUtils.loadAnimation(WebviewActivity.this.getApplicationContext(), R.anim.loading));
                }
                // Dropping the previous page's menu makes onPageFinished rebuild the menu from
                // defaults unless the new page sends its own config first.
                WebviewActivity.this.webMenu = null;
            }

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                super.onPageFinished(webView, url);
                if (WebviewActivity.this.webView != null) {
                    if (!"about:blank".equals(url) && WebviewActivity.this.isFirstUrl.get()) {
                        WebviewActivity.this.isFirstUrl.set(false);
                        webView.clearHistory();
                    }
                    WebviewActivity.this.progressLoading.clearAnimation();
                    WebviewActivity.this.progressLoading.setVisibility(View.GONE);
                    WebviewActivity.this.configWebMenu(WebviewActivity.this.webMenu);
                    // resetTitle is true only while the placeholder title from initViews is
                    // showing and no page title has arrived. From KitKat on, the WebView's own
                    // title then overrides it anyway.
                    if (WebviewActivity.this.resetTitle) {
                        WebviewActivity.this.setWebTitle("\u7f51\u9875");
                        WebviewActivity.this.resetTitle = false;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WebviewActivity.this.setWebTitle(WebviewActivity.this.webView.getTitle());
                    }
                }
            }
        });
        // Bridge callbacks driven by the page's script. canShare and webMenu are stored
        // immediately, while view changes are posted through a Handler so they run on the thread
        // that created it.
        this.webObject.setWebJavaScriptCallback(new WebObject.JsCallback() {
            @Override
            public void onPageConfig(final boolean canBackHistory, final boolean canShare, final boolean canRefresh, final boolean scrollbar, final WebObject.WebMenu menu) {
                if (!WebviewActivity.this.isFinishing()) {
                    WebviewActivity.this.log.debug("canBackHistory=" + canBackHistory + ", canShare=" + canShare + ", canRefresh =" + canRefresh);
                    WebviewActivity.this.canShare = canShare;
                    WebviewActivity.this.webMenu = menu;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (WebviewActivity.this.webView != null) {
                                WebviewActivity.this.configWebMenu(menu);
                                // Scrollbars are turned on or off as a pair, and the overlay style
                                // is only set again when they are enabled.
                                if (!scrollbar) {
                                    WebviewActivity.this.webView.setHorizontalScrollBarEnabled(false);
                                    WebviewActivity.this.webView.setVerticalScrollBarEnabled(false);
                                }
                                else {
                                    WebviewActivity.this.webView.setHorizontalScrollBarEnabled(true);
                                    WebviewActivity.this.webView.setVerticalScrollBarEnabled(true);
                                    WebviewActivity.this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onShareConfig(final AppConfig shareParams, final List<String> shareApps, final Map<String, AppConfig> shareParamsMap) {
                WebviewActivity.this.shareApps = shareApps;
                WebviewActivity.this.shareParams = shareParams;
                WebviewActivity.this.shareParamsMap = shareParamsMap;
            }

            @Override
            public void onMenuConfig(final WebObject.WebMenu menu) {
                WebviewActivity.this.configWebMenu(menu);
            }
        });
        // Registration happens after the callbacks are in place, so a message relayed to webObject
        // finds them set.
        this.registerBroadcast();
        if (this.webObject != null) {
            // Each UI change is run through runOnUiThread before touching the window or toolbar.
            // Entering fullscreen also lets the layout extend under the system bars, and exiting
            // undoes both.
            this.webObject.setWebUICallback(new WebObject.UiCallback() {
                @Override
                public void exitFullscreen() {
                    WebviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DisplayUtils.setFullscreen(WebviewActivity.this.thisActivity(), false);
                            WebviewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            WebviewActivity.this.toolbarHelper.show();
                        }
                    });
                }

                @Override
                public void enterFullscreen() {
                    WebviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DisplayUtils.setFullscreen(WebviewActivity.this.thisActivity(), true);
                            WebviewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            WebviewActivity.this.toolbarHelper.hide();
                        }
                    });
                }

                @Override
                public void goBack() {
                    WebviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebviewActivity.this.onBackPressed();
                        }
                    });
                }

                // Expects JSON such as {"title":"News"}. Malformed input is only printed, and the
                // title stays as it was.
                @Override
                public void onTitle(final String titleJson) {
                    try {
                        final JSONObject json = new JSONObject(titleJson);
                        WebviewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebviewActivity.this.setTitle(json.optString("title"));
                            }
                        });
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onTitleBarStyle(final String json) {
                    WebviewActivity.this.updateTitleBarUI(json);
                }
            });
        }
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_webview;
    }

    @Override
    protected void doLoadMore() {
    }

    /**
     * An empty string restores the default title and toolbar colours. Otherwise "nav" carries
     * "color" and "background" as "r,g,b" or "r,g,b,a", and the number of parts in color decides
     * how both strings are read. For example color "255,0,0,128" with background "0,0,0,255" gives
     * half-transparent red text on opaque black. Any other part count sets both colours to 0,
     * fully transparent. Any parse error jumps to the catch and leaves the remaining steps
     * unapplied.
     */
    private void updateTitleBarUI(final String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                this.tvTitle.setTextColor(this.getResources().getColor(R.color.toolbar_title_color));
                this.toolbarHelper.setBackgroundColor(this.getResources().getColor(R.color.bg_topbar_normal));
            }
            else {
                final JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("nav")) {
                    final JSONObject nav = jsonObject.optJSONObject("nav");
                    final String navColor = nav.optString("color");
                    final String navBackground = nav.optString("background");
                    final String[] navColorParts = navColor.split(",");
                    final String[] navBackgroundParts = navBackground.split(",");
                    int textColor = 0;
                    int backgroundColor;
                    if (navColorParts.length == 3) {
                        textColor = Color.rgb(Integer.valueOf(navColorParts[0]), Integer.valueOf(navColorParts[1]), Integer.valueOf(navColorParts[2]));
                        backgroundColor = Color.rgb(Integer.valueOf(navBackgroundParts[0]), Integer.valueOf(navBackgroundParts[1]), Integer.valueOf(navBackgroundParts[2]));
                    }
                    else if (navColorParts.length == 4) {
                        // Alpha is the fourth value but the first argument to argb, so the input
                        // order is r, g, b, a.
                        textColor = Color.argb(Integer.valueOf(navColorParts[3]), Integer.valueOf(navColorParts[0]), Integer.valueOf(navColorParts[1]), Integer.valueOf(navColorParts[2]));
                        backgroundColor = Color.argb(Integer.valueOf(navBackgroundParts[3]), Integer.valueOf(navBackgroundParts[0]), Integer.valueOf(navBackgroundParts[1]), Integer.valueOf(navBackgroundParts[2]));
                    }
                    else {
                        backgroundColor = 0;
                    }
                    this.tvTitle.setTextColor(textColor);
                    this.toolbarHelper.setBackgroundColor(backgroundColor);
                }
                else {
                    this.tvTitle.setTextColor(this.getResources().getColor(R.color.toolbar_title_color));
                    this.toolbarHelper.setBackgroundColor(this.getResources().getColor(R.color.bg_topbar_normal));
                }
                if (jsonObject.has("uiBtn")) {
                    final JSONObject uiBtn = jsonObject.optJSONObject("uiBtn");
                    final String uiBtnColor = uiBtn.optString("color");
                    final String uiBtnBackground = uiBtn.optString("background");
                    final String[] uiBtnColorParts = uiBtnColor.split(",");
                    final String[] uiBtnBackgroundParts = uiBtnBackground.split(",");
                    if (uiBtnColorParts.length == 3) {
                        Color.rgb(Integer.valueOf(uiBtnBackgroundParts[0]), Integer.valueOf(uiBtnBackgroundParts[1]), Integer.valueOf(uiBtnBackgroundParts[2]));
                    }
                    else if (uiBtnColorParts.length == 4) {
                        Color.argb(Integer.valueOf(uiBtnBackgroundParts[3]), Integer.valueOf(uiBtnBackgroundParts[0]), Integer.valueOf(uiBtnBackgroundParts[1]), Integer.valueOf(uiBtnBackgroundParts[2]));
                    }
                }
                if (jsonObject.has("backBtn")) {
                    final JSONObject backBtn = jsonObject.optJSONObject("backBtn");
                    final String backBtnColor = backBtn.optString("color");
                    final String backBtnBackground = backBtn.optString("background");
                    final String[] backBtnColorParts = backBtnColor.split(",");
                    final String[] backBtnBackgroundParts = backBtnBackground.split(",");
                    if (backBtnColorParts.length == 3) {
                        Color.rgb(Integer.valueOf(backBtnBackgroundParts[0]), Integer.valueOf(backBtnBackgroundParts[1]), Integer.valueOf(backBtnBackgroundParts[2]));
                    }
                    else if (backBtnColorParts.length == 4) {
                        Color.argb(Integer.valueOf(backBtnBackgroundParts[3]), Integer.valueOf(backBtnBackgroundParts[0]), Integer.valueOf(backBtnBackgroundParts[1]), Integer.valueOf(backBtnBackgroundParts[2]));
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Listens to three local actions for the life of the activity; onDestroy unregisters the
     * receiver. Nothing happens once the WebView has been released.
     */
    private void registerBroadcast() {
        this.bridgeReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent == null || WebviewActivity.this.webView == null) {
                    return;
                }
                WebviewActivity.this.log.debug("alex-------\u6536\u5230\u5173\u95ed\u5e7f\u64ad " + intent.getAction() + "  " + intent.getExtras());
                final String action = intent.getAction();
                // Close-other-pages finishes every WebView screen except the one whose tag equals
                // the sender's "webview_id". A WebView without a tag compares as the empty string.
                if ("mk.close.close_other_page".equals(action)) {
                    final String fromId = intent.getStringExtra("webview_id");
                    String tag;
                    if (WebviewActivity.this.webView.getTag(R.id.tag_webview_id) != null) {
                        tag = (String)WebviewActivity.this.webView.getTag(R.id.tag_webview_id);
                    }
                    else {
                        tag = "";
                    }
                    WebviewActivity.this.log.debug("alex-----\u5173\u95ed\u5176\u4ed6\u9875\u9762 fromID:" + fromId + "  curWebViewId:" + tag + "  equal?" + TextUtils.equals(fromId, tag));
                    if (!tag.equals(fromId)) {
                        WebviewActivity.this.finish();
                    }
                    return;
                }
                if ("mk.close.close_all_page".equals(action)) {
                    WebviewActivity.this.finish();
                    return;
                }
                // Posted messages reach the bridge only while the page is still live.
                if ("com.talvetra.momo.mk.post_message".equals(action) && !WebviewActivity.this.isFinishing() && WebviewActivity.this.webView != null) {
                    WebviewActivity.this.webObject.processPostMessage(intent);
                }
            }
        };
        LocalBroadcastHelper.registerReceiverForActions(this, this.bridgeReciver, new String[] { "mk.close.close_all_page", "mk.close.close_other_page", "com.talvetra.momo.mk.post_message" });
    }

    /**
     * Decides whether the WebView should not load a URL itself. It returns false for http, https,
     * ftp or no scheme, and true in every other case, including when the activity is destroyed or
     * when an SDK-originated page requests a scheme outside isSecureUri's list.
     */
    @SuppressLint({"NewApi"})
    public boolean processShouldOverrideUrlLoading(final WebView webView, final String url) {
        final Uri uri = Uri.parse(url);
        if (uri == null || StringUtils.isEmpty(uri.getScheme()) || uri.getScheme().equals("http") || uri.getScheme().equals("https") || uri.getScheme().equals("ftp")) {
            return false;
        }
        if (this.isFromSdkShare && !this.isSecureUri(uri)) {
            return true;
        }
        if (this.isDestroyed()) {
            return true;
        }
        this.log.debug("asdf intercept -> " + url);
        // For the app's own host, the momochat scheme only dispatches its "goto" parameter. Any
        // other scheme is offered to external apps.
        if ("social.example".equals(uri.getHost())) {
            if ("momochat".equals(uri.getScheme())) {
                final String gotoTag = uri.getQueryParameter("goto");
                if (!StringUtils.isEmpty(gotoTag)) {
                    UrlRouter.handleGoto(gotoTag);
                }
                return true;
            }
            final String appId = uri.getQueryParameter("appid");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final List<ResolveInfo> queryIntentActivities = this.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            if (queryIntentActivities != null && !queryIntentActivities.isEmpty()) {
                // If a handler app exists, a chooser opens and this screen closes, but not sooner
                // than 500 ms after onCreate. For example, at 200 ms elapsed the chooser is
                // delayed by 300 ms.
                if (System.currentTimeMillis() - this.startTime < 500L) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WebviewActivity.this.startActivity(Intent.createChooser(intent, (WebviewActivity.this.title == null) ? "\u6253\u5f00\u5e94\u7528" : WebviewActivity.this.title));
                            WebviewActivity.this.finish();
                        }
                    }, 500L - (System.currentTimeMillis() - this.startTime));
                }
                else {
                    this.startActivity(Intent.createChooser(intent, (this.title == null) ? "\u6253\u5f00\u5e94\u7528" : this.title));
                    this.finish();
                }
                if (!StringUtils.isEmpty(appId)) {
                    this.onGameAppOpen(appId);
                }
            }
            else {
                // With no handler app, "goto" is decoded twice because it arrives double-encoded:
                // "a%253Db" becomes "a%3Db" and then "a=b".
                String gotoTag = uri.getQueryParameter("goto");
                if (!StringUtils.isEmpty(gotoTag)) {
                    try {
                        gotoTag = URLDecoder.decode(gotoTag, "UTF-8");
                        gotoTag = URLDecoder.decode(gotoTag, "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex) {}
                    UrlRouter.handleGoto(gotoTag);
                }
            }
        }
        else {
            this.log.debug("view uri = " + uri);
            // Other hosts with non-web schemes (mail, dial and so on) go to the system. If no app
            // can handle them, the failure is only logged.
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                this.startActivity(intent);
            }
            catch (Throwable t) {
                this.log.error(t);
            }
        }
        return true;
    }

    /**
     * Allows the "aobj" bridge only when the unwrapped URL's host ends with one of three
     * dot-prefixed domains, so a bare domain without a subdomain is refused. Unparseable URLs are
     * refused.
     */
    private boolean canAddJavascriptInterface(String substring) {
        if (substring.startsWith("https://passport.video.example/passport/redirect?redirect_uri=")) {
            substring = URLDecoder.decode(substring.substring("https://passport.video.example/passport/redirect?redirect_uri=".length()));
        }
        this.log.debug("================= realUrlStr = " + substring);
        try {
            final String host = new URL(substring).getHost();
            if (host == null || (!host.endsWith(".social.example") && !host.endsWith(".social-cdn.example") && !host.endsWith(".video.example"))) {
                return false;
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Handles links tagged with __from__momo__sdk__=1. The tag is stripped and isFromSdkShare is
     * set, which later limits navigation to the isSecureUri schemes. A web URL on a foreign host
     * is URL-encoded and wrapped in the passport prefix. A non-listed scheme closes the screen.
     * The host is read from the Uri parsed before the tag was removed.
     */
    private void checkUrlAvailability() {
        if (!TextUtils.isEmpty(this.url)) {
            final Uri uri = Uri.parse(this.url);
            if (this.isUriFromSdk(uri)) {
                this.isFromSdkShare = true;
                this.url = UrlUtils.removeQueryParam(this.url, "__from__momo__sdk__");
                if (this.isSecureUri(uri)) {
                    if (!this.url.startsWith("https://passport.video.example/passport/redirect?redirect_uri=")) {
                        try {
                            final String host = uri.getHost();
                            if (!host.endsWith(".social.example") && !host.endsWith(".social-cdn.example") && !host.endsWith(".video.example")) {
                                this.url = URLEncoder.encode(this.url, "utf-8");
                                this.url = "https://passport.video.example/passport/redirect?redirect_uri=" + this.url;
                            }
                        }
                        catch (UnsupportedEncodingException ex) {}
                    }
                }
                else {
                    this.finish();
                }
            }
            else {
                this.isFromSdkShare = false;
            }
            // Runs for every non-empty URL, SDK-originated or not.
            this.initBrowser();
        }
    }

    /**
     * Only the exact value "1" counts. Uri.getQueryParameter throws on non-hierarchical URIs such
     * as "mailto:x", and the catch turns that into false.
     */
    private boolean isUriFromSdk(final Uri uri) {
        if (uri != null) {
            try {
                return "1".equals(uri.getQueryParameter("__from__momo__sdk__"));
            }
            catch (Exception ex) {}
        }
        return false;
    }

    /**
     * Accepts http, https, ftp, sms, mailto, tel and momochat; null or any other scheme is
     * rejected.
     */
    private boolean isSecureUri(final Uri uri) {
        boolean secure = false;
        if (uri != null) {
            final String scheme = uri.getScheme();
            if ("http".equals(scheme) ||
                    "https".equals(scheme) ||
                    "ftp".equals(scheme) ||
                    "sms".equals(scheme) ||
                    "mailto".equals(scheme) ||
                    "tel".equals(scheme)) {
                secure = true;
            } else if ("momochat".equals(scheme)) {
                secure = true;
            }
        }
        return secure;
    }

    /**
     * Decides whether a page gets the default share item. Empty URLs, the error page and
     * passport-prefixed URLs give false. On the four listed domains, a "_ui" value decides through
     * actionByUrlParams; without it the answer is false and the orientation goes back to portrait.
     * On other hosts "_ui" decides if present, otherwise true. Parse failures differ: a
     * non-numeric "_ui" gives false on listed domains but true elsewhere, because the inner catch
     * swallows it.
     */
    private boolean defaultShowShare(final String str) {
        boolean showShare = false;
        if (!StringUtils.isEmpty(str) && !mNeterr.equals(str)) {
            if (!str.startsWith("https://passport.video.example/passport/redirect?redirect_uri=")) {
                this.log.debug("================= realUrlStr = " + str);
                try {
                    // A URL without a network protocol, such as about:blank, throws
                    // MalformedURLException here and yields false.
                    final URL url = new URL(str);
                    final String host = url.getHost();
                    if (host.endsWith(".social.example") || host.endsWith(".social-cdn.example") || host.endsWith(".58.com") || host.endsWith(".video.example")) {
                        final String uiParam = Uri.parse(str).getQueryParameter("_ui");
                        if (!TextUtils.isEmpty(uiParam)) {
                            showShare = this.actionByUrlParams(uiParam);
                        }
                        else if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    else {
                        try {
                            final String uiParam = Uri.parse(str).getQueryParameter("_ui");
                            if (!TextUtils.isEmpty(uiParam)) {
                                return this.actionByUrlParams(uiParam);
                            }
                            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                        catch (Exception ex) {}
                        showShare = true;
                    }
                }
                catch (MalformedURLException ex) {}
                catch (NumberFormatException ex) {}
            }
        }
        return showShare;
    }

    // Each set bit of the "_ui" value, by its position, selects toolbar, fullscreen,
    // orientation and share behaviour.
    private boolean actionByUrlParams(String value) {
        String bitPositions = "";
        if (!TextUtils.isEmpty(value)) {
            final String binaryString = Integer.toBinaryString(Integer.valueOf(value));
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < binaryString.length(); ++i) {
                if (binaryString.charAt(i) != '0') {
                    sb.append(binaryString.length() - 1 - i);
                }
            }
            bitPositions = sb.toString();
        }
        // Bit 7 enters fullscreen and hides the toolbar. Bit 3 alone hides the toolbar and leaves
        // the fullscreen state as it was. Neither bit leaves fullscreen and shows the toolbar.
        applyToolbar: {
            if (bitPositions.contains("3") || bitPositions.contains("7")) {
                if (bitPositions.contains("7")) {
                    DisplayUtils.setFullscreen(this.thisActivity(), true);
                    this.toolbarHelper.hide();
                    break applyToolbar;
                }
                this.toolbarHelper.hide();
            }
            else {
                DisplayUtils.setFullscreen(this.thisActivity(), false);
                this.toolbarHelper.show();
            }
        }
        // Bit 4 follows the sensor. Bit 5 or 6 is applied afterwards, so landscape wins when both
        // are set. No orientation bit restores portrait.
        if (bitPositions.contains("4") || bitPositions.contains("5") || bitPositions.contains("6")) {
            if (bitPositions.contains("4")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if (bitPositions.contains("5") || bitPositions.contains("6")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        boolean showShare = false;
        // Bit 1 is the only one that enables the share item.
        if (bitPositions.contains("1")) {
            showShare = true;
        }
        return showShare;
    }

    @Override
    public void onBackPressed() {
        if (this.webView == null) {
            this.finish();
        }
        else if (mNeterr.equals(this.currenturl)) {
            this.finish();
        }
        else if (this.isFirstUrl.get()) {
            this.finish();
        }
        else if (this.webView.canGoBack()) {
            this.webView.goBack();
            if (this.closeButton.getVisibility() != View.VISIBLE) {
                // Scales the close button from 0 to full size around its centre over 300 ms the
                // first time back navigation happens.
                final ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(300L);
                this.closeButton.startAnimation(anim);
                this.closeButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            this.finish();
        }
    }

    private void onGameAppDownload(final String s) {
    }

    private void onGameAppOpen(final String s) {
    }

    /**
     * Only for URLs whose unwrapped host is present and not one of the three listed domains: if a
     * particular apk has been downloaded into the apks directory and its package is not
     * launchable, a "_cpBrowser" query parameter is added to url. If the directory cannot be
     * resolved, nothing changes.
     */
    private void initBrowser() {
        String str = this.url;
        if (str.startsWith("https://passport.video.example/passport/redirect?redirect_uri=")) {
            str = URLDecoder.decode(str.substring("https://passport.video.example/passport/redirect?redirect_uri=".length()));
        }
        final Uri uri = Uri.parse(str);
        final String host = uri.getHost();
        if (host == null || host.endsWith(".social.example") || host.endsWith(".social-cdn.example") || host.endsWith(".video.example")) {
            return;
        }
        File file;
        try {
            file = new File(StorageDirs.getApksDir(), "uc.apk");
        }
        catch (Exception ex) {
            return;
        }
        if (file != null && file.exists() && !DeviceInfoUtil.isPackageLaunchable("com.UCMobile")) {
            this.url = UrlUtils.setQueryParam(this.url, "_cpBrowser", "uc");
        }
    }

    @Override
    protected void initViews() {
        if (!StringUtils.isEmpty(this.title)) {
            this.setWebTitle(this.title);
        }
        else {
            this.setWebTitle(DeviceInfoUtil.getStringRes(R.string.honey_loading));
            this.resetTitle = true;
        }
        (this.shareMenuItem = this.toolbarHelper.addMenuItem(R.id.toolbar_single_menu_id, "\u5206\u4eab", 0, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                return false;
            }
        })).setVisible(false);
        this.progressLoading.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.loading));
        if (!TextUtils.isEmpty(this.background)) {
            final String[] split = this.background.split(",");
            if (split != null && split.length == 3) {
                final int rgb = Color.rgb(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));
                this.toolbarHelper.setBackgroundColor(rgb);
            }
        }
        this.progressBarView = (ProgressBar)this.findViewById(R.id.progresssbar);
        // The WebView is created in code rather than inflated, tagged with its ID for the close
        // broadcasts, and sized to fill layout_content.
        this.webView = new WebView(this.thisActivity());
        this.webView.setTag(R.id.tag_webview_id, this.generateWebViewID());
        final ViewGroup viewGroup = (ViewGroup)this.findViewById(R.id.layout_content);
        viewGroup.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView.requestFocus();
        this.setDebuggable();
        // On SDK levels 11 to 16 the WebView exposes a built-in interface named
        // "searchBoxJavaBridge_"; it is removed before any page loads.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        final WebSettings settings = this.webView.getSettings();
        if (settings != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(StorageDirs.getGeoDir().getAbsolutePath());
            this.webObject = new WebObject(this, this.webView);
            // Falls back to the raw intent extra while url is still null, so the bridge check has
            // a URL to inspect either way.
            final String bridgeUrl = (this.url != null) ? this.url : this.getIntent().getStringExtra(KEY_INTENT_URL);
            // The "aobj" bridge is added only for the listed domains, and only at creation. Later
            // navigation to other hosts keeps whatever was decided here.
            if (bridgeUrl != null && true == this.canAddJavascriptInterface(bridgeUrl)) {
                this.webView.addJavascriptInterface(this.webObject, "aobj");
            }
            this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            settings.setDomStorageEnabled(true);
            // App cache is capped at 8,388,608 bytes, which is 8 MiB. Cache and database files
            // live in app-private directories.
            settings.setAppCacheMaxSize(8388608L);
            settings.setAppCachePath(this.getDir("webcache", Context.MODE_PRIVATE).getPath());
            settings.setDatabasePath(this.getDir("webdata", Context.MODE_PRIVATE).getPath());
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAllowFileAccess(true);
            final String userAgentString = settings.getUserAgentString();
            // Appends the app's own token to the system user agent instead of replacing it, so
            // servers can still detect the platform WebView.
            settings.setUserAgentString(userAgentString + " " + DeviceInfoUtil.buildWebViewUserAgent());
        }
        else {
            Crashlytics.logException(new Exception("WebView.getSettings return null!"));
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        (this.closeButton = (ImageView)this.findViewById(R.id.web_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DeviceInfoUtil.hideSoftInputOfFocus(WebviewActivity.this);
                WebviewActivity.this.finish();
            }
        });
        this.tvTitle = (TextView)this.findViewById(R.id.web_title_textview);
        this.progressLoading = (ImageView)this.findViewById(R.id.web_toolbar_loading);
    }

    private void setWebTitle(final String title) {
        this.setTitle(title);
    }

    @Override
    public void setTitle(final CharSequence text) {
        if (this.tvTitle != null) {
            this.tvTitle.setText(text);
        }
        else {
            super.setTitle(text);
        }
    }

    @Override
    public void setTitle(final int text) {
        if (this.tvTitle != null) {
            this.tvTitle.setText(text);
        }
        else {
            super.setTitle(text);
        }
    }

    private void setDebuggable() {
        // Remote debugging of web contents is turned on only when Flags.enabled is set, and only
        // from KitKat, where the API exists.
        if (Flags.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.webObject.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * First decides visibility. The item always shows when the page enabled sharing or supplied
     * menu buttons. Otherwise it shows only if defaultShowShare approves, and a menu flagged
     * hideShare hides it. Then it sets the label and action. More than one button, or forceMenu,
     * opens a dropdown. Exactly one button runs that button's action directly. With no buttons, it
     * falls back to a share label. The text colour is white in theme mode 1 and otherwise
     * -6908266, which is 0xFF969696.
     */
    private void configWebMenu(final WebObject.WebMenu webMenu) {
        this.log.debug("config web menu ...");
        this.webMenu = webMenu;
        if (!this.canShare && (webMenu == null || webMenu.buttons.size() <= 0)) {
            if (this.defaultShowShare(this.webView.getUrl())) {
                if (webMenu != null) {
                    if (webMenu.hideShare) {
                        this.shareMenuItem.setVisible(false);
                    }
                    else {
                        this.shareMenuItem.setVisible(true);
                    }
                }
                else {
                    this.shareMenuItem.setVisible(true);
                }
            }
            else {
                this.shareMenuItem.setVisible(false);
            }
        }
        else {
            this.shareMenuItem.setVisible(true);
        }
        this.shareMenuItem.setTitle("");
        if (webMenu != null && webMenu.buttons.size() > 0) {
            // With forceMenu, even a single button goes through the dropdown. A menu without a
            // title shows the "more" icon instead of text.
            if (webMenu.buttons.size() != 1 || webMenu.forceMenu) {
                if (StringUtils.isEmpty(webMenu.title)) {
                    this.shareMenuItem.setTitle("");
                    this.shareMenuItem.setIcon(R.drawable.ic_toolbar_more_gray_24dp);
                }
                else {
                    this.shareMenuItem.setIcon(null);
                    this.shareMenuItem.setTitle(webMenu.title);
                }
                this.shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem menuItem) {
                        WebviewActivity.this.showWebMenu(webMenu);
                        return true;
                    }
                });
            }
            else {
                this.shareMenuItem.setIcon(null);
                this.shareMenuItem.setTitle(webMenu.buttons.get(0).title);
                // The listener reads the webMenu field at click time, not the menu passed in. If
                // onPageStarted has cleared it, the click does nothing.
                this.shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem menuItem) {
                        if (WebviewActivity.this.webMenu != null) {
                            WebviewActivity.this.execLocalFunc(WebviewActivity.this.webMenu.buttons.get(0).action, WebviewActivity.this.webMenu.buttons.get(0).param);
                        }
                        return true;
                    }
                });
            }
        }
        else if (this.canShare) {
            this.shareMenuItem.setTitle("\u5206\u4eab");
            this.shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    if (UserManager.getInstance().isLoggedIn()) {
                        // Logged-out users get no share payload, and true consumes the click
                        // either way.
                        WebviewActivity.this.shareParams.payload = WebviewActivity.this.webView.getUrl();
                    }
                    return true;
                }
            });
        }
        else if (this.defaultShowShare(this.webView.getUrl())) {
            this.shareMenuItem.setTitle("\u5206\u4eab");
            this.shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    if (UserManager.getInstance().isLoggedIn()) {
                        WebviewActivity.this.shareParams.payload = WebviewActivity.this.webView.getUrl();
                        WebviewActivity.this.shareParams.title = WebviewActivity.this.webView.getTitle();
                        WebviewActivity.this.shareParams.text = WebviewActivity.this.webView.getTitle();
                        WebviewActivity.this.shareParams.placeholder = WebviewActivity.this.webView.getUrl();
                    }
                    return false;
                }
            });
        }
        if (this.shareMenuItem.isVisible()) {
            this.toolbarHelper.setMenuItemTextColor(this.shareMenuItem, (this.themeMode == 1) ? Color.WHITE : -6908266);
        }
    }

    /**
     * Runs a menu button's action code. 0 calls the page function named by the "callback" field
     * with no arguments, so {"callback":"onTap"} loads "javascript:onTap()". 1 shares through
     * webObject, 2 reloads, and 3 offers the current URL to external apps. 4 closes the screen, 5
     * copies the current URL, 6 routes the "action" field, and 7 loads the "url" field. Malformed
     * JSON and unknown codes do nothing.
     */
    private void execLocalFunc(final int action, final String param) {
        String optString = null;
        switch (action) {
        case 0: {
            try {
                optString = new JSONObject(param).optString("callback");
                this.webView.loadUrl("javascript:" + optString + "()");
            }
            catch (JSONException ex) {}
            break;
        }
        case 3: {
            final Uri uri = Uri.parse(this.webView.getUrl());
            this.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "\u6253\u5f00\u5e94\u7528"));
            break;
        }
        case 1: {
            this.webObject.callShare(param);
            break;
        }
        case 4: {
            this.finish();
            break;
        }
        case 5: {
            DeviceInfoUtil.copyToClipboard(this.webView.getUrl());
            break;
        }
        case 6: {
            try {
                final String gotoAction = new JSONObject(param).optString("action");
                if (!StringUtils.isEmpty(gotoAction)) {
                    UrlRouter.handleGoto(gotoAction);
                }
            }
            catch (JSONException ex) {}
            break;
        }
        case 2: {
            this.webView.reload();
            break;
        }
        case 7: {
            try {
                this.log.debug("url json = " + param);
                optString = new JSONObject(param).optString("url");
                if (StringUtils.isEmpty(optString)) {
                    return;
                }
                this.webView.loadUrl(optString);
            }
            catch (JSONException ex) {}
            break;
        }
        default:
            break;
        }
    }

    /**
     * Opens the dropdown only if none is already showing. Titles keep the button order, so a
     * tapped row's position picks the same button from the current webMenu field. The dropdown
     * anchors to the menu item's view, or to the whole toolbar when that view cannot be found.
     */
    private void showWebMenu(WebObject.WebMenu webMenu)
    {
        if(mSmartBox == null || !mSmartBox.isShowing())
        {
            List titleList = new ArrayList();
            WebObject.MenuButton menuOptionButton;
            for (Iterator it = webMenu.buttons.iterator(); it.hasNext(); titleList.add(menuOptionButton.title))
            {
                menuOptionButton = (WebObject.MenuButton)it.next();
            }
            String titles[] = new String[titleList.size()];
            for(int i = 0; i < titleList.size(); i++)
                titles[i] = (String)titleList.get(i);

            View anchor = getToolbar().findViewById(R.id.toolbar_single_menu_id);
            if(anchor == null)
                anchor = getToolbar();
            mSmartBox = new SimpleDropdownMenu(this, anchor, titles);
            mSmartBox.setWidthMode(SimpleDropdownMenu.MIN_WIDTH);
            mSmartBox.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long l)
                {
                    if(WebviewActivity.this.webMenu != null)
                    {
                        WebObject.MenuButton btn = WebviewActivity.this.webMenu.buttons.get(position);
                        execLocalFunc(btn.action, btn.param);
                    }
                }
            });
            mSmartBox.show();
        }
    }

    @Override
    public void finish() {
        this.isPageFinished = true;
        super.finish();
    }

    /**
     * Background load limit per host:port authority, used by onLoadResource and
     * shouldInterceptRequest.
     */
    public static final int BG_MAX_COUNT = 10;
    private String title;
    /**
     * The start URL with any passport prefix removed; the toolbar styling and the offline-bundle
     * check read this form.
     */
    private String realStartUrl;
    private boolean canShare;
    private MenuItem shareMenuItem;
    /**
     * Maps a URL authority such as "host:port" to how many resources it loaded while the activity
     * was in the background.
     */
    private Map<String, Integer> backgroundLoadResourceMap;
    private ProgressBar progressBarView;
    private WebView webView;
    /**
     * True while the loading placeholder title is showing and no page title has arrived.
     */
    boolean resetTitle;
    private BroadcastReceiver bridgeReciver;
    private AppConfig shareParams;
    private List<String> shareApps;
    private Map<String, AppConfig> shareParamsMap;
    private WebObject.WebMenu webMenu;
    /**
     * originalUrl and currenturl track page starts outside the passport prefix. When they differ,
     * onPageStarted resets the bridge's permissions.
     */
    private String originalUrl;
    private String currenturl;
    /**
     * Set only by checkUrlAvailability and kept across recreation through the saved-instance
     * bundle.
     */
    private boolean isFromSdkShare;
    private TaggedLogger log;
    private AtomicBoolean isFirstUrl;
    private int themeMode;
    private SimpleDropdownMenu mSmartBox;
    private boolean isPageFinished;
    private InputDialog jsPromptDialog;

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webObject != null) {
            this.webObject.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page-pause notification goes out only when the user leaves without finishing, for
        // example to another app. The general pause always goes to the bridge.
        if (!this.isPageFinished && this.webObject != null) {
            this.webObject.onPagePause();
        }
        if (this.webObject != null) {
            this.webObject.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.webObject != null) {
            this.webObject.onDestory();
            this.webObject = null;
        }
        if (this.webView != null) {
            this.webView.removeAllViews();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.webView.removeJavascriptInterface("aobj");
            }
            if (this.webView.getParent() != null) {
                final ViewGroup viewGroup = (ViewGroup)this.webView.getParent();
                viewGroup.removeView(this.webView);
            }
            this.webView.destroy();
            this.webView = null;
        }
        LocalBroadcastHelper.unregisterReceiver(this, this.bridgeReciver);
        super.onDestroy();
        TaskExecutor.cancelByTag(this.getTaskTag());
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.webObject != null) {
            this.webObject.onSaveInstanceState(bundle);
        }
        // Only the SDK-origin flag is saved here, besides whatever the bridge writes, so after
        // recreation navigation stays limited to the same scheme list.
        bundle.putBoolean("is_from_sdk_share", this.isFromSdkShare);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (this.webObject != null) {
            this.webObject.onRestoreInstanceState(bundle);
        }
        this.isFromSdkShare = bundle.getBoolean("is_from_sdk_share");
    }
}
