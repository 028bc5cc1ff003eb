/*
 * Runs an authorization-code flow in a WebView and returns the outcome to the calling activity
 * through setResult. onCreate reads the caller's intent extras, builds the authorize URL, starts a
 * background check of the app key, secret, package name and keystore MD5, and loads the page. When
 * the page navigates to a URL starting with the redirect URI, the code parameter is captured and
 * exchanged for a token on a background task. A token ends the activity with result_code 0, a
 * failed check ends it with -1, and Back ends it with -2, while one progress dialog is shown and
 * hidden around page loads and both tasks.
 */
package com.talvetra.momo.sdk.auth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.talvetra.momo.sdk.auth.internal.SdkUtils;
import com.talvetra.momo.sdk.exception.MomoBaseException;
import com.talvetra.momo.sdk.openapi.MomoAuthApi;
import com.talvetra.momo.sdk.openapi.MomoTokenInfo;
import com.talvetra.momo.sdk.view.MProcessDialog;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;

/**
 * 平台授权界面
 */
public class MomoAuthActivity extends Activity {

    /**
     * Extra keys the caller sets on the launching intent; the same keys store the fields in the
     * saved-instance bundle.
     */
    public final static String KEY_REDIRECT_URI = "_REDIRECT_URI_";
    public final static String KEY_APP_KEY = "_APP_KEY_";
    public final static String KEY_APP_SECRET = "_APP_SECRET_";
    public final static String KEY_AUTH_WEB_RUL = "_KEY_AUTH_WEB_RUL_";
    public final static String KEY_SCOPE = "_KEY_SCOPE_";
    public final static String KEY_ADVANCED_SCOPE = "_KEY_ADVANCED_SCOPE_";
    public final static String KEY_PACKAGE_NAME = "_KEY_PACKAGE_NAME_";
    public final static String KEY_KEYSTORE_MD5 = "_KEY_KEYSTORE_MD5_";
    public final static String KEY_REQUEST_CODE = "_KEY_REQUEST_CODE_";

    private WebView webview;
    private MProcessDialog processDialog;

