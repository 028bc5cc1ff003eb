/*
 * Hands out SyncProperties for a path, reusing one instance kept in a static field that all cache
 * objects share, as long as the path matches. A different path replaces it. If loading throws, the
 * file is deleted and loaded again as an empty file.
 */
package com.talvetra.honeyapp.foundation.imjson.client.sync;

import java.io.File;

public class SyncPropertiesCache {
	private static SyncProperties cache = null;
	
	public final SyncProperties getSyncProperties(String path) throws Exception {
		SyncProperties result = null;
		if( cache!=null && cache.getPath().equals(path) ) {
			result = cache;
		}else {
			result = createProperties(path);
			cache = result;
		}
		
		return result;
	}
	
	protected SyncProperties createProperties(String path) throws Exception {
		SyncProperties result = null;
		try {
			result = new SyncProperties(path);
		}catch(Exception e) {
			new File(path).delete();
			result = new SyncProperties(path);
		}
		return result;
	}
	
	public NetworkMonitor createMonitor() {
		return new NetworkMonitor();
	}
}
