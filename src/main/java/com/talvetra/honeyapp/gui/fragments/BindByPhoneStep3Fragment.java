/*
 * The third step of a phone binding flow, where the user enters a six-digit code into a segmented
 * input. The code is checked together with the MD5 of the password kept by the host activity. When
 * that check succeeds, a second request either binds the phone or changes the already bound phone,
 * and its success closes the host activity with a RESULT_OK intent. The code input stays disabled,
 * and the next button cannot enable, until loadPhone has filled the phone field.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.AccountChangePhoneRequest;
import com.talvetra.honeyapp.api.BindPhoneRequest;
import com.talvetra.honeyapp.api.RegVerifyCodeRequest;
import com.talvetra.honeyapp.api.beans.AccountBindBindPhone;
import com.talvetra.honeyapp.api.beans.AccountBindChangePhone;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gui.activities.HoneyProfileBindAccountActivity;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.views.CodeInputView;
import com.talvetra.molive.gui.common.view.EmoteTextView;

public class BindByPhoneStep3Fragment extends BaseBindUnbindPhoneFragment {

    /**
     * Segmented code input whose completion callbacks store the code and drive the next button.
     */
    CodeInputView codeInput;
    ImageButton nextButton;
    EmoteTextView tipsText;

    /**
     * Last complete code reported by the input; it stays null until the first onInputComplete.
     */
    String code;
    /**
     * Phone used only by updateNextButton, and left empty until loadPhone sets it.
     */
    String phone = "";


    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_bind_step_3_phone;
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        codeInput =  (CodeInputView)findViewById(R.id.input_view);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        tipsText = (EmoteTextView)findViewById(R.id.tips_num);

        // This local variable hides the phone field, so the field stays empty here and
        // updateNextButton below keeps the button disabled.
        String phone = ((HoneyProfileBindAccountActivity)getActivity()).getmSignUpPhoneNum();
        tipsText.setText(String.format(getString(R.string.honey_your_verify_codet_tips ), phone));
        // Typing is blocked until loadPhone enables the field.
        codeInput.getEditText().setEnabled(false);
        updateNextButton();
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
                // The pager can be null here, so the back action is guarded; when present it
                // returns to index 1.
                if( getViewPager() != null ) {
                    getViewPager().setCurrentItem(1, true);
                }

            }
        });

        codeInput.setNextActionEnable(new CodeInputView.NextActionListener() {
            @Override
            public void onInputComplete(String code) {
                // The code is stored in the outer field, because the next button's click reads it
                // from there.
                BindByPhoneStep3Fragment.this.code = code;
                updateNextButton();
            }

            @Override
            public void onInputIncomplete() {
                // Any incomplete input disables the button right away, even though the stored code
                // keeps its last complete value.
                nextButton.setEnabled(false);
            }
        });



        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Phone and password are read from the host activity as finals, so both nested
                // callbacks see the values from the moment of the click.
                final String phone = ((HoneyProfileBindAccountActivity)getActivity()).getmSignUpPhoneNum();
                final String psw  = ((HoneyProfileBindAccountActivity)getActivity()).getmPsw();

                // The code is verified first, with the password sent as an MD5 hex string and an
                // empty fourth argument; the bind or change request is only posted after this
                // succeeds.
                new RegVerifyCodeRequest(phone, code ,
                       StringUtils.md5Hex(psw),"")
                        .holdBy(((HoneyProfileBindAccountActivity)getActivity())).post(new ApiCallback() {

                    @Override
                    public void onSuccess(ApiBean bean) {
                        super.onSuccess(bean);


                        // The host's bind state picks the follow-up: an unbound account gets
                        // BindPhoneRequest, a bound one gets AccountChangePhoneRequest, and both
                        // reuse the same hashed password, phone and code.
                        if( !((HoneyProfileBindAccountActivity)getActivity()).isBind() ) {

                            new BindPhoneRequest(StringUtils.md5Hex(
                                    psw), phone ,code ).holdBy(((HoneyProfileBindAccountActivity)getActivity())).post(new ApiCallback<AccountBindBindPhone>() {
                                @Override
                                public void onSuccess(AccountBindBindPhone bean) {
                                    super.onSuccess(bean);

                                    Intent intent = new Intent();
                                    // Returns the server's name as "phone", "isbind" true and the
                                    // server message as "em" to the activity that started the
                                    // host.
                                    intent.putExtra("phone", bean.getData().getName());
                                    intent.putExtra("isbind", true);
                                    intent.putExtra("em", bean.getEm());
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onError(int ec, String em) {
                                    super.onError(ec, em);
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

                        } else {

                            new AccountChangePhoneRequest(StringUtils.md5Hex(
                                    psw), phone ,code ).holdBy(((HoneyProfileBindAccountActivity)getActivity())).post(new ApiCallback<AccountBindChangePhone>() {
                                @Override
                                public void onSuccess(AccountBindChangePhone bean) {
                                    super.onSuccess(bean);

                                    Intent intent = new Intent();
                                    // A phone change also reports "isbind" true, because the
                                    // account is still bound, now to the new number.
                                    intent.putExtra("phone", bean.getData().getName());
                                    intent.putExtra("isbind", true);
                                    intent.putExtra("em", bean.getEm());
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onError(int ec, String em) {
                                    super.onError(ec, em);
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

                    @Override
                    public void onError(int ec, String em) {
                        // Only a failed code check shows a toast; errors from the follow-up
                        // requests go to the default callback handling.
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
        });
    }

    @Override
    public void resetVerifyState() {

        // Refreshes the tip text from the host's current phone and empties every segment of the
        // code input.
        String phone = ((HoneyProfileBindAccountActivity)getActivity()).getmSignUpPhoneNum();
        tipsText.setText(String.format(getString(R.string.honey_your_verify_codet_tips ), phone));
        codeInput.clearAll();
    }


    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onNationalCodeSelected(String nationalCode) {
    }

    @Override
    protected View getResendCodeView() {
        // There is no resend control on this step.
        return null;
    }

    @Override
    protected int getControlOffset() {
        // The control offset is 60dp converted to pixels.
        return DeviceInfoUtil.dipToPx(60);
    }

    /**
     * Looks up the phone from either host activity type; any other host leaves the field
     * unchanged. A non-empty phone is shown in the formatted tip, and otherwise a generic tip is
     * shown. Input is then enabled and the button state is checked again.
     */
    public void loadPhone() {
        if(getActivity() instanceof HoneySignInUpActivity) {
            phone = ((HoneySignInUpActivity)getActivity()).getmSignUpPhoneNum();
        } else if(getActivity() instanceof HoneyProfileBindAccountActivity ) {
            phone = ((HoneyProfileBindAccountActivity)getActivity()).getmSignUpPhoneNum();
        }
        if (!TextUtils.isEmpty(phone)) {
            tipsText.setText(String.format(getString(R.string.honey_your_verify_codet_tips), phone));
        } else {
            tipsText.setText(getString(R.string.honey_your_verify_codet_tips2));
        }
        codeInput.getEditText().setEnabled(true);
        updateNextButton();
    }


    private void updateNextButton() {
        // The button needs a phone and a code of at least six characters: with phone "" or code
        // "12345" it stays disabled.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || code.length() < 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onTokenReceived(String token) {

    }

    @Override
    public void onFailure(int errorNum, String errorMsg) {

    }


}
