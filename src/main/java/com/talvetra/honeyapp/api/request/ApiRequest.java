/*
 * Serves as the base for typed HTTP calls: a subclass fixes the bean type T, the constructor turns
 * a relative path into a full URL and fills common parameters, and post or get hand them to an
 * HttpRequester that reports back through onResponse or onError. A reply is parsed into an
 * ApiResponse holding code, message, raw JSON and a Gson-built bean. It then reaches the
 * ApiCallback as setResponse, then onSuccess or onError, then onFinish. The mRunning flag makes
 * each instance deliver at most one outcome and drops late replies after cancel. A static
 * per-subclass registry lets the head-safe and tail-safe variants keep one live request per class.
 */
package com.talvetra.honeyapp.api.request;

import android.app.Activity;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.TransitionUtils;
import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.UndoEvent;
import com.talvetra.honeyapp.foundation.location.LocationHelper;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.router.UrlRouter;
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

/**
 * Http请求基类
 */
@SuppressWarnings("unused")
public class ApiRequest<T extends ApiBean> implements HttpRequester.ResponseCallback {

    protected String mUrl;
    /**
     * Public so executeTailSafe can reach an older instance's requester and cancel it; it stays
     * non-null after the first post, which is what makes a second post fail in createRequest.
     */
    public HttpRequester mRequester;
    protected SyncHttpRequest mSyncRequester;
    protected ApiCallback mCallback;
    private TaggedLogger mLog = new TaggedLogger("https");
    /**
     * Set when a request starts and cleared by resetRequest; onResponse, onError and cancel do
     * nothing while it is false.
     */
    protected boolean mRunning;
    protected Map<String, String> mParams = new NullSafeMap();
    protected FileParam[] mFiles = null;
    /**
     * Extra settings handed to HttpRequester and SyncHttpRequest beside the params; in this class
     * only setDefaultApiParams writes to it, including the session id.
     */
    protected Map<String, String> mSettings = new HashMap<>();

    //国际化
    public static final String EM_NOEC = DeviceInfoUtil.getStringRes(R.string.errormsg_server_abnormal);
    public static final String EM_JSONERROR = DeviceInfoUtil.getStringRes(R.string.errormsg_server_error);
    //错误码
    public static final int EC_URL_ERR = -1;
    public static final int EC_SUCCESS = 0;
    public static final int EC_DATAERROR = -3;
    public static final int EC_NOEC = -1;
    public static final int EC_JSONERROR = -2;
    public static final int EC_403 = 403;
    public static final int EC_NETWORK_ERR = -2;
    public static final int EC_RESPONSE_ERR = -3;
    public static final int EC_SERVER_ERR = -4;
    public static final String Ec = "";
    public static final String Em = "";
    public static final String Data = "data";


    /**
     * Maps a concrete subclass name to its one registered head- or tail-safe request; the weak
     * reference lets an abandoned request be collected, after which its slot counts as free.
     */
    protected static HashMap<String, WeakReference<ApiRequest>> sSafeRequestMap = new HashMap<>();

    //403弹框信息
    private static HalfAlertDialog m403AlertDialog;

    /**
     * The raw path, not the built URL, decides which parameter set applies; both setters are
     * overridable and run from this constructor, so an override runs before the subclass's own
     * field initializers.
     */
    protected ApiRequest(String url) {
        mUrl = ApiUrls.buildApiUrl(url);

        if (ApiUrls.isAllowedUrl(url)) {
            setSepcialApiParams(mParams, mSettings, mUrl);
        } else {
            setDefaultApiParams(mParams, mSettings, mUrl);
        }
    }

    /**
     * Returns the raw okhttp response without parsing it or calling resetRequest, so mRunning
     * stays true afterwards.
     */
    public okhttp3.Response syncGetRequest() throws IOException {
        return syncGet();
    }

