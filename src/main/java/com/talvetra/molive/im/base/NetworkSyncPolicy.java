/*
 * Network monitor for message sync that treats Wi-Fi as connected and every other network state as
 * disconnected. Sync waits 10 seconds between runs on Wi-Fi and 3 seconds otherwise.
 */
package com.talvetra.molive.im.base;

import android.telephony.TelephonyManager;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.imjson.client.sync.NetworkMonitor;

public class NetworkSyncPolicy extends NetworkMonitor {

	@Override
	public boolean isConnected() {
		return DeviceInfoUtil.isWifiConnected();
	}

	@Override
	public boolean isDisconnected() {
		return !isConnected();
	}

	@Override
	public int getIntervalSeconds() {
		if (isConnected()) {
			return 10;
		}
		return 3;
	}

	@Override
	public int getSyncLevel() {
		// Level 1 on Wi-Fi; off Wi-Fi, 3 for EDGE or CDMA, 4 for 1xRTT, iDEN or GPRS, and the
		// default 2 for any other telephony type such as LTE.
		int level = 2;
		if (isDisconnected()) {
			if (DeviceInfoUtil.getTelephonyNetworkType() != TelephonyManager.NETWORK_TYPE_EDGE
					&& DeviceInfoUtil.getTelephonyNetworkType() != TelephonyManager.NETWORK_TYPE_CDMA) {
				if (DeviceInfoUtil.getTelephonyNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT
						|| DeviceInfoUtil.getTelephonyNetworkType() == TelephonyManager.NETWORK_TYPE_IDEN
						|| DeviceInfoUtil.getTelephonyNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
					level = 4;
				}
			} else {
				level = 3;
			}
		} else {
			level = isConnected() ? 1 : 0;
		}

		return level;
	}

}
