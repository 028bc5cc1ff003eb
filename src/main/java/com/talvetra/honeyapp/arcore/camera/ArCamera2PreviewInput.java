package com.talvetra.honeyapp.arcore.camera;

import android.app.Activity;

import com.core.glcore.config.CameraConfig;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.input.BasicCameraInput;
import com.google.ar.core.Config;
import com.google.ar.core.Session;

/**
 * The camera input of AR recording. The AR session owns the camera: opening the camera resumes
 * the session with its config and closing or pausing it pauses the session; the frames then come
 * from the session (ArFilterPipeline updates it on each draw).
 */
public class ArCamera2PreviewInput extends BasicCameraInput {
    private final Session session;
    private final Config config;

    public ArCamera2PreviewInput(RecordParameters coreParameters, Activity activity, Session session, Config config) {
        super(coreParameters);
        this.session = session;
        this.config = config;
    }

    @Override
    public boolean openCamera(Activity activity, CameraConfig parameters) {
        session.resume(config);
        return true;
    }

    @Override
    public void stopCamera() {
        session.pause();
    }

    @Override
    public void pausePreview() {
        session.pause();
    }

    @Override
    public void resumePreview() {
        session.resume(config);
    }
}
