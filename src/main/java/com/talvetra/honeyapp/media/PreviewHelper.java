/*
 * Drives an editor's video preview by building a render pipeline from a preview input to a screen
 * endpoint, splicing a VideoEffectFilter chain between them, and turning EffectConfig edits into
 * undoable changes on a VideoDraft. Call order matters: setupRenderer creates the pipeline, player
 * and listeners, setupFilters creates the sticker filter and MediaFilterManager, setVideoDraft
 * supplies the draft most methods read, and startPreview hands a project to the player. Filter
 * rebuilds either run at once or are posted to the draw thread, and each one reapplies the draft's
 * color, vignette and transition values. Seeks are throttled through isPlayRequested and
 * pendingSeeks, which SeekCompleteCallback drains when a frame lands.
 */
package com.talvetra.honeyapp.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates.PlayingState;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.config.EffectConfig;
import com.talvetra.honeyapp.media.filter.BeatsGroupFilter;
import com.talvetra.honeyapp.media.filter.ColorAdjustFilter;
import com.talvetra.honeyapp.media.filter.EventCallback;
import com.talvetra.honeyapp.media.filter.FilterChainBuilder;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.honeyapp.media.filter.MediaFilterManager;
import com.talvetra.honeyapp.media.filter.TransitionManager;
import com.talvetra.honeyapp.media.filter.HotWaveFilter;
import com.talvetra.honeyapp.media.filter.TransitionSwitchFilterGroup;
import com.talvetra.honeyapp.media.filter.VideoEffectFilter;
import com.talvetra.honeyapp.media.filter.VignetteFilter;
import com.talvetra.honeyapp.media.undo.CutOperation;
import com.talvetra.honeyapp.media.undo.EffectFilterOperation;
import com.talvetra.honeyapp.media.undo.EnterFilterOperation;
import com.talvetra.honeyapp.media.undo.IndexFilterOperation;
import com.talvetra.honeyapp.media.undo.SoundBackgroundOperation;
import com.talvetra.honeyapp.media.undo.SoundPencentOperation;
import com.talvetra.honeyapp.media.undo.SoundTypeOperation;
import com.talvetra.honeyapp.media.undo.SpeedOperation;
import com.talvetra.honeyapp.media.undo.TrimOperration;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.pipeline.MediaProcessor;
import com.talvetra.moment.listener.MediaListeners;
import com.talvetra.moment.render.VideoPreviewInput;
import com.dorviria.mcamera.mask.MaskModel;
import project.android.imageprocessing.filter.basic.NormalFilter;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.dorviria.mcamera.mask.StickerBlendFilter;
import com.dorviria.pipline.FilterPipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import project.android.imageprocessing.render.ScreenEndPoint;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.b.ChainFilterGroup;
import project.android.imageprocessing.GLRenderer;

public class PreviewHelper {
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    /**
     * Screen endpoint that every rebuild reconnects as the last target, after the current effect
     * filter.
     */
    private ScreenEndPoint renderOutput;
    private VideoPreviewInput preview;
    /**
     * Taken from the preview in setupRenderer and set to null by release, so methods that use it
     * unguarded need setupRenderer first.
     */
    MediaProcessor player;
    Context context;
    TransitionManager filterConfig;
    StickerAdjustFilter stickerFilter;

    /**
     * Set by initFilterFactory, then replaced by the rebuild methods with the manager's beats
     * filter or one found among a project's effects.
     */
    BeatsGroupFilter mediaFilter;
    /**
     * The filter wired between preview and renderOutput; it is effectFilter after resetFilterChain
     * or applyFilterChain and modelEffectFilter after buildModelFilters.
     */
    VideoEffectFilter currentFilter;
    /**
     * Created on the first enable and kept, so later toggles re-register the same instance.
     */
    HotWaveFilter defaultFilter;
    /**
     * Chain built from the filter manager; addEffectFilter and removeEffectFilter act on this one
     * even while a model chain is current.
     */
    private VideoEffectFilter effectFilter;
    private VideoEffectFilter modelEffectFilter;
    private ColorAdjustFilter colorFilter;
    private VignetteFilter vignetteFilter;
    private TransitionSwitchFilterGroup transitionFilter;

    private MediaFilterManager filterManager;

    private PlayStateListener playStateListener;
    FirstFrameCallback firstFrameListener;
    PlaybackProgressListener progressListener;
    private UndoManager undoManager;
    private VideoDraft videoDraft;
    private EditProject editProject;
    private FilterPipeline pipeline;
    private int frameWidth;
    private int frameHeight;
    /**
     * Buffer size passed to setOutputParams: 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    private final int bufferBytes = 3 * 1024 * 1024;
    /**
     * Serves as both the message code and the delay of the seek-queue timeout; as a constant
     * expression it can be the case label in seekHandler.
     */
    private final int seekDelayMs = 3000;
    private final int seekTimeoutMs2 = 3000;
    TaggedLogger logger = new TaggedLogger(this);
    ChainFilterGroup godFatherFilter;
    /**
     * Set by pauseFlag; while true, playback completion does not resume static rendering.
     */
    boolean isPaused = false;
    /**
     * True from setupRenderer until release.
     */
    boolean initialized = false;
    boolean prepared = false;

