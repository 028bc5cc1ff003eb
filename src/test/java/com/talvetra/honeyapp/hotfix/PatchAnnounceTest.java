package com.talvetra.honeyapp.hotfix;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.signInFromSplash;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.gui.activities.FeedJobsTest;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.impb.PbHaniSessionService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;
import imserver.ImServer;

/**
 * The hot-fix patch from the start: signed in by phone from the splash, home hears the hot-update message that the
 * IM stand-in sends at sign-in while the API stand-in holds a patch, and starts the patch check, which asks
 * /download/patch/index and downloads the patch held for the app's build; with none held nothing is fetched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the patch that the second adds stays held
public class PatchAnnounceTest {

    private static ApiServer api;
    private static ImServer im;
    private static TestSupport.StandIns servers;
    private ServiceController<PbHaniSessionService> imService;
    private ServiceController<PatchCheckService> patchCheck;

    /** Started before the app is made and wired as AppLauncher wires them. */
    @BeforeClass
    public static void startServers() throws Exception {
        servers = new TestSupport.StandIns();
        api = servers.api;
        im = servers.im;
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @After
    public void stopImService() {
        if (imService != null) imService.destroy();
    }

    /** Creates a service that the app has started (Robolectric runs none, a phone would), or null before. */
    private static <T extends Service> ServiceController<T> started(Class<T> type) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (type.getName().equals(i.getComponent().getClassName())) return Robolectric.buildService(type, i).create();
        }
        return null;
    }

    /** Signs in by phone from the splash to home, whose IM service signs in to the IM stand-in. */
    private void signIn(String phone) throws Exception {
        register(api, phone + ":+86", "ann");
        FeedJobsTest.allowNavigation();
        Robolectric.buildActivity(HoneyHomeActivity.class, signInFromSplash(api, phone)).setup();
        waitFor(() -> (imService = started(PbHaniSessionService.class)) != null);
        imService.bind();
        waitFor(() -> im.isAuthenticated(UserManager.getInstance().getUserId()));
    }

    /** Starts the patch check once home has started it; whether it runs. */
    private boolean patchCheckRuns() {
        if (patchCheck == null && (patchCheck = started(PatchCheckService.class)) != null) patchCheck.startCommand(0, 1);
        return patchCheck != null;
    }

    @Test
    public void a_withNoPatchHeldNothingIsFetched() throws Exception {
        signIn("13800000061");
        long until = System.currentTimeMillis() + 3000;
        waitFor(() -> {
            patchCheckRuns();
            return System.currentTimeMillis() > until;
        });
        assertFalse(api.asked().contains("/v1/download/patch/index"));
    }

    @Test
    public void b_aPatchHeldForTheBuildIsFetchedAfterSignIn() throws Exception {
        String file = "/media/patch-" + DeviceInfoUtil.getVersionCode() + "-" + (DeviceInfoUtil.getAppBuildNumber() + 1);
        api.addPatch(DeviceInfoUtil.getVersionCode(), DeviceInfoUtil.getAppBuildNumber() + 1, new byte[]{1, 2, 3, 4});
        signIn("13800000062");
        waitFor(() -> patchCheckRuns() && api.asked().contains(file));
        assertTrue(api.asked().contains("/v1/download/patch/index"));
    }
}
