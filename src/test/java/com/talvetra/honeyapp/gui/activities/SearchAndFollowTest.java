package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.RegCreateRequest;
import com.talvetra.honeyapp.api.RegSmsRequest;
import com.talvetra.honeyapp.api.RegVerifyCodeRequest;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.molive.account.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Search finds a user by nick on Enter; the row's follow button follows them on the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFollowTest {

    private ApiServer server;

    private UserLogin register(String phone, String nick) {
        new RegSmsRequest(phone, "register", "", "", "").postSync();
        String token = new RegVerifyCodeRequest(phone, server.smsCode(phone), "", "register")
                .postSync().getBean().getData().getToken();
        return new RegCreateRequest("pw", nick, "F", phone, "", token).postSync().getBean();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static View rowOf(RecyclerView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_tv);
            if (name != null && nick.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchFindsAUserAndFollowsThem() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        try {
            final String alice = register("13800000002:+86", "alice").getData().getMomoid();
            UserManager.getInstance().login(register("13800000003:+86", "me").getData());
            final String me = UserManager.getInstance().getUserId();

            HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();
            EditText box = (EditText) search.findViewById(R.id.search_et);
            box.setText("ali");
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
            waitFor(() -> rowOf(list, "alice") != null);

            View follow = rowOf(list, "alice").findViewById(R.id.unfollowed_btn);
            assertNotNull(follow);
            assertEquals(View.VISIBLE, follow.getVisibility());
            follow.performClick();
            waitFor(() -> server.user(me).following.contains(alice));
            waitFor(() -> rowOf(list, "alice").findViewById(R.id.followed_btn).getVisibility() == View.VISIBLE);
        } finally {
            server.stop();
            System.clearProperty("honeyapp.api.host");
        }
    }
}
