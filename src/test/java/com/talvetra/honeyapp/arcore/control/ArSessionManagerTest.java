package com.talvetra.honeyapp.arcore.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.opengl.Matrix;

import com.google.ar.core.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AR session as the record screen drives it: resume, a tracked frame, then a hit test at the screen centre lands on the floor. */
@RunWith(RobolectricTestRunner.class)
public class ArSessionManagerTest {

    @Test
    public void centreTapLandsOnTheTrackedFloor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo tango = new PackageInfo();
        tango.packageName = "com.google.tango";
        shadowOf(activity.getPackageManager()).installPackage(tango);

        ArSessionManager manager = ArSessionManager.getInstance();
        manager.reset();
        manager.setActivity(activity);
        assertTrue(manager.resumeSession());
        assertFalse(manager.isTracking());

        // What ArFilterPipeline does on each frame.
        Session session = manager.getSession();
        manager.onTrackingUpdate(session, session.update());
        assertTrue(manager.isTracking());

        float[] anchorMatrix = new float[16];
        float[] modelMatrix = new float[16];
        float[] transform = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(transform, 0);
        // The session's display is 720 x 1280; PlaneTapHandler tests the centre.
        ArSessionManager.HitTestResult hit = manager.hitTest(360, 640, anchorMatrix, modelMatrix, transform, new float[3]);
        assertTrue(hit.isHitInsidePlane());
        assertNotNull(hit.getAnchor());
        assertNotNull(hit.getModelMatrix());
        assertNotNull(manager.getPlane());
        assertEquals(-1.4f, hit.getAnchor().getPose().ty(), 1e-4f);
        assertEquals(-1.4f, anchorMatrix[13], 1e-4f);
        assertEquals(1, session.getAllPlanes().size());

        // Near the top of the screen the ray meets the floor beyond its far edge: no hit, no anchor.
        ArSessionManager.HitTestResult miss = manager.hitTest(360, 50, new float[16], modelMatrix, transform, new float[3]);
        assertFalse(miss.isHitInsidePlane());
        assertNull(miss.getAnchor());
        manager.pauseSession();
    }
}
