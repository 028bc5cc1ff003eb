package com.talvetra.molive.impb;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.hotfix.PatchCheckService;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.impb.bean.HADownProtos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;
import imserver.ImServer;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From sign-in to the home screen: the app starts the notice IM once its config is synced, the IM
 * connects to the stand-in, and a follow that the API server records is pushed as a notice that raises
 * the unread badge on home.
 * (EventBus calls the screen's anonymous subscribers, which Robolectric opens up when instrumented.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUnreadBadgeTest {

    private ApiServer api;
    private ImServer im;
    private ServiceController<PbHaniSessionService> service;

    @Before
    public void setUp() throws Exception {
        api = new ApiServer(System.out);
        api.start(0);
        im = new ImServer(0);
        System.setProperty("honeyapp.api.host", api.baseUrl());
        System.setProperty("honeyapp.im.host", "127.0.0.1");
        System.setProperty("honeyapp.im.port", String.valueOf(im.getPort()));
        api.setNoticeListener(im::pushNotice);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        im.close();
        api.stop();
        System.clearProperty("honeyapp.api.host");
        System.clearProperty("honeyapp.im.host");
        System.clearProperty("honeyapp.im.port");
    }

    @Test
    public void followRecordedByTheServerRaisesTheBadgeOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = register(api, "13800000041:+86", "bob").getMomoid();
        UserManager.getInstance().login(register(api, "13800000042:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        TextView badge = (TextView) home.findViewById(R.id.middle_unread_tv);
        assertEquals(View.GONE, badge.getVisibility());

        // the app starts the IM service once the app config is in; Robolectric runs no service, so
        // the test creates and binds the one that the app asked for, as the system would
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (PbHaniSessionService.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        service = Robolectric.buildService(PbHaniSessionService.class, started[0]).create().bind();
        waitFor(() -> im.isAuthenticated(ann));

        // bob follows ann from his phone: the API stand-in records it and the IM stand-in pushes the notice
        HttpURLConnection follow = (HttpURLConnection) new URL(api.baseUrl() + "/v1/user/relation/follow?fr=" + bob).openConnection();
        follow.setDoOutput(true);
        follow.getOutputStream().write(("remoteid=" + ann).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, follow.getResponseCode());
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void hotUpdatePushedOverImStartsThePatchCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserManager.getInstance().login(register(api, "13800000043:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();
        Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup();
        service = Robolectric.buildService(PbHaniSessionService.class,
                ImServiceManager.createServiceIntent(app, "loginIMService")).create().bind();
        waitFor(() -> im.isAuthenticated(ann));

        im.push(ann, HADownProtos.Group.newBuilder().setMsgid("h1").setMomoid("0").setNick("").setMsgLv(1)
                .setSyncMsgType(HADownProtos.Group.SyncMsgType.NORMAL_MSG)
                .addUnits(HADownProtos.Unit.newBuilder().setType(HADownProtos.Unit.Type.Android_Hot_Update)
                        .setExtension(HADownProtos.Android_Hot_Update.data,
                                HADownProtos.Android_Hot_Update.newBuilder().setPatchData("1").build())).build());
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (PatchCheckService.class.getName().equals(i.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }
}
