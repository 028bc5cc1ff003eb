package com.talvetra.momo.sdk.openapi;

/**
 * Momo's answer to a share request.
 */
public class MomoSendMessageResponse extends BaseResponse {
    @Override
    public int getType() {
        return COMMAND_TYPE_MM_RSP_3RD;
    }
}