    /**
     * Runs on the calling thread and returns the parsed result instead of using mCallback; an
     * IOException maps through handleError(2) to EC_NETWORK_ERR (-2).
     */
    public ApiResponse<T> postSync() {
        mLog.info("Http postSync, url:" + mUrl + ", params:" + mParams);
        okhttp3.Response response = null;
        ApiResponse<T> requestResponse = null;
        try {
            response = syncPost();
        } catch (IOException e) {
            e.printStackTrace();
            requestResponse = handleError(2);
        }

        if (requestResponse == null) {
            requestResponse = handleResponse(response);
        }
        if (requestResponse == null) {
            requestResponse = new ApiResponse<>();
        }
        if (requestResponse.isSuccess()) {
            mLog.info("Http success, url:" + mUrl + ", response:" + requestResponse.getResponseJson());
        } else {
            mLog.info("Http error, url:" + mUrl + "" + requestResponse.getErrorCode() + "" + requestResponse.getErrorMessage()
                    + ", response:" + requestResponse.getResponseJson());
        }

        resetRequest();

        return requestResponse;
    }

    public void post(ApiCallback<T> callback) {
        this.mCallback = callback;
        post();
    }

    /**
     * First request wins: if a live request of the same subclass is registered, this one is never
     * sent and its callback only hears performCancel.
     */
    public void postHeadSafe(ApiCallback<T> callback) {
        this.mCallback = callback;
        mLog.info("Http postHeadSafe, url:" + mUrl + ", params:" + mParams);
        if (executeHeadSafe()) {
            post();
        }
    }

    /**
     * Last request wins: any live request of the same subclass is cancelled and replaced in the
     * registry before this one is sent.
     */
    public void postTailSafe(ApiCallback<T> callback) {
        this.mCallback = callback;
        mLog.info("Http postTailSafe, url:" + mUrl + ", params:" + mParams);
        executeTailSafe();
        post();
    }

    /**
     * resetRequest runs before the requester is cancelled, so a reply that still arrives finds
     * isRunning false and is dropped.
     */
    public void cancel() {
        if (!isRunning()) {
            return;
        }
        mLog.info("Http cancel, url:" + mUrl);
        resetRequest();
        if (mRequester != null) {
            mRequester.cancel();
        }
        performCancel();
    }

    /**
     * A second post or get on the same instance throws from createRequest because mRequester is
     * never cleared; build a new instance to retry.
     */
    protected void post() {
        mRunning = true;
        createRequest();
        mRequester.post();
    }

    protected void get() {
        mRunning = true;
        createRequest();
        mRequester.get();
    }

    protected okhttp3.Response syncPost() throws IOException {
        mRunning = true;
        createSyncRequest();
        return mSyncRequester.post();
    }

    protected okhttp3.Response syncGet() throws IOException {
        mRunning = true;
        createSyncRequest();
        return mSyncRequester.get();
    }

    @Override
    public void onError(int errorCode) {
        if (!isRunning()) {
            return;
        }
        resetRequest();
        if (mCallback != null) {
            ApiResponse<T> requestResponse = handleError(errorCode);
            mCallback.setResponse(requestResponse);
            performError(requestResponse);
            performFinish();
        }
    }

    @Override
    public void onResponse(String resposne) {
        if (!isRunning()) {
            return;
        }

        resetRequest();

        // The callback sees setResponse first, then onSuccess or onError, then onFinish.
        final ApiResponse<T> requestResponse = handleResponse(resposne);
        if (mCallback != null) {
            mCallback.setResponse(requestResponse);
        }

        // Success means the parsed code is 200 or 0; a code such as 403 goes to performError,
        // which first passes the response to ResponseChecker.
        if (isSuccess(requestResponse.getErrorCode())) {
            performSuccess(requestResponse.getBean());
            mLog.info("Http success, url:" + mUrl + ", response:" + resposne);
        } else {
            performError(requestResponse);
            mLog.info("Http error, url:" + mUrl + "" + requestResponse.getErrorCode() + "" + requestResponse.getErrorMessage()
                    + ", response:" + resposne);
        }
        performFinish();
    }


