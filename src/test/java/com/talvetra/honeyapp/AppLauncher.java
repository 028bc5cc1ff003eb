package com.talvetra.honeyapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Not a test: starts the app for a person to look at, as a phone would: the stand-in API and IM servers on
 * loopback (the settings honeyapp.api.host and honeyapp.im.host/port point the app at them), the manifest's
 * Application, then its launcher activity. Its name matches none of Surefire's default includes, so `mvn test` skips it; run it with
 * `mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /** Started before the app is made, so that its start-up requests reach the API stand-in. */
    @BeforeClass
    public static void startServers() throws Exception {
        TestSupport.StandIns servers = new TestSupport.StandIns();
        System.out.println("API stand-in " + servers.api.baseUrl() + ", IM stand-in 127.0.0.1:" + servers.im.getPort());
    }

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        Screens.dump(root, "", tree);
        Bitmap bitmap = Screens.draw(root);
        File png = Screens.writePng(bitmap, new File("target/app-launcher.png"));
        File txt = new File("target/app-launcher.txt").getAbsoluteFile();
        Files.write(txt.toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Application " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.print(tree);
        System.out.println("Toasts shown: " + (ShadowToast.shownToastCount() == 0 ? "none" : ShadowToast.getTextOfLatestToast()));
        System.out.println("Screenshot: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        System.out.println("View tree:  " + txt);
    }
}
