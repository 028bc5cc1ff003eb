package com.talvetra.honeyapp.arcore.filter;

import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.gson.Gson;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.arcore.control.ArMotionEventHub;
import com.talvetra.honeyapp.arcore.control.ArResourceManager;
import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.model.brush.BrushMetaData;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.honeyapp.gui.views.camera.ArEffectSelectView;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.media.filter.CopyAssetsToApp;
import com.talvetra.molive.account.UserManager;
import com.talvetra.mxengine.MXDirector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import project.android.imageprocessing.source.TextureSource;

/**
 * The record screen's AR panel: from home's camera page, the AR button, an effect of the AR list, and touches on
 * the AR preview. Robolectric has no EGL, so the render thread cannot run: each frame is what ArFilterPipeline
 * does on it (the session's next frame to the AR listeners, then the camera texture down the filter chain). The
 * AR list shows the server's effects, which the API stand-in lists empty, so the list's settle callback is called
 * as the list calls it. The 3D engine is native: instrumenting com.talvetra makes its calls no-ops, and its scene
 * is the MXScene stand-in (a drawn model takes any touch, so a second finger is put down again to turn one).
 */
@RunWith(RobolectricTestRunner.class)
public class ArEffectPanelTest {
    static final String MODEL = "{\"type\":\"ar_object\",\"metedata\":{\"identifier\":\"cat\",\"androidModelPath\":\"models/cat\","
            + "\"maxNumberOfVirtualObjectAllowed\":2,\"scale\":[0.01,0.01,0.01],\"actions\":["
            + "{\"type\":\"TapToPlace\",\"base\":{\"case\":\"onPlane\"}},{\"type\":\"SpinToRotate\",\"axis\":2},"
            + "{\"type\":\"PinchToScale\",\"maximumScale\":2,\"minimumScale\":0.5},{\"type\":\"PressToDrag\"}]}}";
    static final String BRUSH = "{\"type\":\"ar_brush\",\"metedata\":{\"identifier\":\"chalk\",\"androidBrushResource\":"
            + "{\"materialType\":1,\"material\":\"/es/chalk.material\",\"texture\":\"chalk.ktx\"},"
            + "\"diffuse\":{\"type\":\"color\",\"data\":[1,1,1,1]},\"shapes\":[{\"vertices\":[[0,0,0],[0.01,0,0]]}],"
            + "\"base\":{\"case\":\"onTap\",\"androidValue\":0.5}}}";

    private HoneyHomeActivity home;
    private RecordManager recorder;
    private final TextureSource camera = new TextureSource();

    @Before
    public void openArPanel() throws Exception {
        File root = new File(CopyAssetsToApp.getFace3DPath());
        write(new File(root, "model/cat/0/manifest.json"), MODEL);
        write(new File(root, "brush/chalk/manifest.json"), BRUSH);
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The AR services package that ArSessionManager looks for.
        PackageInfo tango = new PackageInfo();
        tango.packageName = "com.google.tango";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tango);

        home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        idle();
        RecordFragment record = (RecordFragment) home.getSupportFragmentManager().findFragmentById(R.id.camera_container);
        TextureView texture = ((LifeControlTextureView) record.getCameraView()).getTextureView();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        idle();
        Field field = RecordFragment.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        recorder = (RecordManager) field.get(record);
        camera.setRenderSize(720, 1280);

