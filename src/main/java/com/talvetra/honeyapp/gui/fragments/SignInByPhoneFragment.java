/*
 * Phone sign-in page inside the sign-in/up pager. The done button is enabled only while both the
 * account and password inputs hold text. A click goes through two debounced listeners, 1000 ms and
 * then 1500 ms, before reaching doLogin. doLogin checks the inputs, saves the phone under
 * "LogInPhone", adds the chosen national code and runs an AccountLogin request. The password
 * input's right action requests a captcha for the same composed phone. The toolbar menu switches
 * to the sign-up page, and the navigation button finishes the activity.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.account.AccountLogin;
import com.talvetra.honeyapp.clip.ExitEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.honeyapp.kit.DebouncedClickListener;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;

import java.util.HashMap;

public class SignInByPhoneFragment extends BaseSignByPhoneFragment {

    LoginInputView accountInput;

    LoginInputView passwordInput;

    ImageButton doneBtn;

    /**
     * The login in progress, kept so that the toolbar back action and a successful login can reset
     * it and set it to null.
     */
    private AccountLogin loginManager;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_sign_phone;
    }

    /**
     * Adds a toolbar menu item that jumps, without animation, to pager page 1 (the sign-up page)
     * and closes this page; returning true marks the click as handled. The account input is filled
     * with the last saved phone, with the cursor at its end; with no saved value it is "" and the
     * cursor is at 0.
     */
    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        addMenuItem(getResources().getString(R.string.honey_phone_toolbar_signup),
                0,
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (getViewPager() != null) {
                            getViewPager().setCurrentItem(1, false);
                            finishPage();
                        }
                        return true;
                    }
                });
        accountInput = (LoginInputView) findViewById(R.id.account_tv);
        passwordInput = (LoginInputView) findViewById(R.id.password_tv);
        doneBtn = (ImageButton) findViewById(R.id.done_btn);
        // Starts disabled; the text watchers added in initViews call updateDoneState to enable it.
        doneBtn.setEnabled(false);
        String lastPhone = AppPreferences.getString("LogInPhone", "");
        accountInput.getEditText().setText(lastPhone);
        accountInput.getEditText().setSelection(lastPhone.length());
        accountInput.focusInput();
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        super.initViews();

        // Two debounced layers: clicks pass this 1000 ms listener, then throttledClickListener's
        // 1500 ms one, each with its own filter. Clicks either one reports as double do nothing.
        doneBtn.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            public Long getClickValue() {
                return 1000L;
            }

            @Override
            public DebouncedClickListener.ClickFilter<Long> getFilter() {
                return debounceFilter;
            }

            @Override
            public void onSingleClick(View v) {
                throttledClickListener.onClick(v);
            }

            @Override
            public void onDoubleClick(View v) {

            }
        });

        // Resets any pending login before finishing the activity, so its listener does not act on
        // a page that is closing.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginManager != null) {
                    loginManager.reset();
                    loginManager = null;
                }
                DeviceInfoUtil.hideKeyboardOfFragment(SignInByPhoneFragment.this);
                getActivity().finish();
                SignInByPhoneFragment.this.finishPage();
            }
        });


        // Both inputs re-check the done button's state on every edit.
        accountInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateDoneState();
            }
        });

        passwordInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateDoneState();
            }
        });

        accountInput.setOnTextInputViewListener(new LoginInputView.TextInputViewListener() {
            @Override
            public void onLeftClick() {
                // The left side of the account input opens the national code picker;
                // onNationalCodeSelected writes the chosen code back to that side.
                showNationalCodePicker();
            }

            @Override
            public void onRightClick() {

            }
        });

        passwordInput.setOnTextInputViewListener(new LoginInputView.TextInputViewListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // Requests a captcha with the "login" purpose for the composed phone, or shows the
                // phone error tip if the account input is empty.
                final String phone = accountInput.getEditText().getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    MessageToaster.showShortText(getString(R.string.honey_phone_error_tips));
                } else {
                    verifyPresenter.requestCaptcha(composePhone(phone), "login");
                }
            }
        });
    }

    // Appends the national code shown on the left of the account input, if any
    private String composePhone(String phone) {
        // Example: phone "123456" with the left view visible and showing "44" gives "123456:44".
        // If the left view is hidden or empty, the phone is returned unchanged.
        if (accountInput.getLeftTv().getVisibility() == View.VISIBLE && !TextUtils.isEmpty(accountInput.getLeftTv().getText())) {
            phone = phone + ":" + accountInput.getLeftTv().getText();
        }
        return phone;
    }

    private void updateDoneState() {
        if (TextUtils.isEmpty(accountInput.getEditText().getText().toString())
                || TextUtils.isEmpty(passwordInput.getEditText().getText().toString())) {
            doneBtn.setEnabled(false);
        } else {
            doneBtn.setEnabled(true);
        }
    }

    /**
     * This is a field initializer, so it exists before initViews installs the outer listener that
     * forwards to it.
     */
    private View.OnClickListener throttledClickListener = new DebouncedClickListener<Long>() {
        @Override
        public Long getClickValue() {
            return 1500L;
        }

        @Override
        public DebouncedClickListener.ClickFilter<Long> getFilter() {
            return debounceFilter;
        }

        // This is the only place doLogin is called in this class, so a login starts only after
        // passing both debounce layers.
        @Override
        public void onSingleClick(View v) {
            doLogin();
        }

        @Override
        public void onDoubleClick(View v) {

        }
    };

    @Override
    public void resetVerifyState() {
    }

    /**
     * The control offset is 46 dp converted to pixels.
     */
    @Override
    protected int getControlOffset() {
        return DeviceInfoUtil.dpToPx(46.0F);
    }

    @Override
    protected void doLoadMore() {
    }

    /**
     * Checks the phone and then the password, showing a tip at the first one that is empty. The
     * saved "LogInPhone" is the raw input without the national code, which is the text setupViews
     * puts back. The request body holds the composed phone.
     */
    private void doLogin() {
        final String phone = accountInput.getEditText().getText().toString();
        if (TextUtils.isEmpty(phone)) {
            MessageToaster.showShortText(getString(R.string.honey_phone_error_tips));
        } else {
            String pw = passwordInput.getEditText().getText().toString();
            if (TextUtils.isEmpty(pw)) {
                MessageToaster.showShortText(getString(R.string.honey_verify_code_error_tips));
            } else {
                HashMap<String, String> bodyMap = new HashMap<>();
                bodyMap.put("phone", composePhone(phone));
                bodyMap.put("passwd", pw);
                AppPreferences.putString("LogInPhone", phone);
                loginManager = new AccountLogin(AccountLogin.LoginType.PHONE, (HoneySignInUpActivity) getActivity(), new AccountLogin.LoginListener() {
                    @Override
                    public void onError(int errnum, String errmsg) {
                        MessageToaster.showShortText(errmsg);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        MessageToaster.showShortText(getString(R.string.honey_splash_login_phone_failed));
                    }

                    @Override
                    public void onCancel() {

                    }

                    // On success: show the toast, close the page, reset and clear loginManager,
                    // post an ExitEvent, then call finishPage again.
                    @Override
                    public void onSuccess() {
                        MessageToaster.showShortText(getString(R.string.honey_splash_login_phone_ok));
                        closeAfterLogin();
                        if (loginManager != null) {
                            loginManager.reset();
                            loginManager = null;
                        }
                        SystemEventPoster.postEvent(new ExitEvent());
                        finishPage();
                    }
                }, bodyMap);
                loginManager.login();
            }
        }
    }

    @Override
    public void onTokenReceived(String token) {

    }

    @Override
    public void onFailure(int errorNum, String errorMsg) {

    }

    /**
     * Closing after login just finishes this page; onSignUpNext uses the same path.
     */
    public void closeAfterLogin() {
        finishPage();
    }

    @Override
    public void onSignUpNext() {
        closeAfterLogin();
    }

    /**
     * Gives the base class the password input's right text view, the same view whose click
     * requests the captcha, to use as the resend-code view.
     */
    @Override
    protected View getResendCodeView() {
        return passwordInput.getRightTv();
    }

    @Override
    protected void onNationalCodeSelected(String code) {
        accountInput.getLeftTv().setText(code);
    }
}
