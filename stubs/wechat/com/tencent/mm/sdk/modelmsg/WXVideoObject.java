// Stand-in for the WeChat SDK (not served by any registry): one kind of shared content.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
