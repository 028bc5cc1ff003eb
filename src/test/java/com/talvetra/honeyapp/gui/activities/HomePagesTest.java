package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.molive.account.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home's pages: from the camera to the local videos by the album button, back by the toolbar, and out by back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talvetra")
public class HomePagesTest {

    @Test
    public void albumOpensLocalVideosAndToolbarReturnsToCamera() {
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        RecordFragment record = (RecordFragment) home.getSupportFragmentManager().findFragmentById(R.id.camera_container);

        home.findViewById(R.id.album_thumbnail_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, record.pageIndex);
        assertTrue(!record.isPortraitPage());

        home.findViewById(R.id.right_camera_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HoneyHomeActivity.PAGE_INDEX_CAMERA, pager.getCurrentItem());
        assertTrue(record.isPortraitPage());

        // Back on the camera page leaves for the phone's home screen; the app stays.
        home.onBackPressed();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(AppManager.getInstance().isBackToDesktop());
        assertTrue(!home.isFinishing());
    }
}
