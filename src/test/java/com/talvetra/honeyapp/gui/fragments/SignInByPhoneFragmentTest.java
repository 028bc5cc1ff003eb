/*
 * Robolectric tests of the phone sign-in page, run against an in-process ApiServer whose address
 * reaches the app through the honeyapp.api.host system property. The first test registers an
 * account and opens the splash and the sign-in activity. It then asks for an SMS code, types the
 * code the server recorded and taps done. Once UserManager reports a login, it checks that both
 * screens close and that the splash starts the home activity. The second test needs no server and
 * checks only when the done button is enabled. waitFor polls a condition while draining the main
 * looper, because replies to network calls are delivered there.
 */
package com.talvetra.honeyapp.gui.fragments;

import static com.talvetra.honeyapp.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.molive.account.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Sign in by phone: the sign-in button waits for both the number and the code; an SMS code signs in and goes home. */
@RunWith(RobolectricTestRunner.class)
// EventBus 2 invokes the public onEvent methods of the app's anonymous subscribers without setAccessible: ART checks
// only the method's access, a JVM also the class's. Robolectric makes the classes it instruments public, as on a phone.
public class SignInByPhoneFragmentTest {

    /**
     * Returns the view of the first SignInByPhoneFragment attached to the activity, or null when
     * there is none; the second test turns that null into a failure with assertNotNull.
     */
    private static View signInPage(HoneySignInUpActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignInByPhoneFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Each round runs the tasks queued on the main looper and then sleeps 10 ms, so the deadline
     * is 30000 ms from the first call rather than a number of rounds.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Robolectric's main looper runs posted tasks only when idled, so callbacks that
            // request threads post would never run and the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void smsCodeSignsInAndSplashGoesHome() throws Exception {
        final ApiServer server = new ApiServer(System.out);
        server.start(0);
        // The property is set before any activity is built so that the app's requests reach this
        // server; the finally block clears it so that later tests do not inherit the address.
        System.setProperty("honeyapp.api.host", server.baseUrl());
        try {
            // the account: registered as the sign-up pages do it, the number with its country code
            final String phone = "13800000000:+86";
            register(server, phone, "tester");

            HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
            assertFalse(splash.isFinishing()); // signed out: the splash stays with its choices
            HoneySignInUpActivity activity = Robolectric.buildActivity(HoneySignInUpActivity.class).setup().get();
            View page = signInPage(activity);
            LoginInputView number = (LoginInputView) page.findViewById(R.id.account_tv);
            final LoginInputView code = (LoginInputView) page.findViewById(R.id.password_tv);
            number.getEditText().setText("13800000000");
            // Tapping the code field's right text asks the server for a code; the wait needs both
            // the code recorded under the key and the button gone disabled.
            code.getRightTv().performClick();
            waitFor(() -> server.smsCode(phone) != null && !code.getRightTv().isEnabled());

            code.getEditText().setText(server.smsCode(phone));
            page.findViewById(R.id.done_btn).performClick();
            // Sign-in completes on another thread, so the login flag is polled rather than read
            // right after the click.
            waitFor(() -> UserManager.getInstance().isLoggedIn());
            // A further idle runs the finishing and navigation tasks posted after the login flag
            // turned true.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(server.userByPhone(phone).id, UserManager.getInstance().getUserId());
            assertTrue(activity.isFinishing());
            // The splash was not touched after it was created, so its finishing and its start of
            // the home activity can only come from its reaction to the sign-in.
            assertTrue(splash.isFinishing());
            Intent home = shadowOf(splash).getNextStartedActivity();
            assertEquals(HoneyHomeActivity.class.getName(), home.getComponent().getClassName());
        } finally {
            server.stop();
            System.clearProperty("honeyapp.api.host");
        }
    }

    @Test
    public void signInIsPossibleOnlyWithNumberAndCode() {
        HoneySignInUpActivity activity = Robolectric.buildActivity(HoneySignInUpActivity.class).setup().get();
        View page = signInPage(activity);
        assertNotNull(page);
        LoginInputView phone = (LoginInputView) page.findViewById(R.id.account_tv);
        LoginInputView code = (LoginInputView) page.findViewById(R.id.password_tv);
        View done = page.findViewById(R.id.done_btn);

        // The four steps check that the button follows both fields on every change: it stays
        // disabled with only a number, enables with a number and a code, and disables again when
        // the number is cleared.
        assertFalse(done.isEnabled());
        phone.getEditText().setText("13800000000");
        assertFalse(done.isEnabled());
        code.getEditText().setText("123456");
        assertTrue(done.isEnabled());
        phone.getEditText().setText("");
        assertFalse(done.isEnabled());
    }
}
