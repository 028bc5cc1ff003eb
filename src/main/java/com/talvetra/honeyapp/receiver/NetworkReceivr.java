/*
 * On each broadcast, reads the Wi-Fi and mobile connection states and posts a NetworkEvent whose
 * code is -1 for no connection, 1 for Wi-Fi and 0 for mobile only.
 */
package com.talvetra.honeyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.NetworkEvent;
import com.talvetra.molive.data.LiveSettings;

public class NetworkReceivr extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Despite its name, this holds the Wi-Fi entry rather than the active network.
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean wifiConnected = false;
        boolean mobileConnected = false;

        // A null entry counts as not connected.
        if (activeNetworkInfo != null) {
            wifiConnected = activeNetworkInfo.isConnected();
        }
        if (mobNetworkInfo != null) {
            mobileConnected = mobNetworkInfo.isConnected();
        }

        if (!wifiConnected && !mobileConnected) {
            NetworkEvent networkEvent = new NetworkEvent(-1);
            SystemEventPoster.postEvent(networkEvent);
        } else if (wifiConnected) {
            // On Wi-Fi, the un-Wi-Fi confirmation setting is reset to false before the event is
            // posted.
            LiveSettings.getInstance().setConfirmUnWifi(false);
            NetworkEvent networkEvent = new NetworkEvent(1);
            SystemEventPoster.postEvent(networkEvent);
        } else {
            NetworkEvent networkEvent = new NetworkEvent(0);
            SystemEventPoster.postEvent(networkEvent);
        }
    }

}
