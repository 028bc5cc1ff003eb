package com.talvetra.honeyapp.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvetra.honeyapp.clip.PresetEvent;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.media.filter.ColorAdjustFilter;
import com.talvetra.honeyapp.media.filter.FilterChainBuilder;
import com.talvetra.honeyapp.media.filter.FilterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

/**
 * Colour-filter presets: the app fetches the server's list on wifi, downloads and unpacks each package, and lists it
 * (the catalogue's presets after sign-in: CatalogueJobsTest); a version on the phone is not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterSyncTest {

    /** Hears the PresetEvent that ends a sync (EventBus calls it on the sync's thread). */
    public static class Synced {
        final Semaphore events = new Semaphore(0);

        public void onEvent(PresetEvent event) {
            events.release();
        }
    }

    private ApiServer server;
    private final Synced synced = new Synced();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EventBus.getDefault().register(synced);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(synced);
        server.stop();
        System.clearProperty("honeyapp.api.host");
        FilterManager.getInstance().setFilterIds(null);
        FilterManager.getInstance().clearFilterCache();
        FileUtils.deleteFile(new File(FileUtils.getResourceRootDir(context), FilterManager.FILTER_DIR_NAME));
    }

    private static byte[] preset(float brightness) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"units\": [{\"filterName\": \"" + ColorAdjustFilter.class.getName()
                    + "\", \"filterMap\": {\"setBrightness\": " + brightness + "}}]}").getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Runs the sync that AppManager starts with the app (the app started before the server was up, and off wifi). */
    private void sync() throws Exception {
        synced.events.drainPermits(); // a PresetEvent posted before this sync (another loader of the presets) is not its end
        FilterSyncManager.getInstance().refresh();
        long end = System.currentTimeMillis() + 30000;
        while (!synced.events.tryAcquire(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            assertTrue("no PresetEvent", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void versionAlreadyInstalledIsNotDownloadedAgain() throws Exception {
        server.addFilter("101.Warm", 1, preset(1.2f));
        sync();
        // Listed first (by name) before the catalogue's. The same version again, with other content: the package on
        // the phone is kept.
        server.addFilter("101.Warm", 1, preset(0.5f));
        sync();
        assertEquals(1.2f, brightness(FilterManager.getInstance().getPresetFilters(context).get(0)), 0);
        // A newer version is fetched and read in its place.
        server.addFilter("101.Warm", 2, preset(0.8f));
        sync();
        assertEquals(0.8f, brightness(FilterManager.getInstance().getPresetFilters(context).get(0)), 0);
    }

    @Test
    public void packageListedTwiceEndsTheSync() throws Exception {
        // The list names one package twice: the second entry waits on the first one's download.
        server.addFilter("101.Warm", 1, preset(1.2f));
        server.addFilter("101.Warm", 1, preset(1.2f));
        sync();
        assertEquals(1.2f, brightness(FilterManager.getInstance().getPresetFilters(context).get(0)), 0);
    }

    private static float brightness(FilterChainBuilder preset) {
        return ((Number) preset.getProcessUnits().get(0).getFilterMap().get("setBrightness")).floatValue();
    }
}
