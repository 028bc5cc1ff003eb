package com.talvetra.honeyapp.gui.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.views.LoginInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign in by phone: the sign-in button waits for both the number and the code. */
@RunWith(RobolectricTestRunner.class)
public class SignInByPhoneFragmentTest {

    @Test
    public void signInIsPossibleOnlyWithNumberAndCode() {
        HoneySignInUpActivity activity = Robolectric.buildActivity(HoneySignInUpActivity.class).setup().get();
        View page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignInByPhoneFragment) {
                page = fragment.getView();
            }
        }
        assertNotNull(page);
        LoginInputView phone = (LoginInputView) page.findViewById(R.id.account_tv);
        LoginInputView code = (LoginInputView) page.findViewById(R.id.password_tv);
        View done = page.findViewById(R.id.done_btn);

        assertFalse(done.isEnabled());
        phone.getEditText().setText("13800000000");
        assertFalse(done.isEnabled());
        code.getEditText().setText("123456");
        assertTrue(done.isEnabled());
        phone.getEditText().setText("");
        assertFalse(done.isEnabled());
    }
}
