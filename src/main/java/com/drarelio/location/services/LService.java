/*
 * Runs a repeating location request on the main thread while the service lives. Each run of scan
 * asks LocationClient for one fix, passes successful fixes to LocationServiceClient's scheduler
 * and posts itself again. onStartCommand restarts the loop and onDestroy stops it.
 */
package com.drarelio.location.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.drarelio.location.AppConfig;
import com.drarelio.location.LocaterType;
import com.drarelio.location.LocationCallback;
import com.drarelio.location.LocationClient;
import com.drarelio.location.LocationServiceClient;
import com.drarelio.location.ResultCode;

/**
 * While started, asks for a location every scan span and hands each fix to LocationServiceClient,
 * which replays it to its callbacks after its delay.
 */
public class LService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            // The service itself is the request owner, so onDestroy can cancel by the same object.
            LocationClient.requestLocation(LService.this, new LocationCallback() {
                @Override
                public void onLocation(Location loc, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
                    // Null fixes and any other result code are dropped.
                    if (loc != null && resultCode == ResultCode.RESULT_CODE_OK) {
                        LocationServiceClient.getInstance().scheduleLocationTask(loc);
                    }
                }
            });
            // Reposted right after the request is made, not when it answers, so requests start
            // once per span however long each takes. postDelayed takes milliseconds, so a scanSpan
            // of 30 gives 30000, and the value is read again on every run.
            handler.postDelayed(this, AppConfig.Settings.scanSpan * 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start commands from running two loops side by side.
        handler.removeCallbacks(scan);
        handler.post(scan);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(scan);
        LocationClient.cancelLocation(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
