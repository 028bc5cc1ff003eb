/*
 * Builds the default table from domain name to ApiHost, pairing each of sixteen domains with its
 * fallback address list from HostConfig. Implementing HostConfig lets the arrays be named without
 * qualification. Each call creates a new HashMap, so a caller may add or remove entries without
 * affecting what later calls return.
 */
package com.talvetra.referee.hosts;

import com.talvetra.referee.ApiHost;

import java.util.HashMap;
import java.util.Map;

public class DefaultHostEntryProvider implements HostEntryProvider, HostConfig {
    @Override
    public Map<String, ApiHost> getHostEntries() {
        // The key always equals the first argument to ApiHost, so a lookup by domain returns the
        // entry built for that same domain.
        final Map<String, ApiHost> targetHosts = new HashMap<>();
        targetHosts.put("api.talvetra.com", new ApiHost("api.talvetra.com", API_IPS));
        targetHosts.put("game.talvetra.com", new ApiHost("game.talvetra.com", GAME_IPS));
        targetHosts.put("www.talvetra.com", new ApiHost("www.talvetra.com", WWW_IPS));
        targetHosts.put("game-api.talvetra.com", new ApiHost("game-api.talvetra.com", GAME_API_IPS));
        targetHosts.put("file-api.talvetra.com", new ApiHost("file-api.talvetra.com", FILE_API_IPS));
        targetHosts.put("m.talvetra.com", new ApiHost("m.talvetra.com", M_IPS));
        targetHosts.put("ap.talvetra.com", new ApiHost("ap.talvetra.com", AP_IPS));
        targetHosts.put("chatst.talvetra.com", new ApiHost("chatst.talvetra.com", CHATST_IPS));
        targetHosts.put("oauth.talvetra.com", new ApiHost("oauth.talvetra.com", OAUTH_IPS));
        targetHosts.put("et.momocdn.com", new ApiHost("et.momocdn.com", ET_IPS));
        // The img and cdnst entries take lists of host names rather than numeric addresses.
        targetHosts.put("img.momocdn.com", new ApiHost("img.momocdn.com", IMG_HOSTS));
        targetHosts.put("cdnst.momocdn.com", new ApiHost("cdnst.momocdn.com", CDN_HOSTS));
        targetHosts.put("referee.talvetra.com", new ApiHost("referee.talvetra.com", REFEREE_IPS));
        targetHosts.put("mk.talvetra.com", new ApiHost("mk.talvetra.com", MK_IPS));
        targetHosts.put("live-api.talvetra.com", new ApiHost("live-api.talvetra.com", LIVE_API_IPS));
        targetHosts.put("live-log.talvetra.com", new ApiHost("live-log.talvetra.com", LIVE_LOG_IPS));
        return targetHosts;
    }
}
