/*
 * Receives a location result; the Location may be null, for example on failure.
 */
package com.drarelio.location;

import android.location.Location;

public interface LocationCallback {
	void onLocation(Location loc, boolean correctLocType, ResultCode resultCode, LocaterType locaterType);
	
}
