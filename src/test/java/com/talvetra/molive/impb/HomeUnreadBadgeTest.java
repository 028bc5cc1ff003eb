package com.talvetra.molive.impb;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.foundation.event.model.ConnectStatusEvent;
import com.talvetra.honeyapp.gui.activities.FeedJobsTest;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.HoneyProfileActivity;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;
import imserver.ImServer;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * From sign-in to the home screen: the app starts the notice IM once its config is synced, the IM
 * connects to the stand-in, and a follow that the API server records is pushed as a notice that raises
 * the unread badge on home and a notification that opens the follower's profile (one, though the IM
 * delivers it twice); a sign-in that the IM refuses is not retried.
 * (EventBus calls the screen's anonymous subscribers, which Robolectric opens up when instrumented.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUnreadBadgeTest {

    private ApiServer api;
    private ImServer im;
    private TestSupport.StandIns servers;
    private ServiceController<PbHaniSessionService> service;

    @Before
    public void setUp() throws Exception {
        servers = new TestSupport.StandIns();
        api = servers.api;
        im = servers.im;
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        servers.close();
    }

    /** One user follows another from his phone: the API stand-in records it and the IM stand-in pushes the notice. */
    private void follow(String from, String to) throws Exception {
        HttpURLConnection follow = (HttpURLConnection) new URL(api.baseUrl() + "/v1/user/relation/follow?fr=" + from).openConnection();
        follow.setDoOutput(true);
        follow.getOutputStream().write(("remoteid=" + to).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, follow.getResponseCode());
    }

    /**
     * The app starts the IM service once the app config is in; Robolectric runs no service, so the test
     * creates and binds the one that the app asked for, as the system would.
     */
    private void startedIm(Application app) throws Exception {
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
    }

    @Test
    public void followRecordedByTheServerRaisesTheBadgeAndPostsANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = register(api, "13800000041:+86", "bob").getMomoid();
        UserManager.getInstance().login(register(api, "13800000042:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();
        ActivityController<HoneyHomeActivity> screen = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup();
        HoneyHomeActivity home = screen.get();
        TextView badge = (TextView) home.findViewById(R.id.middle_unread_tv);
        assertEquals(View.GONE, badge.getVisibility());

        startedIm(app);
        waitFor(() -> im.isAuthenticated(ann));

        follow(bob, ann);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // the notice came with is_push: a notification whose tap views bob's profile URL, which home takes
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HoneyHomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        FeedJobsTest.allowNavigation();
        screen.newIntent(tap);
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!HoneyProfileActivity.class.getName().equals(next.getComponent().getClassName()));
        HoneyProfileActivity profile = Robolectric.buildActivity(HoneyProfileActivity.class, next).setup().get();
        waitFor(() -> "bob".equals(((TextView) profile.findViewById(R.id.profile_nickname)).getText().toString()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void followDeliveredTwicePostsOneNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = register(api, "13800000045:+86", "bob").getMomoid();
        String cat = register(api, "13800000046:+86", "cat").getMomoid();
        UserManager.getInstance().login(register(api, "13800000047:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();
        // bob follows ann before her IM is on: the IM stand-in sends the notice when she signs in, and
        // again on the sync that she sends then, before her ack reaches it
        follow(bob, ann);
        Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup();
        startedIm(app);
        waitFor(() -> im.isAuthenticated(ann) && im.getPending(ann).isEmpty());
        // cat's follow comes down the line after both deliveries of bob's
        follow(cat, ann);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "cat".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    /** Connection states that the IM service reports (3: the sign-in was refused). */
    public final List<Integer> states = new CopyOnWriteArrayList<>();

    public void onEvent(ConnectStatusEvent event) {
        states.add(event.getType());
    }

    @Test
    public void signInWithAnEndedSessionIsRefusedOnceWithoutRetries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserManager.getInstance().login(register(api, "13800000044:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();
        // ann signs out on another phone: the session that this phone holds has ended
        HttpURLConnection logout = (HttpURLConnection) new URL(api.baseUrl() + "/v1/account/logout/device?fr=" + ann).openConnection();
        logout.setDoOutput(true);
        logout.getOutputStream().write(new byte[0]);
        assertEquals(200, logout.getResponseCode());

        de.greenrobot.event.EventBus.getDefault().register(this);
        try {
            service = Robolectric.buildService(PbHaniSessionService.class,
                    ImServiceManager.createServiceIntent(app, "loginIMService")).create().bind();
            waitFor(() -> states.contains(3));
            // the retry ladder runs on the main looper: a minute of it brings no second sign-in
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(500);
            assertEquals(1, im.getRefused(ann));
            assertFalse(im.isAuthenticated(ann));
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }
}