        // The AR button; the panel ignores taps within a second of the last, and Robolectric's clock starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(R.id.ar_choose).performClick();
        waitFor(() -> ArResourceManager.getInstance() != null && ArResourceManager.getInstance().getBrushConfig("chalk") != null);
    }

    @After
    public void closeAr() throws Exception {
        recorder.release();
        ObservableStates.RecordingState.getInstance().setRecordIsAr(false);
        ArMotionEventHub.getInstance().deleteObservers();
        ArSceneManager.getInstance().clearScene();
        MXDirector.release();
        // The tests of one run share these singletons; the session manager caches that AR is supported here.
        Field field = ArResourceManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        field = ArSessionManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, new ArSessionManager());
    }

    /** One frame of the AR preview, as the render thread draws it. */
    void frame() throws Exception {
        Thread.sleep(150);
        idle();
    }

    /** The AR list settles on an effect, then the preview runs a few frames. */
    void select(String id, String type) throws Exception {
        ((ArEffectSelectView) home.findViewById(R.id.ar_select_view)).onEffectSelected(1, id, type);
        idle();
        for (int i = 0; i < 4; i++) {
            frame();
        }
    }

    /** A touch on the AR preview: x, y of each finger, in the 320 x 470 view (the AR scene is 720 wide). */
    void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        home.findViewById(R.id.ar_effect_control_view).dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void tap() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 160, 235);
        touch(MotionEvent.ACTION_UP, 160, 235);
        frame();
    }

    void stroke(float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, 100, y);
        touch(MotionEvent.ACTION_MOVE, 160, y);
        touch(MotionEvent.ACTION_UP, 220, y);
        frame();
    }

    ArMaskFilter models() {
        return (ArMaskFilter) recorder.filter.arFilter.maskFilter;
    }

    static boolean hasBrush(int index) {
        return ArSceneManager.getInstance().getScene().BrushInstanceWithIndex(index) != null;
    }

    @Test
    public void arButtonLoadsTheModelAndBrushManifests() {
        HoneyArModelConfig cat = ArResourceManager.getInstance().getModelConfig("cat");
        assertEquals("model/cat/0", cat.getRelativePath());
        assertEquals("model/cat/0/models/cat/cat.mdl", ((ModelMetaData) cat.getMetaData()).getModelItemRelativePath(cat.getRelativePath()));
        // PressToDrag has no settings of its own: the parser keeps only the three actions it knows.
        assertEquals(3, ((ModelMetaData) cat.getMetaData()).getActions().size());
        assertEquals("onPlane", cat.getDisplayAction().getBase().getActionCase());
        assertEquals(2, cat.getRotateAction().getAxis());
        assertEquals(2f, cat.getScaleAction().getMaximumScale(), 0f);
        assertEquals(0.5f, cat.getScaleAction().getMinimumScale(), 0f);
        HoneyArModelConfig chalk = ArResourceManager.getInstance().getBrushConfig("chalk");
        BrushMetaData brush = (BrushMetaData) chalk.getMetaData();
        assertEquals("brush/chalk", chalk.getRelativePath());
        assertEquals("chalk", brush.getId());
        assertEquals("chalk.material", brush.getBrushResource().getEsMaterial());
        assertEquals("chalk", brush.getBrushResource().getTextureResource());
        assertEquals(2, brush.getShapes().get(0).getVertices().size());
        assertEquals(0.5f, brush.getBase().getValue(), 0f);
    }

    @Test
    public void tapPlacesTheModelOnTheFloor() throws Exception {
        select("cat", "ar_object");
        tap();
        assertEquals(1, models().items.size());
        ModelItem cat = models().items.valueAt(0);
        assertTrue(ArSceneManager.getInstance().getScene().isRendering(cat.getModelIndex()));
        // Where the screen centre meets the floor, 1.4 m down and ahead; the engine's z axis points the other way.
        float[] matrix = cat.getLeftHandModelMatrix();
        assertEquals(0f, matrix[12], 1e-4f);
        assertEquals(-1.4f, matrix[13], 1e-4f);
        assertEquals(1.4f, matrix[14], 1e-4f);
    }

    @Test
    public void gesturesMoveScaleAndTurnTheModel() throws Exception {
        select("cat", "ar_object");
        tap();
        ModelItem cat = models().items.valueAt(0);
        // Drag: the first move takes up the finger's offset from the model, the second moves it down the screen,
        // so nearer on the floor.
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_MOVE, 160, 200);
        frame();
        assertEquals(1.4f, cat.getLeftHandModelMatrix()[14], 1e-4f);
        touch(MotionEvent.ACTION_MOVE, 160, 300);
        frame();
        touch(MotionEvent.ACTION_UP, 160, 300);
        float[] near = hitOnFloor(160, 300);
        float[] far = hitOnFloor(160, 200);
        assertEquals(1.4f + (near[2] - far[2]), cat.getLeftHandModelMatrix()[14], 1e-4f);
        assertEquals(-1.4f, cat.getLeftHandModelMatrix()[13], 1e-4f);

        // Pinch out 2.5 times: the manifest's maximum scale, 2, holds.
        touch(MotionEvent.ACTION_DOWN, 100, 235);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 235, 220, 235);
        touch(MotionEvent.ACTION_MOVE, 40, 235, 280, 235);
        touch(MotionEvent.ACTION_MOVE, -140, 235, 460, 235);
        frame();
        assertEquals(2f, cat.getScale(), 1e-4f);
        assertEquals(2f, cat.getLeftHandModelMatrix()[5], 1e-4f);

        // Lift the second finger and turn it 45 degrees around the first: the model turns about y (axis 2).
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -140, 235, 460, 235);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 235, 280, 235);
        touch(MotionEvent.ACTION_MOVE, 40, 235, 280, 475);
        frame();
        touch(MotionEvent.ACTION_UP, 40, 235);
        assertEquals(-45f, cat.getAngle(), 1e-3f);
        float[] m = cat.getLeftHandModelMatrix();
        assertEquals(2f * (float) Math.cos(Math.toRadians(45)), m[0], 1e-4f);
        assertEquals(2f, m[5], 1e-4f);
    }

    /** The floor point under a touch of the view, in the engine's left-handed axes. */
    static float[] hitOnFloor(float x, float y) throws Exception {
        Pose pose = ArSessionManager.getInstance().getFrame().hitTest(x * 720f / 320f, y * 720f / 320f).get(0).getHitPose();
        return new float[]{pose.tx(), pose.ty(), -pose.tz()};
    }

    @Test
    public void fingerDrawsBrushStrokes() throws Exception {
        select("chalk", "ar_brush");
        stroke(200);
        stroke(300);
        assertTrue(hasBrush(0));
        assertTrue(hasBrush(1));
        assertEquals(0, models().items.size());
    }

    @Test
    public void revertUndoesTheLastModelOrStroke() throws Exception {
        select("cat", "ar_object");
        tap();
        assertEquals(1, models().items.size());
        home.findViewById(R.id.ar_revert).performClick();
        frame();
        assertEquals(0, models().items.size());

        select("chalk", "ar_brush");
        stroke(200);
        stroke(300);
        home.findViewById(R.id.ar_revert).performClick();
        frame();
        assertTrue(hasBrush(0));
        assertFalse(hasBrush(1));
    }

    @Test
    public void longRevertClearsModelsAndStrokes() throws Exception {
        select("cat", "ar_object");
        tap();
        select("chalk", "ar_brush");
        stroke(200);
        home.findViewById(R.id.ar_revert).performLongClick();
        frame();
        assertEquals(0, models().items.size());
        assertFalse(hasBrush(0));
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
