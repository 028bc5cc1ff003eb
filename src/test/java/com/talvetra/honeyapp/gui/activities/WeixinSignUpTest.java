/*
 * Runs the WeChat sign-up end to end under Robolectric, once per sex radio button, against an API
 * server that the class starts before the app exists and closes after all runs. Each run first
 * resets the router's static navigation time. It then marks WeChat as installed, taps the splash's
 * WeChat login and feeds WXEntryActivity an auth response whose code carries the run's sex. It
 * finds the profile intent that follows among the activities that entry and splash started, and
 * fills in nick, avatar and sex. Finally it checks the user the server registered.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ListView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.wxapi.WXEntryActivity;
import com.talvetra.molive.account.UserManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/** WeChat sign-up from the splash: the profile page waits for a nick and an uploaded avatar, in either order, and registers the sex picked (Male or Female). */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeixinSignUpTest {

    private static ApiServer server;
    private static TestSupport.StandIns servers;

    /**
     * The name pattern "{1}" picks the second element of each row, so the two runs are labelled
     * "M" and "F"; each row's order must match the constructor's (radio, sex).
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> sexes() {
        return Arrays.asList(new Object[]{R.id.radio_man, "M"}, new Object[]{R.id.radio_woman, "F"});
    }

    private final int radio;
    private final String sex;

    public WeixinSignUpTest(int radio, String sex) {
        this.radio = radio;
        this.sex = sex;
    }

    /** The stand-ins as the start command starts them, before the app is made. */
    @BeforeClass
    public static void startServers() throws Exception {
        servers = new TestSupport.StandIns();
        // The API server is kept apart from the set so that the test can look up the registered
        // user by id.
        server = servers.api;
    }

    @Before
    public void allowNavigation() throws Exception {
        // The field is static, so setLong is given a null target; it is rewritten before every run
        // so that a navigation by an earlier run is not counted.
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE keeps any positive time minus it inside long range, where a
        // positive time minus Long.MIN_VALUE itself would wrap around to a negative value.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Test
    public void nickBeforeAvatarEnablesDoneAndThePickedSexIsRegistered() throws Exception {
        // WeChat is on the phone
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The shadow package manager now lists a package named com.tencent.mm, so the app finds
        // WeChat present and the login starts an activity in that package, as checked next.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_login_wechat).performClick();
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());

        // WeChat answers the app's entry screen with the user's code
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code embeds the sex, so each run registers a distinct WeChat identity, which the
        // last assertion reads back.
        resp.code = "wx-code-" + sex;
        Bundle answer = new Bundle();
        // toBundle writes the response's fields into the bundle, which becomes the extras that
        // WXEntryActivity reads.
        resp.toBundle(answer);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup().get();
        // One-element array: the lambda cannot assign a local, but it can fill a slot.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Activity a : new Activity[]{entry, splash}) {
                // Drains every intent that entry and splash started, because the profile intent
                // may come from either; the last match wins.
                for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(HoneySignUpProfileActivity.class.getName())) next[0] = i;
                }
            }
            return next[0] != null;
        });
        // the page's back icon leaves it; WeChat's answer opens it again
        HoneySignUpProfileActivity left = Robolectric.buildActivity(HoneySignUpProfileActivity.class, next[0]).setup().get();
        // Backing out must finish the page; the same intent then builds a fresh page, as WeChat's
        // answer would.
        VideoControllerActivityTest.tap(SettingsPagesTest.backIcon(left));
        assertTrue(left.isFinishing());
        HoneySignUpProfileActivity profile = Robolectric.buildActivity(HoneySignUpProfileActivity.class, next[0]).setup().get();
        View done = profile.findViewById(R.id.final_btn);

        // the nick first: "done" waits for the avatar
        ((TextInputLayout) profile.findViewById(R.id.profile_textinputlayout)).getEditText().setText("wxnewbie");
        // A nick alone leaves done disabled, so the avatar is still required.
        assertFalse(done.isEnabled());
        profile.findViewById(R.id.profile_img).performClick();
        // Running the main looper lets the avatar chooser dialog show before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the chooser is the one that starts HoneyPickImageActivity for a result, as the
        // next two lines confirm.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list_halert)).performItemClick(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(HoneyPickImageActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wx.png");
        // A real 200x200 PNG, so the picked path names a decodable image for the upload.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The picker's answer is the list of paths under "select_images_path"; done turns on only
        // once the upload completes, hence the wait.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_images_path", paths));
        waitFor(done::isEnabled);

        profile.findViewById(radio).performClick();
        done.performClick();
        waitFor(() -> UserManager.getInstance().isLoggedIn());
        ApiServer.User user = server.user(UserManager.getInstance().getUserId());
        assertNotNull(user);
        assertEquals("wxnewbie", user.nick);
        assertEquals(sex, user.sex);
        assertEquals("wx-code-" + sex, user.weixin);
    }
}
