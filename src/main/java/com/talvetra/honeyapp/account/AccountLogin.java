/*
 * Logs a user in through Momo, WeChat or a phone number and reports the outcome through a
 * LoginListener, storing the returned login data in UserManager on success. The constructor saves
 * the login type and listener in static fields and the extra parameters on the instance, and
 * login() dispatches on the type. Momo and Weibo results come back through onActivityResult, which
 * depends on the host activity forwarding it, while WeChat results arrive as StatusEvent posts to
 * wxListener. A WeChat code is first checked for registration: registered accounts are logged in
 * with a temporary id, and others are sent to a sign-up profile page.
 */
package com.talvetra.honeyapp.account;

import android.content.Intent;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.LoginMomoRequest;
import com.talvetra.honeyapp.api.LoginPhoneRequest;
import com.talvetra.honeyapp.api.LoginSmsRequest;
import com.talvetra.honeyapp.api.LoginWeixinRequest;
import com.talvetra.honeyapp.api.LoginWregisterStatusRequest;
import com.talvetra.honeyapp.api.beans.AccountLoginWRegisterStatus;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.beans.UserThirdpartyQQRegStatus;
import com.talvetra.honeyapp.api.beans.UserThirdpartyWeiboRegStatus;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.clip.StatusEvent;
import com.talvetra.honeyapp.data.SearchEventSubscriber;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.sdkbridge.BaseBridge;
import com.talvetra.molive.sdkbridge.momo.MomoBridge;
import com.talvetra.molive.sdkbridge.qq.QQAuth;
import com.talvetra.molive.sdkbridge.share.WeiboLoginHandler;
import com.talvetra.molive.sdkbridge.wechat.WeixinAuth;
import com.talvetra.momo.sdk.exception.MomoAuthException;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;

/**
 * 登录
 */
public class AccountLogin {
    private static TaggedLogger logger = new TaggedLogger(AccountLogin.class.getSimpleName());

    /**
     * NONE has no case in login(), so login() with NONE does nothing.
     */
    public enum LoginType {
        GUEST, MOMO, WEIXIN, PHONE, QQ, WB, NONE
    }

    /**
     * Static, so every AccountLogin shares it and a newer instance replaces the type that
     * getType() returns for older ones.
     */
    private static LoginType type;
    /**
     * Static as well: the listener of the latest constructor call receives results from any flow
     * still running, and getListener() exposes it without an instance. Callbacks here check only
     * that the listener is non-null, not the type.
     */
    private static LoginListener listener;
    private BaseBridge authClient;

    private BaseHoneyLifeHoldActivity activity;
    /**
     * The constructor replaces it with the caller's map. PHONE login reads the "phone" and
     * "passwd" keys from it.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Set only by the Weibo success callback and read through getAccessToken().
     */
    public String accessToken = "";

    /**
     * Only stores state; login() must be called to start. For PHONE, addParam must be non-null
     * because login() reads from it.
     */
    public AccountLogin(LoginType account_type, BaseHoneyLifeHoldActivity activity, LoginListener authCb, HashMap<String, String> addParam) {
        listener = authCb;
        type = account_type;
        this.activity = activity;
        this.params = addParam;
    }

    public void login() {
        switch (type) {
            case GUEST:
                loginGuest();
                break;
            case MOMO:
                loginMomo();
                break;
            case WEIXIN:
                loginWeixin();
                break;
            case PHONE:
                // Both values go to the SMS login request, with the second passed as its code
                // argument.
                loginPhoneCode(params.get("phone"), params.get("passwd"));
                break;
            case QQ:
                loginQq();
                break;
            case WB:
                loginWeibo();
                break;
        }
    }

    /**
     * If WeChat is missing, the listener gets onFailure at once and wxListener is never
     * registered.
     */
    private void loginWeixin() {
        authClient = new WeixinAuth();
        if (((WeixinAuth) authClient).isInstalled()) {
            wxListener.register();
            authClient.start();
        } else {
            listener.onFailure(new Exception(DeviceInfoUtil.getStringRes(R.string.warning_wx_no_installed)));
        }


    }

