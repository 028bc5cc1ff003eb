package com.talvetra.honeyapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.api.RegCreateRequest;
import com.talvetra.honeyapp.api.RegSmsRequest;
import com.talvetra.honeyapp.api.RegVerifyCodeRequest;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.gui.fragments.SignInByPhoneFragment;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.molive.account.UserManager;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import apiserver.ApiServer;
import imserver.ImServer;

/** Helpers that the job tests share: the stand-ins, running the main looper until a condition holds, and signing up. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Checks every 10 ms, for at most 30 s, while the app's clock runs as a phone's does: each step moves
     * the main looper's clock on by 10 ms and runs its due tasks. Counted in steps, since the clock that
     * instrumented classes read stands still but for the looper's.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        int steps = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (++steps > 3000) fail("timed out");
            Thread.sleep(10);
        } while (!condition.call());
    }

    /**
     * Waits for the jobs on the app's INNER pool to end. Among them is home's draft recovery: a second after
     * home starts (here or in a test before: the export paths are process-wide), it resubmits each export
     * whose draft it finds saved, so an export still under way would be published a second time.
     */
    public static void waitForInnerJobs() throws Exception {
        ThreadPoolExecutor inner = (ThreadPoolExecutor) ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER);
        waitFor(() -> inner.getActiveCount() == 0 && inner.getQueue().isEmpty());
    }

    /** Registers an account on the stand-in as the sign-up pages do: SMS code, its check, then the account. */
    public static UserLogin.DataEntity register(ApiServer server, String phone, String nick) {
        new RegSmsRequest(phone, "register", "", "", "").postSync();
        String token = new RegVerifyCodeRequest(phone, server.smsCode(phone), "", "register")
                .postSync().getBean().getData().getToken();
        return new RegCreateRequest("pw", nick, "F", phone, "", token).postSync().getBean().getData();
    }

    /**
     * Signs in by phone from the launcher as a user does: the splash's phone button, the number, the SMS code that
     * the stand-in made for it ("+86" numbers), done. Returns what the splash starts then (home).
     */
    public static Intent signInFromSplash(ApiServer server, String number) throws Exception {
        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_login_phone).performClick();
        HoneySignInUpActivity signIn = Robolectric.buildActivity(HoneySignInUpActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        View page = null;
        for (Fragment f : signIn.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignInByPhoneFragment) page = f.getView();
        }
        LoginInputView code = (LoginInputView) page.findViewById(R.id.password_tv);
        ((LoginInputView) page.findViewById(R.id.account_tv)).getEditText().setText(number);
        code.getRightTv().performClick();
        waitFor(() -> server.smsCode(number + ":+86") != null);
        code.getEditText().setText(server.smsCode(number + ":+86"));
        page.findViewById(R.id.done_btn).performClick();
        waitFor(() -> UserManager.getInstance().isLoggedIn());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The API and IM stand-ins, started and wired as the start command starts them, with the app pointed at them. */
    public static final class StandIns implements AutoCloseable {
        public final ApiServer api;
        public final ImServer im;

        public StandIns() throws IOException {
            api = new ApiServer(System.out);
            api.start(0);
            im = new ImServer(0);
            api.setNoticeListener(im::pushNotice);
            im.setSessions(api::sessionOf);
            im.setPatches(api::holdsPatch);
            System.setProperty("honeyapp.api.host", api.baseUrl());
            System.setProperty("honeyapp.im.host", "127.0.0.1");
            System.setProperty("honeyapp.im.port", String.valueOf(im.getPort()));
        }

        @Override
        public void close() throws IOException {
            im.close();
            api.stop();
            System.clearProperty("honeyapp.api.host");
            System.clearProperty("honeyapp.im.host");
            System.clearProperty("honeyapp.im.port");
        }
    }
}