    private MomoAuthApi authApi;
    /**
     * Prefix that marks the redirect the WebView must intercept, set from the intent or from
     * restored state.
     */
    private String redirectUri;
    private String appKey;
    private String appSecret;
    /**
     * Full authorize URL once assembleAuthUrl has appended the query string.
     */
    private String authWebUrl;
    private String scope;
    private String advancedScope;
    private String packageName;
    private String keystoreMd5;
    /**
     * Authorization code taken from the redirect URL, not an Android request code; written on the
     * UI thread in requestTokenByCode and read by TokenRequestTask in the background.
     */
    private String requestCode;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hani_momo_activity_auth);
        webview = (WebView) findViewById(R.id.webview);
        // The dialog must exist before the tasks and WebView callbacks below call
        // showProcessingDialog and closeProcessingDialog.
        processDialog = new MProcessDialog(this, "");
        // Non-cancelable, so Back and outside taps do not dismiss it while a load or request is
        // running.
        processDialog.setCancelable(false);
        showProcessingDialog();

        authApi = new MomoAuthApi();
        // The client that intercepts the redirect URI is installed before loadUrl so the first
        // navigation is already observed.
        webview.setWebViewClient(newWebViewClient());
        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Mixed-content mode exists from API 21, so older devices skip this setting.
        if (SdkUtils.getSdkInt() >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);
        // Caps the app cache at 8 MB (1024 * 1024 * 8 = 8,388,608 bytes), stored in the private
        // webcache directory set below.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getDir("webcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        String baseDir = getApplicationContext().getDir("webdata", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(baseDir);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);

        // initData must run before both lines below: the check task reads the app fields and
        // loadUrl needs authWebUrl.
        initData();
        // The check runs alongside the page load; if it fails, onCheckResult finishes the activity
        // whatever the page is doing.
        new AuthCheckTask(this).execute();
        webview.loadUrl(authWebUrl);
    }

    /**
     * 保存数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves every value initData derived, including the assembled URL and any captured code,
        // so a recreated activity can restore them.
        super.onSaveInstanceState(outState);
        outState.putBoolean("_saved_instance", true);
        outState.putString(KEY_REDIRECT_URI, redirectUri);
        outState.putString(KEY_APP_KEY, appKey);
        outState.putString(KEY_APP_SECRET, appSecret);
        outState.putString(KEY_AUTH_WEB_RUL, authWebUrl);
        outState.putString(KEY_SCOPE, scope);
        outState.putString(KEY_ADVANCED_SCOPE, advancedScope);
        outState.putString(KEY_PACKAGE_NAME, packageName);
        outState.putString(KEY_KEYSTORE_MD5, keystoreMd5);
        outState.putString(KEY_REQUEST_CODE, requestCode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values overwrite the ones initData just read from the
        // intent; the page loaded in onCreate already used the newly built URL.
        super.onRestoreInstanceState(savedInstanceState);
        boolean isFromSaved = savedInstanceState.getBoolean("_saved_instance", false);
        redirectUri = savedInstanceState.getString(KEY_REDIRECT_URI);
        appKey = savedInstanceState.getString(KEY_APP_KEY);
        appSecret = savedInstanceState.getString(KEY_APP_SECRET);
        authWebUrl = savedInstanceState.getString(KEY_AUTH_WEB_RUL);
        scope = savedInstanceState.getString(KEY_SCOPE);
        advancedScope = savedInstanceState.getString(KEY_ADVANCED_SCOPE);
        packageName = savedInstanceState.getString(KEY_PACKAGE_NAME);
        keystoreMd5 = savedInstanceState.getString(KEY_KEYSTORE_MD5);
        requestCode = savedInstanceState.getString(KEY_REQUEST_CODE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化数据。
     */
    protected void initData() {
        // A missing auth URL or redirect URI makes assembleAuthUrl throw; the exception is printed
        // and swallowed here, so authWebUrl stays unset.
        Intent initData = getIntent();
        if (initData != null) {
            try {
                appKey = initData.getStringExtra(KEY_APP_KEY);
                appSecret = initData.getStringExtra(KEY_APP_SECRET);
                redirectUri = initData.getStringExtra(KEY_REDIRECT_URI);
                scope = initData.getStringExtra(KEY_SCOPE);
                advancedScope = initData.getStringExtra(KEY_ADVANCED_SCOPE);
                packageName = initData.getStringExtra(KEY_PACKAGE_NAME);
                keystoreMd5 = initData.getStringExtra(KEY_KEYSTORE_MD5);
                String authUrl = initData.getStringExtra(KEY_AUTH_WEB_RUL);

                // assembleAuthUrl reads appKey, redirectUri, scope and advancedScope, so the
                // assignments above must come first.
                assembleAuthUrl(authUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拼接授权url
     */
    private void assembleAuthUrl(String authUrl) {
        // For example, authUrl AUTH, appKey k, redirectUri x:/cb, scope s and advancedScope a give
        // AUTH?response_type=code&client_id=k&redirect_uri=x%3A%2Fcb&scope=s&advanced_scope=a&state=
        // followed by a UUID and the extra params. A ? is always appended, so authUrl is expected
        // to carry no query string of its own.
        StringBuilder builder = new StringBuilder(authUrl);
        builder.append("?").append("response_type=").append("code");
        builder.append("&client_id=").append(appKey);
        // Only the redirect URI is URL-encoded; appKey, scope and advancedScope are appended as
        // given.
        builder.append("&redirect_uri=").append(URLEncoder.encode(redirectUri));
        builder.append("&scope=").append(scope);
        builder.append("&advanced_scope=").append(advancedScope);
        // A new random UUID on each call, sent as the state parameter.
        String state = UUID.randomUUID().toString();
        builder.append("&state=").append(state);
        // The output of SdkUtils.getExtraAuthParams is appended directly, with no separator added
        // here.
        builder.append("").append(SdkUtils.getExtraAuthParams(this));
        authWebUrl = builder.toString();
    }

    private WebViewClient newWebViewClient() {
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride = false;
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    shouldOverride = false;
                } else {
                    // Prefix match: any URL that begins with redirectUri, such as redirectUri
                    // followed by ?code=abc&state=..., is treated as the redirect and not loaded;
                    // its code is exchanged instead.
                    if (url.startsWith(redirectUri)) {
                        requestTokenByCode(uri);
                        shouldOverride = true;
                    } else {
                        // Other URLs fall back to the default, which lets the WebView load them
                        // itself.
                        shouldOverride = super.shouldOverrideUrlLoading(view, url);
                    }
                }

                return shouldOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the dialog and each finish or error hides it; intercepted
                // redirects never load, and the token task shows the dialog again.
                showProcessingDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProcessingDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                closeProcessingDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // 证书错误时按系统默认方式取消加载
                super.onReceivedSslError(view, handler, error);
                // Closed here so a rejected certificate does not leave the non-cancelable dialog
                // on screen.
                closeProcessingDialog();
            }
        };
        return mWebViewClient;
    }

    /**
     * 通过code获取token
     */
    private void requestTokenByCode(Uri uri) {
        // The code query parameter of the redirect, null if absent; the token request still runs
        // with that value.
        requestCode = uri.getQueryParameter("code");
        // Each intercepted redirect starts its own task, and its result arrives in onTokenResult
        // on the UI thread.
        new TokenRequestTask(this).execute();
    }

    private class TokenRequestTask extends AsyncTask<Object, Object, MomoTokenInfo> {
        public TokenRequestTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessingDialog();
        }

        @Override
        protected MomoTokenInfo doInBackground(Object[] objects) {
            // Runs off the UI thread, so the network exchange in authApi.auth does not block the
            // page.
            return requestToken(objects);
        }

        @Override
        protected void onPostExecute(MomoTokenInfo momoTokenInfo) {
            onTokenResult(momoTokenInfo);
        }

        /**
         * 授权状态回调
         */
        protected void onTokenResult(MomoTokenInfo momoTokenInfo) {
            super.onPostExecute(momoTokenInfo);
            closeProcessingDialog();
            // Only a non-null token finishes the activity, with RESULT_OK, result_code 0 and the
            // token fields that toBundle adds. On null the activity stays on the page after the
            // error toast, and Back then returns result_code -2.
            if (momoTokenInfo != null) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("result_code", 0);
                bundle.putString("result_message", "");
                data.putExtras(momoTokenInfo.toBundle(bundle));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        /**
         * 请求token
         */
        protected MomoTokenInfo requestToken(Object... objects) {
            MomoTokenInfo tokenInfo = null;
            try {
                tokenInfo = authApi.auth(appKey, appSecret, requestCode);
            } catch (final Exception e) {
                // The toast is posted to the UI thread because this method runs inside
                // doInBackground; null is still returned, so onTokenResult only closes the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A MomoBaseException with a non-empty message shows that message; every
                        // other case shows the fixed text passed to toast.
                        if (e instanceof MomoBaseException) {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                toast(e.getMessage());
                            } else {
                                toast("");
                            }
                        } else if (e instanceof JSONException) {
                            toast("");
                        } else {
                            toast("");
                        }
                    }
                });
            }
            return tokenInfo;
        }
    }

    private class AuthCheckTask extends AsyncTask<Object, Object, Boolean> {
        public AuthCheckTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessingDialog();
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            return checkAppInfo(objects);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            onCheckResult(isSuccess);
        }

        /**
         * 检查回调
         */
        protected void onCheckResult(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // isSuccess is unboxed here; checkAppInfo never returns null, so this cannot throw. A
            // failed check ends the activity with RESULT_OK but result_code -1, so callers must
            // test result_code rather than the activity result.
            if (!isSuccess) {
                closeProcessingDialog();
                Intent data = new Intent();
                data.putExtra("result_code", -1);
                data.putExtra("result_message", "");
                setResult(Activity.RESULT_OK, data);
                finish();
            }

        }

        /**
         * 检查密钥信息
         */
        protected Boolean checkAppInfo(Object... objects) {
            Boolean isSuccess = true;
            try {
                // Success means only that this call returned without throwing; any exception
                // counts as a failed check.
                authApi.checkAppInfo(appKey, appSecret, packageName, keystoreMd5);
            } catch (Exception e) {
                isSuccess = false;
            }
            return isSuccess;
        }
    }

    private void showProcessingDialog() {
        // Returns early when the dialog is already showing, so overlapping calls from page loads
        // and tasks do not stack.
        if (processDialog == null || processDialog.isShowing()) {
            return;
        }
        processDialog.show();
    }

    private void closeProcessingDialog() {
        if (processDialog == null || !processDialog.isShowing()) {
            return;
        }
        // Skips dismissing once the activity is finishing; the token and check paths close the
        // dialog before they call finish.
        if (isFinishing()) {
            return;
        }
        processDialog.dismiss();
    }

    public void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealWith = false;
        // Back is consumed even when the WebView has history to go back to, and it always ends the
        // flow with result_code -2.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToApp();
            dealWith = true;
        } else {
            dealWith = super.onKeyDown(keyCode, event);
        }
        return dealWith;
    }

    private void backToApp() {
        Intent intent = new Intent();
        intent.putExtra("result_code", -2);
        intent.putExtra("result_message", "");

        // The only path that reports RESULT_CANCELED; completion and check failure both use
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();

    }
}
