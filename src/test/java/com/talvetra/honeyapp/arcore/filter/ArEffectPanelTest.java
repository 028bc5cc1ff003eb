package com.talvetra.honeyapp.arcore.filter;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.dorviria.pipline.GlRender;
import com.google.ar.core.Pose;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.api.beans.EffectListEntity;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.arcore.control.ArMotionEventHub;
import com.talvetra.honeyapp.arcore.control.ArResourceManager;
import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.honeyapp.gui.views.camera.ArEffectSelectView;
import com.talvetra.honeyapp.gui.views.camera.ArRecycler;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.media.filter.CopyAssetsToApp;
import com.talvetra.molive.account.UserManager;
import com.talvetra.mxengine.MXDirector;
import com.talvetra.mxengine.MXScene;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import apiserver.ApiServer;

/**
 * The record screen's AR panel from the start: the launcher with a signed-in user, home's camera page, the AR
 * button, an effect of the list that the API stand-in serves, and touches on the AR preview. The record screen's
 * render thread draws the preview, and the ARCore stand-in's session, handed to it by the AR camera input, gives
 * its frames. The 3D engine is native: instrumenting com.talvetra makes its calls no-ops, and its scene is the
 * MXScene stand-in (a drawn model takes any touch, so a second finger is put down again to turn one).
 */
@RunWith(RobolectricTestRunner.class)
public class ArEffectPanelTest {
    /** One stand-in for the class, as a phone has one server: the list that the app caches names its packages. */
    private static ApiServer server;
    private static UserLogin.DataEntity user;
    private ActivityController<HoneyHomeActivity> homeController;
    private HoneyHomeActivity home;
    private RecordManager recorder;
    private ArRecycler list;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openArPanel() throws Exception {
        System.setProperty("honeyapp.api.host", server.baseUrl());
        if (user == null) {
            user = register(server, "13800000031:+86", "tester");
        }
        UserManager.getInstance().login(user);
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

        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
        homeController = Robolectric.buildActivity(HoneyHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        home = homeController.get();
        // The system runs the service that home starts: it unpacks the app's own AR resources (the brushes).
        Intent service;
        while (!(service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .getComponent().getClassName().equals(CopyAssetsToApp.class.getName())) {
        }
        CopyAssetsToApp copy = Robolectric.buildService(CopyAssetsToApp.class, service).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(copy).isStoppedBySelf());
        idle();
        RecordFragment record = (RecordFragment) home.getSupportFragmentManager().findFragmentById(R.id.camera_container);
        // The window hands the preview its surface once it is laid out.
        TextureView texture = ((LifeControlTextureView) record.getCameraView()).getTextureView();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        idle();
        Field field = RecordFragment.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        recorder = (RecordManager) field.get(record);

        // The AR button; the panel ignores taps within a second of the last, and Robolectric's clock starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(R.id.ar_choose).performClick();
        list = ((ArEffectSelectView) home.findViewById(R.id.ar_select_view)).getArRecycler();
        // The list, and the model packages that it names, fetched from the stand-in; the brushes load after them.
        waitFor(() -> list.getData().size() == 3 && ArResourceManager.getInstance().getModelConfig("cat") != null
                && ArResourceManager.getInstance().getModelConfig("balloon") != null
                && ArResourceManager.getInstance().getBrushConfig("chalk") != null);
    }

    @After
    public void closeAr() throws Exception {
        // The preview's render thread ends after the frame that it is drawing (its stats go out on the app's bus).
        recorder.release();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("GlRender")));
        System.clearProperty("honeyapp.api.host");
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

    /** Waits until the preview has drawn two more frames, so that what the touches queued has run. */
    void frames() throws Exception {
        GlRender render = recorder.getPipeline().getCurrentRender();
        Field count = GlRender.class.getDeclaredField("frameCount");
        count.setAccessible(true);
        int start = count.getInt(render);
        waitFor(() -> count.getInt(render) >= start + 2);
    }

    /** Swipes the list to the effect, as far as the list settles on it, then lets the AR preview start. */
    void pick(String id) throws Exception {
        List<?> data = list.getData();
        int index = 0;
        while (!((EffectListEntity.DataBean.ListsBean) data.get(index)).getId().equals(id)) index++;
        if (list.getCurrentFilterIndex() == index) {
            scrollTo(index == 0 ? 1 : index - 1);
        }
        scrollTo(index);
        waitFor(() -> ArSessionManager.getInstance().isTracking() && ArSceneManager.getInstance().isSceneReady());
        frames();
    }

