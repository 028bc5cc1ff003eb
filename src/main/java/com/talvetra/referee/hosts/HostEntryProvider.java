/*
 * Supplies a map from domain name to its ApiHost entry.
 */
package com.talvetra.referee.hosts;

import com.talvetra.referee.ApiHost;

import java.util.Map;

public interface HostEntryProvider {
    Map<String, ApiHost> getHostEntries();
}
