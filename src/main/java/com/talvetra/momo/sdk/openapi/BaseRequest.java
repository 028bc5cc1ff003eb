package com.talvetra.momo.sdk.openapi;

/**
 * A request that the app sends to Momo.
 */
public abstract class BaseRequest extends MomoBaseCommand {
    public abstract boolean checkArgs();
}
