/*
 * Base for one-shot API calls: a subclass fixes the bean type T, the constructor builds the URL
 * and common params, and start() hands a SimpleApiCallback to an UploadRequest that posts the
 * request. UploadRequest reports back through onError, onProgress and onResponse; the running flag
 * lets only the first terminal event count, and release() clears it along with this object's entry
 * in the static instances map. A response body is parsed on a worker executor by
 * ResponseParseTask, which posts the result to the main poster, where HttpResponseForwarder turns
 * it into onSuccess or onError, then onFinish. Status 403 is handled globally by logging out and
 * returning to the splash screen.
 */
package com.talvetra.honeyapp.api.request;

import android.app.Activity;
import android.view.View;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.TransitionUtils;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.clip.UndoEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.foundation.location.LocationHelper;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T extends ApiBean> implements UploadRequest.Callback {

  /**
   * 线程上下文中返回的结果
   */
  public interface ResponseCallback {
    /**
     * Receives the parsed response after ResponseDeliverTask is posted through ThreadManager's
     * main poster.
     */
    void onResult(ApiResponse response);
  }

  public static final String KEY_RESPONSE_CODE = "";
  public static final String KEY_RESPONSE_MESSAGE = "";
  public static final String KEY_DATA = "data";

  /**
   * Handled by handleGlobalError, which logs the user out instead of passing the error to the
   * caller.
   */
  public static final int CODE_FORBIDDEN = 403;

  //服务器返回异常
  public static final int CODE_ABNORMAL = -1;
  //解析失败
  public static final int CODE_PARSE_ERROR = -2;
  //resposne error
  public static final int CODE_RESPONSE_ERROR = -3;

  //地址加载失败
  public static final int CODE_URL_ERROR = -1;
  //网络错误
  public static final int CODE_NETWORK_ERROR = -2;
  /**
   * Parse-side codes (-1 to -3) and transport-side codes from buildErrorResponse (-1 to -3) share
   * values, so a code alone does not tell a network error from a parse error.
   */
  public static final int CODE_BEAN_ERROR = -3;

  /**
   * isSuccessCode also accepts 0, so either 200 or 0 counts as success.
   */
  public static final int CODE_OK = 200;


  /**
   * Resolved once when the class is initialised, so the strings stay as they were looked up then.
   */
  public static final String MSG_SERVER_ABNORMAL = DeviceInfoUtil.getStringRes(R.string.errormsg_server_abnormal);
  public static final String MSG_SERVER_ERROR = DeviceInfoUtil.getStringRes(R.string.errormsg_server_error);

  /**
   * Http请求日志处理器
   */
  TaggedLogger logger = new TaggedLogger("https");
  /**
   * 实际执行请求的call
   */
  public UploadRequest call;

  /**
   * 接口回调
   */
  protected SimpleApiCallback callback;

  /**
   * 请求单例实例容器
   */
  protected static HashMap<String, WeakReference<HttpRequest>> instances = new HashMap();

  /**
   * Set by doRequest and doRequestSync and cleared by release(); once it is false, onError,
   * onResponse and cancel do nothing.
   */
  protected boolean running;

  protected Map<String, String> params;

  /**
   * Extra values handed to UploadRequest; addAuthParams puts SESSIONID here when the URL matches.
   */
  protected Map<String, String> settings;
  /**
   * Stays null unless set, and is passed to UploadRequest as is.
   */
  protected FileParam[] parts = null;
  protected String url = "";

  /**
   * 接口url
   *
   * @param uri 接口uri
   */
  protected HttpRequest(String uri) {
    params = new NullSafeMap();
    settings = new HashMap<>();
    url = ApiUrls.buildApiUrl(uri);
    // URIs accepted by ApiUrls.isAllowedUrl get only the base params; all others go through
    // addAuthParams, which may also add session settings.
    if (ApiUrls.isAllowedUrl(uri)) {
      addBaseParams(params, settings, url);
    } else {
      addAuthParams(params, settings, url);
    }
  }

  /**
   * 启动请求
   *
   * @param listener
   */
  public void start(SimpleApiCallback<T> listener) {
    // The callback must be set before doRequest because every completion path reads it; a null
    // listener still runs the call but sends no notifications.
    this.callback = listener;
    doRequest();

  }

  /**
   * 取消请求
   */
  public void cancel() {
    // release comes first so that running is false before the call is cancelled; a late onError or
    // onResponse then fails its isRunning check and delivers nothing. The callback receives
    // onStart here, not onError or onFinish.
    if (isRunning()) {
      logger.debug("Http cancel, url:" + url);
      release();
      call.cancel();
      notifyStart();
    }
  }

  protected void doRequest() {
    running = true;
    // createCall throws AssertionError on a second run, so each instance sends at most one
    // request.
    createCall();
    call.post();
  }

  protected void doRequestSync() {
    running = true;
    createCall();
    // Same setup as doRequest, but it issues UploadRequest.get() instead of post().
    call.get();
  }

  @Override
  public void onError(int errorType) {
    if (isRunning()) {
      release();
      if (callback != null) {
        // The error response is stored on the callback before onError so handlers can read
        // callback.response, and onFinish follows. With no callback the error is dropped after
        // release.
        ApiResponse response = buildErrorResponse(errorType);
        callback.response = response;
        notifyFailure(response.getErrorCode(), response.getErrorMessage());
        notifyFinish();
      }
    }
  }

  /**
   * 响应解析放在子线程中处理
   *
   * @param response
   */
  @Override
  public void onResponse(final okhttp3.Response response) {
    if (isRunning()) {
      // The request is released before parsing starts, so a cancel() during parsing is a no-op and
      // the result is still delivered.
      release();
      final ResponseCallback responseCallback = HttpResponseForwarder.wrap(this);
      deliverResponse(response, responseCallback);
    }
  }

  @Override
  public void onProgress(float progress) {
    // Not gated by running, so progress can still reach the callback after release or cancel.
    if (callback != null) {
      callback.onProgress(progress);
    }
  }

  /**
   * 在子线程中解析响应
   *
   * @param response         response
   * @param responseCallback listener
   */
  protected void deliverResponse(okhttp3.Response response, ResponseCallback responseCallback) {
    // ResponseParseTask parses on the RIGHT_NOW executor, then hands the result to
    // responseCallback on the main poster.
    ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(ResponseParseTask.create(this, response, responseCallback));
  }


  /**
   * 响应解析
   *
   * @param response
   * @return
   */
  protected ApiResponse<T> parseResponse(okhttp3.Response response) {
    // A non-2xx response keeps its HTTP status and message: a 404 becomes errorCode 404, which
    // isSuccessCode rejects.
    ApiResponse responseModel = null;
    if (response != null) {
      if (response.isSuccessful()) {
        try {
          // body().string() reads the whole body; a read failure maps to CODE_RESPONSE_ERROR.
          responseModel = parseJson(response.body().string());
        } catch (IOException e) {
          responseModel = new ApiResponse();
          responseModel.setErrorCode(CODE_RESPONSE_ERROR);
          responseModel.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_response_err));
        }
      } else {
        responseModel = new ApiResponse();
        responseModel.setErrorCode(response.code());
        responseModel.setErrorMessage(response.message());
      }
    }
    // Reached only with a null response, because every other branch builds a model.
    if (responseModel == null) {
      responseModel = new ApiResponse();
    }
    return responseModel;
  }

  /**
   * 获取具体的json对象
   *
   * @param responseJson json字符串
   * @return model
   */
  protected ApiResponse<T> parseJson(String responseJson) {
    ApiResponse<T> responseModel = new ApiResponse();
    // The raw JSON is kept even when parsing fails, so HttpResponseForwarder can log it.
    responseModel.setResponseJson(responseJson);
    try {
      JSONObject responseModelJson = new JSONObject(responseJson);
      // A body without the code key is treated as an abnormal server reply and is not mapped to a
      // bean.
      if (responseModelJson.has(KEY_RESPONSE_CODE)) {
        responseModel.setErrorCode(responseModelJson.optInt(KEY_RESPONSE_CODE));
        responseModel.setErrorMessage(responseModelJson.optString(KEY_RESPONSE_MESSAGE, ""));
        try {
          // T is read from the runtime class's generic superclass, so the instance must come from
          // a class that directly extends HttpRequest with a concrete type, e.g. class FooRequest
          // extends HttpRequest<FooBean>. Otherwise the cast throws and is caught below as
          // CODE_RESPONSE_ERROR. The whole response JSON, not just its data field, is mapped onto
          // T.
          Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
          T bean = (T) GsonHelper.getInstance().fromJson(responseJson, type);
          responseModel.setBean(bean);
        } catch (Exception e) {
          String msg = "" + getClass().getSimpleName() + "\n"
                  + " url:" + url + "\n"
                  + "error:" + e.toString() + "\n"
                  + "response:" + responseJson;
          // In debug mode the failure details also appear in a dialog on the current activity, if
          // one is open and not finishing.
          if (AppManager.getInstance().isDebugMode()) {
            final Activity activity = AppManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
              HalfAlertDialog dialog = HalfAlertDialog.create(activity, msg, (android.view.View.OnClickListener) null, null);
              dialog.show();
            }
          }
          logger.error(msg);
          responseModel.setErrorCode(CODE_RESPONSE_ERROR);
          responseModel.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_response_err));
        }
      } else {

        responseModel.setErrorCode(CODE_ABNORMAL);
        responseModel.setErrorMessage(MSG_SERVER_ABNORMAL);
      }
    } catch (JSONException e) {
      // The body is not valid JSON.
      responseModel.setErrorCode(CODE_PARSE_ERROR);
      responseModel.setErrorMessage(MSG_SERVER_ERROR);
    }
    return responseModel;
  }

  /**
   * 构建错误
   *
   * @param errorType 错误类型
   * @return ResponseModel
   */
  protected ApiResponse<T> buildErrorResponse(int errorType) {
    ApiResponse<T> responseModel = new ApiResponse();
    // Error types 1, 2 and 3 map to URL, network and bean errors; any other value returns an
    // ApiResponse with no code or message set.
    if (errorType == 1) {
      responseModel.setErrorCode(CODE_URL_ERROR);
      responseModel.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_url_err));
    }
    if (errorType == 2) {
      responseModel.setErrorCode(CODE_NETWORK_ERROR);
      responseModel.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_network_err));
    }
    if (errorType == 3) {
      responseModel.setErrorCode(CODE_BEAN_ERROR);
      responseModel.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_response_err));

      String msg = getClass().getSimpleName() + "\n"
              + " url:" + url;
      if (AppManager.getInstance().isDebugMode()) {
        final Activity activity = AppManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
          HalfAlertDialog dialog = HalfAlertDialog.create(activity, msg, (android.view.View.OnClickListener) null, null);
          dialog.show();
        }
      }
      logger.error(msg);
    }

    return responseModel;
  }

  /**
   * 构建HTTP请求
   */
  protected void createCall() {
    // A request object cannot be restarted, even after cancel or completion; each send needs a new
    // instance.
    if (call != null) {
      throw new AssertionError("one instance do request more than once");
    }
    call = new UploadRequest(this, url, params, parts, settings);
  }

  public boolean isRunning() {
    return running;
  }

  protected void release() {
    // instances is static and keyed by class name, so it tracks at most one request per class. The
    // entry is removed only when it points at this object, which leaves a newer request's entry in
    // place.
    WeakReference<HttpRequest> requestRef = instances.get(getClass().getName());
    if (requestRef != null) {
      if (requestRef.get() == this) {
        removeInstance();
      }
    }
    running = false;
  }

  protected synchronized void removeInstance() {
    // Repeats the identity check inside the synchronized method before removing the entry.
    WeakReference<HttpRequest> requestRef = instances.get(getClass().getName());
    if (requestRef != null && requestRef.get() == this) {
      instances.remove(getClass().getName());
    }
  }

  protected void notifySuccess(T t) {
    if (callback != null) {
      callback.onSuccess(t);
    }

  }

  protected void notifyFailure(int errcode, String errmsg) {
    if (callback != null) {
      callback.onError(errcode, errmsg);
    }

  }

  protected void notifyFinish() {
    if (callback != null) {
      callback.onFinish();
    }
  }

  protected void notifyStart() {
    if (callback != null) {
      callback.onStart();
    }
  }

  /**
   * 和LifeHolder绑定
   *
   * @param lifeHoldable
   * @return
   */
  public HttpRequest bindLifeHolder(LifeHolderOwner lifeHoldable) {
    // Owners without a life holder are ignored, and the request is still returned for chaining.
    if (lifeHoldable != null && lifeHoldable.getLifeHolder() != null) {
      lifeHoldable.getLifeHolder().addApiCall(this);
    }

    return this;
  }

  public HttpRequest bindLifeHolder(Object lifeHoldable) {
    // Lets callers pass any object; only LifeHolderOwner instances are bound.
    if (lifeHoldable != null && lifeHoldable instanceof LifeHolderOwner) {
      return bindLifeHolder((LifeHolderOwner) lifeHoldable);
    }
    return this;
  }

  public static boolean isSuccessCode(int errCode) {
    return errCode == CODE_OK || errCode == 0;
  }

  /**
   * 基础公共参数添加
   *
   * @param params
   */
  public void addAuthParams(Map<String, String> params, Map<String, String> setting, String url) {
    params.put("lat", LocationHelper.getLatitude());
    params.put("lng", LocationHelper.getLongitude());
    params.put("uuid", DeviceId.getDeviceId());
    params.put("molive_uid", DeviceInfoUtil.getHashedImei());
    params.put("", UserManager.getInstance().getUserId());
    // Only URLs that pass this StringUtils.matches check also carry the session id and device id
    // in settings.
    if (StringUtils.matches("", url)) {
      setting.put("SESSIONID", UserManager.getInstance().getSessionId());
      setting.put("", DeviceId.getDeviceId());
    }
  }

  public void addBaseParams(Map<String, String> params, Map<String, String> setting, String url) {
    params.put("lat", LocationHelper.getLatitude());
    params.put("lng", LocationHelper.getLongitude());
    params.put("uuid", DeviceId.getDeviceId());
    params.put("molive_uid", DeviceInfoUtil.getHashedImei());
    params.put("", UserManager.getInstance().getUserId());
  }

  public static boolean handleGlobalError(int errorCode, String msg) {
    boolean isHandle=true;
    // A 403 returns true so that HttpResponseForwarder skips onError. If an activity is open, a
    // non-cancelable dialog shows the message, and its click logs out, finishes that activity and
    // opens the splash screen. Without an activity, the logout and navigation happen at once and
    // an UndoEvent is posted.
    if (errorCode == CODE_FORBIDDEN && AppManager.getInstance().getCurrentActivity() != null) {
      HalfAlertDialog dialog = HalfAlertDialog.create(AppManager.getInstance().getCurrentActivity(), msg,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  UserManager.getInstance().onLogout(1, "");
                  AppManager.getInstance().getCurrentActivity().finish();
                  UrlRouter.navigate(UrlRouter.splashUrl(), TransitionUtils.TransitionType.GROW_FADE);
                }
              });
      dialog.setCancelable(false);
      dialog.show();
    } else if (errorCode == CODE_FORBIDDEN) {
      UserManager.getInstance().onLogout(1, "");
      UrlRouter.navigate(UrlRouter.splashUrl(), TransitionUtils.TransitionType.GROW_FADE);
      SystemEventPoster.postEvent(new UndoEvent());
    } else {
      // Any other code only shows a toast and returns false, so the caller's onError also runs.
      MessageToaster.showShortText(msg);
      isHandle = false;
    }
    return isHandle;
  }
}
