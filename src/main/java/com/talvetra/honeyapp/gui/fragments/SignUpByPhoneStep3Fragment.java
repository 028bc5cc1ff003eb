/*
 * Runs the third page of the phone sign-up flow, where the user enters the code. It reads the
 * phone number and password that the earlier pages stored on HoneySignInUpActivity. It posts a
 * RegVerifyCodeRequest carrying the digested password, and moves to page index 4 when the request
 * succeeds. The code field starts disabled and phone starts empty; onEnterStep must be called when
 * the page becomes current to load the number and enable input. Until then the next button cannot
 * become enabled.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.RegVerifyCodeRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.views.CodeInputView;
import com.talvetra.molive.gui.common.view.EmoteTextView;

public class SignUpByPhoneStep3Fragment extends BaseSignByPhoneFragment {

    CodeInputView codeInput;
    ImageButton nextButton;
    EmoteTextView tipsView;

    /**
     * phone stays "" and code stays null until onEnterStep and onInputComplete set them. Those
     * initial values keep updateNextButtonState returning disabled.
     */
    String phone = "";
    String code;



    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_sign_up_step_3_phone;
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        codeInput = (CodeInputView) findViewById(R.id.input_view);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        tipsView = (EmoteTextView) findViewById(R.id.tips_num);
        // The tip shows the stored number when one exists, and a generic text otherwise. initDatas
        // and onEnterStep repeat this.
        String sendedPhone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();
        if (!TextUtils.isEmpty(sendedPhone)) {
            tipsView.setText(String.format(getString(R.string.honey_your_verify_codet_tips), sendedPhone));
        } else {
            tipsView.setText(getString(R.string.honey_your_verify_codet_tips2));
        }

        // Input stays off until onEnterStep enables it, so the user cannot type a code before the
        // number is loaded.
        codeInput.getEditText().setEnabled(false);
        updateNextButtonState();
    }

    @Override

    protected void initDatas() {
        String sendedPhone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();
        if (!TextUtils.isEmpty(sendedPhone)) {
            tipsView.setText(String.format(getString(R.string.honey_your_verify_codet_tips), sendedPhone));
        } else {
            tipsView.setText(getString(R.string.honey_your_verify_codet_tips2));
        }

        // The runnable waits 300 ms on the input view, then makes the field focusable and forces
        // the soft keyboard open.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInput.getEditText().setFocusable(true);
                codeInput.getEditText().setFocusableInTouchMode(true);
                DeviceInfoUtil.showSoftInputForced(getActivity(), codeInput.getEditText());
            }
        }, 300);
    }

    @Override
    protected void initViews() {
        super.initViews();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to page index 2, but only when a pager is present.
                if (getViewPager() != null)
                    getViewPager().setCurrentItem(2, true);
            }
        });
        codeInput.setNextActionEnable(new CodeInputView.NextActionListener() {
            @Override
            public void onInputComplete(String code) {
                // The code is kept both in this field, which the next button sends, and on the
                // activity.
                SignUpByPhoneStep3Fragment.this.code = code;
                updateNextButtonState();
                ((HoneySignInUpActivity) getActivity()).setmCode(code);

            }

            @Override
            public void onInputIncomplete() {
                // An incomplete code disables the button directly, without going through
                // updateNextButtonState.
                nextButton.setEnabled(false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable shadows the phone field. The request uses the activity's
                // current value, not the value cached by onEnterStep.
                String phone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();
                String psw = ((HoneySignInUpActivity) getActivity()).getmPsw();
                // The password is sent through StringUtils.digest rather than as typed. The last
                // argument is an empty string, and the request is held by null instead of this
                // fragment.
                new RegVerifyCodeRequest(phone, code, StringUtils.digest(psw),"").holdBy(null).post(new ApiCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ApiBean bean) {
                        super.onSuccess(bean);
                        // Success moves to page index 4. On error the server message is toasted.
                        getViewPager().setCurrentItem(4, true);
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
        });
    }

    @Override
    public void resetVerifyState() {

        // Clears every entered digit of the code input.
        codeInput.clearAll();
    }

    /**
     * Loads the number into phone, refreshes the tip and enables input. Only after this call can
     * updateNextButtonState enable the button.
     */
    public void onEnterStep() {
        phone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();
        if (!TextUtils.isEmpty(phone)) {
            tipsView.setText(String.format(getString(R.string.honey_your_verify_codet_tips), phone));
        } else {
            tipsView.setText(getString(R.string.honey_your_verify_codet_tips2));
        }
        codeInput.getEditText().setEnabled(true);
        updateNextButtonState();
    }

    @Override
    protected int getControlOffset() {
        return DeviceInfoUtil.dipToPx(60.0F);
    }

    @Override
    public void onSignUpNext() {

    }

    @Override
    protected void doLoadMore() {

    }

    private void updateNextButtonState() {
        // For example, with phone "5551234" the code "12345" keeps the button disabled and
        // "123456" enables it. An empty phone keeps it disabled whatever the code is.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || code.length() < 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onTokenReceived(String checkOutToken) {

    }

    @Override
    public void onFailure(int errorNum, String errorMsg) {

    }

    @Override
    protected View getResendCodeView() {
        return null;
    }

    @Override
    protected void onNationalCodeSelected(String number) {

    }

}
