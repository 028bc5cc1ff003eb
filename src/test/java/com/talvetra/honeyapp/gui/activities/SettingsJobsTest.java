package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.RegCreateRequest;
import com.talvetra.honeyapp.api.RegSmsRequest;
import com.talvetra.honeyapp.api.RegVerifyCodeRequest;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Settings against the API stand-in: sign out, and a new nickname. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static final String PHONE = "13800000001:+86";
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        new RegSmsRequest(PHONE, "register", "", "", "").postSync();
        String token = new RegVerifyCodeRequest(PHONE, server.smsCode(PHONE), "", "register")
                .postSync().getBean().getData().getToken();
        UserManager.getInstance().login(new RegCreateRequest("pw", "tester", "F", PHONE, "", token)
                .postSync().getBean().getData());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signOutEndsTheSessionAndOpensSplash() throws Exception {
        assertNotNull(server.userByPhone(PHONE).session);
        HoneySettingActivity settings = Robolectric.buildActivity(HoneySettingActivity.class).setup().get();
        // UrlRouter drops a navigation within 800 ms of the last one, and Robolectric's clock starts over in each test
        Field lastNavigation = UrlRouter.class.getDeclaredField("lastNavigationTime");
        lastNavigation.setAccessible(true);
        lastNavigation.setLong(null, Long.MIN_VALUE / 2);
        settings.findViewById(R.id.sign_out_control_layout).performClick();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HoneySplashActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> server.userByPhone(PHONE).session == null);
    }

    @Test
    public void newNicknameIsSavedAndReturned() throws Exception {
        UserManager.getInstance().refreshProfile();
        waitFor(() -> UserManager.getInstance().getProfile() != null);

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRouter.profileSecondUrl(6)),
                RuntimeEnvironment.getApplication(), HoneyProfileSecondContntActivity.class);
        HoneyProfileSecondContntActivity screen = Robolectric.buildActivity(HoneyProfileSecondContntActivity.class, open)
                .setup().get();
        screen.findViewById(R.id.all_layout).performClick();
        ((EditText) screen.findViewById(R.id.edit_tv)).setText("honey");
        assertTrue(screen.findViewById(R.id.done_btn).isEnabled());
        screen.findViewById(R.id.done_btn).performClick();

        waitFor(() -> screen.isFinishing());
        assertEquals("honey", server.userByPhone(PHONE).nick);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("honey", shadowOf(screen).getResultIntent().getStringExtra("nick"));
    }
}
