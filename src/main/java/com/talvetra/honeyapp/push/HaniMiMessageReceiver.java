/*
 * Receives Xiaomi push callbacks and keeps the latest message content, topic, alias, user account,
 * registration id and accept-time window in instance fields. The three message callbacks share one
 * path: they store the content, then the first non-empty of topic, alias and user account. Command
 * results change a field only when the result code is 0. A successful registration result also
 * goes to registerPushId, which saves the id in UserManager and posts it to the server in a
 * MiTokenLoginRequest.
 */
package com.talvetra.honeyapp.push;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.api.MiTokenLoginRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.molive.account.UserManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米接口实现方法
 */
public class HaniMiMessageReceiver extends PushMessageReceiver {
    /**
     * Taken from the first argument of a successful "register" result, in either onCommandResult
     * or onReceiveRegisterResult; only the latter also forwards it to registerPushId.
     */
    private String mRegId;
    private String mMessage;
    private String mUserAccount;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    /**
     * Starts at -1; no method shown here assigns it.
     */
    private long mResultCode = -1;
    private String mReason;
    private TaggedLogger log = new TaggedLogger(this.getClass().getSimpleName());

    /**
     * 接收服务器的消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Only the first non-empty of topic, alias and user account is copied, in that order; e.g.
        // a message with both a topic and an alias updates mTopic and leaves mAlias as it was.
        // Values kept from earlier messages are never cleared here.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    /**
     * Same field updates as the pass-through handler, for a notification the user tapped.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    /**
     * Same field updates again, for a notification that reached the device.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    /**
     * 返回错误信息和相关成功数据
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        log.info((Object) ("mipush command" + command + "message" + message.getReason()));
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short, and a missing position yields null rather than
        // an exception; e.g. a one-element list gives cmdArg1 its value and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {            // 小米推送注册相关
            // 0 means success; any other code is logged above but changes no field.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries two arguments, stored as the start and end of the window.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * 注册结果
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        log.info((Object) ("mipush onReceiveRegisterResult" + message.getCommand() + "message" + message.getReason()));
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only a "register" command with result code 0 reaches registerPushId; anything else
        // arriving here is only logged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                registerPushId(mRegId);
            }
        }
    }


    /**
     * The id is saved in UserManager before the request is sent, so the local copy stays even when
     * the server call fails, because onError only logs.
     */
    public void registerPushId(final String regId) {
        UserManager.getInstance().setMiPushRegId(regId);

        MiTokenLoginRequest registerRequest = new MiTokenLoginRequest(regId);
        // onStart and onFinish only call super; the outcome is logged and nothing else is done
        // with it.
        registerRequest.post(new ApiCallback<ApiBean>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ApiBean apiBean) {
                super.onSuccess(apiBean);
                log.debug((Object) ("mipush registerPushId success regId" + regId));
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
                log.info((Object) ("mipush registerPushId error" + ec + "em" + em));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