    /** Drags the list by a finger until the item at index is in the middle, and lets it settle there. */
    void scrollTo(int index) throws Exception {
        // The first AR effect picked turns the camera to AR, whose restart reloads the list from the cache and so sets
        // its current index back to 0: on a phone that lands while the finger is still down, so the finger waits for it.
        boolean ar = ObservableStates.RecordingState.getInstance().isRecordIsAr();
        List<?> data = list.getData();
        // Steps of 10dp from the middle: after the reload the list's drag starts again past its touch slop (16dp).
        float dx = (index > list.getCenterIndex() ? -10 : 10) * list.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A little past the point where it becomes the middle one.
        for (int step = 0, past = 0; step < 40 && past < 3; step++, past += list.getCenterIndex() == index ? 1 : 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            x += dx;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            if (!ar && ObservableStates.RecordingState.getInstance().isRecordIsAr()) {
                waitFor(() -> list.getData() != data);
                ar = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 100 && list.getScrollState() != ArRecycler.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(index, list.getCurrentFilterIndex());
    }

    /** A touch on the AR preview: x, y of each finger, in the 720 x 1280 view (as wide as the AR scene). */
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
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        touch(MotionEvent.ACTION_UP, 360, 640);
        frames();
    }

    void stroke(float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, 225, y);
        touch(MotionEvent.ACTION_MOVE, 360, y);
        touch(MotionEvent.ACTION_UP, 495, y);
        frames();
    }

    ArMaskFilter models() {
        return (ArMaskFilter) recorder.filter.arFilter.maskFilter;
    }

    static boolean hasBrush(int index) {
        return ArSceneManager.getInstance().getScene().BrushInstanceWithIndex(index) != null;
    }

    @Test
    public void listedEffectsAreLoadedFromTheirPackages() {
        HoneyArModelConfig cat = ArResourceManager.getInstance().getModelConfig("cat");
        assertEquals("model/cat/1", cat.getRelativePath());
        assertEquals("model/cat/1/models/cat/cat.mdl", ((ModelMetaData) cat.getMetaData()).getModelItemRelativePath(cat.getRelativePath()));
        assertEquals(3, ((ModelMetaData) cat.getMetaData()).getActions().size());
        assertEquals("onPlane", cat.getDisplayAction().getBase().getActionCase());
        assertEquals(2, cat.getRotateAction().getAxis());
        assertEquals(2f, cat.getScaleAction().getMaximumScale(), 0f);
        assertEquals(0.5f, cat.getScaleAction().getMinimumScale(), 0f);
        assertEquals("brush/chalk", ArResourceManager.getInstance().getBrushConfig("chalk").getRelativePath());
        assertEquals("ar_brush", ((EffectListEntity.DataBean.ListsBean) list.getData().get(2)).getType());
        // No effect picked yet: the hint lines under the list are empty.
        assertEquals("", ((TextView) home.findViewById(R.id.effect_hint_first_view)).getText().toString());
        assertEquals("", ((TextView) home.findViewById(R.id.effect_hint_second_view)).getText().toString());
    }

    @Test
    public void tapPlacesTheModelOnTheFloorAndRevertRemovesIt() throws Exception {
        pick("balloon");
        tap();
        assertEquals(1, models().items.size());
        ModelItem balloon = models().items.valueAt(0);
        assertEquals("balloon", balloon.getArModel().getMetaData().getId());
        assertTrue(ArSceneManager.getInstance().getScene().isRendering(balloon.getModelIndex()));
        // Where the screen centre meets the floor, 1.4 m down and ahead; the engine's z axis points the other way.
        float[] matrix = balloon.getLeftHandModelMatrix();
        assertEquals(0f, matrix[12], 1e-4f);
        assertEquals(-1.4f, matrix[13], 1e-4f);
        assertEquals(1.4f, matrix[14], 1e-4f);

        home.findViewById(R.id.ar_revert).performClick();
        frames();
        assertEquals(0, models().items.size());
    }

