/*
 * The constructor wires the player's time, pts and completion callbacks once, and each callback
 * forwards to whatever listener field is set when it fires. The surface is made on the GL thread
 * at the first draw after setupSurface has given a size. If that surface already exists, prepare
 * hands it to the player; if not, ensureSurface does once it is made. A draw updates the texture
 * only after the surface texture has signalled a new frame.
 */
package com.talvetra.moment.render;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.dorviria.pipline.GlRender;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.pipeline.MediaProcessor;

/**
 * The head of the editor's preview graph: the media processor plays the edit into a surface
 * texture, and each frame it shows is drawn from that texture into the graph. The playback
 * listener (the effect group) hears the play time; position listeners hear the position.
 */
public class VideoPreviewInput extends MatrixTextureFilter {
    public interface PlayingPositionListener {
        void onPositionChanged(long currentPts, long duration);
    }

    public final MediaProcessor player = new MediaProcessor();
    public PlaybackListener playbackListener;
    private final Activity activity;
    private GlRender surfaceRender;
    private PlayingPositionListener positionListener;
    private MediaProcessor.PtsListener realPositionListener;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int texture;
    private int surfaceWidth;
    private int surfaceHeight;
    private volatile boolean staticRender = true;
    /**
     * Set by the frame-available callback and read on the render thread, so it is volatile.
     */
    private volatile boolean frameAvailable;
    /**
     * The sum of the clip lengths in ms. prepare recomputes it, and every position update passes
     * it on.
     */
    private long durationMs;

    public VideoPreviewInput(Activity activity) {
        this.activity = activity;
        player.setTimeListener(new MediaProcessor.TimeListener() {
            @Override
            public void onTimeUpdate(long base, long offset, long pts) {
                // The pts is divided by 1000 for both listeners, so 1500000 becomes 1500 ms.
                long ms = pts / 1000;
                // Each listener field is read once into a local, so clearing it on another thread
                // between the null check and the call cannot cause a null dereference.
                PlaybackListener listener = playbackListener;
                if (listener != null) {
                    listener.onPlayTimeUpdated(ms);
                }
                PlayingPositionListener position = positionListener;
                if (position != null) {
                    position.onPositionChanged(ms, durationMs);
                }
            }
        });
        player.setPtsListener(new MediaProcessor.PtsListener() {
            @Override
            public void onPts(long pts) {
                MediaProcessor.PtsListener listener = realPositionListener;
                if (listener != null) {
                    listener.onPts(pts);
                }
            }
        });
        player.setCompletionListener(new MediaProcessor.CompletionListener() {
            @Override
            public void onComplete() {
                PlaybackListener listener = playbackListener;
                if (listener != null) {
                    listener.onPlaybackCompleted();
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public void setSurfaceRender(GlRender render) {
        surfaceRender = render;
    }

    public void setReadyCondition(MediaProcessor.ReadyChecker checker) {
        player.setReadyChecker(checker);
    }

    public void setPositionListener(PlayingPositionListener listener) {
        positionListener = listener;
    }

    public void setRealPositionListener(MediaProcessor.PtsListener listener) {
        realPositionListener = listener;
    }

    /** Plays the edit in preview mode into this input's surface. */
    public void prepare(Activity context, EditProject project) {
        // Reset, then summed from the clip spans: clips of 0 to 2000 and 500 to 1500 give 3000 ms,
        // and a project with no clips leaves it at 0.
        durationMs = 0;
        if (project != null && project.getEffects() != null && project.getEffects().getVideoCuts() != null) {
            for (com.talvetra.moment.mediautils.model.MediaClip clip : project.getEffects().getVideoCuts()) {
                durationMs += clip.getEnd() - clip.getStart();
            }
        }
        player.startWithModel(context, project, null, true);
        // When the surface isn't made yet, ensureSurface gives it to the player at the first draw.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.startPlayer();
    }

    /** The size the player draws at; the surface is made on the render thread. */
    public void setupSurface(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Asks for a draw so that the render thread runs ensureSurface with the new size.
        requestRender();
    }

    private void ensureSurface() {
        // Runs once: after the surface texture exists, later sizes are not applied, and while the
        // width is still 0 it waits.
        if (surfaceTexture != null || surfaceWidth <= 0) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                // The flag is set before the draw is requested, so the draw that follows sees the
                // new frame.
                frameAvailable = true;
                requestRender();
            }
        });
        surface = new Surface(surfaceTexture);
        setTextureId(texture);
        player.setSurface(surface);
    }

    public void requestRender() {
        GlRender render = surfaceRender;
        if (render != null) {
            render.requestRender();
        }
    }

    /** While static rendering is off, only new frames are drawn. */
    public void stopStaticRender() {
        staticRender = false;
    }

    public void resumeStaticRender() {
        staticRender = true;
        requestRender();
    }

    @Override
    public void onDrawFrame() {
        ensureSurface();
        if (surfaceTexture != null && frameAvailable) {
            // The flag is cleared before updateTexImage, so a frame that arrives during the update
            // sets it again and still gets drawn.
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            // The surface texture's transform for this frame goes to setMatrix before the draw.
            float[] matrix = new float[16];
            surfaceTexture.getTransformMatrix(matrix);
            setMatrix(matrix);
        } else if (!staticRender) {
            return;
        }
        super.onDrawFrame();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stopPlayer();
    }

    /**
     * The player is released first, then the Surface it drew into, then the SurfaceTexture behind
     * it. Both fields are nulled, so a later ensureSurface makes them again.
     */
    public void releasePlayer() {
        player.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
