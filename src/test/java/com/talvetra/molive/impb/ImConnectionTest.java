package com.talvetra.molive.impb;

import android.content.Intent;

import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.HoneyImMsgDAO;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.foundation.util.jni.Codec;
import com.talvetra.molive.im.packethandler.cmsg.HATransforBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import imserver.ImServer;

import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notice IM: with a signed-in user the IM service connects to the IM stand-in, signs in, and a
 * notice that the server pushes is stored in the message table as unread (the home badge count).
 */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {

    private static final String USER = "1001";

    private ImServer server;
    private ServiceController<PbHaniSessionService> service;

    @Before
    public void setUp() throws Exception {
        server = new ImServer(0);
        server.setSessions(u -> USER.equals(u) ? "s-1001" : null);
        // the setting that points the IM host list at this machine (README start command does the same)
        System.setProperty("honeyapp.im.host", "127.0.0.1");
        System.setProperty("honeyapp.im.port", String.valueOf(server.getPort()));
        // a user signed in on an earlier run: the stored session (field names of both session beans)
        String session = "{\"userId\":\"" + USER + "\",\"userid\":\"" + USER + "\",\"sessionId\":\"s-1001\","
                + "\"sessionid\":\"s-1001\",\"channelFlag\":\"abc\",\"cflag\":\"abc\",\"userType\":1,\"usertype\":1,"
                + "\"nick\":\"ann\",\"ims\":[]}";
        AppPreferences.putString("honey_aaaaa_bb", Codec.c(session));
        AppPreferences.putInt("honey_eeeee_bb", 1);
        // read back as on the app's start
        UserManager.getInstance().getSession();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        server.close();
        System.clearProperty("honeyapp.im.host");
        System.clearProperty("honeyapp.im.port");
    }

    @Test
    public void noticesPushedByServerAreStoredAsUnread() throws Exception {
        // held while the user is offline: delivered at sign-in (and again on the client's sync, before its ack)
        server.pushNotice(USER, "2002", "bob", "", "follow", "started following you", null, null);
        Intent intent = ImServiceManager.createServiceIntent(RuntimeEnvironment.getApplication(), "loginIMService");
        service = Robolectric.buildService(PbHaniSessionService.class, intent).create().bind();

        waitFor(() -> HoneyImMsgDAO.getmInstance().getNewComingMsgNum() == 1);
        assertTrue(server.isAuthenticated(USER));
        // pushed while the user is online
        server.pushNotice(USER, "2003", "cat", "", "comment", "commented on your video", "7", "");
        waitFor(() -> HoneyImMsgDAO.getmInstance().getNewComingMsgNum() == 2);

        List<HATransforBean> rows = DBHelperFactory.getMessageTable().getLatestMsg();
        assertEquals(2, rows.size());
        assertEquals("2003", rows.get(0).getUserId());
        assertTrue(rows.get(0).getGsonString().contains("commented on your video"));
        assertTrue(rows.get(1).getGsonString().contains("started following you"));
        // the client acknowledged both groups, so the server holds none
        waitFor(() -> server.getPending(USER).isEmpty());
    }

    @Test
    public void noticesDeliveredTogetherKeepTheirOwnSenders() throws Exception {
        // both held while the user is offline: sign-in delivers them in one packet
        server.pushNotice(USER, "2002", "bob", "", "follow", "started following you", null, null);
        server.pushNotice(USER, "2003", "cat", "", "follow", "started following you", null, null);
        Intent intent = ImServiceManager.createServiceIntent(RuntimeEnvironment.getApplication(), "loginIMService");
        service = Robolectric.buildService(PbHaniSessionService.class, intent).create().bind();

        waitFor(() -> HoneyImMsgDAO.getmInstance().getNewComingMsgNum() == 2);
        List<HATransforBean> rows = DBHelperFactory.getMessageTable().getLatestMsg();
        assertEquals("2003", rows.get(0).getUserId());
        assertEquals("2002", rows.get(1).getUserId());
    }
}
