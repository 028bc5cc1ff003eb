// Stand-in for the WeChat SDK (not served by any registry): one kind of shared content.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
