/*
 * Runs phone verification through a Geetest captcha before an SMS code is sent. requestCaptcha
 * fetches the captcha config. If the config marks the captcha as on, it opens the Geetest dialog.
 * Otherwise it submits the SMS request right away with empty captcha values. The dialog's result
 * comes back through gt3GetDialogResult, which submits the SMS request with the challenge,
 * validate and seccode values. The outcome goes to the VerifyCallback set with setListener. init
 * must be called before requestCaptcha, because the dialog path uses the Geetest helper it
 * creates. sendVerifyCode reuses the action type stored by the last requestCaptcha call.
 */
package com.talvetra.honeyapp.kit;

import android.content.Context;
import android.text.TextUtils;

import com.geetest.gt3unbindsdk.Bind.GT3GeetestUtilsBind;
import com.google.gson.Gson;
import com.talvetra.honeyapp.api.CaptchaGeetestPreRequest;
import com.talvetra.honeyapp.api.RegSmsRequest;
import com.talvetra.honeyapp.api.RegVerifyCodeRequest;
import com.talvetra.honeyapp.api.beans.CaptchaGeetestPreBean;
import com.talvetra.honeyapp.api.beans.PhoneChangeVerifyCode;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaVerifier implements GT3GeetestUtilsBind.GT3Listener {

  public static final String TYPE_LOGIN = "login";
  public static final String TYPE_REGISTER = "register";
  public static final String TYPE_BIND = "bind";
  public static final String TYPE_UNBIND = "unbind";

  // gt的pre接口
  private final static String GEETEST_PRE_URL = "https://api.app.example/v1/captcha/geetest/pre";

  private final static String EMPTY_VALUE = "";

  /**
   * Created in init and used by every dialog callback below, so a call to requestCaptcha before
   * init fails once the captcha path is taken.
   */
  private GT3GeetestUtilsBind geetestUtils;
  Context context;
  VerifyCallback listener;
  /**
   * Set by requestCaptcha and read later by gt3GetDialogResult and sendVerifyCode, which run after
   * the user has acted, so they hold only the most recent request.
   */
  private String actionType;
  private String phoneNumber;
  // 初始化
  public void init(Context context) {
    this.context = context;
    // 初始化geetest
    geetestUtils = new GT3GeetestUtilsBind(context);
    geetestUtils.setGtListener(this);
  }

  public void release() {
    if (geetestUtils != null) {
      geetestUtils.cancelAllTask();
      geetestUtils.cancelUtils();
      geetestUtils.removeCallback();
    }
  }

  public void requestCaptcha(String phoneNum, String type) {
    phoneNumber = phoneNum;
    actionType = type;

    // 获取极验配置参数
    new CaptchaGeetestPreRequest()
        .post(
            new ApiCallback<CaptchaGeetestPreBean>() {
              @Override
              public void onSuccess(CaptchaGeetestPreBean bean) {
                super.onSuccess(bean);
                // The config bean is turned into JSON with Gson and parsed back into a JSONObject,
                // because the Geetest helper takes its first-stage parameters as a JSONObject.
                int success = bean.getData().getSuccess();
                Gson gson = new Gson();
                String jsonString = gson.toJson(bean.getData());
                try {
                  JSONObject parmas = new JSONObject(jsonString);
                  // A success value of 1 starts the interactive captcha. Any other value skips it
                  // and submits the SMS request with empty challenge, validate and seccode
                  // strings.
                  if (success == 1) { // 验证码
                    geetestUtils.gtSetApi1Json(parmas);
                    // 动态初始化，获得验证码二次验证序列号
                    geetestUtils.getGeetest(
                        context, // 上下文参数
                        GEETEST_PRE_URL, // 一次验证的URL
                        EMPTY_VALUE, // 二次验证URL，可传空字符串
                        null); // 自定义参数,可在第三方自定义添加参数
                    // Passing true lets touches on the dialog be handled as the SDK's dialog-touch
                    // option allows.
                    geetestUtils.setDialogTouch(true);
                  } else {
                    // 二次验证参数置空
                    submitVerification(phoneNum, type, "", "", "");
                  }
                } catch (JSONException e) {

                }
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                // A failed config request is passed on to the listener.
                super.onError(errorCode, errorMessage);
                if (listener != null) {
                  listener.onFailure(errorCode, errorMessage);
                }
              }

              @Override
              public void onStart() {
                super.onStart();
              }
            });
  }

  /** 提交验证 */
  private void submitVerification(
      String phoneNum, String action, String challenge, String validate, String seccode) {
    // Both paths end here: the captcha-less path from requestCaptcha and the dialog path from
    // gt3GetDialogResult.
    new RegSmsRequest(phoneNum, action, challenge, validate, seccode)
        .post(
            new ApiCallback<ApiBean>() {
              @Override
              public void onSuccess(ApiBean bean) {
                super.onSuccess(bean);
                // The dialog exists only on the captcha path, so the finish or close call is
                // skipped when the SMS request was sent without a captcha.
                if (geetestUtils != null && geetestUtils.getDialog() != null)
                  geetestUtils.gt3TestFinish();
                if (listener != null) {
                  listener.onVerified();
                }
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // On failure the dialog is closed and the listener is told.
                if (geetestUtils != null && geetestUtils.getDialog() != null)
                  geetestUtils.gt3TestClose();
                if (listener != null) {
                  listener.onFailure(errorCode, errorMessage);
                }
              }

              @Override
              public void onStart() {
                super.onStart();
              }
            });
  }

  /** 单独获取token */
  public void sendVerifyCode(String phoneNum, String code) {
    // The empty third argument and the stored actionType are passed as they are. If requestCaptcha
    // was never called, actionType is null.
    new RegVerifyCodeRequest(phoneNum, code, "", actionType)
        .post(
            new ApiCallback<PhoneChangeVerifyCode>() {
              @Override
              public void onSuccess(PhoneChangeVerifyCode bean) {
                super.onSuccess(bean);
                // The token is passed on only when a bean arrived and a listener is set. Otherwise
                // the success is dropped without notice.
                if (bean != null && listener != null)
                  listener.onTokenReceived(bean.getData().getToken());
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                if (listener != null) {
                  listener.onFailure(errorCode, errorMessage);
                }
              }

              @Override
              public void onStart() {
                super.onStart();
              }
            });
  }

  @Override
  public void gt3CloseDialog(int num) {}

  @Override
  public void gt3DialogReady() {}

  @Override
  public void gt3FirstResult(JSONObject jsonObject) {}

  /**
   * An empty map adds no custom parameters to the first-stage request.
   */
  @Override
  public Map<String, String> captchaApi1() {
    Map<String, String> map = new HashMap<>();
    return map;
  }

  @Override
  public boolean gtSetIsCustom() {
    return true;
  }

  @Override
  public void gt3GetDialogResult(boolean status, String result) {
    try {
      if (status) {
        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject != null) {
          // getString throws JSONException when a key is missing, so a result without all three
          // fields ends in the catch below and submits nothing.
          final String challenge = jsonObject.getString("geetest_challenge");
          final String validate = jsonObject.getString("geetest_validate");
          final String seccode = jsonObject.getString("geetest_seccode");

          // The SMS request is sent only when the stored phone number and all three captcha values
          // are non-empty. Otherwise the dialog is closed with no listener call.
          if (!TextUtils.isEmpty(phoneNumber)
              && !TextUtils.isEmpty(challenge)
              && !TextUtils.isEmpty(validate)
              && !TextUtils.isEmpty(seccode)) {

            submitVerification(phoneNumber, actionType, challenge, validate, seccode);
          } else {
            geetestUtils.gt3TestClose();
          }
        } else {
          geetestUtils.gt3TestClose();
        }
      }
    } catch (JSONException e) {

    }
  }

  @Override
  public void gt3GetDialogResult(String message) {}

  @Override
  public Map<String, String> gt3SecondResult() {
    Map<String, String> map = new HashMap<>();
    return map;
  }

  @Override
  public void gt3DialogOnError(String message) {
    // A dialog error cancels the helper's pending tasks. The listener is not told.
    geetestUtils.cancelAllTask();
  }

  @Override
  public void gt3DialogSuccessResult(String message) {}

  @Override
  public void gt3GeetestStatisticsJson(JSONObject jsonObject) {}

  public void setListener(VerifyCallback listener) {
    this.listener = listener;
  }

  public interface VerifyCallback {
    void onFailure(int errorCode, String errorMessage);

    void onVerified();

    void onTokenReceived(String token);
  }
}