    protected ApiResponse<T> handleResponse(okhttp3.Response rawResponse) {
        ApiResponse<T> resp = null;
        if (rawResponse != null) {
            // A non-2xx HTTP reply keeps the HTTP status and reason phrase as the error, e.g. 500
            // with its message, and the body is not read.
            if (!rawResponse.isSuccessful()) {
                resp = new ApiResponse<>();
                resp.setErrorCode(rawResponse.code());
                resp.setErrorMessage(rawResponse.message());
            } else {
                try {
                    resp = handleResponse(rawResponse.body().string());
                } catch (IOException e) {
                    resp = new ApiResponse<>();
                    resp.setErrorCode(EC_RESPONSE_ERR);
                    resp.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_response_err));
                    e.printStackTrace();
                }
            }
        }
        if (resp == null) {
            resp = new ApiResponse<>();
        }
        return resp;
    }

    /**
     * Parses twice: org.json first to pull the status code and message, then Gson over the whole
     * text to build T; the raw text is stored before parsing, so it stays available when parsing
     * fails.
     */
    protected ApiResponse<T> handleResponse(String resposne) {
        ApiResponse<T> requestResponse = new ApiResponse<>();
        android.util.Log.d("Honey",resposne);
        requestResponse.setResponseJson(resposne);
        try {
            JSONObject jresponse = new JSONObject(resposne);

            if (jresponse.has("")) {
                requestResponse.setErrorCode(jresponse.optInt(""));
                requestResponse.setErrorMessage(jresponse.optString("", ""));
            } else {
                // Without the status key the reply becomes EC_NOEC and no bean is built.
                requestResponse.setErrorCode(EC_NOEC);
                requestResponse.setErrorMessage(EM_NOEC);
                return requestResponse;
            }

            T bean = null;
            // The ParameterizedType cast only works when the concrete class extends ApiRequest
            // with a type argument, e.g. class FooRequest extends ApiRequest<FooBean>; a subclass
            // of FooRequest with no type argument of its own throws ClassCastException, which the
            // catch turns into EC_RESPONSE_ERR.
            try {
                // 取泛型T的类字面值
                Type type = ((ParameterizedType) getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0];
                bean = (T) GsonHelper.getInstance().fromJson(resposne, type);
                requestResponse.setBean(bean);
            } catch (Exception e) {
                String error = "" + getClass().getSimpleName() + "\n url:" + mUrl + "\nerror:" + e.toString() + "\nresponse:" + resposne;
                if (AppManager.getInstance().isDebugMode()) {
                    Activity activity = AppManager.getInstance().getCurrentActivity();
                    if (null != activity && !activity.isFinishing()) {
                        HalfAlertDialog dialog = HalfAlertDialog.create(activity
                                , error, (android.view.View.OnClickListener) null, null);
                        dialog.show();
                    }
                }
                mLog.error(error);

                // A Gson failure overwrites the server's code, so the caller sees EC_RESPONSE_ERR
                // even if the server reported success.
                requestResponse.setErrorCode(EC_RESPONSE_ERR);
                requestResponse.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_response_err));
                e.printStackTrace();
            }
        } catch (JSONException e) {
            requestResponse.setErrorCode(EC_JSONERROR);
            requestResponse.setErrorMessage(EM_JSONERROR);
            e.printStackTrace();
        }
        return requestResponse;
    }

    /**
     * Maps a numeric failure kind: 1 to EC_URL_ERR, 2 to EC_NETWORK_ERR, 3 to EC_RESPONSE_ERR and
     * 4 to EC_SERVER_ERR; any other value returns a bare ApiResponse, and only kind 3 logs and, in
     * debug mode, shows a dialog.
     */
    protected ApiResponse<T> handleError(int errorCode) {
        ApiResponse<T> requestResponse = new ApiResponse<>();
        if (errorCode == 1) {
            requestResponse.setErrorCode(EC_URL_ERR);
            requestResponse.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_url_err));
        }
        if (errorCode == 2) {
            requestResponse.setErrorCode(EC_NETWORK_ERR);
            requestResponse.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_network_err));
        }
        if (errorCode == 4) {
            requestResponse.setErrorCode(EC_SERVER_ERR);
            requestResponse.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_server_err));
        }
        if (errorCode == 3) {
            requestResponse.setErrorCode(EC_RESPONSE_ERR);
            requestResponse.setErrorMessage(DeviceInfoUtil.getStringRes(R.string.em_response_err));

            String error = "" + getClass().getSimpleName() + "\n url:" + mUrl;
            if (AppManager.getInstance().isDebugMode()) {
                Activity activity = AppManager.getInstance().getCurrentActivity();
                if (null != activity && !activity.isFinishing()) {
                    HalfAlertDialog dialog = HalfAlertDialog.create(activity
                            , error, (android.view.View.OnClickListener) null, null);
                    dialog.show();
                }
            }
            mLog.error(error);
        }

        return requestResponse;
    }

    protected void createRequest() {
        if (mRequester != null) {
            throw new AssertionError("one instance do request more than once");
        }
        mRequester = new HttpRequester(this, mUrl, mParams, mFiles, mSettings);
    }

    protected void createSyncRequest() {
        if (mSyncRequester != null) {
            throw new AssertionError("one instance do request more than once");
        }
        mSyncRequester = new SyncHttpRequest(mUrl, mParams, mFiles, mSettings);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Drops this instance's registry entry, if it still owns it, before clearing the flag.
     */
    protected void resetRequest() {
        WeakReference<ApiRequest> safeReference = sSafeRequestMap.get(getClass().getName());
        // The identity check keeps an older request that finishes late from removing a newer
        // request's registration after tail-safe replacement.
        if (safeReference != null && safeReference.get() == this) {
            clearSafe();
        }
        mRunning = false;
    }

    protected synchronized void clearSafe() {
        WeakReference<ApiRequest> safeReference = sSafeRequestMap.get(getClass().getName());
        if (safeReference != null && safeReference.get() == this) {
            sSafeRequestMap.remove(getClass().getName());
        }
    }

    protected synchronized boolean executeHeadSafe() {
        WeakReference<ApiRequest> safeReference = sSafeRequestMap.get(getClass().getName());
        // A registered request counts as live until it resets or is garbage collected; while it
        // lives this one is not registered and the caller skips post.
        if (safeReference != null && safeReference.get() != null) {
            performCancel();
            return false;
        } else {
            safeReference = new WeakReference<>(this);
            sSafeRequestMap.put(getClass().getName(), safeReference);
        }
        return true;
    }

    protected synchronized boolean executeTailSafe() {
        WeakReference<ApiRequest> safeReference = sSafeRequestMap.get(getClass().getName());
        if (safeReference != null && safeReference.get() != null) {
            ApiRequest request = safeReference.get();
            // Cancels the old request's transfer and notifies its callback but leaves its running
            // flag set; its later resetRequest no longer finds itself in the map.
            if (request.mRequester != null) {
                request.mRequester.cancel();
            }
            request.performCancel();
            sSafeRequestMap.remove(getClass().getName());
        }
        safeReference = new WeakReference<>(this);
        sSafeRequestMap.put(getClass().getName(), safeReference);
        return true;
    }

    protected void performSuccess(T bean) {
        if (mCallback != null) {
            mCallback.onSuccess(bean);
        }
    }

    /**
     * ResponseChecker sees every failed response before the callback gets the code and message.
     */
    @SuppressWarnings("unchecked")
    protected void performError(ApiResponse requestResponse) {
        ResponseChecker.checkResponse(requestResponse);
        performError(requestResponse.getErrorCode(), requestResponse.getErrorMessage());
    }

    protected void performError(int errorCode, String errorMsg) {
        if (mCallback != null) {
            mCallback.onError(errorCode, errorMsg);
        }
    }

    protected void performFinish() {
        if (mCallback != null) {
            mCallback.onFinish();
        }
    }

    /**
     * Cancellation reaches the callback through onStart, and cancel() itself never follows it with
     * onFinish.
     */
    protected void performCancel() {
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    /**
     * Attaches this request to the owner's life holder when both exist, otherwise leaves it
     * untouched; returns this for chaining.
     */
    public ApiRequest holdBy(LifeHolderOwner holder) {
        if (holder != null && holder.getLifeHolder() != null) {
            holder.getLifeHolder().addRequest(this);
        }
        return this;
    }

    public ApiRequest tryHoldBy(Object holder) {
        if (holder != null && holder instanceof LifeHolderOwner) {
            return holdBy((LifeHolderOwner) holder);
        }
        return this;
    }

    public static boolean isSuccess(int statusCode) {
        return statusCode == 200 || statusCode == 0;
    }

    /**
     * 设置公共参数
     */
    public void setDefaultApiParams(Map<String, String> params, Map<String, String> settings, String url) {
        // Both parameter setters add the same four params; this one may also put a session id and
        // device id into mSettings.
        params.put("lat", LocationHelper.getLatitude());
        params.put("lng", LocationHelper.getLongitude());
        params.put("uuid", DeviceId.getDeviceId());
        params.put("molive_uid", DeviceInfoUtil.getHashedImei());
        if (StringUtils.contains("", url)) {
            settings.put("SESSIONID", UserManager.getInstance().getSessionId());
            settings.put("", DeviceId.getDeviceId());
        }

    }

    /**
     * 白名单接口，不加SESSIONID
     */
    public void setSepcialApiParams(Map<String, String> params, Map<String, String> settings, String url) {
        // Adds the same four params as setDefaultApiParams but never touches settings, so no
        // SESSIONID is set.
        params.put("lat", LocationHelper.getLatitude());
        params.put("lng", LocationHelper.getLongitude());
        params.put("uuid", DeviceId.getDeviceId());
        params.put("molive_uid", DeviceInfoUtil.getHashedImei());
    }

    /**
     * 默认处理公共错误
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void onDefaultError(int errno, String error) {
        // A 403 with a current activity shows one blocking dialog whose button logs out and
        // returns to the splash screen; on the splash or sign-in screen, or while that dialog is
        // showing, nothing happens, not even a toast.
        if (errno == EC_403 && AppManager.getInstance().getCurrentActivity() != null) {
            if (!(AppManager.getInstance().getCurrentActivity() instanceof HoneySplashActivity)
                    && !(AppManager.getInstance().getCurrentActivity() instanceof HoneySignInUpActivity)
                    && (m403AlertDialog == null || !m403AlertDialog.isShowing())) {

                m403AlertDialog = HalfAlertDialog.create(AppManager.getInstance().getCurrentActivity(), error, v -> {
                    UserManager.getInstance().onLogout(1, "");
                    // Looks the activity up again at click time, so it finishes whichever activity
                    // is current then, not necessarily the one the dialog was built on.
                    AppManager.getInstance().getCurrentActivity().finish();
                    UrlRouter.navigate(UrlRouter.splashUrl(), TransitionUtils.TransitionType.GROW_FADE);

                });
                m403AlertDialog.setCanceledOnTouchOutside(false);
                m403AlertDialog.setCancelable(false);

                // Clearing the static field on dismiss lets a later 403 open a new dialog.
                m403AlertDialog.setOnDismissListener(dialog -> m403AlertDialog = null);
                m403AlertDialog.show();
            }
        } else {
            // With no current activity, a 403 logs out, navigates to splash and posts UndoEvent at
            // once, then shows the toast like every other code.
            if (errno == EC_403) {
                UserManager.getInstance().onLogout(1, "");
                UrlRouter.navigate(UrlRouter.splashUrl(), TransitionUtils.TransitionType.GROW_FADE);
                SystemEventPoster.postEvent(new UndoEvent());
            }
            LayoutToaster.showShortText(error);
        }
    }

}
