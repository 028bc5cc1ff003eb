// Stand-in for the Sina Weibo SDK (not served by any registry): a message with one content.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
