// Stand-in for the Sina Weibo SDK (not served by any registry): text content.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
