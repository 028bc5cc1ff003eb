/*
 * Checks the splash activity under Robolectric in two name-ordered tests. Signed out, it stays
 * open with its sign-in buttons, and the phone button routes to the sign-in screen. With a saved
 * session, it finishes at once and forwards to home, carrying along any incoming view link. The
 * nextStarted helper reads the activity's shadow and falls back to the application's, so the next
 * screen is found whichever context started it.
 */
package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The app's start: the manifest's launcher is the splash; signed out it offers sign-in, signed in it goes home. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the signed-in case keeps the session, so it runs last
public class HoneySplashActivityTest {

    private static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns null only when neither the activity nor the application has a started intent
        // queued.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void a_signedOutShowsChoicesAndPhoneOpensSignIn() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher query is limited to the app's own package, and its first match must be the
        // splash.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(HoneySplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class, main).setup().get();
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_phone).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_wechat).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_momo).getVisibility());

        // UrlRouter drops a navigation within 800 ms of the last one, and Robolectric's clock starts over in each test
        Field lastNavigation = UrlRouter.class.getDeclaredField("lastNavigationTime");
        lastNavigation.setAccessible(true);
        // Half of Long.MIN_VALUE puts the last navigation far in the past while leaving room below
        // it. Subtracting it from a current time in milliseconds then stays positive, whereas
        // Long.MIN_VALUE itself would overflow.
        lastNavigation.setLong(null, Long.MIN_VALUE / 2);
        splash.findViewById(R.id.splash_login_phone).performClick();
        Intent signIn = nextStarted(splash);
        assertEquals(HoneySignInUpActivity.class.getName(), signIn.getComponent().getClassName());
        // Building the sign-in screen from the routed intent shows that the intent is complete
        // enough to launch it.
        HoneySignInUpActivity screen = Robolectric.buildActivity(HoneySignInUpActivity.class, signIn).setup().get();
        assertNotNull(screen.findViewById(R.id.container_layout));
    }

    @Test
    public void b_savedSessionGoesHomeWithTheIncomingLink() {
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        assertTrue(UserManager.getInstance().isLoggedIn());

        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
        // With a session, the splash finishes during setup, and the home intent carries the
        // default home link.
        assertTrue(splash.isFinishing());
        Intent home = nextStarted(splash);
        assertEquals(HoneyHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getData().toString().startsWith("com.talvetra.honeyapp://home"));

        Uri link = Uri.parse("com.talvetra.honeyapp://search");
        // A splash opened by a view link must pass that exact Uri on as home's data, in place of
        // the default link.
        splash = Robolectric.buildActivity(HoneySplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        home = nextStarted(splash);
        assertEquals(HoneyHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(link, home.getData());
    }
}
