/*
 * Sends the POI request to a local ApiServer twice: first with no location fix, then after a GPS
 * fix is set on Robolectric's shadow LocationManager. It expects an error first and then a
 * success. lookUp posts one request and pumps the main looper until a callback has recorded its
 * outcome.
 */
package com.drarelio.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talvetra.honeyapp.api.PoiIndexFetchRequest;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.location.LocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The POI lookup takes its place from the Android location manager (through LocationHelper and
 * the location library that the app configures on start); without a fix it is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiLocationTest {

    private ApiServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(System.out);
        // Port 0 lets the server take any free port; the system property then points the app's API
        // host at the server's base url.
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // providers are kept per process; drop the one made for an earlier test's app
        LocationClient.clientsByType.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // The property is cleared so later tests do not reach the stopped server.
        System.clearProperty("honeyapp.api.host");
        LocationClient.clientsByType.clear();
    }

    private void lookUp() throws InterruptedException {
        // Cleared first so each assertion sees only this round's outcome; joining the results with
        // commas would expose an extra callback.
        results.clear();
        new PoiIndexFetchRequest(0, 20).post(new ApiCallback<PoiIndexFetch>() {
            @Override
            public void onSuccess(PoiIndexFetch bean) {
                results.add("success");
            }

            @Override
            public void onError(int ec, String em) {
                results.add("error:" + em);
            }
        });
        // Waits up to 30 seconds. Each pass runs the tasks queued on the main looper, then sleeps
        // 10 ms so background work can progress.
        long end = System.currentTimeMillis() + 30000;
        while (results.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void poiLookupUsesTheFixOfTheLocationManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before either lookup, so the fix is the only thing that changes
        // between the two rounds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        lookUp();
        assertEquals("error:wrong position", String.join(",", results));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // LocationHelper reads the same shadow fix and gives the coordinates back as strings.
        assertEquals("39.9", LocationHelper.getLatitude());
        assertEquals("116.4", LocationHelper.getLongitude());
        lookUp();
        assertEquals("success", String.join(",", results));
    }
}
