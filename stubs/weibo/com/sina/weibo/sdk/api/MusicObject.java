// Stand-in for the Sina Weibo SDK (not served by any registry): music content.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
}
