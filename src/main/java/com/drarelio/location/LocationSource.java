/*
 * Contract for a locater backend that requests with a callback, accepts results, and exposes its
 * latest location and type.
 */
package com.drarelio.location;

import android.location.Location;

public interface LocationSource {
	
	void request(Object param, LocationOption option, LocationCallback callback) throws Exception;
	
	void handleResult(Object result);
	
	Location getLocation();
	
	void update();
	
	LocaterType getLocaterType();
}
