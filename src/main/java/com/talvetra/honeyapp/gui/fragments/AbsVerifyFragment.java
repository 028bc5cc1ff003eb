/*
 * Base for screens that send a verification code and throttle resending it. onCreate makes one
 * CaptchaVerifier, with this fragment as its listener, and one 60-second ResendCodeTimer. When the
 * verifier calls onVerified, the timer starts: on each tick it disables the subclass's resend view
 * and shows the seconds left, and at the end it restores the resend text and enables the view
 * again. stopVerify cancels the countdown and releases the verifier; subclasses supply the resend
 * view and handle the country code picked in the dialog.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.kit.CaptchaVerifier;

public abstract class AbsVerifyFragment extends BaseHoneyLifeHoldFragment implements CaptchaVerifier.VerifyCallback {

    protected CaptchaVerifier verifyPresenter;

    protected ResendCodeTimer countDownTimer;

    protected NationalCodeDialogFragment nationalCodeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks keep the existing verifier and timer if onCreate runs again on the same
        // object.
        if (verifyPresenter == null) {
            verifyPresenter = new CaptchaVerifier();
            verifyPresenter.init(getActivity());
            verifyPresenter.setListener(this);
        }
        if (countDownTimer == null) {
            // 60000 ms in total, with one tick per 1000 ms.
            countDownTimer = new ResendCodeTimer(60000, 1000);
        }
    }

    @Override
    public void onVerified() {
        // The countdown and the toast happen only if the timer exists.
        if (countDownTimer != null) {
            countDownTimer.start();
            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_your_verify_codet_tips2));
        }
    }

    public class ResendCodeTimer extends CountDownTimer {

        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The view is fetched on each call; if it is null or not a TextView, the callback
            // changes nothing.
            if (getResendCodeView() != null && getResendCodeView() instanceof TextView) {
                TextView resendCodeTV = (TextView) getResendCodeView();
                resendCodeTV.setText(DeviceInfoUtil.getStringRes(R.string.honey_resend_verify_code));
                resendCodeTV.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getResendCodeView() != null && getResendCodeView() instanceof TextView) {
                TextView resendCodeTV = (TextView) getResendCodeView();
                // Seconds left, truncated by integer division: 45500 ms remaining shows 45.
                resendCodeTV.setText(String.format(DeviceInfoUtil.getStringRes(R.string.honey_count_down_tip), millisUntilFinished / 1000));
                resendCodeTV.setEnabled(false);
            }
        }
    }

    /**
     * Stops the countdown first, then releases the verifier.
     */
    public void stopVerify() {
        cancelCountDown();
        stopPresenter();
    }

    protected void cancelCountDown() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    protected void stopPresenter() {
        if (verifyPresenter != null) verifyPresenter.release();
    }

    protected void hideKeyboard() {
        DeviceInfoUtil.hideKeyboardOfFragment(this);
    }

    protected void showNationalCodePicker() {
        if (nationalCodeDialog == null) {
            // Created on first use and reused after that; each show registers a new listener that
            // forwards the chosen code to onNationalCodeSelected.
            nationalCodeDialog = NationalCodeDialogFragment.dispatchResume();
        }
        nationalCodeDialog.showWithListener(getFragmentManager(), "NationalCodeDialogFragment", new NationalCodeDialogFragment.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String code) {
                onNationalCodeSelected(code);
            }
        });
    }

    protected abstract void onNationalCodeSelected(String code);

    protected abstract View getResendCodeView();
}