    /**
     * Keeps the activity, which setupRenderer and startPreview cast back to Activity; filterConfig
     * is created here and released in release.
     */
    public PreviewHelper(Activity context) {
        this.context = context;
        this.filterConfig = new TransitionManager(false);
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public void setupRenderer(boolean isFront, int frameWidth, int frameHeight) {
        pipeline = new FilterPipeline();
        preview = new VideoPreviewInput((Activity) context);
        pipeline.setInput(preview);

        renderOutput = new ScreenEndPoint();
        renderOutput.setMirror(false);

        player = preview.player;

        // screens below density 3 render the preview at half size
        int scale=1;
        if(DeviceInfoUtil.getDensity()<3.0){
            scale=2;
        }
        DebugLog.log("zk" ,"render size scale"+scale+"Density"+DeviceInfoUtil.getDensity());
        // For example 1080x1920 on a density of 2.75 gives scale 2, so the preview renders at
        // 540x960 while the endpoint stays 1080x1920.
        preview.setRenderSize(frameWidth/scale,frameHeight/scale);
        renderOutput.setRenderSize(frameWidth, frameHeight);

        preview.setSurfaceRender(pipeline.createSurfaceRender(preview));
        preview.addTarget(renderOutput);
        initialized = true;

        // Completed seeks arrive here; the callback replays the newest queued seek or clears
        // isPlayRequested.
        player.setFirstFrameListener(new SeekCompleteCallback(this));
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        // Clearing isEffectLoading ends the window in which isSeekable makes startPreview return
        // early. The result is the first-frame callback's answer, false when none is set, and the
        // project it receives is null unless setEditProject ran after startPreview.
        preview.setReadyCondition(new MediaProcessor.ReadyChecker(){
            @Override
            public boolean isReady() {
                MDLog.i("mediaSeek", "onRenderFirstFrame model = " + (editProject == null));
                isEffectLoading = false;
                boolean ready = false;
                if (firstFrameListener != null) {
                    ready = firstFrameListener.onFirstFrame(editProject);
                }

                internalPlayStateListener.onPlay();

                preview.stopStaticRender();
                return ready;
            }
        });

        // On completion the pause state is published and, unless pauseFlag was called, static
        // rendering resumes.
        player.setCompletionListener(new MediaProcessor.CompletionListener() {
            @Override
            public void onComplete() {
                internalPlayStateListener.onPause();
                if(!isPaused && preview!=null) preview.resumeStaticRender();
            }
        });

        // While a seek is in flight (isPlayRequested) positions go to onProgress, otherwise to
        // onPositionChanged; both are skipped when no listener is set.
        preview.setPositionListener(new VideoPreviewInput.PlayingPositionListener() {
            @Override
            public void onPositionChanged(long currentPts, long duration) {
                if (!isPlayRequested) {
                    if (preview != null && progressListener != null) {
                        progressListener.onPositionChanged(currentPts, duration);
                    }
                } else {
                    if (preview != null && progressListener != null) {
                        progressListener.onProgress(currentPts, duration);
                    }
                }
            }
        });
    }

    public void setFirstFrameCallback(FirstFrameCallback listener) {
        firstFrameListener = listener;
    }

    /**
     * Snapshots the clip cuts for undo first, then applies each change code in the order the
     * config lists them: 1 filter index, 3 trims, 4 source volume, 5 transitions, 6 background
     * music, 7 speed, 8 beat type, 9 effect names; any other code is ignored. videoDraft must be
     * set, since the snapshot reads it.
     */
    public void applyConfig(EffectConfig config) {
        pushCutUndo();
        for (int change : config.getChanges()) {
            switch (change) {
                case 1:
                    applyIndexFilter(config.getFilterName());
                    break;
                case 4:
                    applySoundPercent(config.getSourceSoundPercent());
                    break;
                case 8:
                    applySoundType(config.getSoundType());
                    break;
                case 9:
                    applyEffectFilters(config.getVisualEffects());
                    break;
                case 6:
                    applyBackground(config.getBackgroundSound());
                    break;
                case 5:
                    applyEnterFilters(config.getEnterTypes());
                    break;
                case 3:
                    applyTrims(config.getTrims());
                    break;
                case 7:
                    applySpeed(config.getSpeed());
                    break;
            }
        }
    }

    /**
     * Records every clip's cut start and cut duration as one committed CutOperation; with no clips
     * nothing is recorded, and the draft is only read here.
     */
    private void pushCutUndo() {
        if (videoDraft.getBlockModels() == null || videoDraft.getBlockModels().size() <= 0)
            return;
        long[] beforeStart = new long[videoDraft.getBlockModels().size()];
        long[] beforeEnd = new long[videoDraft.getBlockModels().size()];
        int index = 0;
        for (VideoClip videoClip : videoDraft.getBlockModels()) {
            beforeStart[index] = videoClip.getCutStartTime();
            beforeEnd[index] = videoClip.getCutDuration();
            index++;
        }

        if (undoManager != null) {
            undoManager.setLabel("Update cutStart = " + beforeStart + " , cutDuration = " + beforeEnd);
            undoManager.addOperation(new CutOperation(beforeStart, beforeEnd));
            undoManager.commit();
        }
    }

    /**
     * Sets one speed on every clip, committing the per-clip old and new speeds before mutating;
     * for speeds 1, 2 and 0.5 and a new speed of 1.5 the arrays are {1, 2, 0.5} and {1.5, 1.5,
     * 1.5}.
     */
    private void applySpeed(float speed) {
        if (videoDraft.getBlockModels() == null || videoDraft.getBlockModels().size() == 0) {
            return;
        }

        float[] befores = new float[videoDraft.getBlockModels().size()];
        float[] afters = new float[videoDraft.getBlockModels().size()];
        for (int i = 0, length = videoDraft.getBlockModels().size(); i < length; i++) {
            befores[i] = videoDraft.getBlockModels().get(i).getSpeed();
            afters[i] = speed;
        }
        if (undoManager != null) {
            undoManager.setLabel("Update speed = " + befores);
            undoManager.addOperation(new SpeedOperation(befores, afters));
            undoManager.commit();
        }

        for (int i = 0, length = videoDraft.getBlockModels().size(); i < length; i++) {
            videoDraft.getBlockModels().get(i).setSpeed(speed);
        }
    }

    /**
     * Resolves the name to an index, falling back to the default filter name when it is empty and
     * to index 0 when the manager does not know it. It then records undo, updates the draft and
     * pushes the index to filterManager, which exists only after setupFilters.
     */
    private void applyIndexFilter(String filterName) {
        if (TextUtils.isEmpty(filterName)) {
            filterName = FilterManager.getInstance().getDefaultFilterName();
        }
        int index = FilterManager.getInstance().getFilterIndex(context, filterName);
        if (index < 0) {
            index = 0;
        }
        if (undoManager != null) {
            undoManager.setLabel("Update indexFilter = " + index);
            undoManager.addOperation(new IndexFilterOperation(videoDraft.filterIndex, index));
            undoManager.commit();
        }
        videoDraft.filterIndex = index;
        // Only a non-zero index bumps the draft's counter.
        if (videoDraft.filterIndex != 0) {
            videoDraft.incrementFrameCount();
        }
        getFilterSession().setFilterIndex(index);
    }

    public void addDesertFilter() {
        if (defaultFilter == null) {
            defaultFilter = new HotWaveFilter();
        }
        addEffectFilter(defaultFilter);
    }

    public void removeDesertFilter() {
        if (defaultFilter != null) {
            removeEffectFilter(defaultFilter);
        }
    }

    /**
     * Keys map to adjustments: 0 brightness, 1 contrast, 2 color temperature, 3 saturation, 4
     * corner radius, 5 sharpness. Keys absent from trims leave the draft value unchanged, but the
     * undo snapshot holds all six.
     */
    private void applyTrims(Map<Integer, Float> trims) {
        if (trims == null || trims.size() == 0) return;

        Map<Integer, Float> originTriMap = new HashMap<Integer, Float>();
        originTriMap.put(0, videoDraft.getBrightness());
        originTriMap.put(1, videoDraft.getContrast());
        originTriMap.put(2, videoDraft.getColorTemperature());
        // The draft stores saturation with a +1 offset that trims carry without, so the snapshot
        // subtracts 1 to match; a trim of 0.2 stores 1.2, which snapshots back to 0.2.
        originTriMap.put(3, videoDraft.getSaturation() - 1f);
        originTriMap.put(4, videoDraft.getCornerRadius());
        originTriMap.put(5, videoDraft.getSharpness());

        if (undoManager != null) {
            undoManager.setLabel("Update trimMap");
            undoManager.addOperation(new TrimOperration(originTriMap, trims));
            undoManager.commit();
        }

        if (trims.containsKey(0)) {
            videoDraft.setBrightness(trims.get(0));
        }

        if (trims.containsKey(5)) {
            videoDraft.setSharpness(trims.get(5));
        }

        if (trims.containsKey(4)) {
            videoDraft.setCornerRadius(trims.get(4));
        }

        if (trims.containsKey(3)) {
            videoDraft.setSaturation(trims.get(3) + 1f);
        }

        if (trims.containsKey(1)) {
            videoDraft.setContrast(trims.get(1));
        }

        if (trims.containsKey(2)) {
            videoDraft.setColorTemperature(trims.get(2));
        }
    }

    /**
     * The first clip always gets transition 0; every other clip gets a random entry from
     * enterFilters, or a random 0 to 9 when the list is empty, and a null list changes nothing.
     * With enterFilters [3, 7] and Math.random() of 0.6, randomNum is (int)(1.2) = 1 and the clip
     * gets 7.
     */
    private void applyEnterFilters(List<Integer> enterFilters) {
        if (enterFilters == null) return;

        for (int i = 0, length = videoDraft.getBlockModels().size(); i < length; i++) {
            VideoClip videoClip = videoDraft.getBlockModels().get(i);
            if (i == 0) {
                videoClip.setTransactionIndex(0);
            } else {
                int randomNum = (int) (Math.random() * (enterFilters.size() == 0 ? 10 : enterFilters.size()));
                logger.debug("random =  " + randomNum);
                int enterIndex = enterFilters.size() == 0 ? randomNum : enterFilters.get(randomNum % enterFilters.size());
                logger.debug("enterIndex =  " + enterIndex);
                // An undo entry is made per clip, and only when that clip's index changes.
                if (undoManager != null && videoClip.getTransactionIndex() != enterIndex) {
                    undoManager.setLabel("Update enter_filter = " + enterIndex);
                    undoManager.addOperation(new EnterFilterOperation(i, videoClip.getTransactionIndex(), enterIndex));
                    undoManager.commit();
                }
                videoClip.setTransactionIndex(enterIndex);
            }
        }
    }

    /**
     * A percent outside 0..100 is ignored; the rest is split into source and other volume, so 30
     * gives 0.3 and 0.7. The current percent is sourceVolume * 100 truncated to int, and only a
     * difference makes an undo entry.
     */
    private void applySoundPercent(int pecent) {
        if (pecent < 0 || pecent > 100)
            return;
        if (undoManager != null && (int) (videoDraft.sourceVolume * 100) != pecent) {
            undoManager.setLabel("Update pecent = " + pecent);
            undoManager.addOperation(new SoundPencentOperation((int) (videoDraft.sourceVolume * 100), pecent));
            undoManager.commit();
        }
        videoDraft.setVolumes(pecent / 100F, (100 - pecent) / 100F);
    }

    private void applySoundType(int type) {
        if (undoManager != null) {
            undoManager.setLabel("Update soundType = " + type);
            undoManager.addOperation(new SoundTypeOperation(videoDraft.getBeatType(), type));
            undoManager.commit();
        }
        videoDraft.setBeatType(type);
    }

    /**
     * Stores the list as given and records the previous list for undo; the rebuild methods later
     * turn Desert and OldFilm names into filters.
     */
    private void applyEffectFilters(List<String> effectFilter) {
        if (undoManager != null) {
            undoManager.setLabel("Update effectFilter = " + effectFilter);
            undoManager.addOperation(new EffectFilterOperation(videoDraft.effectFilters, effectFilter));
            undoManager.commit();
        }
        videoDraft.effectFilters = effectFilter;
    }

    /**
     * Null and empty names are normalized to an empty string before undo and storage.
     */
    private void applyBackground(String sound) {
        if(TextUtils.isEmpty(sound)) sound = "";
        if (undoManager != null) {
            undoManager.setLabel("Update background = " + sound);
            undoManager.addOperation(new SoundBackgroundOperation(videoDraft.getBackgroundMusic(), sound));
            undoManager.commit();
        }
        videoDraft.setBackgroundMusic(sound);
    }

    public void setPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    public void setProgressListener(PlaybackProgressListener listener) {
        progressListener = listener;
    }

    /**
     * These listener setters forward only when both the target and the listener are non-null, so
     * calls made before setupRenderer have no effect.
     */
    public void setRealPositionListener(MediaProcessor.PtsListener listener) {
        if (preview != null && listener != null) {
            preview.setRealPositionListener(listener);
        }
    }

    public void setProcessListener(MediaListeners.ProcessListener listener) {
        if (player != null && listener != null) {
            player.setProgressListener(listener);
        }

    }

    public void setStopListener(MediaProcessor.StopListener listener) {
        if (player != null && listener != null) {
            player.setStopListener(listener);
        }
    }

    public interface PlayStateListener {
        void onPlay();

        void onPause();
    }

    /**
     * Extends the position listener so one object receives both plain position updates and
     * progress during a seek.
     */
    public interface PlaybackProgressListener extends VideoPreviewInput.PlayingPositionListener {
        void onProgress(long offset, long ptsMs);
    }

    /**
     * Receives the project stored by setEditProject; its return value becomes the preview's ready
     * result.
     */
    public interface FirstFrameCallback {
        boolean onFirstFrame(EditProject model);
    }

    /**
     * Detaches the current effect filter; startPreview calls this after preparing whenever a
     * filter exists.
     */
    public void pausePlayback() {
        if (currentFilter != null) {
            currentFilter.detachFilter();
        }
    }

    /**
     * Calls onPlaybackCompleted on the current effect filter and does nothing without one.
     */
    public void resumePlayback() {
        if (currentFilter != null) {
            currentFilter.onPlaybackCompleted();
        }
    }

    /**
     * True for up to seekTimeoutMs (2000 ms) after startPreview while its first frame is pending;
     * a call at 1500 ms returns true, one at 2500 ms false even if loading continues.
     */
    public boolean isSeekable(){
        return isEffectLoading && Math.abs(System.currentTimeMillis() - effectStartTime) < seekTimeoutMs;
    }


    public void setEditProject(EditProject editProjcet) {
        editProject = editProjcet;
    }

    /**
     * Returns early while a previous start is still inside the isSeekable window. Otherwise it
     * opens a new loading window, points every existing effect filter at the new project, prepares
     * the preview and reapplies the draft's crop.
     */
    public void startPreview(EditProject editProject, String path, boolean useHardDecoder) {
        if(isSeekable())
            return ;

        // Cleared so the ready callback gets null unless setEditProject runs after this call.
        this.editProject = null;
        isEffectLoading = true;
        effectStartTime = System.currentTimeMillis();
        // A new source drops the in-flight seek marker, so the next seek is issued immediately.
        isPlayRequested = false;
        if (currentFilter != null) {
            currentFilter.resetSource();
            currentFilter.setVideoModel(editProject);
        }

        if (effectFilter != null) {
            effectFilter.resetSource();
            effectFilter.setVideoModel(editProject);
        }

        if(modelEffectFilter != null){
            modelEffectFilter.resetSource();
            modelEffectFilter.setVideoModel(editProject);
        }

        preview.prepare((Activity) context, editProject);
        prepared = true;

        if (preview != null && player != null && videoDraft != null) {
            preview.player.setCrop(videoDraft.getCropRect());
        }

        if (currentFilter != null) {
            pausePlayback();
        }
    }

    /**
     * Passes the size, 30 and bufferBytes to the player's output parameters; has no effect before
     * setupRenderer.
     */
    public void setOutputSize(int width, int height) {
        if (player != null) {
            player.setOutputParams(width, height, 30, bufferBytes);
        }
    }

    /**
     * The crop is applied at once if the player exists; startPreview applies it again after
     * preparing.
     */
    public void setVideoDraft(VideoDraft videoDraft) {
        this.videoDraft = videoDraft;
        if (preview != null && player != null && videoDraft != null) {
            preview.player.setCrop(videoDraft.getCropRect());
        }
    }

    /**
     * Stops the preview and unlocks the sticker texture, then publishes state through onPlay,
     * which reports player.isPlaying() rather than a fixed true.
     */
    public void stopAndUnlock() {
        if (preview != null) {
            preview.stop();
        }
        if (stickerFilter != null) {
            stickerFilter.unlockTexture();
        }
        
        internalPlayStateListener.onPlay();
    }

    /**
     * Pauses only when the player is playing, locking the sticker texture before the preview
     * pauses, and returns whether it paused; the player must already exist.
     */
    public boolean pauseIfPlaying() {
        if (player.isPlaying()) {
            if (stickerFilter != null) {
                stickerFilter.lockTexture();
            }

            if (preview != null) {
                preview.pause();
            }
            return true;
        }
        return false;
    }

    /**
     * Resumes playback that pauseIfPlaying stopped, unlocking the sticker texture again. The play
     * state goes to the listeners, as the pause's completion callback does for the pause.
     */
    public void play() {
        if (player != null && !player.isPlaying()) {
            if (stickerFilter != null) {
                stickerFilter.unlockTexture();
            }
            player.resume();
            internalPlayStateListener.onPlay();
        }
    }

    /**
     * Forwards to whichever beats filter is current, which the rebuild methods may have replaced.
     */
    public void setFilterType(int backIndex) {
        if (mediaFilter != null) {
            mediaFilter.setFilterType(backIndex);
        }
    }

    /**
     * Both callbacks publish the player's actual isPlaying value to PlayingState before notifying
     * the outside listener, so callers that invoke onPlay during a stop or a seek still publish
     * the real state.
     */
    private PlayStateListener internalPlayStateListener = new PlayStateListener() {
        @Override
        public void onPlay() {
            logger.debug("player onplay");
            PlayingState.getInstance().setPlaying(player.isPlaying());
            if(playStateListener != null){
                playStateListener.onPlay();
            }
        }

        @Override
        public void onPause() {
            PlayingState.getInstance().setPlaying(player.isPlaying());
            if(playStateListener != null){
                playStateListener.onPause();
            }
        }
    };

    /**
     * Null until setupFilters and again after release.
     */
    public MediaFilterManager getFilterSession() {
        return filterManager;
    }

    /**
     * Seeks queued while one is in flight; SeekCompleteCallback reads and clears it, and
     * seekHandler clears it on timeout.
     */
    ArrayList<SeekRequest> pendingSeeks = new ArrayList<>();
    private int currentBlockIndex = 0;

    public void setLooping(boolean loop) {
        player.startLooping(loop);
    }

    /**
     * The surface goes to the pipeline first, then the preview is sized to oW x oH.
     */
    public void setupSurface(boolean negative, Object surface, int oW, int oH) {
        pipeline.setSurfaceHolder(surface);
        preview.setupSurface(oW, oH);
    }

    /**
     * The provider reads videoDraft on every call, so a draft set later is still seen. The music
     * path falls back to an empty string, and the duration is the sum of the cut durations, with
     * any exception during the sum, such as a missing draft, yielding 0.
     */
    private void initFilterFactory() {
        mediaFilter = new BeatsGroupFilter(new BeatsGroupFilter.MusicProvider() {
            @Override
            public String getMusicPath() {
                return videoDraft != null && videoDraft.getBackgroundMusic() != null ? videoDraft.getBackgroundMusic() : "";
            }

            @Override
            public long getDuration() {
                long duration = 0;
                try {
                    for (VideoClip clip : videoDraft.getBlockModels()) {
                        duration += clip.getCutDurationValue();
                    }
                } catch (Exception e) {
                    duration = 0;
                }
                return duration;
            }

            @Override
            public int getFilterType() {
                return videoDraft.getBeatType();
            }

            @Override
            public VideoDraft getVideoDraft() {
                return videoDraft;
            }
        });
    }

    /**
     * The sticker and beats filters are created before MediaFilterManager, which receives both
     * along with the preset filters and starts at backIndex. The sticker listeners registered here
     * only log.
     */
    public void setupFilters(int backIndex) {
        FilterManager.getInstance().clearFilterCache();
        stickerFilter = new StickerAdjustFilter(context);
        initFilterFactory();

        filterManager = new MediaFilterManager(
                FilterManager.getInstance().getPresetFilters(context),
                context,
                stickerFilter, mediaFilter);
        filterManager.setPreviewMode(false);
        filterManager.setFilterIndex(backIndex);
        filterManager.beatsListener = this;
        stickerFilter.setStickerStateChangeListener(new StickerBlendFilter.StickerStateChangeListener() {

            @Override
            public void stickerStateChanged(int stickerGroupId, int totalCount) {
                logger.debug("sticker stickerStateChanged");
            }


            @Override
            public void stickerGestureTypeChanged(String enabledGestureType, boolean enterOrleave) {
                DebugLog.log("stickerGestureTypeChanged", enabledGestureType + ":" + enterOrleave);
                logger.debug("sticker stickerGestureTypeChanged");
            }

            @Override
            public void playStateChanged(int playStatus, boolean isPlaying) {
                logger.debug("sticker playStateChanged");
            }

            @Override
            public void faceDetected(boolean result) {
                logger.debug("sticker faceDetected");
            }

        });
        stickerFilter.setFinishListener(new StickerAdjustFilter.StickerMaskFinishListener() {
            @Override
            public void stickerRenderFinished(int masksProcessed) {
                logger.debug("sticker stickerRenderFinished");
            }
        });
    }

    public static class SeekRequest {
        long time;
    }

    /**
     * currentFilter switches to effectFilter at once and the remembered trackers are re-added. The
     * rest runs on the draw thread: it builds or refreshes the effect filter from the draft's
     * timeline, rewires preview to it and it to renderOutput, refreshes the filter references from
     * filterManager, and reapplies the draft adjustments and named effects.
     */
    public void resetFilterChain(final int backIndex) {
        // The filter wired before the switch, captured so it can be destroyed after the rewiring.
        final VideoEffectFilter oldFilter = currentFilter != null ? currentFilter : null;
        currentFilter = effectFilter;
        if (effectFilter != null) {
            for (EventCallback eventCallback : trackers) {
                effectFilter.addTracker(eventCallback);
            }
        }
        MDLog.i("mediaFilterEffect", "resetFilterBack");
        pipeline.runOnDraw(new Runnable() {
            @Override
            public void run() {
                MDLog.i("mediaFilterEffect", "resetFilterBack runOnDraw");
                filterManager.setFilterIndex(backIndex);
                if (currentFilter == null) {
                    currentFilter = new VideoEffectFilter(context, filterConfig, filterManager.rebuildFaceGroup(), videoDraft.buildTimeline(context, true), frameWidth, frameHeight);
                    effectFilter = currentFilter;
                    for (EventCallback eventCallback : trackers) {
                        effectFilter.addTracker(eventCallback);
                    }
                } else {
                    currentFilter.setVideoModel(videoDraft.buildTimeline(context, true));
                    currentFilter.removeTarget(renderOutput);
                }
                currentFilter.detachFilter();
                preview.playbackListener = currentFilter;
                preview.clearTarget();
                preview.addTarget(currentFilter);
                currentFilter.addTarget(renderOutput);
                currentFilter.addTrackTimeListener(filterManager.getBeatsFilter());
                mediaFilter = filterManager.getBeatsFilter();

                vignetteFilter = filterManager.getSkinFilter();
                colorFilter = filterManager.getEffectGroupFilter();
                transitionFilter = filterManager.getFxFilter();
                if (transitionFilter != null) {
                    transitionFilter.setProgress(videoDraft.getSharpness());
                }
                if (vignetteFilter != null) {
                    vignetteFilter.setProgress(videoDraft.getCornerRadius());
                }
                if (colorFilter != null) {
                    colorFilter.setBrightness(videoDraft.getBrightness());
                    colorFilter.setContrast(videoDraft.getContrast());
                    colorFilter.setTemperature(videoDraft.getColorTemperature());
                    colorFilter.setSaturation(videoDraft.getSaturation());
                }

                MDLog.i("mediaFilterEffect", "desert remove start");
                // Both named effects are switched off first and then re-enabled from the draft
                // list, so names removed from the draft drop their filters.
                setDesertEnabled(false);
                setOldFilmEnabled(false);
                if (videoDraft.effectFilters != null && videoDraft.effectFilters.size() > 0) {
                    for (int i = 0, size = videoDraft.effectFilters.size(); i < size; i++) {
                        String filterName = videoDraft.effectFilters.get(i);
                        if (VideoDraft.isSameFilter(filterName, "Desert")) {
                            MDLog.i("mediaFilterEffect", "desert add start");
                            setDesertEnabled(true);
                        } else if (VideoDraft.isSameFilter(filterName, "OldFilm")) {
                            setOldFilmEnabled(true);
                        }
                    }
                }

                // Destroyed only when it is not the chain now in use, as when it was the model
                // chain.
                if (oldFilter != null && oldFilter != effectFilter) oldFilter.destroy();
            }
        }, preview.toString());
    }

    private void setDesertEnabled(boolean on) {
        if (on) addDesertFilter();
        else removeDesertFilter();
    }

    /**
     * The chain group is built from the default preset on enable; if no preset builder exists,
     * nothing is added and the field stays null, so a later enable tries again. Disabling
     * unregisters the group and sets it to null, so the next enable builds a fresh one.
     */
    private void setOldFilmEnabled(boolean on) {
        if (on) {
            if (godFatherFilter == null) {
                FilterChainBuilder builder = FilterManager.getInstance().getDefaultPresetFilter();
                if (builder != null) {
                    godFatherFilter = new ChainFilterGroup(FilterChainBuilder.createFilters(builder.getProcessUnits(), context));
                    addEffectFilter(godFatherFilter);
                }
            }

        } else {
            if (godFatherFilter != null) {
                removeEffectFilter(godFatherFilter);
                godFatherFilter = null;
            }
        }
    }

    /**
     * Matches exact classes only, so a subclass of a listed class is not excluded; a null array or
     * any exception also means not excluded.
     */
    private <T extends BasicFilter> boolean isFilterDisabled(BasicFilter filter, Class<T>[] classes) {
        try {
            if (classes != null) {
                for (Class<T> clazz : classes) {
                    if (filter.getClass() == clazz) return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds a chain from the project's own effects instead of the filter manager. The filter list
     * and the teardown of the previous model chain happen on the calling thread, while
     * registration and rewiring run on the draw thread; filters whose exact class appears in
     * filter are skipped.
     */
    public <T extends BasicFilter> void buildModelFilters(EditProject project, final boolean negative, final Class<T>... filter) {
        final List<BasicFilter> filterList = project.getEffects().createFilters(context);

        if (modelEffectFilter != null) {
            modelEffectFilter.removeTarget(renderOutput);
            pipeline.destroyFilter(modelEffectFilter, preview.toString());
            modelEffectFilter = null;
        }

        // Clearing targets unhooks the old chain from renderOutput; effectFilter keeps its
        // reference, so that chain is not destroyed here.
        if (currentFilter != null) {
            currentFilter.clearTarget();
            currentFilter = null;
        }

        currentFilter = new VideoEffectFilter(context, filterConfig, new NormalFilter(), project, frameWidth, frameHeight);
        modelEffectFilter = currentFilter;
        for (final EventCallback eventCallback : trackers) {
            modelEffectFilter.addTracker(eventCallback);
        }
        pipeline.runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (BasicFilter imageFilter : filterList) {
                    if (isFilterDisabled(imageFilter, filter)) continue;
                    // Filters that are also event callbacks become trackers, which also attaches
                    // them to the new model chain.
                    if (imageFilter instanceof EventCallback) {
                        addTracker((EventCallback) imageFilter);
                    }

                    // Each typed reference is replaced only when the project holds a filter of
                    // that type; otherwise the previous one, possibly from the manager chain,
                    // stays and receives the draft values below.
                    if (imageFilter instanceof BeatsGroupFilter) {
                        mediaFilter = (BeatsGroupFilter) imageFilter;
                    }

                    if (imageFilter instanceof ColorAdjustFilter) {
                        colorFilter = (ColorAdjustFilter) imageFilter;
                    }

                    if (imageFilter instanceof VignetteFilter) {
                        vignetteFilter = (VignetteFilter) imageFilter;
                    }

                    if (imageFilter instanceof TransitionSwitchFilterGroup) {
                        transitionFilter = (TransitionSwitchFilterGroup) imageFilter;
                    }

                    currentFilter.registerNamedFilter(imageFilter);
                }

                if (transitionFilter != null) {
                    transitionFilter.setProgress(videoDraft.getSharpness());
                }
                if (vignetteFilter != null) {
                    vignetteFilter.setProgress(videoDraft.getCornerRadius());
                }
                if (colorFilter != null) {
                    colorFilter.setBrightness(videoDraft.getBrightness());
                    colorFilter.setContrast(videoDraft.getContrast());
                    colorFilter.setTemperature(videoDraft.getColorTemperature());
                    colorFilter.setSaturation(videoDraft.getSaturation());
                }
                preview.playbackListener = currentFilter;
                preview.clearTarget();
                preview.addTarget(currentFilter);
                currentFilter.addTarget(renderOutput);
            }
        }, preview.toString());
    }

    /**
     * Runs on the calling thread: it destroys the previous current chain through the pipeline and
     * builds a new one from filterManager and videoModel, with the extra filters registered on it.
     * The boolean parameter shadows the preview field, hence this.preview.
     */
    public void applyFilterChain(EditProject videoModel, boolean preview, int backIndex, BasicFilter... filter) {
        if (currentFilter != null) {
            currentFilter.removeTarget(renderOutput);
            pipeline.destroyFilter(currentFilter, this.preview.toString());
            currentFilter = null;
        }
        filterManager.setFilterIndex(backIndex);
        currentFilter = new VideoEffectFilter(context, filterConfig, filterManager.rebuildFaceGroup(), videoModel, frameWidth, frameHeight);
        effectFilter = currentFilter;
        for (BasicFilter imageFilter : filter) {
            currentFilter.registerNamedFilter(imageFilter);
        }
        this.preview.playbackListener = currentFilter;
        this.preview.clearTarget();
        this.preview.addTarget(currentFilter);
        currentFilter.addTarget(renderOutput);
        currentFilter.addTrackTimeListener(filterManager.getBeatsFilter());
        mediaFilter = filterManager.getBeatsFilter();
        colorFilter = filterManager.getEffectGroupFilter();
        vignetteFilter = filterManager.getSkinFilter();
        transitionFilter = filterManager.getFxFilter();
        if (transitionFilter != null) {
            transitionFilter.setProgress(videoDraft.getSharpness());
        }
        if (vignetteFilter != null) {
            vignetteFilter.setProgress(videoDraft.getCornerRadius());
        }
        colorFilter = filterManager.getEffectGroupFilter();
        if (colorFilter != null) {
            colorFilter.setBrightness(videoDraft.getBrightness());
            colorFilter.setContrast(videoDraft.getContrast());
            colorFilter.setTemperature(videoDraft.getColorTemperature());
            colorFilter.setSaturation(videoDraft.getSaturation());
        }
        setDesertEnabled(false);
        setOldFilmEnabled(false);
        if (videoDraft.effectFilters != null && videoDraft.effectFilters.size() > 0) {
            for (int i = 0, size = videoDraft.effectFilters.size(); i < size; i++) {
                String filterName = videoDraft.effectFilters.get(i);
                if (VideoDraft.isSameFilter(filterName, "Desert")) {
                    setDesertEnabled(true);
                } else if (VideoDraft.isSameFilter(filterName, "OldFilm")) {
                    setOldFilmEnabled(true);
                }
            }
        }
    }

    /**
     * Only the current chain is updated; a chain that is not current keeps its old project.
     */
    public void updateVideoModel(EditProject videoModel) {
        if (currentFilter != null)
            currentFilter.setVideoModel(videoModel);
    }

    public MediaProcessor getPlayer() {
        return player;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** True once startPreview has handed a project to the player, until release. */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Only requests a redraw.
     */
    public void stopPreview() {
        if (preview != null) {
            preview.requestRender();
        }
    }

    /**
     * Hands every cached filter to the player before the cache is cleared, then releases the
     * preview's player, filterConfig, pipeline, player, filterManager and the current chain in
     * that order. The player is released only when a pipeline exists, and both flags are reset.
     */
    public void release() {
        if (player != null) {
            if (FilterManager.filterCache != null && FilterManager.filterCache.size() > 0) {
                for (BasicFilter imageFilter : FilterManager.filterCache.values()) {
                    player.addRenderFilter(imageFilter);
                }
            }
        }
        FilterManager.getInstance().clearFilterCache();
        if (preview != null)
            preview.releasePlayer();
        if (filterConfig != null)
            filterConfig.releaseFilters();
        if (pipeline != null) {
            pipeline.release();
            if (player != null) {
                player.release();
                player = null;
            }
        }
        if (filterManager != null) {
            filterManager.release();
            filterManager = null;
        }
        if (currentFilter != null) {
            currentFilter.destroy();
            currentFilter = null;
        }
        initialized = false;
        prepared = false;
    }

    /**
     * Both act on effectFilter rather than currentFilter, so while a model chain is current they
     * register on the manager chain.
     */
    public void addEffectFilter(BasicFilter filter) {
        if (effectFilter != null && filter != null) {
            effectFilter.registerNamedFilter(filter);
        }
    }

    public void removeEffectFilter(BasicFilter filter) {
        if (effectFilter != null && filter != null) {
            MDLog.i("mediaFilterEffect", "removeEffectFilter removeDesertFilter enter");
            effectFilter.unregisterNamedFilter(filter);
        }
    }

    public void removeSticker(int aniId) {
        if (stickerFilter != null) {
            stickerFilter.removeHaniSticker(aniId);
        }
    }

    /**
     * New stickers start centered at (0.5, 0.5) with rotation 0 and scale 1.
     */
    public void addSticker(MaskModel model, int aniId) {
        if (stickerFilter != null) {
            stickerFilter.addHaniSticker(model, aniId);
            stickerFilter.updateRectForTrigger(new PointF(0.5f, 0.5f), 0.0f, 1.0f, false, aniId);
        }
    }

    /**
     * updateRectForTrigger takes rotation before scale, hence the argument order.
     */
    public void updateSticker(PointF point, float scale, float rota, int aniId) {
        logger.info("updateEffectupdateEffectscale" + scale + "angle" + rota);
        if (stickerFilter != null) {
            stickerFilter.updateRectForTrigger(point, rota, scale, true, aniId);
        }
    }

    /**
     * Remembered so that chains built later get the same trackers; the set ignores duplicates.
     */
    private Set<EventCallback> trackers = new HashSet<>();

    public void addTracker(EventCallback tracker) {
        trackers.add(tracker);
        if (currentFilter != null) {
            currentFilter.addTracker(tracker);
        }
    }

    /**
     * Removal covers both the model and the manager chains, while addTracker only reaches the
     * chain that is current at that moment.
     */
    public void removeTracker(EventCallback tracker) {
        trackers.remove(tracker);
        if (modelEffectFilter != null) {
            modelEffectFilter.removeTracker(tracker);
        }
        if (effectFilter != null) {
            effectFilter.removeTracker(tracker);
        }
    }

    /**
     * True from an issued seek until SeekCompleteCallback sees an empty queue or seekHandler's
     * timeout fires.
     */
    boolean isPlayRequested = false;
    /**
     * Updates the current chain's clip index and local time before seeking; a blockIndex past the
     * last clip skips that step, but the seek still runs. The local time is seekTime minus the
     * draft's toLocalTime result for that block, and any exception is reported, not thrown.
     */
    public void seekToBlock(long seekTime, int blockIndex){
        try {
            currentBlockIndex = blockIndex;

            if (currentFilter != null) {
                if (blockIndex < videoDraft.getBlockModels().size()) {
                    currentFilter.unlockTexture();
                    long localTime = seekTime - videoDraft.toLocalTime(seekTime, blockIndex);
                    currentFilter.setVideoIndex(localTime, blockIndex);
                    currentFilter.onSeekProgress(localTime, seekTime);
                }
            }

            seekInternal(seekTime);
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
        }
    }

    /**
     * Negative times are clamped to 0, and play state is published before the seek. Each queued
     * seek cancels the pending timeout and starts a new 3000 ms one, so with seeks at 0, 1 and 2 s
     * while the first is in flight, the reset fires at 5 s.
     */
    private void seekInternal(long seekTime) {
        if (seekTime < 0) seekTime = 0;
        internalPlayStateListener.onPlay();

        MDLog.i("mediaSeek", "previewHelper seek enter");
        if (player != null) {
            if (!isPlayRequested) {
                MDLog.i("mediaSeek", "play time = " + seekTime);
                isPlayRequested = true;
                player.seekToWithPause(seekTime, true);
            } else {
                // a seek is still running: queue this one and drop the queue if no completion arrives in time
                MDLog.i("mediaSeek", "cache time = " + seekTime);
                SeekRequest seekRequest = new SeekRequest();
                seekRequest.time = seekTime;
                pendingSeeks.add(seekRequest);

                seekHandler.removeCallbacksAndMessages(null);
                seekHandler.sendEmptyMessageDelayed(seekDelayMs, seekDelayMs);
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs PreviewHelper, so construction
     * must happen on a looper thread; the timeout fires even if SeekCompleteCallback has already
     * run.
     */
    private Handler seekHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            switch (message.what){
                case seekDelayMs:
                    isPlayRequested = false;
                    pendingSeeks.clear();
                    break;
            }
        }
    };

    /**
     * Window used by isSeekable, shorter than seekDelayMs.
     */
    final int seekTimeoutMs = 2000;
    /**
     * Written by the ready callback and startPreview and read by isSeekable; volatile makes each
     * write visible across threads.
     */
    volatile boolean isEffectLoading = false;
    volatile long effectStartTime = 0L;

    /**
     * The player must already exist.
     */
    public void setDataSource(String audioFile){
        player.preloadSource(audioFile);
    }

    /**
     * Forwards to the player's mix ratio; the draft is not changed.
     */
    public void setBrightness(float value) {
        if (player != null)
            player.setMixRatio(value);
    }
    /**
     * Registers the renderer under the tag of the pipeline's input.
     */
    public void setRenderer(final GLRenderer renderer) {
        if (pipeline != null)
            pipeline.addRenderer(renderer, pipeline.getInput().getTag());
    }

    /**
     * These setters write straight to the live filter instances and leave videoDraft alone, so a
     * later rebuild resets them to the draft values; this one drives brightness.
     */
    public void setFilterIntensity(float process){
        if(colorFilter != null)
            colorFilter.setBrightness(process);
    }

    /**
     * Drives color temperature.
     */
    public void setFilterBrightness(float process){
        if(colorFilter != null)
            colorFilter.setTemperature(process);
    }

    /**
     * Drives saturation with the same +1 offset applyTrims uses, so 0 gives 1.
     */
    public void setFilterContrast(float process){
        if(colorFilter != null)
            colorFilter.setSaturation(process + 1);
    }

    /**
     * Drives contrast.
     */
    public void setFilterSaturation(float process){
        if(colorFilter != null)
            colorFilter.setContrast(process);
    }

    /**
     * Drives the vignette progress, which rebuilds take from the draft's corner radius.
     */
    public void setGodFatherIntensity(float process){
        if(vignetteFilter != null)
            vignetteFilter.setProgress(process);
    }

    /**
     * Drives the transition group's progress, which rebuilds take from the draft's sharpness.
     */
    public void setDesertIntensity(float process){
        if(transitionFilter != null)
            transitionFilter.setProgress(process);
    }

    /**
     * Static rendering is halted while recording and resumed afterward.
     */
    public void startRecording(){
        if(preview != null)
            preview.stopStaticRender();
    }

    public void stopRecording(){
        if(preview != null)
            preview.resumeStaticRender();
    }

    /**
     * Only the completion listener reads this flag.
     */
    public void pauseFlag() {
        isPaused = true;
    }

    public void resumeRendering(){
        isPaused = false;
    }
}
