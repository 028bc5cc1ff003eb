/*
 * Three paths lead home: the user is already signed in when data loads, a StartEvent arrives, or a
 * sign-in through AccountLogin succeeds. goHome passes along any incoming link that maps to
 * another screen, then finishes the splash. The phone button routes to the sign-in/up screen. The
 * other two buttons each build an AccountLogin. That login gets activity results forwarded to it
 * and is reset in onDestroy.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.account.AccountLogin;
import com.talvetra.honeyapp.clip.StartEvent;
import com.talvetra.honeyapp.data.JoinEventSubscriber;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;

/**
 * Launcher. A signed-in user goes on to home (with any incoming link); anyone else gets the
 * sign-in choices: phone, WeChat and Momo.
 */
public class HoneySplashActivity extends BaseHoneyLifeHoldActivity {

    /**
     * Holds only the latest login; each button tap replaces it. It stays null until a login button
     * is used.
     */
    private AccountLogin accountLogin;

    /** Posted when a phone sign-in or sign-up, or a WeChat sign-up, has finished. */
    private JoinEventSubscriber startSubscriber = new JoinEventSubscriber() {
        @Override
        public void onEventMainThread(StartEvent event) {
            goHome();
        }
    };

    private AccountLogin.LoginListener loginListener = new AccountLogin.LoginListener() {
        @Override
        public void onSuccess() {
            goHome();
        }

        @Override
        public void onError(int code, String message) {
            // An empty message shows no toast.
            if (!TextUtils.isEmpty(message)) {
                MessageToaster.showShortText(message);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            // Failures always toast, with the exception's own message.
            MessageToaster.showShortText(exception.getMessage());
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_splash;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.splash_login_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigate(UrlRouter.signInUpUrl());
            }
        });
        findViewById(R.id.splash_login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(AccountLogin.LoginType.WEIXIN);
            }
        });
        findViewById(R.id.splash_login_momo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(AccountLogin.LoginType.MOMO);
            }
        });
    }

    @Override
    protected void initEvents() {
        startSubscriber.register();
    }

    @Override
    protected void initDatas() {
        // A signed-in user never sees the login buttons act, because goHome finishes the splash at
        // once.
        if (UserManager.getInstance().isLoggedIn()) {
            goHome();
        }
    }

    @Override
    protected void doLoadMore() {
    }

    private void login(AccountLogin.LoginType type) {
        // Each tap builds a new AccountLogin, and the previous one is not reset.
        accountLogin = new AccountLogin(type, this, loginListener, null);
        accountLogin.login();
    }

    /**
     * Opens home at the camera page. An incoming link to another screen is handed to home, which
     * opens it on top (HoneyHomeActivity.initIntent).
     */
    private void goHome() {
        // The default is home at the camera page. The two false flags are passed to homeUrl as
        // they stand.
        String url = UrlRouter.homeUrl(HoneyHomeActivity.PAGE_INDEX_CAMERA, false, false);
        Uri link = getIntent().getData();
        if (link != null) {
            Class target = UrlRouter.getActivityClass(link.toString());
            // A link stays only if the router knows its screen and that screen is not this splash.
            // Otherwise it would send the user back here. An unknown link falls back to the camera
            // page.
            if (target != null && target != HoneySplashActivity.class) {
                url = link.toString();
            }
        }
        // The intent names HoneyHomeActivity explicitly, so home opens even when the url is a link
        // to another screen.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), this, HoneyHomeActivity.class));
        // Finishing drops the splash from the back stack.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in flows that return through onActivityResult reach the current AccountLogin here.
        // Nothing is forwarded when no login was started.
        if (accountLogin != null) {
            accountLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so a later StartEvent cannot call goHome on a destroyed activity.
        startSubscriber.unregister();
        if (accountLogin != null) {
            accountLogin.reset();
        }
    }
}
