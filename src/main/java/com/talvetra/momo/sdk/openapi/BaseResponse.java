/*
 * Abstract response command that adds an error code and message to the base command's Bundle form.
 * fromBundle and toBundle both call the superclass first and then read or write the result_code
 * and result_text keys, so a round trip keeps both values.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResponse extends MomoBaseCommand {

    /**
     * Result codes where 0 means success and each negative value is a kind of failure.
     */
    public interface ErrorCode {

        /** 成功 */
        public static final int SUCCESS         = 0;

        /** 一般错误 */
        public static final int ERR_COMMON      = -1;

        /** 用户取消错误 */
        public static final int ERR_USER_CANCEL = -2;

        /** 发送请求失败 */
        public static final int ERR_SENT_FAILED = -3;

        /** 授权拒绝 */
        public static final int ERR_AUTH_DENIED = -4;

        /** 不支持错误 */
        public static final int ERR_UNSUPPORT   = -5;
    }

    protected int errorCode;

    protected String errorMessage;

    @Override
    public abstract int getType();

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        // Bundle.getInt returns 0 when the key is missing, which reads as SUCCESS.
        errorCode = bundle.getInt("result_code");
        errorMessage = bundle.getString("result_text");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putInt("result_code", errorCode);
        bundle.putString("result_text", errorMessage);
    }
}