    /**
     * No installed-package check is made here; the bridge starts directly and its token is
     * exchanged through LoginMomoRequest.
     */
    private void loginMomo() {
        authClient = new MomoBridge(activity, new MomoBridge.AuthListener() {
            @Override
            public void onToken(String access_token) {
                new LoginMomoRequest(access_token).holdBy(activity).post(new ApiCallback<UserLogin>() {
                    @Override
                    public void onSuccess(UserLogin bean) {
                        if (listener != null) {
                            // The session is stored in UserManager only while a listener is
                            // present, so after reset() a successful response is dropped without
                            // logging in.
                            UserManager.getInstance().login(bean.getData());
                            listener.onSuccess();
                        }
                    }
                    @Override
                    public void onError(int ec, String em) {
                        if (listener != null) {
                            listener.onError(ec, em);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onFailure(MomoAuthException exception) {
                logger.log(exception.getMessage());
                if (listener != null) {
                    listener.onFailure(exception);
                }
            }
        });
        authClient.start();
    }

    /**
     * Sends the number and code through LoginSmsRequest. On success the returned data is stored in
     * UserManager before the listener's onSuccess runs.
     */
    private void loginPhoneCode(String phoneNum, String code) {
        new LoginSmsRequest(phoneNum, code).holdBy(null).post(new ApiCallback<UserLogin>() {
            @Override
            public void onSuccess(UserLogin bean) {
                if (listener != null) {
                    UserManager.getInstance().login(bean.getData());
                    listener.onSuccess();
                }

            }

            @Override
            public void onError(int ec, String em) {
                if (listener != null) {
                    listener.onError(ec, em);
                }
            }
        });
    }

    private void loginPhone(String phoneNum, String password) {
        new LoginPhoneRequest(phoneNum, password).holdBy(null).post(new ApiCallback<UserLogin>() {
            @Override
            public void onSuccess(UserLogin bean) {
                if (listener != null) {
                    UserManager.getInstance().login(bean.getData());
                    listener.onSuccess();
                }

            }

            @Override
            public void onError(int ec, String em) {
                if (listener != null) {
                    listener.onError(ec, em);
                }
            }
        });
    }

    /**
     * 体验登录
     */
    private void loginGuest() {
    }


    /**
     * Event type 101 reports onError with code -1, type 100 carries a code that is checked with
     * LoginWregisterStatusRequest before any login happens, and type 102 reports onCancel. Any
     * other type leaves the subscriber registered.
     */
    private SearchEventSubscriber wxListener = new SearchEventSubscriber() {
        @Override
        public void onEventMainThread(StatusEvent event) {
            if (event.getEventType() == 101) {
                if (listener != null) {
                    listener.onError(-1, DeviceInfoUtil.getStringRes(R.string.wx_auth_failed));
                }
                wxListener.unregister();
            } else if (event.getEventType() == 100) {
                // Defaults to an empty string so that the status request is still sent if reading
                // the code throws. Only whether a code arrived is logged.
                String code = "";
                try {
                    code = event.getCode();
                    logger.log("code received:" + (code != null));
                } catch (Exception e) {
                    logger.log("wexin Exception:" + e.getMessage());
                }
                new LoginWregisterStatusRequest(code).holdBy(null).post(new ApiCallback<AccountLoginWRegisterStatus>() {
                    @Override
                    public void onSuccess(AccountLoginWRegisterStatus bean) {
                        super.onSuccess(bean);
                        // The registration status in the response decides the next step in
                        // handleWxStatus.
                        handleWxStatus(bean.getData());
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                        logger.log("UserWxRegisterStatusRequest onError:");
                        if (listener != null) {
                            listener.onError(ec, em);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        wxListener.unregister();
                    }
                });
            } else if (event.getEventType() == 102) {
                if (listener != null) {
                    listener.onCancel();
                }
                wxListener.unregister();
            }
        }
    };

    /**
     * For a registered account, the temporary id from the status response is exchanged for a
     * session through LoginWeixinRequest. Otherwise the whole status entity is serialized with
     * Gson and passed to the sign-up profile route, and this flow reports no login result.
     */
    private void handleWxStatus(AccountLoginWRegisterStatus.DataEntity wxstatusDataEntity) {
        boolean isRegister = wxstatusDataEntity.isRegister();
        logger.log("doLoginWxToApp isRegister:" + isRegister);
        if (isRegister) {
            new LoginWeixinRequest(wxstatusDataEntity.getTmpid()).holdBy(null).post(new ApiCallback<UserLogin>() {
                @Override
                public void onSuccess(UserLogin bean) {
                    logger.log("sessionid received:" + (bean.getData().getSessionid() != null));
                    if (listener != null) {
                        UserManager.getInstance().login(bean.getData());
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(int ec, String em) {
                    logger.log("onError:" + em);
                    if (listener != null) {
                        listener.onError(ec, em);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    wxListener.unregister();
                }
            });
        } else {
            logger.log("doLoginWxToApp RegisterLoginAction");
            String beanJson = new Gson().toJson(wxstatusDataEntity);
            logger.log("beanJson:" + beanJson);
            UrlRouter.navigate(UrlRouter.signUpProfileUrl(4, beanJson));
            // Clearing the static listener also silences the pending callbacks of every other
            // AccountLogin instance.
            activity = null;
            listener = null;
            wxListener.unregister();
        }
    }

    private void loginQq() {
    }

    private void handleQqStatus(UserThirdpartyQQRegStatus.DataEntity dataEntity) {
    }

    private void loginWeibo() {
    }

    private void handleWeiboStatus(UserThirdpartyWeiboRegStatus.DataEntity dataEntity) {
    }

    /**
     * Returns the empty string until a Weibo authorization succeeds on this instance.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * onError receives server codes, or -1 with a localized message when a WeChat event of type
     * 101 arrives. onFailure covers a missing WeChat app and Momo SDK exceptions.
     */
    public interface LoginListener {
        void onSuccess();

        void onError(int code, String message);

        void onFailure(Exception exception);

        void onCancel();

    }

    /**
     * startWeiboAuth reports through this interface, handing back the raw access token instead of
     * logging in.
     */
    public interface ThirdPartyAuthListener {
        void onToken(String token);

        void onCancel();

        void onFailure(Exception exception);

        void onFinish();
    }


    /**
     * 开始Weibo授权流程
     */
    public void startWeiboAuth(final ThirdPartyAuthListener listener) {
        // The parameter shadows the static listener, so Weibo results go to the argument and never
        // to the LoginListener. The handler's onFailure and its onError are both forwarded as
        // onFailure.
        authClient = new WeiboLoginHandler(activity, new WeiboLoginHandler.AuthCallback() {
            @Override
            public void onSuccess(String access_token) {
                // The token is stored on the instance before the listener is told, so
                // getAccessToken() already returns it inside onToken.
                AccountLogin.this.accessToken = access_token;
                if (listener != null) {
                    listener.onToken(access_token);
                }
            }
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure(new Exception("Weibo authorization failed"));
                }
            }
            @Override
            public void onError(WeiboException exception) {
                if (listener != null) {
                    listener.onFailure(exception);
                }
            }
        });
        authClient.start();
    }


    /**
     * BaseActivity.onActivityResult的代理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.log("authorizeCallBack requestCode:" + requestCode);
        logger.log("authorizeCallBack resultCode:" + resultCode);
        logger.log("authorizeCallBack data:" + data);

        // Routing goes by the runtime class of authClient. For Momo, a result is passed on only
        // when the bridge has auth info, and a null Intent is then reported as onCancel. Without
        // auth info nothing happens.
        if (authClient instanceof MomoBridge) {
            MomoBridge momoBridge = (MomoBridge) authClient;
            if (momoBridge.getAuthInfo() != null) {
                if (data != null) {
                    momoBridge.onActivityResult(requestCode, resultCode, data);
                } else {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
        } else if (authClient instanceof QQAuth) {
            ((QQAuth) authClient).onActivityResult(requestCode, resultCode, data);
        } else if (authClient instanceof WeiboLoginHandler) {
            ((WeiboLoginHandler) authClient).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Clears the static listener and the activity but leaves type and authClient alone;
     * clearType() resets the type separately.
     */
    public void reset() {
        listener = null;
        activity = null;
    }

    public LoginType getType() {
        return type;
    }

    /**
     * login() has no case for NONE, so after this call it does nothing until a new instance sets
     * another type.
     */
    public void clearType() {
        type = LoginType.NONE;
    }


    /**
     * Static, so code without an instance can reach the listener of the most recently constructed
     * AccountLogin.
     */
    public static LoginListener getListener() {
        return listener;
    }


}
