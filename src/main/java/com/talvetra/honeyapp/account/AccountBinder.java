/*
 * Binds or unbinds a Momo or WeChat account and reports the outcome through a BindListener. The
 * constructor stores the bind type and listener in static fields, start() dispatches on that type,
 * and each branch puts its SDK bridge in the static authClient. Momo results come back through the
 * bridge's AuthListener, which depends on the host activity forwarding its onActivityResult here.
 * WeChat results arrive as StatusEvent posts to a subscriber that is registered before the SDK
 * starts and unregistered when the flow ends. Every server callback reports only while the static
 * type still equals its flow's type, so reset() or a newer binder silences older flows.
 */
package com.talvetra.honeyapp.account;

import android.content.Intent;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.AccountBindMomoRequest;
import com.talvetra.honeyapp.api.AccountRemoveMomoRequest;
import com.talvetra.honeyapp.api.AccountRemoveWeixinRequest;
import com.talvetra.honeyapp.api.BindWeixinRequest;
import com.talvetra.honeyapp.api.beans.AccountBindBindMomo;
import com.talvetra.honeyapp.api.beans.AccountBindBindWeixin;
import com.talvetra.honeyapp.api.beans.AccountBindRemoveMomo;
import com.talvetra.honeyapp.api.beans.AccountBindRemoveWeixin;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.clip.StatusEvent;
import com.talvetra.honeyapp.data.SearchEventSubscriber;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.molive.sdkbridge.BaseBridge;
import com.talvetra.molive.sdkbridge.momo.MomoBridge;
import com.talvetra.molive.sdkbridge.qq.QQAuth;
import com.talvetra.molive.sdkbridge.share.WeiboLoginHandler;
import com.talvetra.molive.sdkbridge.wechat.WeixinAuth;
import com.talvetra.momo.sdk.exception.MomoAuthException;

/**
 * 进行第三方帐号绑定
 */
public class AccountBinder {
    private static TaggedLogger logger = new TaggedLogger(AccountBinder.class.getSimpleName());

    /**
     * PHONE, PHONE_UNBAIND and NONE have no case in start(), so starting with them does nothing
     * and calls no listener method.
     */
    public enum BindType {
        NONE, MOMO, MOMO_UNBIND, WEIXIN, WEIXIN_UNBIND, PHONE, PHONE_UNBAIND
    }

    /**
     * Static, so every AccountBinder shares it: constructing another binder or calling reset()
     * changes the value that pending callbacks compare against, and a callback whose flow type no
     * longer matches stays silent.
     */
    private static BindType type = BindType.NONE;
    /**
     * Also static: whichever binder was constructed last owns the listener that receives results
     * from any flow still running, subject to the type check.
     */
    private static BindListener callback;
    /**
     * Keeps the bridge of the latest flow so onActivityResult can route the activity result to it;
     * each start replaces it, and reset() does not clear it.
     */
    private static BaseBridge authClient;
    /**
     * Holds the API requests and is passed to the Momo bridge; reset() sets it to null.
     */
    private BaseHoneyLifeHoldActivity activity;

    /**
     * Only stores state; nothing starts until start() is called. Because callback and type are
     * static, this overwrites them for any binder created earlier.
     */
    public AccountBinder(BindType account_type, BaseHoneyLifeHoldActivity activity, BindListener authCb) {
        callback = authCb;
        type = account_type;
        this.activity = activity;
    }

    /**
     * Dispatches on the static type, which may have been changed by another binder since this one
     * was constructed.
     */
    public void start() {
        switch (type) {
            case MOMO:
                startMomoBind();
                break;
            case MOMO_UNBIND:
                startMomoUnbind();
                break;
            case WEIXIN:
                startWeixinBind();
                break;
            case WEIXIN_UNBIND:
                startWeixinUnbind();
                break;
        }
    }

    /**
     * Checks that WeChat is installed first, so a missing app gives an immediate onFailure with a
     * localized message and leaves no subscriber registered. Registration comes before start() so
     * the subscriber is already in place when the result event is posted.
     */
    private void startWeixinBind() {
        authClient = new WeixinAuth();
        if (((WeixinAuth) authClient).isInstalled()) {
            wxBindListener.register();
            authClient.start();
        } else {
            callback.onFailure(new Exception(DeviceInfoUtil.getStringRes(R.string.warning_wx_no_installed)));
        }
    }

    /**
     * Same steps as startWeixinBind, but registers wxUnbindListener, which sends the received code
     * to the remove request instead of the bind request.
     */
    private void startWeixinUnbind() {
        authClient = new WeixinAuth();
        if (((WeixinAuth) authClient).isInstalled()) {
            wxUnbindListener.register();
            authClient.start();
        } else {
            callback.onFailure(new Exception(DeviceInfoUtil.getStringRes(R.string.warning_wx_no_installed)));
        }
    }

