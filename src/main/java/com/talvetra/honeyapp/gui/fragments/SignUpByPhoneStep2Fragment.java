/*
 * Runs the second page of the phone sign-up flow. It takes a six-character entry and saves it on
 * HoneySignInUpActivity through setmPsw. It then passes the entry, together with the phone number
 * stored by the first page, to the base class's verifyPresenter. Tapping the right-hand view of
 * the input asks the presenter for a captcha for "register". The flow reaches page index 3 in two
 * ways: when onTokenReceived stores the token, or when the RegGetCodeRequest in sendVerifyCode
 * succeeds.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.RegGetCodeRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.InputValidator;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;

public class SignUpByPhoneStep2Fragment extends BaseSignByPhoneFragment {

    LoginInputView verifyCodeInput;
    ImageButton nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_sign_up_step_2_phone;
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        verifyCodeInput = (LoginInputView) findViewById(R.id.verify_code_tv);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        // The button starts disabled and is enabled only once the entry is exactly six characters
        // long.
        nextButton.setEnabled(false);
        verifyCodeInput.focusInput();
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to page index 1.
                getViewPager().setCurrentItem(1, true);
                hideKeyboard();
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = verifyCodeInput.getEditText().getText().toString();

                // A LENGTH_SHORT result shows a toast and stops. Any other result saves the entry
                // on the activity before the presenter call, which is where the third page later
                // reads it through getmPsw.
                InputValidator.PasswordStrength ret = InputValidator.checkPasswordStrength(code);
                if (ret == InputValidator.PasswordStrength.LENGTH_SHORT) {
                    MessageToaster.showShortText(getString(R.string.honey_your_verify_code));
                    return;
                } else {
                    ((HoneySignInUpActivity) getActivity()).setmPsw(code);
                    // When verifyPresenter is null, nothing is sent and the page stays where it
                    // is, even though the entry has already been saved.
                    if (verifyPresenter != null) {
                        String phoneNumWithCountryCode = ((HoneySignInUpActivity)getActivity()).getmSignUpPhoneNum();
                        verifyPresenter.sendVerifyCode(phoneNumWithCountryCode, code);
                    }
                }
            }
        });

        verifyCodeInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButtonState();
            }
        });


        verifyCodeInput.setOnTextInputViewListener(new LoginInputView.TextInputViewListener() {

            @Override

            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

                // The phone number, including any ":"-appended country code from the first page,
                // is read at tap time.
                String mRecordedPhone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();

                if (verifyPresenter != null) {

                    verifyPresenter.requestCaptcha(mRecordedPhone, "register");
                }
            }
        });

    }

    @Override
    protected void onNationalCodeSelected(String number) {
    }

    @Override
    public void resetVerifyState() {

        // Clearing the text fires the watcher, which disables the next button again.
        verifyCodeInput.getEditText().setText("");
    }

    private void updateNextButtonState() {
        String verifyCode = verifyCodeInput.getEditText().getText().toString();
        // For example, "12345" and "1234567" keep the button disabled, while "123456" enables it.
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    protected View getResendCodeView() {
        // The input's right-hand view is given to the base class as this page's resend-code view.
        return verifyCodeInput.getRightTv();
    }

    @Override
    protected int getControlOffset() {
        return DeviceInfoUtil.dipToPx(60.0F);
    }


    @Override
    public void onSignUpNext() {
        hideKeyboard();
    }

    @Override
    protected void doLoadMore() {

    }


    public void sendVerifyCode() {
        String mRecordedPhone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();
        // The request is held by this fragment. On success the flow moves to page index 3. On
        // error the server message is toasted and the superclass onError is not called.
        new RegGetCodeRequest(mRecordedPhone).holdBy(this).post(new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ApiBean bean) {
                super.onSuccess(bean);
                getViewPager().setCurrentItem(3, true);
            }


            @Override
            public void onError(int ec, String em) {
                MessageToaster.showShortText(em);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * The token is stored on the activity before moving to page index 3, so later pages can use
     * it.
     */
    @Override
    public void onTokenReceived(String checkOutToken) {
        ((HoneySignInUpActivity) getActivity()).setToken(checkOutToken);
        getViewPager().setCurrentItem(3, true);
        hideKeyboard();
    }

    @Override
    public void onFailure(int errorNum, String errorMsg) {

    }
}
