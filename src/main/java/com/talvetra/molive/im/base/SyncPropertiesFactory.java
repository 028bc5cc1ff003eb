/*
 * Sync properties cache that keeps each property set in a file named by the given indicator under
 * the app's files/sync directory, creating that directory when it is missing. NetworkSyncPolicy is
 * supplied as the network monitor.
 */
package com.talvetra.molive.im.base;

import android.content.Context;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.imjson.client.sync.NetworkMonitor;
import com.talvetra.honeyapp.foundation.imjson.client.sync.SyncProperties;
import com.talvetra.honeyapp.foundation.imjson.client.sync.SyncPropertiesCache;

import java.io.File;

public class SyncPropertiesFactory extends SyncPropertiesCache {
	
	@Override
	protected SyncProperties createProperties(String autherindicator)
			throws Exception {
		Context context = DeviceInfoUtil.getAppContext();
		File propertiesPath = new File(context.getFilesDir(), "sync");
		if(!propertiesPath.exists()) {
			propertiesPath.mkdirs();
		}
		
		// For example, indicator abc gives <filesDir>/sync/abc, and that absolute path is what the
		// superclass receives.
		propertiesPath = new File(propertiesPath, autherindicator);
		
		return super.createProperties(propertiesPath.getAbsolutePath());
	}

	@Override
	public NetworkMonitor createMonitor() {
		return new NetworkSyncPolicy();
	}
	
}
