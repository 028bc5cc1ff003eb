/*
 * Request modes; LocationClient sets the logger flag for all but NETWORK.
 */
package com.drarelio.location;

public enum LocationMode {
	NETWORK,//网络

	GPS,

	BOTH
}