    /**
     * Checks for the Momo package by name before creating the bridge. When the bridge delivers an
     * access token, it is exchanged through AccountBindMomoRequest, which the activity holds.
     */
    private void startMomoBind() {
        if (DeviceInfoUtil.isPackageInstalled("com.talvetra.momo")) {
            authClient = new MomoBridge(activity, new MomoBridge.AuthListener() {
                @Override
                public void onToken(String access_token) {
                    new AccountBindMomoRequest(access_token).holdBy(activity).post(new ApiCallback<AccountBindBindMomo>() {
                        @Override
                        public void onSuccess(AccountBindBindMomo bean) {
                            super.onSuccess(bean);
                            // Drops the result if reset() or another binder has changed the static
                            // type since this flow began.
                            if (callback != null && type == BindType.MOMO) {
                                // The name in the response data is passed on as trueName.
                                callback.onSuccess(BindType.MOMO, bean.getData().getName());
                            }
                        }

                        @Override
                        public void onError(int ec, String em) {
                            super.onError(ec, em);
                            if (callback != null && type == BindType.MOMO) {
                                callback.onError(ec, em);
                            }

                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            if (callback != null && type == BindType.MOMO) {
                                callback.onCancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    if (callback != null && type == BindType.MOMO) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFailure(MomoAuthException exception) {
                    // The SDK exception is logged and then passed to the listener unchanged.
                    logger.log(exception.getMessage());
                    if (callback != null && type == BindType.MOMO) {
                        callback.onFailure(exception);
                    }
                }
            });
            authClient.start();
        } else {
            callback.onFailure(new Exception(DeviceInfoUtil.getStringRes(R.string.warning_mm_no_installed)));
        }
    }

    /**
     * Mirrors startMomoBind, but posts AccountRemoveMomoRequest with the token. Success reports
     * MOMO_UNBIND with an empty string as trueName, and every guard compares against MOMO_UNBIND.
     */
    private void startMomoUnbind() {
        if (DeviceInfoUtil.isPackageInstalled("com.talvetra.momo")) {
            authClient = new MomoBridge(activity, new MomoBridge.AuthListener() {
                @Override
                public void onToken(String access_token) {
                    new AccountRemoveMomoRequest(access_token).holdBy(activity).post(new ApiCallback<AccountBindRemoveMomo>() {
                        @Override
                        public void onSuccess(AccountBindRemoveMomo bean) {
                            if (callback != null && type == BindType.MOMO_UNBIND) {
                                callback.onSuccess(BindType.MOMO_UNBIND, "");
                            }
                        }

                        @Override
                        public void onError(int ec, String em) {
                            if (callback != null && type == BindType.MOMO_UNBIND) {
                                callback.onError(ec, em);
                            }

                        }
                    });
                }

                @Override
                public void onCancel() {
                    if (callback != null && type == BindType.MOMO_UNBIND) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFailure(MomoAuthException exception) {
                    logger.log(exception.getMessage());
                    if (callback != null && type == BindType.MOMO_UNBIND) {
                        callback.onFailure(exception);
                    }
                }
            });
            authClient.start();
        } else {
            callback.onFailure(new Exception(DeviceInfoUtil.getStringRes(R.string.warning_mm_no_installed)));
        }
    }


    /**
     * BaseActivity.onActivityResult的代理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.log("authorizeCallBack requestCode:" + requestCode);
        logger.log("authorizeCallBack resultCode:" + resultCode);
        logger.log("authorizeCallBack data:" + data);

        // Routing goes by the runtime class of authClient, which is the bridge of the most recent
        // flow started by any binder.
        if (authClient instanceof MomoBridge) {
            MomoBridge momoBridge = (MomoBridge) authClient;
            // With no auth info on the Momo bridge the result is ignored entirely and no listener
            // method runs. With auth info, a null Intent is reported as onCancel without any type
            // check.
            if (momoBridge.getAuthInfo() != null) {
                if (data != null) {
                    momoBridge.onActivityResult(requestCode, resultCode, data);
                } else {
                    if (callback != null) {
                        callback.onCancel();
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
     * 回调
     */
    public interface BindListener {
        /**
         * trueName holds the bound account's name for MOMO and WEIXIN, and an empty string for
         * both unbind types.
         */
        void onSuccess(BindType type, String trueName);

        /**
         * ec and em come from the server callback, or are -1 with a localized message when a
         * WeChat event of type 101 arrives.
         */
        void onError(int ec, String em);

        /**
         * Used for local problems: the target app is not installed, or the Momo SDK raised an
         * exception.
         */
        void onFailure(Exception exception);

        void onCancel();

    }

    /**
     * Clears the listener and activity and sets the static type to NONE, so every guarded callback
     * of a running flow is dropped. authClient and any registered subscriber are left as they are.
     */
    public void reset() {
        callback = null;
        activity = null;
        this.type = BindType.NONE;
    }

    public interface MomoAuthListener2 {
        void onToken(String token);

        void onCancel();

        void onFailure(Exception exception);

        void onFinish();
    }

    /**
     * Static, so callers can read the current flow type without holding a binder.
     */
    public static BindType getType() {
        return type;
    }


    /**
     * Receives WeChat bind results on the main thread. Event type 101 reports onError with code
     * -1, type 100 carries a code that is exchanged through BindWeixinRequest, and type 102
     * reports onCancel. Each of these branches unregisters the subscriber, and the 100 branch
     * waits until the request finishes. Any other type leaves it registered.
     */
    private SearchEventSubscriber wxBindListener = new SearchEventSubscriber() {
        @Override
        public void onEventMainThread(StatusEvent event) {
            if (event.getEventType() == 101) {
                if (callback != null && type == BindType.WEIXIN) {
                    callback.onError(-1, DeviceInfoUtil.getStringRes(R.string.wx_auth_failed));
                }
                wxBindListener.unregister();
            } else if (event.getEventType() == 100) {
                // Starts as an empty string so that the request is still sent if getCode() throws.
                // Only whether a code arrived is logged, never the code itself.
                String code = "";
                try {
                    code = event.getCode();
                    logger.log("code received:" + (code != null));
                } catch (Exception e) {
                    logger.log("wexin Exception:" + e.getMessage());
                }
                new BindWeixinRequest(code).holdBy(activity).post(new ApiCallback<AccountBindBindWeixin>() {
                    @Override
                    public void onSuccess(AccountBindBindWeixin bean) {
                        super.onSuccess(bean);
                        if (callback != null && type == BindType.WEIXIN) {
                            callback.onSuccess(BindType.WEIXIN,bean.getData().getName());
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                        logger.log("UserWxRegisterStatusRequest onError:");
                        if (callback != null && type == BindType.WEIXIN) {
                            callback.onError(ec, em);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Unregistering here, rather than when the event arrives, keeps the
                        // subscriber registered until the request has completed.
                        wxBindListener.unregister();
                    }
                });
            } else if (event.getEventType() == 102) {
                if (callback != null && type == BindType.WEIXIN) {
                    callback.onCancel();
                }
                wxBindListener.unregister();
            }
        }
    };
    /**
     * Handles events the same way as wxBindListener. The code goes to AccountRemoveWeixinRequest,
     * success reports WEIXIN_UNBIND with an empty string, and every guard compares against
     * WEIXIN_UNBIND.
     */
    private SearchEventSubscriber wxUnbindListener = new SearchEventSubscriber() {
        @Override
        public void onEventMainThread(StatusEvent event) {
            if (event.getEventType() == 101) {
                if (callback != null && type == BindType.WEIXIN_UNBIND) {
                    callback.onError(-1,DeviceInfoUtil.getStringRes(R.string.wx_auth_failed));
                }
                wxUnbindListener.unregister();
            } else if (event.getEventType() == 100) {
                String code = "";
                try {
                    code = event.getCode();
                    logger.log("code received:" + (code != null));
                } catch (Exception e) {
                    logger.log("wexin Exception:" + e.getMessage());
                }
                new AccountRemoveWeixinRequest(code).holdBy(activity).post(new ApiCallback<AccountBindRemoveWeixin>() {
                    @Override
                    public void onSuccess(AccountBindRemoveWeixin bean) {
                        super.onSuccess(bean);
                        if (callback != null && type == BindType.WEIXIN_UNBIND) {
                            callback.onSuccess(BindType.WEIXIN_UNBIND,"");
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                        logger.log("UserWxRegisterStatusRequest onError:");
                        if (callback != null && type == BindType.WEIXIN_UNBIND) {
                            callback.onError(ec, em);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The subscriber stays registered for the whole remove request and is
                        // dropped only after it completes.
                        wxUnbindListener.unregister();
                    }
                });
            } else if (event.getEventType() == 102) {
                if (callback != null && type == BindType.WEIXIN_UNBIND) {
                    callback.onCancel();
                }
                wxUnbindListener.unregister();
            }
        }
    };


}
