package com.talvetra.honeyapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.api.RegCreateRequest;
import com.talvetra.honeyapp.api.RegSmsRequest;
import com.talvetra.honeyapp.api.RegVerifyCodeRequest;
import com.talvetra.honeyapp.api.beans.UserLogin;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import apiserver.ApiServer;

/** Helpers that the job tests share: running the main looper until a condition holds, and signing up. */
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
}
