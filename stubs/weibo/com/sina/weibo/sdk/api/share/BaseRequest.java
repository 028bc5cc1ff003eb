// Stand-in for the Sina Weibo SDK (not served by any registry): a share request.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
