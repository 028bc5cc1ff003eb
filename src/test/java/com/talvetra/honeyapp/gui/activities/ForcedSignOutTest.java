package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.RecommendUsersRequest;
import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.gui.fragments.SignInByPhoneFragment;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import apiserver.ApiServer;

/** Signed in by phone from the splash and home: a session that the server ends asks to sign in again and signs out. */
@RunWith(RobolectricTestRunner.class)
public class ForcedSignOutTest {

    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    private static void allowNavigation() throws Exception {
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void anEndedSessionAfterHomeAsksToSignInAgain() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        String phone = "13800000021:+86";
        register(server, phone, "tester");

        allowNavigation();
        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_login_phone).performClick();
        HoneySignInUpActivity signIn = Robolectric.buildActivity(HoneySignInUpActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        View page = null;
        for (Fragment f : signIn.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignInByPhoneFragment) page = f.getView();
        }
        LoginInputView code = (LoginInputView) page.findViewById(R.id.password_tv);
        ((LoginInputView) page.findViewById(R.id.account_tv)).getEditText().setText("13800000021");
        code.getRightTv().performClick();
        waitFor(() -> server.smsCode(phone) != null);
        code.getEditText().setText(server.smsCode(phone));
        page.findViewById(R.id.done_btn).performClick();
        waitFor(() -> UserManager.getInstance().isLoggedIn());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HoneyHomeActivity.class.getName(), next.getComponent().getClassName());
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class, next).setup().get();

        server.endSession(UserManager.getInstance().getUserId());
        allowNavigation();
        new RecommendUsersRequest().post(new ApiCallback<UserSearchIndex>() {
        });
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HalfAlertDialog);
        HalfAlertDialog alert = (HalfAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.btn_positive_halert).performClick();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(home.isFinishing());
        assertEquals(HoneySplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
