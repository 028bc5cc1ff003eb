/*
 * Renders an edited draft through MediaEditor while capturing a cover image in parallel. execute
 * sets up the editor and the capture and returns at once. Two callbacks then finish the work: the
 * editor's process listener checks the rendered source file, and the bitmap callback writes the
 * cover PNG, copies it to the preview path and notifies RenderCallback on the main thread. The
 * shared lock and the renderDone and coverDone flags make the task SUCCEED only once both are
 * done, whichever finishes last.
 */
package com.talvetra.honeyapp.export;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.core.glcore.config.MRConfig;
import com.talvetra.honeyapp.player.Size;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.media.MediaEditor;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskResult;
import com.talvetra.moment.listener.MediaListeners;
import com.talvetra.moment.mediautils.model.EditProject;

import java.io.File;
import java.io.IOException;

public class VideoRenderTask extends BaseLoadTask {
    MediaEditor renderer;
    TaggedLogger logger = new TaggedLogger(this);
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are read and written only under lock, from the editor callback and from the cover
     * thread.
     */
    private boolean renderDone = false;
    private boolean coverDone = false;
    private Object lock = new Object();
    /**
     * Last value reported by the editor's onProgress; getProgress returns it unchanged.
     */
    private float progress = 0;
    VideoDraft draft;
    boolean mirror;
    String sourcePath, coverPath, firstFramePath;
    VideoSendInfo sendInfo;
    String previewPath;
    private RenderCallback callback;

    public VideoRenderTask(String filterSourcePath, String coverPath, String previewPath, String firstFramePath,
                           boolean mirror, VideoDraft draft, VideoSendInfo videoSendInfo, RenderCallback cb) {
        this.draft = draft;
        this.mirror = mirror;
        this.sourcePath = filterSourcePath;
        this.coverPath = coverPath;
        this.firstFramePath = firstFramePath;
        this.sendInfo = videoSendInfo;
        this.callback = cb;
        this.previewPath = previewPath;
    }

    /**
     * The task cannot be cancelled: cancel does nothing and returns false.
     */
    @Override
    public boolean cancel() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Nullable
    @Override
    public TaskResult getResult() {
        return null;
    }

    @Override
    public float getProgress() {
        return progress;
    }

    @Override
    public TaskResult execute() throws Exception {
        super.execute();
        // Setup runs only while no editor exists. The encode, target and visual sizes are all set
        // to draft.usedCount by draft.maxCount.
        if (renderer == null) {
            renderer = new MediaEditor(DeviceInfoUtil.getAppContext());
            int offw = draft.usedCount;
            int offh = draft.maxCount;
            MRConfig config = MRConfig.obtain();
            config.setEncodeSize(new Size(offw, offh));
            config.setTargetSize(new Size(offw, offh));
            config.setVisualSize(new Size(offw, offh));
            renderer.initEditor(mirror, config);
            renderer.setEventListener(new MediaListeners.ProcessListener() {
                @Override
                public void onProgress(float v) {
                    progress = v;
                }

                @Override
                public void onProcessFinished() {
                    renderer.release();
                    // Cleared at once, so that a later execute(), a retry after a failure below
                    // included, builds a fresh editor.
                    renderer = null;
                    // After processing, the source file must exist and report both width and
                    // height, or the task fails with a message.
                    if (!FileUtils.isFileExists(sourcePath)) {
                        fail("file " + sourcePath + " not exist");
                        return;
                    }
                    MediaMetadataRetriever m = null;
                    try {
                        m = new MediaMetadataRetriever();
                        m.setDataSource(sourcePath);

                        String w = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String h = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        if (TextUtils.isEmpty(w) || TextUtils.isEmpty(h)) {
                            fail("media info width or height not exist");
                            return;
                        }
                    } catch (Exception e) {
                        fail(e);
                        return;
                    } finally {
                        if (null != m) {
                            try {
                                m.release();
                            } catch (IOException ignored) {
                                // the size is already read
                            }
                        }
                    }
                    // 渲染和封面都完成后任务才算成功
                    synchronized (lock) {
                        renderDone = true;
                        if (coverDone) {
                            state.set(BaseLoadTask.TaskState.SUCCEED);
                        }
                    }
                }
            });
        }
        // The timeline, filter chain and crop are applied on every call, whether or not the editor
        // is new.
        EditProject project = draft.buildTimeline(DeviceInfoUtil.getAppContext(), true, true);
        renderer.prepareMedia(project, sourcePath, false);
        renderer.buildFilterChain(project, mirror);
        renderer.setCropRect(draft.getCropRect());
        renderer.captureBitmap(new project.android.imageprocessing.renderer.BitmapReader.BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap bitmap) {
                // The PNG save and file copy run on the VIDEO_TASK executor rather than on the
                // bitmap callback's own thread.
                ThreadManager.getExecutor(ThreadManager.ExecutorType.VIDEO_TASK).execute(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.saveBitmapAsPng(bitmap, coverPath);
                        try {
                            // A failed copy is ignored: coverDone is still set and onRendered
                            // still reports previewPath.
                            com.core.glcore.util.FileUtils.copyFile(new File(coverPath), new File(previewPath));
                        } catch (IOException e) {
                        }
                        synchronized (lock) {
                            coverDone = true;
                            if (renderDone) {
                                state.set(BaseLoadTask.TaskState.SUCCEED);
                            }
                        }
                        // Posted to the main looper. It runs even when the task has not yet
                        // succeeded, because rendering may still be going on.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onRendered(coverPath, previewPath);
                                }
                            }
                        });
                    }
                });
            }
        });
        renderer.setMute(false);
        finishSetup();
        // Returns null right away; success shows only later through state.
        return getResult();
    }

    /**
     * Called on the main thread once the cover PNG is written, with the cover and preview paths.
     */
    public interface RenderCallback {
        void onRendered(String coverPath, String previewPath);
    }
}
