// Stand-in for the WeChat SDK (not served by any registry): one kind of shared content.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
