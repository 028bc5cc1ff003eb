package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.molive.account.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home, the first screen after sign-in, opens on its camera page with the record screen in it. */
@RunWith(RobolectricTestRunner.class)
public class HoneyHomeActivityTest {

    @Test
    public void signedInHomeShowsTheCameraPage() {
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"));
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class, intent).setup().get();

        assertFalse(home.isFinishing());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(HoneyHomeActivity.PAGE_INDEX_CAMERA, pager.getCurrentItem());
        Fragment camera = home.getSupportFragmentManager().findFragmentById(R.id.camera_container);
        assertTrue(camera instanceof RecordFragment);
        assertTrue(camera.isAdded());
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_record_control_view).getVisibility());
    }
}
