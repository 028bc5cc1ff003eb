/*
 * The second step of binding or unbinding a phone number, where the user types the SMS code for
 * the phone number held by the host activity. The resend control asks the verify presenter for a
 * captcha with purpose "bind" or "unbind". The next button passes the code to the presenter. The
 * token that comes back through onTokenReceived then either binds the phone or removes it. Either
 * request ends the host activity with a RESULT_OK intent. The host activity must be a
 * HoneyProfileBindAccountActivity, because every phone lookup here casts getActivity() to it.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.AccountBindWithTokenRequest;
import com.talvetra.honeyapp.api.AccountRemovePhoneRequest;
import com.talvetra.honeyapp.api.RegGetCodeRequest;
import com.talvetra.honeyapp.api.beans.AccountBindBindPhone;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.InputValidator;
import com.talvetra.honeyapp.gui.activities.HoneyProfileBindAccountActivity;
import com.talvetra.honeyapp.gui.views.LoginInputView;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;

public class BindByPhoneStep2Fragment extends BaseBindUnbindPhoneFragment {

    /**
     * Text field for the code; its right-hand text view is the resend control returned by
     * getResendCodeView.
     */
    LoginInputView verifyCodeInput;
    ImageButton nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_bind_step_2_phone;
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        verifyCodeInput =  (LoginInputView)findViewById(R.id.verify_code_tv);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        // Starts disabled, and only updateNextButton turns it on again once exactly six characters
        // are entered.
        nextButton.setEnabled(false);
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
                // The keyboard is hidden before leaving so it does not stay open over the first
                // page.
                hideKeyboard();
                // Goes back to pager index 0 with a smooth scroll.
                getViewPager().setCurrentItem(0, true);

            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = verifyCodeInput.getEditText().getText().toString();
                // The code is run through the password strength check, and only its LENGTH_SHORT
                // result is acted on, so a too-short code gets a toast and stops here.
                InputValidator.PasswordStrength type = InputValidator.
                        checkPasswordStrength(code);
                if (type == InputValidator.PasswordStrength.LENGTH_SHORT) {
                    MessageToaster.showShortText(getString(R.string.honey_your_verify_code));
                    return;
                }

                // With no presenter attached the click does nothing, and no message is shown.
                if( verifyPresenter != null ) {

                    String phone = ((HoneyProfileBindAccountActivity)getActivity()).getmSignUpPhoneNum();
                      // The phone number is always taken from the host activity at click time,
                      // never from a field of this fragment.
                      verifyPresenter.sendVerifyCode(phone, code);
                }
            }
        });

        verifyCodeInput.setOnTextInputViewListener(new LoginInputView.TextInputViewListener(){

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                if( verifyPresenter != null ) {

                    String phone = ((HoneyProfileBindAccountActivity) getActivity()).getmSignUpPhoneNum();
                    boolean isBind = ((HoneyProfileBindAccountActivity) getActivity()).isBind();
                    // The captcha purpose follows the host's bind state: an already bound account
                    // asks for an "unbind" code, otherwise a "bind" code.
                    if( isBind ) {
                        verifyPresenter.requestCaptcha(phone, "unbind");
                    } else {
                        verifyPresenter.requestCaptcha(phone, "bind");
                    }
                }
            }
        });

        // The button state is checked again after every edit, including the clearing done by
        // resetVerifyState.
        verifyCodeInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButton();
            }

        });
    }

    @Override
    public void resetVerifyState() {
        // Setting empty text fires the text watcher, so this also disables the next button.
        verifyCodeInput.getEditText().setText("");
    }

    private void updateNextButton() {
        String content = verifyCodeInput.getEditText().getText().toString();
        // Only a length of exactly six enables the button: "12345" and "1234567" both leave it
        // disabled, while "123456" enables it.
        if (TextUtils.isEmpty(content) || content.length() != 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    protected int getControlOffset() {
        // The control offset is 60dp converted to pixels for the current screen density.
        return DeviceInfoUtil.dipToPx(60);
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onNationalCodeSelected(String nationalCode) {
    }

    /**
     * Posts a request for a registration code to the host's phone number, bound to this fragment's
     * lifetime through holdBy. On success it moves the pager to index 2. On error it only shows
     * the server message.
     */
    public void sendVerifyCode() {

         String mRecordedPhone = ((HoneyProfileBindAccountActivity)getActivity()).getmSignUpPhoneNum();
          new RegGetCodeRequest(mRecordedPhone).holdBy(this).post(new ApiCallback() {
              @Override
              public void onSuccess(ApiBean bean) {
                  super.onSuccess(bean);
                  getViewPager().setCurrentItem(2, true);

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

    @Override
    public void onTokenReceived(String token) {
        String phone = ((HoneyProfileBindAccountActivity)getActivity()).getmSignUpPhoneNum();
        if( !((HoneyProfileBindAccountActivity)getActivity()).isBind() ) {

               new AccountBindWithTokenRequest(token, phone).holdBy((HoneyProfileBindAccountActivity) getActivity()).post(new ApiCallback<AccountBindBindPhone>() {
                        @Override
                        public void onSuccess(AccountBindBindPhone bean) {
                            super.onSuccess(bean);

                            hideKeyboard();
                            Intent intent = new Intent();
                            // The result carries the name returned by the server as "phone",
                            // "isbind" true and the server message as "em", for the activity that
                            // started the host.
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

                new AccountRemovePhoneRequest(token, phone).holdBy((HoneyProfileBindAccountActivity) getActivity()).post(new ApiCallback<ApiBean>() {
                    @Override
                    public void onSuccess(ApiBean bean) {
                        super.onSuccess(bean);
                        hideKeyboard();
                        Intent intent = new Intent();
                        // After removal the result reports an empty phone and "isbind" false, so
                        // the caller can clear its displayed number.
                        intent.putExtra("phone","");
                        intent.putExtra("isbind", false);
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
    protected View getResendCodeView() {
        return verifyCodeInput.getRightTv();
    }

    @Override
    public void onFailure(int errorNum, String errorMsg) {

    }
}
