package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.signInFromSplash;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

/** Signed in by phone from the splash to home: a sign-in of the same number on another phone asks this one to sign in again and signs out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForcedSignOutTest {

    private static ApiServer server;

    /** Started before the app is made, as the start command starts it. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /** A form posted to the stand-in from another phone, over plain HTTP. */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl() + "/v1" + path).openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, call.getResponseCode());
    }

    private static void allowNavigation() throws Exception {
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void aSignInOnAnotherPhoneAsksToSignInAgain() throws Exception {
        String phone = "13800000021:+86";
        register(server, phone, "tester");

        allowNavigation();
        Intent next = signInFromSplash(server, "13800000021");
        assertEquals(HoneyHomeActivity.class.getName(), next.getComponent().getClassName());
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class, next).setup().get();

        // the same number signs in on a second phone: its SMS code, then the sign-in
        String number = "phone=" + URLEncoder.encode(phone, "UTF-8");
        post("/account/reg/getcode", number);
        post("/account/login/login_sms", number + "&code=" + server.smsCode(phone));
        allowNavigation();
        // the first phone's user opens their profile from home
        VideoControllerActivityTest.tap(home.findViewById(R.id.middle_avatar_iv));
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
