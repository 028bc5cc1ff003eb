// Stand-in for the Sina Weibo SDK (not served by any registry): voice content.
package com.sina.weibo.sdk.api;

public class VoiceObject extends BaseMediaObject {
}
