// Stand-in for the feed player's native preload proxy (libmproxy), which a JVM cannot load: under Robolectric it
// replaces the native side of ProxyPreload with a proxy that holds nothing and hands the player each address unchanged.
package nativeshadows;

import com.dorviria.proxy.ProxyPreload;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProxyPreload.class)
public class ShadowProxyPreload {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String nativeProxySwitchPlayURL(String originalUrl, String accurateUrl, String userAgent) {
        return originalUrl;
    }
}
