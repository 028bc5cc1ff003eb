/*
 * Runs the home activity under Robolectric with a signed-in user, idling the main looper by hand
 * so that posted page changes and clicks take effect before each check. One test moves the pager
 * between the camera page and the local-videos page and checks that the record fragment follows.
 * The other starts a local ApiServer, submits a video export to the process-wide TaskManager and
 * polls until it succeeds. It then checks home's sending badge, and that opening and closing the
 * badge's list leaves the export's listener count unchanged.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitForInnerJobs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.export.BaseExportTask;
import com.talvetra.honeyapp.export.VideoExportTask;
import com.talvetra.honeyapp.export.VideoExportTaskTest;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.molive.account.UserManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Home's pages: from the camera to the local videos by the album button, back by the toolbar, and out by back. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    @Test
    public void albumOpensLocalVideosAndToolbarReturnsToCamera() {
        // The session comes from a hand-written login JSON parsed into the bean, so this test
        // needs no server.
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        // Idling runs what setup posted, so the pager and the record fragment are in place before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        RecordFragment record = (RecordFragment) home.getSupportFragmentManager().findFragmentById(R.id.camera_container);

        VideoControllerActivityTest.tap(home.findViewById(R.id.album_thumbnail_view));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the local-videos page. The record fragment's pageIndex must match the pager,
        // and the fragment must report that it is not on the portrait page.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, record.pageIndex);
        assertTrue(!record.isPortraitPage());

        home.findViewById(R.id.right_camera_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HoneyHomeActivity.PAGE_INDEX_CAMERA, pager.getCurrentItem());
        assertTrue(record.isPortraitPage());

        // Back on the camera page leaves for the phone's home screen; the app stays.
        home.onBackPressed();
        // Home starts an intent with the HOME category instead of finishing, and AppManager
        // records that it went back to the desktop.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(AppManager.getInstance().isBackToDesktop());
        assertTrue(!home.isFinishing());
    }

    private ApiServer server;

    @After
    public void stopServer() {
        // TaskManager is reached through getInstance, so its tasks outlive this test; clearing
        // them keeps this export out of later tests.
        TaskManager.getInstance().clearTasks();
        if (server != null) server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    @Test
    public void sendingBadgeFollowsABackgroundExport() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        // The app takes its API host from this property, so it is set before home is built.
        System.setProperty("honeyapp.api.host", server.baseUrl());
        String phone = "13800000032:+86";
        UserManager.getInstance().login(register(server, phone, "tester"));
        // No unfinished export of an earlier test for home to resume (the storage paths are process-wide).
        for (java.io.File draft : StorageDirs.getExportEffectDir().listFiles()) draft.delete();
        TaskManager.getInstance().clearTasks();
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitForInnerJobs();
        View badge = home.findViewById(R.id.middle_sending_view);
        assertEquals(View.GONE, badge.getVisibility());

        VideoExportTaskTest.legacyMediaStore();
        VideoExportTask task = VideoExportTask.create(
                VideoExportTaskTest.draftOf(RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/sent.mp4", 2000));
        // Submitting through TaskManager is what lists the export under home's badge.
        TaskManager.getInstance().submitTask(task);
        // The app's clock is Robolectric's: it runs here as a phone's does while the export works.
        long end = System.currentTimeMillis() + 30000;
        // Each round advances Robolectric's main looper by 10 ms and also sleeps 10 ms of real
        // time, so both posted callbacks and work off the main thread move on. The assert fails
        // the test once 30 real seconds have passed.
        while (task.state.get() != BaseLoadTask.TaskState.SUCCEED) {
            assertTrue("not sent", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }

        // The sent video stays listed on the camera page's toolbar, with the tasks' count.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(TaskManager.getInstance().getTasks().contains(task));
        // The badge's number is compared with the whole task list's size rather than with a fixed
        // count.
        assertEquals(String.valueOf(TaskManager.getInstance().getTasks().size()),
                ((TextView) badge.findViewById(R.id.sending_num)).getText().toString());
        assertEquals(1, server.videos().size());

        // The list opened from the badge and closed again leaves the export holding nothing of it.
        Field held = BaseExportTask.class.getDeclaredField("listeners");
        held.setAccessible(true);
        // The export's private listeners list is read by reflection before the click and after the
        // dismiss. A listener that the popup list adds but does not remove would show up as a size
        // change.
        int before = ((List<?>) held.get(task)).size();
        badge.findViewById(R.id.root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the click's debounce end
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        list.dismiss();
        assertEquals(before, ((List<?>) held.get(task)).size());
    }
}
