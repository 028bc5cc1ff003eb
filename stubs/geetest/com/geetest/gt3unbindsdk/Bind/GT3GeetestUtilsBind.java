// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): the captcha itself is
// Geetest's outside service and cannot be had, so when a captcha is asked for, the dialog answers
// as one that the user closed without solving it.
package com.geetest.gt3unbindsdk.Bind;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;

public class GT3GeetestUtilsBind {

    public interface GT3Listener {
        void gt3CloseDialog(int num);

        void gt3DialogReady();

        void gt3FirstResult(JSONObject jsonObject);

        Map<String, String> captchaApi1();

        boolean gtSetIsCustom();

        void gt3GetDialogResult(boolean status, String result);

        void gt3GetDialogResult(String message);

        Map<String, String> gt3SecondResult();

        void gt3DialogOnError(String message);

        void gt3DialogSuccessResult(String message);

        void gt3GeetestStatisticsJson(JSONObject jsonObject);
    }

    /** Code given to gt3CloseDialog when the user closes the captcha. */
    public static final int CLOSED_BY_USER = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GT3Listener listener;
    private JSONObject api1Json;

    public GT3GeetestUtilsBind(Context context) {
    }

    public void setGtListener(GT3Listener listener) {
        this.listener = listener;
    }

    /** The answer of the app's own first-step server (gt, challenge, success). */
    public void gtSetApi1Json(JSONObject json) {
        api1Json = json;
    }

    public void getGeetest(Context context, String api1Url, String api2Url, String lang) {
        final GT3Listener l = listener;
        if (l == null) {
            return;
        }
        if (api1Json == null) {
            l.gt3DialogOnError("no captcha parameters");
            return;
        }
        l.gt3FirstResult(api1Json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.gt3CloseDialog(CLOSED_BY_USER);
            }
        });
    }

    /** Whether a touch outside closes the dialog; this stand-in shows none. */
    public void setDialogTouch(boolean touch) {
    }

    /** No captcha dialog is shown by this stand-in. */
    public Dialog getDialog() {
        return null;
    }

    public void gt3TestFinish() {
    }

    public void gt3TestClose() {
    }

    public void cancelAllTask() {
        handler.removeCallbacksAndMessages(null);
    }

    public void cancelUtils() {
        cancelAllTask();
    }

    public void removeCallback() {
        listener = null;
    }
}
