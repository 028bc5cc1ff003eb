/*
 * A web page host activity. onCreate reads a start URL and a parcelled UIBundle from the launching
 * intent, builds the header bar, registers for two close broadcasts, creates the web view in a
 * frame container, stores an open-URL log entry and loads the URL. The header, the right button,
 * full screen and orientation are then set from three sources: the UIBundle, the "_ui" query
 * parameter of each page that starts loading, and the WebUiCallback methods. pageUID, the
 * broadcast receiver and uiCloseByType let one page close every page or every other page.
 * Subclasses supply the user agent, and may replace the layout, the share panel and the menu
 * popup.
 */
package talvetra.com.mklibrary.core.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvetra.com.mklibrary.R;
import talvetra.com.mklibrary.core.base.webview.WebEventListener;
import talvetra.com.mklibrary.core.battery.WebUiHost.WebUiCallback;
import talvetra.com.mklibrary.core.broadcast.BroadcastHelper;
import talvetra.com.mklibrary.core.event.OpenUrlLog;
import talvetra.com.mklibrary.core.event.OpenUrlLogStore;
import talvetra.com.mklibrary.core.pool.AppContextHolder;
import talvetra.com.mklibrary.core.pool.ColorParser;
import talvetra.com.mklibrary.core.pool.MKLog;
import talvetra.com.mklibrary.core.ui.UIBundle;
import talvetra.com.mklibrary.core.ui.UiFlags;
import talvetra.com.mklibrary.core.ui.menu.MenuItem;
import talvetra.com.mklibrary.core.ui.menu.MenuItemClickListener;
import talvetra.com.mklibrary.core.ui.menu.MenuPopup;

import java.util.ArrayList;

import org.json.JSONException;

/**activity基类
 */
