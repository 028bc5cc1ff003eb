/*
 * Runs the phone-number page of a paged phone sign-up flow. It reads the number and an optional
 * country code from a LoginInputView, and combines them. It stores the result on the hosting
 * HoneySignInUpActivity, which the later pages read, and then moves the ViewPager to index 2. The
 * next button stays disabled while the field is empty. Several base-class callbacks are left empty
 * because this page sends no code and receives no token. The host must be a HoneySignInUpActivity,
 * because the activity is cast to it.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;

public class SignUpByPhoneStep1Fragment extends BaseSignByPhoneFragment {

    LoginInputView inputView;
    ImageButton nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_sign_up_step_1_phone;
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        inputView = (LoginInputView) findViewById(R.id.account_tv);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        // The button starts disabled and is re-enabled only by updateNextButtonState when the text
        // changes.
        nextButton.setEnabled(false);
        inputView.focusInput();
    }


    @Override
    protected void initDatas() {
    }

    /**
     * 获取手机号
     */
    private String appendCountryCode(String number) {
        // The code is appended only when the left view is visible and has text; otherwise the bare
        // number is returned. For example, "5551234" with a left text of "+1" becomes
        // "5551234:+1".
        if (!(inputView.getLeftTv().getVisibility() == View.VISIBLE && !TextUtils.isEmpty(inputView.getLeftTv().getText()))) {
            return number;
        }
        return number + ":" + inputView.getLeftTv().getText();
    }

    @Override
    protected void initViews() {
        super.initViews();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to page index 0 when a pager is present. The keyboard is hidden in
                // either case.
                if (getViewPager() != null) {
                    getViewPager().setCurrentItem(0, true);
                }
                hideKeyboard();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = inputView.getEditText().getText().toString();
                // An empty field produces an error toast and nothing is stored.
                if (TextUtils.isEmpty(phoneNum)) {
                    MessageToaster.showShortText(getString(R.string.honey_phone_error_tips));
                } else {
                    ((HoneySignInUpActivity) getActivity()).setmSignUpPhoneNum(appendCountryCode(phoneNum));
                    // The number, with any country code, has already been stored on the activity
                    // at this point, so page 2 and later pages can read it through
                    // getmSignUpPhoneNum.
                    if (getViewPager() != null) {
                        getViewPager().setCurrentItem(2, true);
                        hideKeyboard();
                    }
                }
            }
        });

        inputView.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButtonState();
            }
        });

        // Tapping the left side opens the picker. onNationalCodeSelected then writes the chosen
        // code into the left view, which appendCountryCode reads on the next click.
        inputView.setOnTextInputViewListener(new LoginInputView.TextInputViewListener() {

            @Override
            public void onLeftClick() {
                showNationalCodePicker();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    protected void onNationalCodeSelected(String number) {
        // The selected code becomes the left view's text, which makes it part of the stored
        // number.
        inputView.getLeftTv().setText(number);
    }

    @Override
    public void resetVerifyState() {

    }

    /**
     * The button is enabled exactly when the field holds at least one character.
     */
    private void updateNextButtonState() {
        if (TextUtils.isEmpty(inputView.getEditText().getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }


    @Override
    protected int getControlOffset() {
        // Returns 46 dp converted to pixels as this page's control offset for the base class.
        return DeviceInfoUtil.dipToPx(46.0F);
    }


    @Override
    public void onSignUpNext() {
        hideKeyboard();
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected View getResendCodeView() {
        // This page has no resend-code view to give to the base class.
        return null;
    }

    @Override
    public void onTokenReceived(String checkOutToken) {
    }

    @Override
    public void onFailure(int errorNum, String errorMsg) {

    }
}