    @Test
    public void gesturesMoveScaleAndTurnTheModel() throws Exception {
        pick("cat");
        tap();
        ModelItem cat = models().items.valueAt(0);
        // Drag: the first move takes up the finger's offset from the model, the second moves it down the screen,
        // so nearer on the floor.
        touch(MotionEvent.ACTION_DOWN, 360, 450);
        touch(MotionEvent.ACTION_MOVE, 360, 450);
        frames();
        assertEquals(1.4f, cat.getLeftHandModelMatrix()[14], 1e-4f);
        touch(MotionEvent.ACTION_MOVE, 360, 675);
        frames();
        // Up past the floor's far edge: no plane under the finger, so the model stays where it was.
        touch(MotionEvent.ACTION_MOVE, 360, 50);
        frames();
        touch(MotionEvent.ACTION_UP, 360, 50);
        float[] near = hitOnFloor(360, 675);
        float[] far = hitOnFloor(360, 450);
        assertEquals(1.4f + (near[2] - far[2]), cat.getLeftHandModelMatrix()[14], 1e-4f);
        assertEquals(-1.4f, cat.getLeftHandModelMatrix()[13], 1e-4f);

        // Pinch out 2.5 times: the manifest's maximum scale, 2, holds.
        touch(MotionEvent.ACTION_DOWN, 225, 640);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 225, 640, 495, 640);
        touch(MotionEvent.ACTION_MOVE, 90, 640, 630, 640);
        touch(MotionEvent.ACTION_MOVE, -315, 640, 1035, 640);
        frames();
        assertEquals(2f, cat.getScale(), 1e-4f);
        assertEquals(2f, cat.getLeftHandModelMatrix()[5], 1e-4f);

        // Lift the second finger and turn it 45 degrees around the first: the model turns about y (axis 2).
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -315, 640, 1035, 640);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 640, 630, 640);
        touch(MotionEvent.ACTION_MOVE, 90, 640, 630, 1180);
        frames();
        touch(MotionEvent.ACTION_UP, 90, 640);
        assertEquals(-45f, cat.getAngle(), 1e-3f);
        float[] m = cat.getLeftHandModelMatrix();
        assertEquals(2f * (float) Math.cos(Math.toRadians(45)), m[0], 1e-4f);
        assertEquals(2f, m[5], 1e-4f);
    }

    /** The floor point under a touch of the view (as wide as the AR scene), in the engine's left-handed axes. */
    static float[] hitOnFloor(float x, float y) throws Exception {
        Pose pose = ArSessionManager.getInstance().getFrame().hitTest(x, y).get(0).getHitPose();
        return new float[]{pose.tx(), pose.ty(), -pose.tz()};
    }

    @Test
    public void brushDrawsStrokesRevertUndoesTheLastAndLongRevertClearsAll() throws Exception {
        pick("balloon");
        tap();
        pick("chalk");
        stroke(450);
        stroke(675);
        assertTrue(hasBrush(0));
        assertTrue(hasBrush(1));
        assertEquals(1, models().items.size());

        home.findViewById(R.id.ar_revert).performClick();
        frames();
        assertTrue(hasBrush(0));
        assertFalse(hasBrush(1));

        home.findViewById(R.id.ar_revert).performLongClick();
        frames();
        assertFalse(hasBrush(0));
        assertEquals(0, models().items.size());
    }

    /** An engine that refuses the brush (a negative index): no brush item, as the touch's filter expects. */
    @Test
    public void brushThatTheEngineRefusesGivesNoItem() {
        ArSceneManager.getInstance().setScene(new MXScene() {
            @Override
            public synchronized int addBrushInstance(float[][] shapes, String material, String texture, int materialType, float width, float offset) {
                return -1;
            }
        });
        assertNull(ArSceneManager.getInstance().createBrushItem(ArResourceManager.getInstance().getBrushConfig("chalk")));
    }

    /** Home is destroyed (sign-out, or the system recreating it) while the AR session still reports tracking. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void homeGoesAfterAnEffectWasPicked() throws Exception {
        pick("balloon");
        homeController.pause().stop().destroy();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listSitsBetweenTheToolbarAndTheRecordButton() throws Exception {
        Rect shown = new Rect();
        assertTrue(list.getGlobalVisibleRect(shown));
        Rect toolbar = new Rect();
        home.findViewById(R.id.header_bar_view).getGlobalVisibleRect(toolbar);
        assertTrue(shown.top >= toolbar.bottom);
        Rect record = new Rect();
        home.findViewById(R.id.record_btn).getGlobalVisibleRect(record);
        assertTrue(shown.bottom <= record.top);
        // What the screen shows, for a person to look at.
        Screens.writePng(Screens.draw(home.getWindow().getDecorView()), new File("target/ar-list.png"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
