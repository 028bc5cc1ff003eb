/*
 * Robolectric tests of the account jobs reached from the splash, each run against a fresh
 * ApiServer that is started before the test and stopped after it. openSignIn taps the splash's
 * phone choice and builds the sign-in activity from the intent the router started, and page finds
 * a pager page by fragment type. The tests check the field labels, the refusal of an empty number
 * and a wrong code, and the country picker. They also walk the sign-up pager pages to a new
 * account, step back through the pages with the toolbar, and check which inputs enable each step.
 * The 403 tests restart the server after a login so that the app's session is unknown, and then
 * watch the app sign out.
 */
package com.talvetra.honeyapp.gui.fragments;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.RecommendUsersRequest;
import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.gui.activities.HoneyPickImageActivity;
import com.talvetra.honeyapp.gui.activities.HoneySearchActivity;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.gui.activities.SettingsPagesTest;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/** Account jobs from the splash: what the phone and code fields say, phone sign-in refusals, the country code, sign-up by phone, and the forced sign-out on 403. */
@RunWith(RobolectricTestRunner.class)
// EventBus 2 calls the public onEvent methods of anonymous subscribers; see SignInByPhoneFragmentTest
public class SignInJobsTest {

    /**
     * signInWithAForgottenSession replaces this server partway through a test, so stopServer stops
     * whichever instance is current at the end.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /**
     * Reads the text view with id textview inside the latest toast's custom view, so a toast with
     * the app's layout must already have been shown.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview)).getText().toString();
    }

    /** Splash -> "phone" -> the sign-in/up screen, as UrlRouter starts it. */
    private static HoneySignInUpActivity openSignIn() throws Exception {
        // Resets UrlRouter's private static lastNavigationTime to far in the past. Half of
        // Long.MIN_VALUE keeps a difference such as the current time minus it within the range of
        // a long, where MIN_VALUE itself would overflow.
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_login_phone).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HoneySignInUpActivity.class.getName(), next.getComponent().getClassName());
        // Building the activity from the started intent passes on whatever extras the router put
        // in it.
        return Robolectric.buildActivity(HoneySignInUpActivity.class, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(HoneySignInUpActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Lays the dialog out at an exact 1080 by 1920 so that the RecyclerView creates its row views;
     * without a layout pass it has no children to search.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void assertSays(View page, int field, int title, int hint) {
        LoginInputView input = (LoginInputView) page.findViewById(field);
        assertEquals(page.getContext().getString(title), input.getTitleTv().getText().toString());
        // String.valueOf turns a missing hint into "null", so the comparison fails as a mismatch
        // instead of throwing.
        assertEquals(page.getContext().getString(hint), String.valueOf(input.getEditText().getHint()));
    }

    @Test
    public void phoneAndCodeFieldsSayWhatTheyTake() throws Exception {
        HoneySignInUpActivity activity = openSignIn();
        View signIn = page(activity, SignInByPhoneFragment.class).getView();
        assertSays(signIn, R.id.account_tv, R.string.honey_phone_number_title, R.string.honey_phone_error_tips);
        assertSays(signIn, R.id.password_tv, R.string.honey_verify_code_title, R.string.honey_verify_code_error_tips);
        assertSays(page(activity, SignUpByPhoneStep1Fragment.class).getView(), R.id.account_tv,
                R.string.honey_phone_number_title, R.string.honey_phone_error_tips);
        assertSays(page(activity, SignUpByPhoneStep2Fragment.class).getView(), R.id.verify_code_tv,
                R.string.honey_verify_code_title, R.string.honey_verify_code_error_tips);
    }

    @Test
    public void phoneSignInRefusesAnEmptyNumberAndAWrongCode() throws Exception {
        register(server, "13800000010:+86", "tester");
        HoneySignInUpActivity activity = openSignIn();
        View page = page(activity, SignInByPhoneFragment.class).getView();
        LoginInputView number = (LoginInputView) page.findViewById(R.id.account_tv);
        LoginInputView code = (LoginInputView) page.findViewById(R.id.password_tv);

        // no number: the code button only says so (read before the looper runs again: the app's one
        // toast view may take the text of a request that the test before left running)
        number.getEditText().setText("");
        code.getRightTv().performClick();
        assertEquals(activity.getString(R.string.honey_phone_error_tips), toast());

        // a code the server never sent: its refusal is shown and nobody is signed in
        number.getEditText().setText("13800000010");
        code.getEditText().setText("000000");
        page.findViewById(R.id.done_btn).performClick();
        // The refusal toast shows the server's error code as a plain number; waitFor comes from
        // TestSupport and idles the looper until the reply arrives.
        waitFor(() -> toast().equals(String.valueOf(ApiServer.EC_BAD_CODE)));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // The sign-in screen staying open confirms that the refusal did not navigate away.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedCountryCodeGoesWithTheNumber() throws Exception {
        HoneySignInUpActivity activity = openSignIn();
        View page = page(activity, SignInByPhoneFragment.class).getView();
        LoginInputView number = (LoginInputView) page.findViewById(R.id.account_tv);
        // The number field's left text opens the country code picker, a dialog fragment that is
        // added under the tag looked up below once the looper runs.
        number.getLeftTv().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NationalCodeDialogFragment");
        assertNotNull(picker);
        View content = picker.getDialog().getWindow().getDecorView();
        layout(content);
        RecyclerView rows = (RecyclerView) content.findViewById(R.id.recycler_view);
        View us = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.national_code_content_tv);
            // Only rows laid out on the 1920-pixel-high screen are searched; if several rows end
            // in " +1", the last one wins.
            if (row.getText().toString().endsWith(" +1")) us = rows.getChildAt(i);
        }
        assertNotNull(us);
        us.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+1", number.getLeftTv().getText().toString());

        number.getEditText().setText("2025550100");
        ((LoginInputView) page.findViewById(R.id.password_tv)).getRightTv().performClick();
        // The server records codes under "number:code", so a code arriving under the +1 key shows
        // that the picked country code was sent with the number.
        waitFor(() -> server.smsCode("2025550100:+1") != null);
    }

    @Test
    public void signUpByPhoneCreatesTheAccountAndSignsIn() throws Exception {
        HoneySignInUpActivity activity = openSignIn();
        Toolbar toolbar = (Toolbar) page(activity, SignInByPhoneFragment.class).getView().findViewById(R.id.toolbar_id);
        // The toolbar's first menu item switches to sign-up; pager item 1 is the first sign-up
        // step, item 2 the code step and item 3 the profile step.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(1, activity.getmContainer().getCurrentItem());

        View step1 = page(activity, SignUpByPhoneStep1Fragment.class).getView();
        ((LoginInputView) step1.findViewById(R.id.account_tv)).getEditText().setText("13900000009");
        step1.findViewById(R.id.next_btn).performClick();
        assertEquals(2, activity.getmContainer().getCurrentItem());

        final String phone = "13900000009:+86";
        View step2 = page(activity, SignUpByPhoneStep2Fragment.class).getView();
        LoginInputView code = (LoginInputView) step2.findViewById(R.id.verify_code_tv);
        code.getRightTv().performClick();
        waitFor(() -> server.smsCode(phone) != null);
        code.getEditText().setText(server.smsCode(phone));
        step2.findViewById(R.id.next_btn).performClick();
        // The code step advances only after the server accepts the code, so the page index is
        // polled.
        waitFor(() -> activity.getmContainer().getCurrentItem() == 3);

        SignUpByPhoneStep4Fragment step4 = page(activity, SignUpByPhoneStep4Fragment.class);
        View page4 = step4.getView();
        page4.findViewById(R.id.profile_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the photo shows a list dialog; its item 1 starts HoneyPickImageActivity for a
        // result, which is answered by hand below.
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list_halert);
        shadowOf(sources).performItemClick(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HoneyPickImageActivity.class.getName(), pick.getComponent().getClassName());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A real 200 by 200 PNG is written to the app's cache directory, and its path goes back
        // under the "select_images_path" extra, so the file exists on disk at that path.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_images_path", paths));
        View done = page4.findViewById(R.id.final_btn);
        ((android.support.design.widget.TextInputLayout) page4.findViewById(R.id.profile_textinputlayout))
                .getEditText().setText("newbie");
        // The profile step enables its final button only with both a nick and a photo, as the last
        // test shows for the nick alone, so the test waits for it.
        waitFor(done::isEnabled);
        done.performClick();
        waitFor(() -> UserManager.getInstance().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();

        ApiServer.User user = server.userByPhone(phone);
        assertEquals("newbie", user.nick);
        // The avatar the server stored ends in .jpg even though a PNG was picked.
        assertTrue(user.avatar.endsWith(".jpg"));
        assertEquals(user.id, UserManager.getInstance().getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarBackGoesBackAPageAtATimeThenLeaves() throws Exception {
        HoneySignInUpActivity activity = openSignIn();
        View signIn = page(activity, SignInByPhoneFragment.class).getView();
        Toolbar toolbar = (Toolbar) signIn.findViewById(R.id.toolbar_id);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        View step1 = page(activity, SignUpByPhoneStep1Fragment.class).getView();
        ((LoginInputView) step1.findViewById(R.id.account_tv)).getEditText().setText("13900000007");
        step1.findViewById(R.id.next_btn).performClick();
        assertEquals(2, activity.getmContainer().getCurrentItem());

        // Each back tap moves the pager down one page, from 2 to 1 to 0; on page 0 the same tap
        // finishes the activity.
        SettingsPagesTest.backIcon(page(activity, SignUpByPhoneStep2Fragment.class).getView()).performClick();
        assertEquals(1, activity.getmContainer().getCurrentItem());
        SettingsPagesTest.backIcon(step1).performClick();
        assertEquals(0, activity.getmContainer().getCurrentItem());
        SettingsPagesTest.backIcon(signIn).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Signs in, then the server starts over: the session that it gave is unknown to it now. */
    private void signInWithAForgottenSession() throws Exception {
        // Logs in with the result of register and then restarts the server, so the session the app
        // holds is unknown to the new instance. The system property and the router's navigation
        // time are reset as in setup and openSignIn.
        UserManager.getInstance().login(register(server, "13800000011:+86", "old"));
        server.stop();
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void a403AsksToSignInAgainAndSignsOut() throws Exception {
        signInWithAForgottenSession();
        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();
        // Creating the search screen sends a request that the new server answers with 403. The
        // dialog appears while the user is still logged in, and only its positive button signs
        // out, finishes the screen and starts the splash.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HalfAlertDialog);
        HalfAlertDialog alert = (HalfAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        alert.findViewById(R.id.btn_positive_halert).performClick();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(search.isFinishing());
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(HoneySplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(alert.isShowing());
    }

    @Test
    public void a403WithNoScreenLeftSignsOutAtOnce() throws Exception {
        signInWithAForgottenSession();
        // The sign-in activity is built and destroyed so that no screen is alive when the 403
        // arrives. The request is posted with an empty callback, and the splash is then started
        // from the application context.
        Robolectric.buildActivity(HoneySignInUpActivity.class).setup().pause().stop().destroy();
        new RecommendUsersRequest().post(new ApiCallback<UserSearchIndex>() {
        });
        waitFor(() -> !UserManager.getInstance().isLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HoneySplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signUpStepsWaitForANumberSixDigitsAndANickWithAPhoto() throws Exception {
        HoneySignInUpActivity activity = openSignIn();
        Toolbar toolbar = (Toolbar) page(activity, SignInByPhoneFragment.class).getView().findViewById(R.id.toolbar_id);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        View step1 = page(activity, SignUpByPhoneStep1Fragment.class).getView();
        assertFalse(step1.findViewById(R.id.next_btn).isEnabled());
        ((LoginInputView) step1.findViewById(R.id.account_tv)).getEditText().setText("13900000008");
        assertTrue(step1.findViewById(R.id.next_btn).isEnabled());

        View step2 = page(activity, SignUpByPhoneStep2Fragment.class).getView();
        LoginInputView code = (LoginInputView) step2.findViewById(R.id.verify_code_tv);
        // Five and seven digits both leave the button disabled; only exactly six digits enable it.
        for (String typed : new String[]{"12345", "1234567"}) {
            code.getEditText().setText(typed);
            assertFalse(typed, step2.findViewById(R.id.next_btn).isEnabled());
        }
        code.getEditText().setText("123456");
        assertTrue(step2.findViewById(R.id.next_btn).isEnabled());

        View step4 = page(activity, SignUpByPhoneStep4Fragment.class).getView();
        ((android.support.design.widget.TextInputLayout) step4.findViewById(R.id.profile_textinputlayout))
                .getEditText().setText("newbie");
        // A nick without a photo keeps the final button disabled.
        assertFalse(step4.findViewById(R.id.final_btn).isEnabled());
    }
}
