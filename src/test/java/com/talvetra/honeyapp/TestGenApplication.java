package com.talvetra.honeyapp;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * Robolectric creates this instead of the manifest's GenApplication (same package, "Test" + its
 * name), so every test starts the app through the whole chain: Tinker's loader, ApplicationDelegator,
 * MoliveApplication, AppManager.
 */
public class TestGenApplication extends GenApplication {

    @Override
    public void onCreate() {
        // Fresco.initialize calls SoLoader.init, which needs native library paths that a JVM has not.
        SoLoader.setInTestMode();
        // AppManager installs the default EventBus once per process; the tests of one run share the
        // class, so the one from the test before is dropped first.
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
