/*
 * Drives the settings screens as a signed-in user against a local ApiServer, checking both what
 * the screens show and what the server ends up holding. Before each test a fresh server starts,
 * honeyapp.api.host names it and PHONE's account is registered and signed in; afterwards the
 * server stops and the property is cleared. Most tests open settings through openSettings, which
 * waits for the profile and then clears UrlRouter's navigation guard before building the activity.
 * From there a row is clicked and the screen it starts is built from the recorded intent with
 * open. Pages with typed text are laid out at 720x1280 and drawn to check text contrast with
 * assertReadsOnTheGround. Account binding is completed by handing back the answers WeChat, the
 * momo auth page or the SMS flow would give.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.api.BlockUserRequest;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.wxapi.WXEntryActivity;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/** Settings against the API stand-in, as a signed-in user reaches each row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The number:country-code form used both to register and to look the user up on the server;
     * the settings phone label shows it in this exact form.
     */
    private static final String PHONE = "13800000001:+86";
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // Every test starts signed in as PHONE's user, so server lookups by PHONE read this
        // session's account.
        UserManager.getInstance().login(register(server, PHONE, "tester"));
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /** UrlRouter drops a navigation within 800 ms of the last one, and Robolectric's clock starts over in each test. */
    private static void allowNavigation() throws Exception {
        Field lastNavigation = UrlRouter.class.getDeclaredField("lastNavigationTime");
        lastNavigation.setAccessible(true);
        // Long.MIN_VALUE / 2 is -2^62. A clock reading of 0 minus it gives 2^62, still inside long
        // range, whereas Long.MIN_VALUE would overflow.
        lastNavigation.setLong(null, Long.MIN_VALUE / 2);
    }

    /** The settings screen with the profile (and its bound accounts) loaded, as my profile opens it. */
    private static HoneySettingActivity openSettings() throws Exception {
        // refreshProfile is asynchronous, hence the wait until a profile is present.
        UserManager.getInstance().refreshProfile();
        waitFor(() -> UserManager.getInstance().getProfile() != null);
        allowNavigation();
        return Robolectric.buildActivity(HoneySettingActivity.class).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass changes the given intent in place to target type, keeping its action, data and
        // extras, and setup carries the activity through to resumed and visible.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static void install(String packageName) {
        // A PackageInfo with only a package name is enough for the package manager to report that
        // package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The screen laid out at the tests' 720x1280. */
    static View layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Exact specs force the decor view to exactly 720x1280 whatever the window reports, and
        // layout then places it at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }

    /** The text's colour against the screen's ground just left of it, as drawn: WCAG's 4.5:1 for text. */
    static void assertReadsOnTheGround(View root, TextView text) {
        // The probe point lies 8 px left of the text's left edge at half its height, so the text
        // must sit at least 8 px in from the window's edge.
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int ground = Screens.draw(root).getPixel(at[0] - 8, at[1] + text.getHeight() / 2);
        // compositeColors blends a translucent text colour over the ground, so the contrast is
        // measured for the colour actually seen.
        int ink = ColorUtils.compositeColors(text.getCurrentTextColor(), ground);
        double a = Color.luminance(ground) + 0.05, b = Color.luminance(ink) + 0.05;
        // The brighter luminance, plus 0.05, divided by the darker. White on black gives 1.05 /
        // 0.05 = 21:1; the check needs at least 4.5.
        double ratio = Math.max(a, b) / Math.min(a, b);
        assertTrue(String.format("%08X on %08X: %.2f:1", text.getCurrentTextColor(), ground, ratio), ratio >= 4.5);
    }

    @Test
    public void signOutEndsTheSessionAndOpensSplash() throws Exception {
        // The login in signIn left a session on the server, which signing out must clear.
        assertNotNull(server.userByPhone(PHONE).session);
        HoneySettingActivity settings = Robolectric.buildActivity(HoneySettingActivity.class).setup().get();
        allowNavigation();
        settings.findViewById(R.id.sign_out_control_layout).performClick();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The splash may be started through the application context rather than the activity, so
        // both records are read.
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HoneySplashActivity.class.getName(), next.getComponent().getClassName());
        // The server's session is cleared by a request after the screen has already left, so it is
        // awaited.
        waitFor(() -> server.userByPhone(PHONE).session == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newNicknameIsSavedAndReturned() throws Exception {
        UserManager.getInstance().refreshProfile();
        waitFor(() -> UserManager.getInstance().getProfile() != null);

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRouter.profileSecondUrl(6)),
                RuntimeEnvironment.getApplication(), HoneyProfileSecondContntActivity.class);
        HoneyProfileSecondContntActivity screen = Robolectric.buildActivity(HoneyProfileSecondContntActivity.class, open)
                .setup().get();
        screen.findViewById(R.id.all_layout).performClick();
        ((EditText) screen.findViewById(R.id.edit_tv)).setText("honey");
        // The NATIVE graphics mode on this test lets the drawing used by the contrast check
        // produce real pixels.
        assertReadsOnTheGround(layOut(screen), (TextView) screen.findViewById(R.id.edit_tv));
        assertTrue(screen.findViewById(R.id.done_btn).isEnabled());
        screen.findViewById(R.id.done_btn).performClick();

        // Done finishes the screen only after the save completes, so the server's nick is read
        // afterwards.
        waitFor(() -> screen.isFinishing());
        assertEquals("honey", server.userByPhone(PHONE).nick);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new nickname comes back to the caller under the extra "nick".
        assertEquals("honey", shadowOf(screen).getResultIntent().getStringExtra("nick"));
    }

    /** From the launcher: home, my profile, settings, Nickname; the typed nickname reads, and the toolbars' back icons leave. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nicknameTypedFromTheStartReadsAndTheBackIconsLeave() throws Exception {
        // signInFromSplash yields the intent the splash starts once signed in, and home is built
        // from it.
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                TestSupport.signInFromSplash(server, "13800000001")).setup().get();
        allowNavigation();
        VideoControllerActivityTest.tap(home.findViewById(R.id.middle_avatar_iv));
        // My profile opens as a dialog over home, and its header holds the settings button, which
        // shows once the profile has loaded.
        View setting = ShadowDialog.getLatestDialog().findViewById(R.id.profile_header_info).findViewById(R.id.honey_profile_setting);
        waitFor(() -> setting.getVisibility() == View.VISIBLE);
        allowNavigation();
        VideoControllerActivityTest.tap(setting);
        // Each screen is built from the intent the previous tap started, following the same path a
        // user takes.
        HoneySettingActivity settings = Robolectric.buildActivity(HoneySettingActivity.class, FeedJobsTest.nextStarted()).setup().get();
        allowNavigation();
        VideoControllerActivityTest.tap(settings.findViewById(R.id.nick_layout));
        HoneyProfileSecondContntActivity page = Robolectric.buildActivity(HoneyProfileSecondContntActivity.class,
                FeedJobsTest.nextStarted()).setup().get();
        VideoControllerActivityTest.tap(page.findViewById(R.id.all_layout));
        EditText nick = (EditText) page.findViewById(R.id.edit_tv);
        nick.setText("honey");
        assertReadsOnTheGround(layOut(page), nick);

        // Each back icon must finish its own screen: first the Nickname page, then settings.
        VideoControllerActivityTest.tap(SettingsPagesTest.backIcon(page));
        assertTrue(page.isFinishing());
        VideoControllerActivityTest.tap(SettingsPagesTest.backIcon(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void croppedPhotoBecomesTheAvatar() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        // A real 120x120 JPEG file, so the upload has image bytes to send.
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        HoneySettingActivity settings = openSettings();
        settings.findViewById(R.id.avatar_layout).performClick();
        // Picking the dialog's second item starts an activity for a result, which is recorded
        // next.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list_halert)).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // what the picker hands back after its crop
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // Hands the cropped file's path back through HoneyPickImageActivity's result key, as the
        // picker would.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(HoneyPickImageActivity.KEY_SELECT_IMAGE_PATH, paths));
        // The upload finishes in the background; the server's avatar then names a .jpg.
        waitFor(() -> server.userByPhone(PHONE).avatar.endsWith(".jpg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newIntroductionIsSavedAndReturned() throws Exception {
        // Used only to load the profile and clear the navigation guard; its screen is not used.
        openSettings();
        HoneyProfileSecondContntActivity screen = open(HoneyProfileSecondContntActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRouter.profileSecondUrl(7))));
        screen.findViewById(R.id.all_layout).performClick();
        ((EditText) screen.findViewById(R.id.edit_tv)).setText("likes honey");
        assertReadsOnTheGround(layOut(screen), (TextView) screen.findViewById(R.id.edit_tv));
        screen.findViewById(R.id.done_btn).performClick();

        waitFor(() -> screen.isFinishing());
        assertEquals("likes honey", server.userByPhone(PHONE).intro);
        assertEquals("likes honey", shadowOf(screen).getResultIntent().getStringExtra("introduce"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blockListShowsTheBlockedUserAndLiftsTheBlock() throws Exception {
        String other = "13800000002:+86";
        String otherId = register(server, other, "other").getMomoid();
        // The block is made directly with a synchronous request as the signed-in user, before any
        // screen opens.
        assertTrue(new BlockUserRequest(otherId).postSync().isSuccess());

        HoneySettingActivity settings = openSettings();
        settings.findViewById(R.id.block_list_control_layout).performClick();
        HoneyProfileSecondContntActivity screen = open(HoneyProfileSecondContntActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.block_list_rlv);
        // The block list loads asynchronously and must show exactly the one blocked user.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertReadsOnTheGround(layOut(screen), (TextView) list.getChildAt(0).findViewById(R.id.item_nick_tv));
        list.getChildAt(0).findViewById(R.id.item_delete_txt).performClick();

        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Lifting the block from the row empties the signed-in user's block set on the server.
        assertTrue(server.userByPhone(PHONE).blocked.isEmpty());
    }

    @Test
    public void deleteTappedTwiceLiftsOnlyThatRowsBlock() throws Exception {
        // Two users are blocked, so a wrongly handled second tap would remove a second row.
        for (String phone : new String[]{"13800000002:+86", "13800000003:+86"}) {
            assertTrue(new BlockUserRequest(register(server, phone, "other").getMomoid()).postSync().isSuccess());
        }
        openSettings().findViewById(R.id.block_list_control_layout).performClick();
        HoneyProfileSecondContntActivity screen = open(HoneyProfileSecondContntActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.block_list_rlv);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(screen);
        View delete = list.getChildAt(0).findViewById(R.id.item_delete_txt);
        delete.performClick();
        // Two taps on the same row's Delete, before any answer arrives.
        delete.performClick();

        // The dispatcher of the OkHttp client behind OkHttpUtils counts requests still in flight.
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits until at least one row has gone and no request is still running.
        waitFor(() -> list.getAdapter().getItemCount() < 2 && calls.runningCallsCount() == 0);
        Thread.sleep(200);
        // The real-time sleep lets background threads post their results; idling the main looper
        // for a second then runs those posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getItemCount());
        // Exactly one row and one server-side block remain, so the second tap lifted nothing more.
        assertEquals(1, server.userByPhone(PHONE).blocked.size());
    }

    @Test
    public void followProtectionSwitchReachesTheServer() throws Exception {
        HoneySettingActivity settings = openSettings();
        // Each tap flips the switch; the server's followProtect goes 1, then back to 0.
        settings.findViewById(R.id.follow_protect_switch).performClick();
        waitFor(() -> server.userByPhone(PHONE).followProtect == 1);
        settings.findViewById(R.id.follow_protect_switch).performClick();
        waitFor(() -> server.userByPhone(PHONE).followProtect == 0);
    }

    @Test
    public void weixinIsBoundWithTheCodeWeixinAnswersAndUnbound() throws Exception {
        // Marks WeChat's package as installed.
        install("com.tencent.mm");
        HoneySettingActivity settings = openSettings();
        // the row drops a tap within 2 s of the last one, counted from 0 on Robolectric's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settings.findViewById(R.id.wx_acount_layout).performClick();
        // WeChat answers the sign-in request with a code at the app's WXEntryActivity
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-1";
        Bundle extras = new Bundle();
        // toBundle writes the response's fields as extras, the form WXEntryActivity receives from
        // WeChat.
        answer.toBundle(extras);
        open(WXEntryActivity.class, new Intent().putExtras(extras));
        waitFor(() -> settings.findViewById(R.id.wx_checked).getVisibility() == View.VISIBLE);
        // The server stores the code it was given as the account's weixin value.
        assertEquals("wx-code-1", server.userByPhone(PHONE).weixin);

        // bound, with the phone bound too: the next tap (after the 2 s guard) unbinds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settings.findViewById(R.id.wx_acount_layout).performClick();
        // The same answer is delivered again, and this time the server's weixin is cleared.
        open(WXEntryActivity.class, new Intent().putExtras(extras));
        waitFor(() -> server.userByPhone(PHONE).weixin == null);
        waitFor(() -> settings.findViewById(R.id.wx_checked).getVisibility() == View.GONE);
    }

    @Test
    public void momoIsBoundWithTheTokenOfItsAuthPage() throws Exception {
        install("com.talvetra.momo");
        // Gives the app's own package a signature, so one is present when signatures are read.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        HoneySettingActivity settings = openSettings();
        settings.findViewById(R.id.momo_acount_layout).performClick();
        // The momo row starts its auth page for a result; the result carries access_token.
        Intent auth = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("access_token", "momo-token"));
        waitFor(() -> "momo-token".equals(server.userByPhone(PHONE).momo));
        // The momo_checked mark shows only after the server has stored the token.
        waitFor(() -> settings.findViewById(R.id.momo_checked).getVisibility() == View.VISIBLE);
    }

    @Test
    public void phoneIsBoundWithAnSmsCode() throws Exception {
        // A bare number, as typed; the country code is added from the field's left label.
        String phone = "13900000003";
        Bundle extras = new Bundle();
        extras.putBoolean("hasBinded", false);
        HoneyProfileBindAccountActivity bind = open(HoneyProfileBindAccountActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRouter.bindUrl(true))).putExtras(extras));
        LoginInputView number = (LoginInputView) bind.findViewById(R.id.account_tv);
        assertEquals(bind.getString(R.string.honey_phone_number_title), number.getTitleTv().getText().toString());
        number.getEditText().setText(phone);
        bind.findViewById(R.id.next_btn).performClick();
        // Rebuilds the number:code form the server stores phones in, as PHONE uses.
        String full = phone + ":" + number.getLeftTv().getText();
        LoginInputView code = (LoginInputView) bind.findViewById(R.id.verify_code_tv);
        assertEquals(bind.getString(R.string.honey_verify_code_title), code.getTitleTv().getText().toString());
        // The code field's right label asks the server to send an SMS code, which is awaited
        // before it is typed in.
        code.getRightTv().performClick();
        waitFor(() -> server.smsCode(full) != null);
        code.getEditText().setText(server.smsCode(full));
        ((View) code.getParent().getParent()).findViewById(R.id.next_btn).performClick();

        waitFor(() -> bind.isFinishing());
        assertEquals(full, server.userByPhone(full).phone);
        assertTrue(shadowOf(bind).getResultIntent().getBooleanExtra("isbind", false));
        // The caller learns of the binding through "isbind" and the full number in "phone".
        assertEquals(full, shadowOf(bind).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void phoneThatTheAccountSignedUpWithOffersOnlyATip() throws Exception {
        HoneySettingActivity settings = openSettings();
        TextView label = (TextView) settings.findViewById(R.id.phone_checked);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The phone the account signed up with is shown bound, in its stored form.
        assertEquals(PHONE, label.getText().toString());
        settings.findViewById(R.id.phone_acount_layout).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof HalfAlertDialog);
        assertTrue(tip.isShowing());
        assertEquals(settings.getString(R.string.honey_unbind_wx_tip1),
                ((TextView) tip.findViewById(R.id.etv_content_halert)).getText().toString());
        // The tap only shows the tip dialog and starts no screen for a result.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }
}
