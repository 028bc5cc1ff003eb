// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): the captcha controller
// that the dialog, the button and their listeners report to.
package com.geetest.gt3unbindsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.geetest.gt3unbindsdk.Bind.GT3GeetestUtilsBind;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GT3GeetestUtils {

    /** The states that the captcha button shows. */
    public interface GeetestStateListener {
        void onReady();

        void onLocked();

        void onAjaxFinished();

        void onScanning();

        void onWaiting();

        void onSuccess();

        void onReset();

        void onFailure(String message, String errorCode);

        void onLogoEnabled();

        void onLogoDisabled();
    }

    /** What the captcha button hears of the dialog. */
    public interface GT3ButtonListener {
        void onDialogReady();

        void onDialogLoaded();

        void onDialogClosed();

        void onError(String message, String errorCode);
    }

    static GT3GtDialog dialog;

    final Context context;
    GT3GeetestUtilsBind.GT3Listener gtListener;
    GT3ButtonListener gt3ButtonListener;
    AppValidateTask gtappvalidatetask;
    boolean noerror = true;
    boolean iserror;
    String error;
    String errorcode;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void setGtListener(GT3GeetestUtilsBind.GT3Listener listener) {
        gtListener = listener;
    }

    public void setButtonListener(GT3ButtonListener listener) {
        gt3ButtonListener = listener;
    }

    void gt3Testdismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Adds the app's second-step parameters to the dialog's result and hands the whole to the
     * listener, whose server does the second check.
     */
    class AppValidateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... results) {
            try {
                JSONObject json = new JSONObject(results[0]);
                Map<String, String> second = gtListener == null ? null : gtListener.gt3SecondResult();
                if (second != null) {
                    for (Map.Entry<String, String> e : second.entrySet()) {
                        json.put(e.getKey(), e.getValue());
                    }
                }
                return json.toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (gtListener == null) {
                return;
            }
            if (result == null) {
                gtListener.gt3DialogOnError("invalid captcha result");
            } else {
                gtListener.gt3DialogSuccessResult(result);
                gt3Testdismiss();
            }
        }
    }
}
