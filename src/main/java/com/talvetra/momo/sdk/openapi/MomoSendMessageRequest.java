/*
 * Outgoing share request that pairs a MomoMessage with a target scene and moves both through a
 * Bundle. MomoShareApi.sendRequest runs checkArgs before toBundle, so the message is known to be
 * non-null when toBundle writes it.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Bundle;

import com.talvetra.momo.sdk.utils.MLog;

public class MomoSendMessageRequest extends BaseRequest {
    public static final int MOMO_SCENE_SESSION = 0;
    public static final int MOMO_SCENE_TIMELINE = 1;

    private MomoMessage message;
    /**
     * Defaults to MOMO_SCENE_TIMELINE, and fromBundle keeps this value when "req_scene" is absent.
     */
    private int scene = 1;

    public MomoSendMessageRequest() {
    }

    public MomoSendMessageRequest(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public boolean checkArgs() {
        if (message == null) {
            MLog.e("MomoSendMessageRequest-checkArgs fail, message is null");
            return false;
        }
        // type 0 is a text message
        if (scene == MOMO_SCENE_TIMELINE && message.getType() == 0) {
            MLog.e("MomoSendMessageRequest-checkArgs fail, does not support sharing text to timeline");
            return false;
        }
        return message.checkArgs();
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        message = new MomoMessage().toObject(bundle);
        // The current scene serves as the default, so a bundle without "req_scene" leaves 1 in
        // place. The field initializer has already run when the Bundle constructor calls this
        // method.
        scene = bundle.getInt("req_scene", scene);
    }

    public MomoMessage getMessage() {
        return message;
    }

    public int getScene() {
        return scene;
    }

    @Override
    public int getType() {
        // 0 equals MomoBaseCommand.COMMAND_TYPE_3RD_REQ_MM, which toBundle writes as
        // "command_type".
        return 0;
    }

    public void setMessage(MomoMessage message) {
        this.message = message;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        message.toBundle(bundle);
        bundle.putInt("req_scene", scene);
    }
}