public abstract class MKBaseActivity extends FragmentActivity implements WebUiCallback {
    /**
     * Intent extra keys read in onCreate: the start URL string and the UIBundle parcelable.
     */
    public static final String PARAM_START_URL = "param_start_url";
    public static final String PARAM_UI_DATA = "param_ui_data";
    private static final String TAG = MKBaseActivity.class.getSimpleName();
    /**
     * Local asset page that is loaded in place of any page whose load reports an error.
     */
    private static final String mNeterr = "file:///android_asset/neterr/neterr.html";
    protected MKWebView mkWebView;
    protected View headerBar;
    protected ImageView backButton;
    protected ImageView closeButton;
    protected Button rightButton;
    protected LinearLayout extraButtonContainer;
    protected TextView titleTextView;
    /**
     * Generated once per activity in onCreate. It is sent with close-other-page broadcasts so that
     * the sending page can recognise itself.
     */
    protected String pageUID;
    /**
     * Stays true until the first onPageFinished callback.
     */
    protected boolean isFirstLoad = true;
    protected MenuPopup menuPopup;
    /**
     * Non-null only while the right button carries a menu; the button's click handler then opens
     * the popup instead of calling its single JS callback.
     */
    private ArrayList<MenuItem> menuList = null;
    private Dialog dialog = null;
    /**
     * Calls the chosen item's JS callback with no argument, then dismisses the popup; menuPopup
     * has already been built by showMenuPopup before any item can be clicked.
     */
    private MenuItemClickListener mkMenuItemClickListener = new MenuItemClickListener() {
        @Override
        public void onMenuItemClick(View view, MenuItem menu) {
            mkWebView.callJs(menu.callback, null);
            menuPopup.dismiss();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                // On close-all, every page that receives the broadcast finishes. On close-other, a
                // page finishes unless the id in the extra equals its own, so the page that sent
                // it stays open.
                if ("mk.close.close_all_page".equals(action)) {
                    finish();
                } else if ("mk.close.close_other_page".equals(action)) {
                    String pageId = intent.getStringExtra("webview_id");
                    // pageUID is assigned before the receiver is registered. If the extra is
                    // absent, pageId is null, the comparison is false and the page finishes.
                    if (!pageUID.equals(pageId)) {
                        finish();
                    }
                }
            }
        }
    };
    /**
     * Set in finish() so that onPause skips notifying the web view while the activity is closing.
     */
    private boolean isFinished = false;
    /**
     * Set by uiOnOpenNewPage, passed to the web view by the next onPause, then reset.
     */
    private boolean isOpenNewPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initViews and initWebView look up views by id
        // inside it.
        setContentView(getLayoutId());
        Intent intent = getIntent();
        String start_url = null;
        UIBundle uiBundle = null;
        if (intent != null) {
            String url = intent.getStringExtra(PARAM_START_URL);
            if (!TextUtils.isEmpty(url)) {
                start_url = url;
            }
            // uiBundle stays null when the extra is missing, and refreshUIStyle then changes
            // nothing.
            uiBundle = intent.getParcelableExtra(PARAM_UI_DATA);
        }

        // The id exists before the receiver is registered, so any close-other broadcast that
        // arrives can be compared against it.
        pageUID = AppContextHolder.generatePageId();
        initViews(uiBundle);
        registerReceiver();
        // The log entry times only the construction of the web view, before loadUrl. It is stored
        // under a key made from the web view's id, the "OpenURL" event name and the start URL.
        OpenUrlLog open_url_log = new OpenUrlLog(start_url);
        open_url_log.start();
        open_url_log.setCacheable(true);


        long start = System.currentTimeMillis();
        initWebView(start_url);
        open_url_log.setDuration(System.currentTimeMillis() - start);
        String logKey = OpenUrlLogStore.buildKey(mkWebView.getWebViewId(), "OpenURL", start_url);
        OpenUrlLogStore.getInstance().put(logKey, open_url_log);
        // start_url stays null if the intent has no URL or an empty one, and it is passed on
        // unchanged.
        mkWebView.loadUrl(start_url);
    }


    private void registerReceiver() {
        BroadcastHelper.registerActions(this, broadcastReceiver, "mk.close.close_all_page", "mk.close.close_other_page");

    }

    /**
     * 拿到Activity对象
     */
    protected Activity thisActivity() {
        return this;
    }

    /**
     * 标题文字设置
     */
    protected void setTitle(String title) {
        titleTextView.setText(title);
    }


    /**
     * The status bar follows the header: it uses the header's normal colour resource when the
     * header is shown, and black when it is hidden.
     */
    private void showHeaderBar(boolean show) {
        headerBar.setVisibility(show ? View.VISIBLE : View.GONE);
        setImmersiveStatusBar(show ? R.color.bg_topbar_normal : R.color.black, true);
    }


    /**
     * color is a parsed colour value, not a resource id, so it is passed with isRColor false.
     * While the header is hidden, the status bar stays black.
     */
    private void setHeaderBarColor(int color) {
        headerBar.setBackgroundColor(color);
        if (headerBar.getVisibility() == View.VISIBLE) {
            setImmersiveStatusBar(color, false);
        } else {
            setImmersiveStatusBar(R.color.black, true);
        }
    }


    /**
     * 获取activity xml的源文件
     */
    protected int getLayoutId() {
        return R.layout.mk_default_webview_activity;
    }

    /**
     * activity控件的初始化方法
     */
    protected void initViews(UIBundle pUIBundle) {
        // The header views must be found before refreshUIStyle writes into them. A JSONException
        // from the bundle is printed and the remaining style steps are skipped.
        initHeaderViews();
        try {
            refreshUIStyle(pUIBundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化webView
     */
    protected void initWebView(String startUrl) {
        // The web view is built with the application context. It gets a fixed id and is added to
        // the container frame. PageLoadListener sends page events back into this activity.
        mkWebView = new MKWebView(getApplicationContext());
        mkWebView.setWebUserAgent(getWebUserAgent());
        mkWebView.setMKWebLoadListener(new PageLoadListener());
        mkWebView.setId(R.id.main_mk_webview);
        FrameLayout frame = (FrameLayout) findViewById(R.id.mk_webview_container);
        frame.addView(mkWebView);

    }


    /**
     * 根据uibundle里面的信息刷新UI的样式
     *
     * @param uiBundle ui包
     */
    protected void refreshUIStyle(UIBundle uiBundle) throws JSONException {
        // A null bundle changes nothing, and each key is applied only when present. The text
        // colours fall back to white when they cannot be parsed. nav_bg and ui_btn_bg are parsed
        // without a fallback.
        if (uiBundle != null) {
            if (uiBundle.hasKey("title")) {
                titleTextView.setText(uiBundle.getExtraString("title", ""));
            }

            // Header visibility is applied on every call that has a bundle, even when none of the
            // keys below are present.
            showHeaderBar(uiBundle.isNavBarShown());

            //nav_color
            if (uiBundle.hasKey("nav_color")) {
                int color = ColorParser.parseColor(uiBundle.getExtraString("nav_color", "255,255,255"), Color.WHITE);
                titleTextView.setTextColor(color);
            }

            //导航条背景色
            if (uiBundle.hasKey("nav_bg")) {
                int color = ColorParser.parseColor(uiBundle.getExtraString("nav_bg", ""));
                setHeaderBarColor(color);
            }

            //右侧文字颜色
            if (uiBundle.hasKey("ui_btn_color") && rightButton != null) {
                int color = ColorParser.parseColor(uiBundle.getExtraString("ui_btn_color", "255,255,255"), Color.WHITE);
                rightButton.setTextColor(color);
            }

            //右侧文字背景色
            if (uiBundle.hasKey("ui_btn_bg") && rightButton != null) {
                int color = ColorParser.parseColor(uiBundle.getExtraString("ui_btn_bg", ""));
                rightButton.setBackgroundColor(color);
            }

            //右侧按钮
            setupRightButton(uiBundle);
        }

    }


    /**
     * Reads "_ui" as an integer. A missing or empty value returns early and leaves the UI as it
     * is. A non-numeric value, or a URI whose query cannot be read, leaves _ui at -1. For example
     * "?_ui=abc" gives -1, which falls to the default branch: header shown, share button, no full
     * screen, portrait. A value of 0 takes the same branch.
     */
    private void initUIByUrlParams(String url) {
        if (!TextUtils.isEmpty(url)) {
            int _ui = -1;
            try {
                String value = Uri.parse(url).getQueryParameter("_ui");
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                _ui = Integer.valueOf(value);
            } catch (Exception e) {
            }
            MKLog.debug(TAG, "jordan------ _ui参数是 " + _ui);

            if (_ui > 0) {
                // A positive value is decoded by UiFlags, and each branch below reads one of its
                // flags.
                UiFlags params = new UiFlags(_ui);

                if (params.isRightButtonHidden()) {
                    clearAndHideRightButton();
                } else {
                    setupDefaultShareButton();
                }

                // isFullscreen hides the header whatever isHeaderHidden says.
                if (params.isFullscreen()) {
                    switchFullscreen(true);
                    showHeaderBar(false);
                } else {
                    switchFullscreen(false);
                    showHeaderBar(!params.isHeaderHidden());
                }

                // isLandscape wins over isAutoOrientation when both are set.
                if (params.isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (params.isAutoOrientation()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                showHeaderBar(true);
                setupDefaultShareButton();
                switchFullscreen(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }


    /**
     * Only the FLAG_FULLSCREEN bit of the window attributes is set or cleared; all other flags are
     * kept.
     */
    private void switchFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 分享
     */
    protected void showDefaultSharePanel() {

    }

    /**
     * The callback tag is cleared so that no earlier page's callback remains on the button. A
     * click goes to the overridable showDefaultSharePanel.
     */
    private void setupDefaultShareButton() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.share);
        rightButton.setTag(R.id.view_tag_data, null);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultSharePanel();
            }
        });
    }

    /**
     * Called at every page start so that an earlier page's button, callback and menu do not carry
     * over. initUIByUrlParams may then show the button again.
     */
    private void clearAndHideRightButton() {
        rightButton.setVisibility(View.GONE);
        rightButton.setTag(R.id.view_tag_data, null);
        menuList = null;
    }

    /**
     * 右侧按钮相关代码
     */
    private void setupRightButton(UIBundle uiBundle) throws JSONException {
        // If the bundle hides the button, its callback and menu are cleared. Otherwise the menu
        // list is stored, and a custom button is used only when both the title and the callback
        // are non-empty. Any other case gets the share button.
        if (uiBundle != null && rightButton != null) {
            //右侧按钮
            if (!uiBundle.isUiButtonShown()) {
                rightButton.setVisibility(View.GONE);
                rightButton.setTag(R.id.view_tag_data, null);
                menuList = null;
            } else {
                //显示按钮
                menuList = uiBundle.getMenuItems();
                rightButton.setVisibility(View.VISIBLE);
                String title = uiBundle.getUiButtonTitle();
                String callback = uiBundle.getUiButtonCallback();
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(callback)) {
                    //右键的回调和标题
                    rightButton.setTag(R.id.view_tag_data, callback);
                    rightButton.setText(title);
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is decided when it happens: a stored menu list opens the
                            // popup, otherwise the callback string in the tag is sent to the page.
                            if (menuList == null) {
                                if (v.getTag(R.id.view_tag_data) != null) {
                                    String callback = (String) v.getTag(R.id.view_tag_data);
                                    mkWebView.callJs(callback, null);
                                }
                            } else {
                                showMenuPopup();
                            }
                        }
                    });

                } else {
                    //分享按钮
                    setupDefaultShareButton();
                }
            }
        }
    }

    /**
     * The popup is created once, on first use: first from customMenuPopup, and from a default
     * MenuPopup if that returns null. The listener and items are set again on every show, so the
     * latest menuList is displayed.
     */
    private void showMenuPopup() {
        if (menuPopup == null) {
            menuPopup = customMenuPopup();
        }

        if (menuPopup == null) {
            menuPopup = new MenuPopup(this).build();
        }

        menuPopup.setItemClickListener(mkMenuItemClickListener);
        menuPopup.setMenuItems(menuList);
        menuPopup.show(rightButton);
    }

    protected MenuPopup customMenuPopup() {
        return null;
    }

    /**
     * closeButton is optional in the layout and is null-checked. backButton and titleTextView are
     * used without a check.
     */
    protected void initHeaderViews() {
        headerBar = findViewById(R.id.mk_activity_headerbar);
        backButton = (ImageView) findViewById(R.id.mk_headerbar_btn_back);
        closeButton = (ImageView) findViewById(R.id.mk_headerbar_btn_close);
        rightButton = (Button) findViewById(R.id.mk_headerbar_btn_right);
        extraButtonContainer = (LinearLayout) findViewById(R.id.mk_headerbar_right_button_container);
        titleTextView = (TextView) findViewById(R.id.mk_headerbar_title);
        // The selected state lets a marquee ellipsize, if the layout sets one, scroll a long
        // title.
        titleTextView.setSelected(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked();
            }
        });

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected abstract String getWebUserAgent();

    protected void onBackButtonClicked() {
        onBackPressed();
    }


    /**
     * 退回上一页的关闭
     */
    private void showCloseButton(boolean show) {
        // The close button animates in or out over 200 ms, scaling from or to its centre while
        // fading. The visibility check means repeated calls with the same value do nothing.
        if (closeButton != null) {
            if (show) {
                if (closeButton.getVisibility() != View.VISIBLE) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            0, 1, 0, 1,
                            ScaleAnimation.RELATIVE_TO_SELF,
                            0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF,
                            0.5f);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    scaleAnimation.setDuration(200);
                    alphaAnimation.setDuration(200);
                    AnimationSet set = new AnimationSet(false);
                    set.addAnimation(scaleAnimation);
                    set.addAnimation(alphaAnimation);
                    closeButton.startAnimation(set);

                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (closeButton.getVisibility() != View.GONE) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            1, 0, 1, 0,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    scaleAnimation.setDuration(200);
                    alphaAnimation.setDuration(200);
                    AnimationSet set = new AnimationSet(false);
                    set.addAnimation(scaleAnimation);
                    set.addAnimation(alphaAnimation);
                    closeButton.startAnimation(set);

                    closeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void onWebPageFinished(WebView webView, String url) {

    }

    @Override
    public void finish() {
        isFinished = true;
        super.finish();

    }

    /**
     * 退回上一页
     */
    @Override
    public void onBackPressed() {
        // Back goes through the web history first. After the first step back, the close button
        // appears so the whole page can be left at once.
        if (mkWebView != null && mkWebView.canGoBack()) {
            mkWebView.goBack();
            showCloseButton(true);
        } else {
            super.onBackPressed();
        }
    }

    private boolean destroyed = false;

    @Override
    public boolean isDestroyed() {
        // Also reports true while the activity is finishing, so callers treat a finishing activity
        // as gone.
        return destroyed || isFinishing();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed, the receiver unregistered and the web view released before
        // super.onDestroy. mkWebView is null from here on.
        closeDialog();
        BroadcastHelper.unregisterReceiver(this, broadcastReceiver);
        mkWebView.release();
        mkWebView = null;
        destroyed = true;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped once finish() has run. It tells the web view whether the pause came from opening
        // a new page, then resets the flag so only this pause sees it.
        if (!isFinished) {
            mkWebView.notifyPause(isOpenNewPage);
            isOpenNewPage = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mkWebView.onResume();

    }


    // ----------------------- dialog 相关  ----------------------------------------------------
    public synchronized void showDialog(Dialog dialog) {
        // Any dialog already shown is dismissed and replaced. The new one is shown only if the
        // activity is not finishing, and errors from show are ignored. The method is synchronized
        // with closeDialog on this activity.
        closeDialog();
        this.dialog = dialog;
        try {
            if (!isFinishing())
                dialog.show();
        } catch (Throwable e) {
        }
    }

    public synchronized void closeDialog() {
        try {
            // A dialog is dismissed only while it is showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 状态栏颜色设置
     */
    protected void setImmersiveStatusBar(int color, boolean isRColor) {
        // Only on API 21 and later. The bar background flag is added and the translucent flag
        // cleared so the colour takes effect. isRColor chooses between a colour resource id and a
        // colour value. Any failure is ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (isRColor) window.setStatusBarColor(thisActivity().getResources().getColor(color));
                else window.setStatusBarColor(color);
            }
        } catch (Throwable e) {
        }
    }


    @Override
    public void uiRefreshUI(UIBundle pUIBundle) {
        try {
            refreshUIStyle(pUIBundle);
        } catch (JSONException pE) {
            pE.printStackTrace();
        }
    }

    @Override
    public void uiSetTitle(String title) {
        setTitle(title);
    }

    @Override
    public void uiShowHeaderBar(boolean show) {
        showHeaderBar(show);
    }

    @Override
    public void uiOnOpenNewPage() {
        isOpenNewPage = true;
    }


    @Override
    public void uiCloseByType(int type) {
        // Type 2 broadcasts close-all and finishes this page. Type 3 broadcasts close-other with
        // this page's id and keeps this page open. Any other value finishes only this page.
        if (type == 2) {
            BroadcastHelper.sendBroadcast(thisActivity(), "mk.close.close_all_page");
            finish();
        } else if (type == 3) {
            Intent intent = new Intent("mk.close.close_other_page");
            intent.putExtra("webview_id", pageUID);
            BroadcastHelper.sendBroadcastIntent(this, intent);
        } else {
            finish();
        }
    }

    private class PageLoadListener extends WebEventListener {
        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            // On each page start, the right button is reset first, then the new URL's "_ui" flags
            // are applied.
            super.onPageStarted(webview, url, favicon);
            clearAndHideRightButton();
            initUIByUrlParams(url);

        }


        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);
            if (isFirstLoad) {
                isFirstLoad=false;
            }
            onWebPageFinished(webview, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The window leaves full screen and the header is shown before the asset error page is
            // loaded.
            switchFullscreen(false);
            showHeaderBar(true);
            MKLog.debug(TAG, "jordan------页面加载错误 " + failingUrl + "   " + errorCode);
            String errorPage = mNeterr;
            //当网络错误的时候，显示预置的错误页面
            if (!TextUtils.isEmpty(errorPage)) {
                mkWebView.loadUrl(mNeterr);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            MKLog.debug(TAG, "jordan-----onReceiveTitle " + title + "  " + view.getUrl());
            super.onReceivedTitle(view, title);
            // The title reported by the page replaces the header title, including one set from the
            // UIBundle.
            setTitle(title);
        }
    }
}
