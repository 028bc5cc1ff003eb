package com.talvetra.honeyapp;

import android.os.SystemClock;
import android.provider.Settings;

import com.facebook.soloader.SoLoader;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.db.AtomicMapManager;
import com.talvetra.honeyapp.foundation.util.effect.MusicCutManager;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.honeyapp.task.TaskManagerBase;
import com.talvetra.honeyapp.task.chain.TaskChainFactory;
import com.talvetra.molive.account.UserManager;

import java.lang.reflect.Field;
import java.time.Instant;

import de.greenrobot.event.EventBus;

/**
 * Robolectric creates this instead of the manifest's GenApplication (same package, "Test" + its
 * name), so every test starts the app through the whole chain: Tinker's loader, ApplicationDelegator,
 * MoliveApplication, AppManager.
 */
public class TestGenApplication extends GenApplication {

    @Override
    public void onCreate() {
        // A phone's clock tells the date; Robolectric's starts near zero, where the app's once-a-period
        // checks (the patch check, the update check) would never fall due.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Fresco.initialize calls SoLoader.init, which needs native library paths that a JVM has not.
        SoLoader.setInTestMode();
        // AppManager installs the default EventBus once per process, UserManager keeps the context
        // of the app that made it, and the HTTP client queues calls to one host behind those that
        // the test before left waiting; the tests of one run share the classes, so the ones from
        // the test before are dropped first.
        try {
            Field field = UserManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
            field = com.zhy.http.okhttp.OkHttpUtils.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
            // the export queue, whose task of the test before may still count as running
            field = TaskManagerBase.class.getDeclaredField("chain");
            field.setAccessible(true);
            field.set(TaskManager.getInstance(), TaskChainFactory.createChain());
            // the clip-style music chain, whose callbacks went with the looper of the test that left it running
            field = MusicCutManager.class.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Tests reach only this machine: without a stand-in of their own, the API and IM settings point
        // at loopback instead of the hosts that the code names.
        if (System.getProperty("honeyapp.api.host") == null) {
            System.setProperty("honeyapp.api.host", "http://127.0.0.1:9");
        }
        if (System.getProperty("honeyapp.im.host") == null) {
            System.setProperty("honeyapp.im.host", "127.0.0.1");
            System.setProperty("honeyapp.im.port", "9");
        }
        // A phone always has an android_id, which DeviceId reads; Robolectric's settings have none.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        // a thread that the test before left may ask for the default EventBus before AppManager installs it:
        // EventBus.getDefault makes one under this lock, so it waits until the app is made
        synchronized (EventBus.class) {
            try {
                Field field = EventBus.class.getDeclaredField("defaultInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
        // The databases are opened in the data folder of the app that first used them and for the user then
        // signed in: this test's app opens its own, as a new process does (a test before left its rows there).
        AtomicMapManager.getInstance().resetHelper();
        // ApiRequest keeps the 403 alert that it shows, maybe on a screen of the test before (its class
        // is set up only once the app is)
        try {
            Field field = ApiRequest.class.getDeclaredField("m403AlertDialog");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric calls onTerminate after each test; a phone never does (the process just ends).
     * Passed on, it would shut the process-wide executors that the next test's app still uses.
     */
    @Override
    public void onTerminate() {
    }
}
