/*
 * Second step of phone sign-up. The user enters a password, which is checked for length and
 * allowed characters and then stored on the host HoneySignInUpActivity. A verification code is
 * then requested for the phone number that activity holds. The password field gets focus and the
 * soft keyboard shortly after setup. The next button is enabled only while the field is non-empty.
 * A successful code request moves the host's view pager to page 3, and the toolbar back arrow
 * returns to page 1.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.RegGetCodeRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.InputValidator;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;

public class OldSignUpByPhoneStep2Fragment extends BaseSignByPhoneFragment {


    TextInputLayout pwInputLayout;
    ImageButton nextButton;


    @Override
    protected int getLayoutId() {
        return R.layout.honey_old_fragment_sign_up_step_2_phone;
    }


    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        pwInputLayout = (TextInputLayout) findViewById(R.id.pw_input_layout);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        // Starts disabled; the text watcher added in initViews enables it once something is typed.
        nextButton.setEnabled(false);
    }

    @Override
    protected void initDatas() {

        // Focus and the forced soft keyboard are requested 300 ms later, posted on the field's own
        // queue rather than run during setup.
        pwInputLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pwInputLayout.getEditText().setFocusable(true);
                pwInputLayout.getEditText().setFocusableInTouchMode(true);
                DeviceInfoUtil.showSoftInputForced(getActivity(), pwInputLayout.getEditText());
            }
        }, 300);

    }

    @Override
    protected void initViews() {
        super.initViews();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewPager().setCurrentItem(1, true);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codes = pwInputLayout.getEditText().getText().toString();
                // A too-short password and one with illegal characters each show their own error
                // and stop here. Any other strength result clears the error and goes on to the
                // code request.
                InputValidator.PasswordStrength type = InputValidator.checkPasswordStrength(codes);
                if (type == InputValidator.PasswordStrength.LENGTH_SHORT) {
                    pwInputLayout.setError(getString(R.string.honey_pw_set_error_tips));

                } else if (type == InputValidator.PasswordStrength.CONTAINS_ILLEGAL) {
                    pwInputLayout.setError(getString(R.string.honey_pw_set_error_tips2));
                } else {
                    pwInputLayout.setError("");
                    ((HoneySignInUpActivity) getActivity()).setmPsw(codes);
                    submitPhone();
                }

            }
        });

        // Every text change re-evaluates the next button, so it tracks whether the field is empty.
        pwInputLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButtonState();
            }
        });


    }

    @Override
    protected void onNationalCodeSelected(String code) {

    }

    @Override
    public void onTokenReceived(String token) {

    }

    @Override
    public void resetVerifyState() {
        // Clearing the text also fires the watcher, which disables the next button again.
        pwInputLayout.getEditText().setText("");
    }

    private void updateNextButtonState() {
        if (TextUtils.isEmpty(pwInputLayout.getEditText().getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }


    @Override
    public void onFailure(int errorNum, String errorMsg) {
    }

    @Override
    protected View getResendCodeView() {
        return null;
    }

    @Override
    public void onSignUpNext() {

    }

    @Override
    protected int getControlOffset() {
        // 60 dp converted to pixels for the current screen density.
        return DeviceInfoUtil.dipToPx(60.0F);
    }

    @Override
    protected void doLoadMore() {

    }

    public void submitPhone() {
        String mRecordedPhone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();
        new RegGetCodeRequest(mRecordedPhone)
                .holdBy(OldSignUpByPhoneStep2Fragment.this)
                .post(new ApiCallback() {
                    @Override
                    public void onSuccess(ApiBean bean) {
                        super.onSuccess(bean);
                        // Only a successful code request advances the pager. An error shows the
                        // server message and keeps the user on this page.
                        getViewPager().setCurrentItem(3, true);

                    }

                    @Override
                    public void onError(int ec, String em) {
                        MessageToaster.showShortText(em);

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });

    }
}
