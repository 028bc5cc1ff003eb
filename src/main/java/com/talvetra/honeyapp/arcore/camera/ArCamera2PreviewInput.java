package com.talvetra.honeyapp.arcore.camera;

import android.app.Activity;

import com.core.glcore.config.CameraConfig;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.input.BasicCameraInput;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.honeyapp.arcore.ArRenderer;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;

/**
 * The camera input of AR recording. The AR session owns the camera: opening the camera resumes
 * the session with its config and closing or pausing it pauses the session. The frames come from
 * the session: the session is posted to the renderer, whose ArFilterPipeline updates it on each
 * draw, and each frame that the session gives posts the next one while the camera is open.
 */
public class ArCamera2PreviewInput extends BasicCameraInput implements ArEventListener {
    private final Session session;
    private final Config config;
    private volatile boolean running;

    public ArCamera2PreviewInput(RecordParameters coreParameters, Activity activity, Session session, Config config) {
        super(coreParameters);
        this.session = session;
        this.config = config;
    }

    /** The session's camera image is drawn at the preview size of the record parameters. */
    @Override
    public boolean openCamera(Activity activity, CameraConfig parameters) {
        if (this.parameters != null) {
            setRenderSize(this.parameters.previewWidth, this.parameters.previewHeight);
        }
        session.resume(config);
        running = true;
        post(null);
        return true;
    }

    @Override
    public void stopCamera() {
        synchronized (this) {
            running = false;
        }
        session.pause();
    }

    @Override
    public void pausePreview() {
        synchronized (this) {
            running = false;
        }
        session.pause();
    }

    @Override
    public void resumePreview() {
        session.resume(config);
        running = true;
        post(null);
    }

    /** A frame of the session was drawn: the next one is drawn with the session again. */
    @Override
    public void onTrackingUpdate(Session session, Frame frame) {
        synchronized (this) {
            if (frame != null && running) {
                post(frame);
            }
        }
    }

    private void post(Frame frame) {
        if (render instanceof ArRenderer) {
            ((ArRenderer) render).postFrameFromSession(session, frame);
        }
    }
}
