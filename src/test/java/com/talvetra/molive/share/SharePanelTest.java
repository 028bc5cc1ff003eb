package com.talvetra.molive.share;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.share.PublishShareView;
import com.talvetra.molive.account.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import apiserver.ApiServer;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A published video shared from the share panel: the panel fetches the share data from the API
 * stand-in, hands it to the platform's SDK (stand-ins: no platform app is installed) and toasts the
 * result. (WeChat and Momo shares of a web page end without a result when their app is missing.)
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    private static final String PHONE = "13800000001:+86";
    private static ApiServer server;

    /** Started before the app, as the start command does: the app's start-up requests reach it too. */
    @BeforeClass
    public static void setUp() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    private String share(Activity activity, String videoId, int button) throws Exception {
        PublishShareView panel = new PublishShareView(activity);
        activity.setContentView(panel);
        panel.setViewContainer(panel);
        panel.setVideoId(videoId);
        int before = ShadowToast.shownToastCount();
        // a tap within two seconds of the last one is ignored as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        panel.findViewById(button).performClick();
        try {
            waitFor(() -> ShadowToast.shownToastCount() > before);
        } catch (AssertionError timedOut) {
            return "-";
        }
        // the app's toaster shows its text in a view of its own
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view instanceof TextView ? (TextView) view
                : (TextView) view.findViewById(R.id.textview);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void panelSharesToWeiboQzoneQqAndCopiesTheLink() throws Exception {
        UserManager.getInstance().login(register(server, PHONE, "ann"));
        ApiServer.Video video = server.publish(UserManager.getInstance().getUserId(), "my video", 360, 640, new byte[16]);
        String videoId = video.id;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Map<String, String> toasts = new LinkedHashMap<>();
        for (int button : new int[]{R.id.share_wb, R.id.share_qzone, R.id.share_qq, R.id.share_copy}) {
            toasts.put(activity.getResources().getResourceEntryName(button), share(activity, videoId, button));
        }
        // Weibo (through onCancel), QQ and QZone answer a failure (no such app here); the link is copied
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("share_wb", activity.getString(R.string.honey_share_failed));
        expected.put("share_qzone", activity.getString(R.string.honey_share_failed));
        expected.put("share_qq", activity.getString(R.string.honey_share_failed));
        expected.put("share_copy", activity.getString(R.string.honey_copy_to_clip_board));
        assertEquals(expected, toasts);

        // a cover that cannot be fetched: Weibo shares without it
        video.cover = video.guid;
        assertEquals(activity.getString(R.string.honey_share_failed), share(activity, videoId, R.id.share_wb));
    }
}
