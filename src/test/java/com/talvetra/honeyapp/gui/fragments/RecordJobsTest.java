package com.talvetra.honeyapp.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.drarelio.location.LocationClient;
import com.drarelio.location.LocationServiceClient;
import com.drarelio.location.services.LService;
import com.google.gson.Gson;
import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest;
import com.talvetra.honeyapp.gui.views.camera.FaceEffectItemView;
import com.talvetra.honeyapp.gui.views.camera.VideoRecordProgressButton;
import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.utils.PreferenceUtil;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.honeyapp.media.device.BeautyDeviceConfig;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.molive.account.UserManager;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** The camera page of home on Robolectric's camera: record a clip, beauty levels, switch, focus and zoom. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /** The phone's media store: takes the rows that the app inserts. */
    public static class MediaProvider extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A phone whose GPU was probed before (its extension count is kept), of the middle device tier. */
    static org.robolectric.android.controller.ActivityController<HoneyHomeActivity> screen;

    @Before
    public void capableGpu() {
        // Permission requests are process-wide: one left unanswered by an earlier test holds up the rest.
        for (PermissionType type : PermissionType.values()) type.setChecking(false);
        PreferenceUtil.putDefault("GPU_EXT_COUNT", 80);
        BeautyDeviceConfig.getInstance().setLevel(BeautyDeviceConfig.LEVEL_MID);
    }

    /** The device tier is process-wide: a low GPU found by a test is not left to the next one. */
    @After
    public void resetTier() {
        // The recorder's render thread is stopped, as leaving home does.
        screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecordFragment).forEach(f -> ((RecordFragment) f).mediaRecorder.release());
        BeautyDeviceConfig.getInstance().setLevel(BeautyDeviceConfig.LEVEL_MID);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's camera sends no frames: each tick here is the preview frame that a phone's camera sends. */
    static void cameraFrames(RecordFragment record, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            record.mediaRecorder.getPipeline().getCurrentRender().requestRender();
            Thread.sleep(33);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
        }
    }

    /** Home with a signed-in user, the permissions granted, a phone with a back and a front camera. */
    static RecordFragment openCameraPage() {
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(media);
        MediaProvider.rows.clear();

        // From the launcher: the splash opens home at its camera page for a signed-in user, and is paused
        // before home starts, as on a phone (home reads the keyboard's height off the activity in front).
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        org.robolectric.android.controller.ActivityController<HoneySplashActivity> splash =
                Robolectric.buildActivity(HoneySplashActivity.class, main).setup();
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause();
        screen = Robolectric.buildActivity(HoneyHomeActivity.class, home).setup();
        idle();
        RecordFragment record = (RecordFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.camera_container);
        // The window hands the preview its surface once it is laid out.
        TextureView texture = ((LifeControlTextureView) record.getCameraView()).getTextureView();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        idle();
        return record;
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void holdingTheButtonRecordsAClipIntoTheAlbum() throws Exception {
        RecordFragment record = openCameraPage();
        cameraFrames(record, 200);
        assertTrue(record.mediaRecorder.isPreviewRunning());
        // The record button reports the press (1) and, past the shortest clip, the release (4).
        record.onStateChanged(1);
        cameraFrames(record, 3600);
        assertEquals(RecordFragment.RecordState.RECORDING, record.getState());
        record.onStateChanged(4);
        long end = System.currentTimeMillis() + 30000;
        while (record.getState() != RecordFragment.RecordState.IDLE || record.savedVideoPaths.isEmpty()) {
            if (System.currentTimeMillis() > end) fail("not saved: " + record.getState());
            cameraFrames(record, 100);
        }

        String clip = record.savedVideoPaths.get(0);
        List<VideoInfo> album = VideoScanner.loadVideoInfosFromDb(record.getActivity());
        assertEquals(1, album.size());
        VideoInfo saved = album.get(0);
        assertEquals(clip, saved.getVideoPath());
        assertTrue(saved.getVideoDuration() >= RecordFragment.minRecordTimeMs);
        assertEquals(720, saved.getVideoWidth());
        // The clip's draft data (trackers, filter) lies beside it, and the media store knows the clip.
        assertTrue(new File(saved.getItemDataPath()).length() > 0);
        assertEquals(new File(clip).getAbsolutePath(), MediaProvider.rows.get(0).getAsString("_data"));
    }

    @Test
    public void aSecondPressKeepsOneButtonLoop() throws Exception {
        RecordFragment record = openCameraPage();
        cameraFrames(record, 400); // the button takes touches once the preview runs
        VideoRecordProgressButton button = record.getRecordButton();
        // a press let go before the shortest clip waits for a tap; a second press goes on with it
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            button.onTouchEvent(touch(action, 10, 10));
        }
        Thread.sleep(300);
        long loops = Thread.getAllStackTraces().values().stream().filter(frames -> java.util.Arrays.stream(frames).anyMatch(f ->
                f.getClassName().startsWith(VideoRecordProgressButton.class.getName() + "$") && f.getMethodName().equals("run"))).count();
        button.resetState(false);
        assertEquals(1, loops);
    }

    @Test
    public void beautyAndFaceShapeLevelsAreKept() throws Exception {
        RecordFragment record = openCameraPage();
        // The face effect rows are built once the preview reports its frame rate.
        cameraFrames(record, 300);
        VideoControllerActivityTest.tap(record.getView().findViewById(R.id.face_chooser));
        ViewGroup rows = (ViewGroup) record.getView().findViewById(R.id.face_item_container);
        assertEquals(5, rows.getChildCount());

        VideoControllerActivityTest.tap(tag((FaceEffectItemView) rows.getChildAt(2), 2)); // smoothing: natural
        VideoControllerActivityTest.tap(tag((FaceEffectItemView) rows.getChildAt(3), 2)); // big eye: enhanced
        idle();

        assertEquals(60, FeaturePreferences.getInt("key_beauty_level", 0));
        assertEquals(0.8f, FeaturePreferences.getFloat("key_big_eye", 0f), 0.001f);
    }

    @Test
    public void facePanelShowsUnderTheToolbarAndTakesTaps() throws Exception {
        RecordFragment record = openCameraPage();
        cameraFrames(record, 300);
        VideoControllerActivityTest.tap(record.getView().findViewById(R.id.face_chooser));
        ViewGroup rows = (ViewGroup) record.getView().findViewById(R.id.face_item_container);
        // the rows show under home's toolbar (the status bar and its buttons), not behind it
        View toolbar = record.getActivity().findViewById(R.id.header_bar_view);
        int[] at = new int[2];
        rows.getChildAt(0).getLocationInWindow(at);
        assertTrue(at[1] >= toolbar.getBottom());
        View fiveSeconds = tag((FaceEffectItemView) rows.getChildAt(0), 1);
        fiveSeconds.getLocationInWindow(at);
        float x = at[0] + fiveSeconds.getWidth() / 2f, y = at[1] + fiveSeconds.getHeight() / 2f;
        View window = record.getActivity().getWindow().getDecorView();
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle();
        assertEquals(record.getResources().getColor(R.color.face_item_text_hl), ((android.widget.TextView) fiveSeconds).getCurrentTextColor());
    }

    private static View tag(FaceEffectItemView row, int index) {
        View tag = row.findViewWithTag(index);
        assertNotNull(tag);
        return tag;
    }

    @Test
    public void switchFocusAndZoomReachTheCamera() throws Exception {
        RecordFragment record = openCameraPage();
        final List<Camera> opened = new ArrayList<>();
        record.mediaRecorder.setCameraListener(opened::add);

        // Switches are a second apart at least; the phone has been up for longer than Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        VideoControllerActivityTest.tap(record.getActivity().findViewById(R.id.camera_switch_btn));
        idle();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, opened.size());

        View preview = record.getView().findViewById(R.id.video_effect_control_view);
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
        idle();
        assertTrue(shadowOf(opened.get(0)).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, record.effectControl.getFocusMaskView().getVisibility());

        // A second tap turns back to the rear camera.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        VideoControllerActivityTest.tap(record.getActivity().findViewById(R.id.camera_switch_btn));
        idle();
        assertEquals(2, opened.size());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aLocationFixReachesTheSpeedAndAltitudeOverlay() throws Exception {
        // the service client is process-wide: an earlier test's camera page may have left it running
        LocationServiceClient.getInstance().pauseService();
        java.lang.reflect.Field providers = LocationClient.class.getDeclaredField("clientsByType");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(null)).clear();

        RecordFragment record = openCameraPage();
        // the camera page starts the location service; Robolectric runs none, so the test runs it as the system would
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!LService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(LService.class, started).create().startCommand(0, 1);
        idle();
        // the phone gets a fix while the service asks for one (the library asks the network provider)
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.15);
        here.setTime(1000);
        here.setSpeed(50);
        here.setAltitude(321);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // the library answers when its slowest provider gives up (a minute), and the service hands each
        // fix on after its delay of a minute
        for (int steps = 0; record.tracker.getAltitudeTracker().getAltitude() != 321 && steps < 1800; steps++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(321, record.tracker.getAltitudeTracker().getAltitude());
        assertEquals(50 * 60 / 1000, record.tracker.getSpeedTracker().getSpeed());
        // leaving the camera page stops it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) ;
        screen.pause();
        assertEquals(LService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void placeAndWeatherReachTheCameraOverlayAndLeavingIsSafe() throws Exception {
        ApiServer server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // The location providers keep the context of the app that made them: an earlier test's.
        java.lang.reflect.Field providers = LocationClient.class.getDeclaredField("clientsByType");
        providers.setAccessible(true);
        try {
            ((Map<?, ?>) providers.get(null)).clear();
            // At the catalogue's West Lake, where the stand-in has it cloudy at 23 degrees.
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(30.25);
            here.setLongitude(120.15);
            here.setTime(1000);
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                    .simulateLocation(here);

            RecordFragment record = openCameraPage();
            long end = System.currentTimeMillis() + 30000;
            while (record.tracker.getWeatherTracker().getWeatherCode() != 1 && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            // What the recorder draws over the clip (and keeps in its draft).
            assertEquals(23, record.tracker.getWeatherTracker().getTemperature());
            assertEquals("Cloudy", record.tracker.getWeatherTracker().getWeather());
            // Leaving the camera page lets go of the location updates.
            screen.pause();
        } finally {
            ((Map<?, ?>) providers.get(null)).clear();
            server.stop();
            System.clearProperty("honeyapp.api.host");
        }
    }
}
