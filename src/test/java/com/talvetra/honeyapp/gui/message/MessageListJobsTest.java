package com.talvetra.honeyapp.gui.message;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.HoneyImMsgDAO;
import com.talvetra.honeyapp.foundation.notification.NotificationHelper;
import com.talvetra.honeyapp.gui.activities.HoneyGotoDispatchActivity;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.HoneyProfileActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;
import com.talvetra.molive.im.packethandler.cmsg.HATransforBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import apiserver.ApiServer;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My notifications from home's messages button: the list shows a stored follow notice, follow back
 * reaches the API stand-in, and the notice opens the profile that it points to; a notice shown
 * as a notification opens the app through HoneyGotoDispatchActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListJobsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    @Test
    public void readFollowBackAndOpenTheNotice() throws Exception {
        String bob = register(server, "13800000002:+86", "bob").getMomoid();
        UserManager.getInstance().login(register(server, "13800000001:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();

        // a follow notice as the notice IM stores it, with a follow-back goto and the profile as its target
        HACommonMessage notice = new HACommonMessage();
        notice.setMsgId("m1");
        notice.setMomoid(bob);
        notice.setTitle("bob");
        notice.setMessage("started following you");
        notice.setType("follow");
        notice.setImage_goto("{\"m\":{\"t\":\"\",\"a\":\"goto_post\",\"prm\":\"{\\\"url\\\":\\\"/v1/user/relation/follow?remoteid="
                + bob + "\\\",\\\"style\\\":\\\"2\\\"}\"}}");
        notice.setMsg_goto("[bob|hani_goto_profile|" + bob + "]");
        HATransforBean row = new HATransforBean();
        row.setId(1);
        row.setUserId(bob);
        row.setGsonString(new Gson().toJson(notice));
        DBHelperFactory.getMessageTable().inserts(Collections.singletonList(row));
        assertEquals(1, HoneyImMsgDAO.getmInstance().getNewComingMsgNum());

        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        home.findViewById(R.id.middle_message_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.message_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // read: listing marks the notice read
        assertEquals(0, HoneyImMsgDAO.getmInstance().getNewComingMsgNum());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View item = list.findViewHolderForAdapterPosition(0).itemView;

        // follow back: the goto_post reaches the server and the notice is kept as followed
        View followBack = item.findViewById(R.id.unfollow_btn);
        assertEquals(View.VISIBLE, followBack.getVisibility());
        followBack.performClick();
        waitFor(() -> server.user(ann).following.contains(bob));
        String stored = DBHelperFactory.getMessageTable().getLatestMsg().get(0).getGsonString();
        assertTrue(new Gson().fromJson(stored, HACommonMessage.class).getImage_goto()
                .contains("\\\"style\\\":\\\"1\\\""));

        // open what the notice points to
        item.findViewById(R.id.info_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HoneyProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bob, next.getStringExtra("user_id"));
    }

    @Test
    public void noticeNotificationOpensTheApp() {
        HACommonMessage notice = new HACommonMessage();
        notice.setTitle("bob");
        notice.setMessage("started following you");
        NotificationHelper.getInstance().showHaMessage(notice);
        NotificationHelper.getInstance().postNotification();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HoneyGotoDispatchActivity.class.getName(), open.getComponent().getClassName());
        HoneyGotoDispatchActivity dispatch = Robolectric.buildActivity(HoneyGotoDispatchActivity.class, open).setup().get();
        assertTrue(dispatch.isFinishing());
        assertEquals(HoneySplashActivity.class.getName(),
                shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
    }
}
