/*
 * First step of binding a phone number to a profile. The next button is enabled only while the
 * number field is non-empty. Pressing it stores the number, with the selected area code appended
 * when one is shown, on HoneyProfileBindAccountActivity and moves the pager to page 1. The field's
 * left view opens the national code picker, and the chosen code is written back into that view for
 * appendAreaCode to read. The base class lifts the control bar by 46 dp while the keyboard is up.
 * The verify and token callbacks do nothing on this step.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.HoneyProfileBindAccountActivity;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;

public class BindByPhoneStep1Fragment extends BaseBindUnbindPhoneFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_bind_step_1_phone;
    }

    LoginInputView phoneInput;
    ImageButton nextButton;


    @Override
    protected void setupViews(View contentView) {
        // The base call finds control_view, which the keyboard watcher moves. Skipping it would
        // leave that field null when the keyboard appears.
        super.setupViews(contentView);

        phoneInput = (LoginInputView) findViewById(R.id.account_tv);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        // Starts disabled because the field starts empty. updateNextButton enables it once text is
        // entered.
        nextButton.setEnabled(false);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void initViews() {

        // The base initViews attaches the keyboard watcher. Without this call the control bar
        // would never be lifted.
        super.initViews();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow closes the whole bind activity rather than going to a
                // previous pager page.
                getActivity().finish();
                hideKeyboard();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneInput.getEditText().getText().toString();
                // Empty input shows a toast and stays on this page. A non-empty number is saved on
                // the activity before the pager moves.
                if (TextUtils.isEmpty(phoneNum)) {
                    MessageToaster.showShortText(getString(R.string.honey_phone_error_tips));
                } else {
                    ((HoneyProfileBindAccountActivity) getActivity()).setmSignUpPhoneNum(appendAreaCode(phoneNum));
                    // Page 1 is the next step in the pager. The keyboard is hidden after the page
                    // change is started.
                    getViewPager().setCurrentItem(1, true);
                    hideKeyboard();

                }
            }
        });
        phoneInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                updateNextButton();
            }
        });

        // The left view of the input opens the national code picker. onNationalCodeSelected then
        // writes the chosen code into that same view.
        phoneInput.setOnTextInputViewListener(new LoginInputView.TextInputViewListener() {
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
    protected View getResendCodeView() {
        // This step has no resend-code view, so it returns null.
        return null;
    }

    @Override
    protected void onNationalCodeSelected(String code) {
        phoneInput.getLeftTv().setText(code);
    }

    private String appendAreaCode(String phoneNum) {
        // The code is appended only when the left view is visible and non-empty, after a colon.
        // For example, number 5551234 with code +1 becomes 5551234:+1, and a hidden or blank code
        // leaves 5551234 unchanged.
        if (phoneInput.getLeftTv().getVisibility() == View.VISIBLE && !TextUtils.isEmpty(phoneInput.getLeftTv().getText())) {
            phoneNum += ":" + phoneInput.getLeftTv().getText();
        }
        return phoneNum;
    }

    @Override
    public void resetVerifyState() {

    }

    private void updateNextButton() {
        // Uses the same emptiness test as the click handler. It runs after every text change, so
        // the button follows the field's content.
        if (TextUtils.isEmpty(phoneInput.getEditText().getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    protected int getControlOffset() {
        // The control bar is lifted by 46 dp, converted to pixels for the current screen by
        // DeviceInfoUtil.dipToPx.
        return DeviceInfoUtil.dipToPx(46.0F);
    }

    @Override
    public void onTokenReceived(String token) {

    }

    @Override
    public void onFailure(int status, String error) {

    }


}
