/*
 * A filter group driven by playback callbacks that splices a transition filter between clips of an
 * EditProject and passes play time to time-aware filters. The base chain is inputFilter to
 * lockFilter to lookUpFilter to this group. When processFrame sees a new clip offset, updateUrl
 * locks the texture and sets needsRebuild. The next onPlayTimeUpdated then calls insertFilter,
 * which fetches a transition from TransitionManager and links it as a two-input filter in front of
 * lookUpFilter. When that transition reports finish, detachFilter restores the lockFilter to
 * lookUpFilter link. registerNamedFilter appends extra filters after the terminal one, and
 * unregisterNamedFilter unlinks them and defers their destroy to the next newTextureReady. Graph
 * changes run under getLockObject().
 */
package com.talvetra.honeyapp.media.filter;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.MediaClip;
import com.talvetra.moment.render.PlaybackListener;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.b.MultiInputFilter;
import project.android.imageprocessing.ar.TrackTimeListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class VideoEffectFilter extends PlaybackListener implements com.talvetra.honeyapp.media.filter.EventCallback {

    private static final String TAG = "VideoFilter";

    TaggedLogger handler = new TaggedLogger(this);
    /**
     * Clip offset at which the last transition was requested. updateUrl compares against it so the
     * same offset triggers only once.
     */
    private long lastSwitchOffset;
    private String currentUrl;
    /**
     * Guards currentIndex and lastOffset while nextVideoUrl reads and advances them.
     */
    protected Object urlLock = new Object();
    BasicFilter lookUpFilter;
    BasicFilter currentFilter;
    TransitionManager filterManager;
    /**
     * lockFilter feeds slot 0 of an inserted transition, and inputFilter feeds slot 1.
     */
    TextureLockFilter lockFilter;
    project.android.imageprocessing.filter.basic.NormalFilter inputFilter;

    private int frameCount = 0;
    public boolean processVideo = false;
    private int currentIndex = 0;
    /**
     * Holds one transition type per clip, taken from EditProject.transactionIndexes and read at
     * currentIndex in insertFilter.
     */
    private int[] modelIndices;

    // 等待渲染完成的任务队列
    private Queue<Runnable> beforeRenderTasks = new LinkedList<>();
    private Queue<Runnable> afterRenderTasks = new LinkedList<>();

    /**
     * The last filter before this group. It starts as lookUpFilter and moves as named filters are
     * appended or removed.
     */
    private BasicFilter terminalFilter;
    private long lastOffset;
    /**
     * Latest play time from onPlayTimeUpdated, used to re-arm a transition when it starts
     * rendering.
     */
    private long currentMs;

    List<EventCallback> trackers;
    List<TrackTimeListener> trackTimeListeners;
    /**
     * Every filter here except inputFilter receives per-frame time in onPlayTimeUpdated. It starts
     * with inputFilter, lookUpFilter and lockFilter.
     */
    List<BasicFilter> filterChain;

    private int width;
    private int height;
    /**
     * Transitions call this listener. On start it re-times currentFilter from currentMs and the
     * manager's duration; on finish it unlinks the transition.
     */
    TransactionFilter.RenderListener filterCallback = new TransactionFilter.RenderListener() {
        @Override
        public void onRenderStart() {
            if (currentFilter != null) {
                if (currentFilter instanceof TransactionFilter) {
                    ((TransactionFilter) currentFilter).reset(currentMs, filterManager.getFilterDuration());
                }
                if (currentFilter instanceof MotionZoomFilter) {
                    ((MotionZoomFilter) currentFilter).setTiming(currentMs, filterManager.getFilterDuration());
                }
            }
        }

        @Override
        public void onRenderFinish(BasicFilter filter) {
            detachFilter();
            filterAttached = false;
        }
    };

    /**
     * updateUrl sets needsRebuild; insertFilter and detachFilter clear it. filterAttached is true
     * while a transition is spliced in.
     */
    volatile boolean needsRebuild = false;
    volatile boolean filterAttached = false;
    private EditProject videoModel;
    /**
     * Keyed by toString(). A duplicate key is not stored again, but registerNamedFilter still
     * appends the filter to the chain.
     */
    ConcurrentHashMap<String, BasicFilter> filterMap = new ConcurrentHashMap<String, BasicFilter>();

    /**
     * If no manager is passed in, one is created while processVideo still holds its initial false,
     * so it starts with preview settings.
     */
    public VideoEffectFilter(Context context, TransitionManager filterManager, BasicFilter lookUpFilter, EditProject videoModel, int width, int height) {
        this.videoModel = videoModel;
        inputFilter = new project.android.imageprocessing.filter.basic.NormalFilter();
        lockFilter = new TextureLockFilter();
        filterChain = new ArrayList<>();

        this.lookUpFilter = lookUpFilter;
        modelIndices = videoModel.transactionIndexes;
        if (filterManager == null) {
            this.filterManager = new TransitionManager(processVideo);
        } else {
            this.filterManager = filterManager;
        }
        // Each constructor link has a matching register call, and lookUpFilter starts as the
        // terminal filter.
        inputFilter.addTarget(lockFilter);
        lockFilter.addTarget(this.lookUpFilter);
        this.lookUpFilter.addTarget(this);

        terminalFilter = this.lookUpFilter;
        registerInitialFilter(inputFilter);
        registerFilter(lockFilter);
        registerTerminalFilter(this.lookUpFilter);
        filterChain.add(inputFilter);
        filterChain.add(this.lookUpFilter);
        filterChain.add(lockFilter);

        trackTimeListeners = new ArrayList<>();
        trackers = new ArrayList<>();
        this.width = width;
        this.height = height;
    }

    /**
     * A task is queued only when the queue is empty, so at most one task waits and any later one
     * is dropped.
     */
    private void enqueueBeforeRender(Runnable beforeRender) {
        if (beforeRenderTasks.size() <= 0) {
            beforeRenderTasks.add(beforeRender);
        }
    }

    private void enqueueAfterRender(Runnable afterRender) {
        if (afterRenderTasks.size() <= 0) {
            afterRenderTasks.add(afterRender);
        }
    }

    /**
     * Also switches the manager to full-size settings when true.
     */
    public void setProcessVideo(boolean processVideo) {
        this.processVideo = processVideo;
        if (filterManager != null) {
            filterManager.setProcessVideo(processVideo);
        }
    }

    public void addTracker(EventCallback l) {
        if (!trackers.contains(l)) {
            trackers.add(l);
        }
    }

    public void removeTracker(EventCallback l) {
        if (trackers != null) {
            trackers.remove(l);
        }
    }

    public void addTrackTimeListener(TrackTimeListener l) {
        if (!trackTimeListeners.contains(l)) {
            trackTimeListeners.add(l);
        }
    }

    /**
     * With no transition attached, this fetches one for modelIndices[currentIndex] (null means
     * TYPE_NONE: the texture is unlocked and nothing is linked). Otherwise it removes lockFilter's
     * link to lookUpFilter and feeds the transition from lockFilter in slot 0 and inputFilter in
     * slot 1. The transition then outputs to lookUpFilter. If a transition is already attached,
     * the call detaches it instead.
     */
    private void insertFilter(long timestamp) {
        synchronized (getLockObject()) {
            if (currentFilter == null) {
                BasicFilter filter = filterManager.obtainFilter(timestamp, width, height, modelIndices[currentIndex], filterCallback);
                if (filter == null) {
                    unlockTexture();
                    needsRebuild = false;
                    return;
                }
                currentFilter = filter;
                lockFilter.removeTarget(lookUpFilter);
                lockFilter.addTarget(filter);
                inputFilter.addTarget(filter);
                // SourceManager filters take their sources through insertSource; plain
                // MultiInputFilter filters take them through registerFilterLocation.
                if (filter instanceof SourceManager) {
                    SourceManager iMutiInput = (SourceManager) filter;
                    iMutiInput.insertSource(lockFilter, 0);
                    iMutiInput.insertSource(inputFilter, 1);
                } else if (filter instanceof MultiInputFilter) {
                    MultiInputFilter iMutiInput = (MultiInputFilter) filter;
                    iMutiInput.registerFilterLocation(lockFilter, 0);
                    iMutiInput.registerFilterLocation(inputFilter, 1);
                }
                filter.addTarget(lookUpFilter);
                // parentFilter is what unregisterNamedFilter uses to relink around a removed
                // filter.
                lookUpFilter.parentFilter = filter;
                registerFilter(filter);
                filterChain.add(filter);
                needsRebuild = false;
                filterAttached = true;
            } else {
                detachFilter();
            }
            needsRebuild = false;
        }
    }

    public void addFilterToChain(BasicFilter filter) {
        if (!filterChain.contains(filter)) {
            filterChain.add(filter);
        }
    }

    public void unlockTexture() {
        if (lockFilter != null) {
            lockFilter.setTextureLocked(false);
        }
    }

    /**
     * Reverses insertFilter: the sources are removed, the transition is unlinked and unregistered,
     * the texture lock is released, and lockFilter feeds lookUpFilter again. With no current
     * filter, only needsRebuild is cleared.
     */
    public void detachFilter() {
        synchronized (getLockObject()) {
            needsRebuild = false;
            long time = System.currentTimeMillis();
            if (currentFilter != null) {
                if (currentFilter instanceof SourceManager) {
                    SourceManager iMutiInput = (SourceManager) currentFilter;
                    iMutiInput.removeSource(lockFilter, 0);
                    iMutiInput.removeSource(inputFilter, 1);
                } else if (currentFilter instanceof MultiInputFilter) {
                    MultiInputFilter iMutiInput = (MultiInputFilter) currentFilter;
                    iMutiInput.clearRegisteredFilterLocations();
                }
                currentFilter.removeTarget(lookUpFilter);
                inputFilter.removeTarget(currentFilter);
                lockFilter.removeTarget(currentFilter);
                filterChain.remove(currentFilter);
                removeFilter(currentFilter);
                if (lockFilter != null) {
                    lockFilter.setTextureLocked(false);
                }
                lockFilter.addTarget(lookUpFilter);
                lookUpFilter.parentFilter = lockFilter;
                currentFilter = null;
            }
            long nowTime = System.currentTimeMillis();
        }
    }

    /**
     * The filter is registered by toString() key and then always placed after the current terminal
     * filter.
     */
    public void registerNamedFilter(BasicFilter filter) {
        synchronized (getLockObject()) {
            boolean exists = false;
            exists = filterMap.containsKey(filter.toString());
            if (!exists) {
                filterMap.put(filter.toString(), filter);
            }
            appendToTerminal(filter);
        }
    }

    /**
     * Does nothing for an unknown key. A terminal filter is replaced as terminal by its parent.
     * Any other filter is bridged from its parent to its first target, which assumes the filter
     * has at least one target. Destruction is deferred through pendingDestroy.
     */
    public void unregisterNamedFilter(BasicFilter filter) {
        synchronized (getLockObject()) {
            BasicFilter realFilter = filterMap.get(filter.toString());
            if (realFilter != null) {
                BasicFilter parentFilter = realFilter.parentFilter;
                parentFilter.removeTarget(realFilter);
                if (terminalFilter == realFilter) {
                    realFilter.removeTarget(this);
                    removeTerminalFilter(realFilter);
                    registerTerminalFilter(parentFilter);
                    parentFilter.addTarget(this);
                    terminalFilter = parentFilter;
                } else {
                    removeFilter(realFilter);
                    BasicFilter targetFilter = (BasicFilter) realFilter.getTargets().get(0);
                    targetFilter.parentFilter = parentFilter;
                    parentFilter.addTarget(targetFilter);
                }
                filterMap.remove(realFilter.toString());
                pendingDestroy.add(realFilter);
                filterChain.remove(realFilter);
            }
        }
    }

    /**
     * The old terminal becomes an ordinary registered filter that feeds the new one, and the new
     * one feeds this group and becomes terminal.
     */
    private void appendToTerminal(BasicFilter filter) {
        terminalFilter.removeTarget(this);
        removeTerminalFilter(terminalFilter);
        terminalFilter.addTarget(filter);
        filter.parentFilter = terminalFilter;
        registerFilter(terminalFilter);
        filter.addTarget(this);
        registerTerminalFilter(filter);
        filterChain.add(filter);
        terminalFilter = filter;
    }

    private List<project.android.imageprocessing.GLRenderer> pendingDestroy = new ArrayList<project.android.imageprocessing.GLRenderer>();

    /**
     * Runs queued pre-render tasks, then destroys filters removed since the last frame, then
     * renders, then runs post-render tasks, all under the group lock.
     */
    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
        synchronized (getLockObject()) {
            synchronized (beforeRenderTasks) {
                while (!beforeRenderTasks.isEmpty()) {
                    beforeRenderTasks.poll().run();
                }
            }

            for (project.android.imageprocessing.GLRenderer item : pendingDestroy) {
                item.destroy();
            }
            pendingDestroy.clear();

            super.newTextureReady(texture, source, newData);

            synchronized (afterRenderTasks) {
                while (!afterRenderTasks.isEmpty()) {
                    afterRenderTasks.poll().run();
                }
            }
        }
    }


    @Override
    public void onPtsUpdated(long pts) {

    }

    /**
     * Resolves the clip URL for this offset, detects a clip change, notifies trackers with the
     * current index, and passes playTime to every TrackTimeListener. Exceptions, including an
     * empty clip list, are reported rather than thrown.
     */
    private void processFrame(long offset, long playTime) {

        synchronized (getLockObject()) {
            if (filterChain != null) {
                try {
                    String url = nextVideoUrl(offset, playTime);
                    updateUrl(offset, url);
                    onEvent(url, offset, currentIndex);
                    for (TrackTimeListener l : trackTimeListeners) {
                        long time1 = System.currentTimeMillis();
                        if (l != null) {
                            l.setTimeStamp(playTime);
                        }
                    }
                } catch (Exception e) {
                    EventReporter.getInstance().reportError(e);
                }
            }
        }
    }

    /**
     * Java monitors are re-entrant, so in processVideo mode processFrame re-enters the outer lock.
     */
    @Override
    public void onSeekProgress(long offset, long playTime) {
        long time = System.currentTimeMillis();
        if (processVideo) {
            synchronized (getLockObject()) {
                processFrame(offset, playTime);
            }
        } else {
            processFrame(offset, playTime);
        }
        System.currentTimeMillis();
    }


    /**
     * The first URL, or offset 0, is only recorded. A nonzero offset different from
     * lastSwitchOffset locks the texture and requests a rebuild. Example: the offsets 0, 5000,
     * 5000 trigger one rebuild, at the first 5000. The URL value itself is not compared.
     */
    private void updateUrl(long offset, String url) {
        if (TextUtils.isEmpty(currentUrl) || offset == 0) {
            currentUrl = url;
            lastSwitchOffset = 0;
        } else {
            if (lastSwitchOffset != offset) {
                lastSwitchOffset = offset;
                lockFilter.setTextureLocked(true);
                needsRebuild = true;
                currentUrl = url;
            }
        }
    }

    /**
     * An empty currentUrl makes the next updateUrl treat its clip as the first one, with no
     * transition.
     */
    public void resetSource() {
        currentUrl = "";
        clearPending();
    }

    /**
     * If a rebuild was pending, the filter is detached and unlocked so the texture does not stay
     * locked.
     */
    private void clearPending() {
        if (beforeRenderTasks != null) {
            beforeRenderTasks.clear();
        }
        if (afterRenderTasks != null) {
            afterRenderTasks.clear();
        }
        if (needsRebuild) {
            detachFilter();
            unlockTexture();
        }
    }

    public void setVideoIndex(long offset, int index) {
        this.lastOffset = offset;
        currentIndex = index;
    }

    /**
     * Offset 0 resets the index to 0, and any larger offset advances it by one, wrapping at the
     * list size. Example: with 3 clips, the offsets 0, 4000, 8000 and 12000 give indices 0, 1, 2
     * and 0. A repeated offset keeps the index.
     */
    private String nextVideoUrl(long offset, long playTime) {
        synchronized (urlLock) {
            if (videoModel == null) {
                return null;
            }
            List<MediaClip> videos = videoModel.getEffects().getVideoCuts();
            if (offset == 0) {
                currentIndex = 0;
            }
            if (offset > lastOffset) {
                currentIndex++;
            }
            lastOffset = offset;
            if (currentIndex >= videos.size()) {
                currentIndex = 0;
            }
            return videos.get(currentIndex).getMediaPath();
        }
    }

    /**
     * A pending rebuild is applied first, so the transition receives time in the same pass. A
     * PlaybackControl filter gets a progress value: with start 1000, duration 3000 and time 2500,
     * it gets (2500 - 1000) / 3000 = 0.5. It gets 0 before the window and 1 after it. A
     * TrackTimeListener gets the raw time.
     */
    @Override
    public void onPlayTimeUpdated(long time) {
        synchronized (getLockObject()) {
            long startTime = System.currentTimeMillis();
            currentMs = time;
            if (needsRebuild) {
                insertFilter(time);
            }
            if (filterChain != null) {
                for (int i = 0, size = filterChain.size(); i < size; i++) {
                    BasicFilter filter = filterChain.get(i);
                    if (filter != inputFilter) {
                        if (filter instanceof PlaybackControl
                                && filter != null
                                && ((PlaybackControl) filter).getCurrentPosition() >= 0
                                && ((PlaybackControl) filter).getTotalDuration() >= 0) {
                            long startTimeMs = ((PlaybackControl) filter).getCurrentPosition();
                            long duration = ((PlaybackControl) filter).getTotalDuration();
                            long time1 = System.currentTimeMillis();
                            if (time >= startTimeMs && time <= startTimeMs + duration) {
                                float animTime = (time - startTimeMs) / (float) duration;
                                ((PlaybackControl) filter).seekTo(animTime);
                            } else if (time < startTimeMs) {
                                ((PlaybackControl) filter).seekTo(0);
                            } else if (time > startTimeMs + duration) {
                                ((PlaybackControl) filter).seekTo(1);
                            }
                        }
                        if (filter instanceof TrackTimeListener) {
                            long time1 = System.currentTimeMillis();
                            ((TrackTimeListener) filter).setTimeStamp(time);
                        }
                    }
                }
                long nowTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Informs each registered tracker once playback has completed.
     */
    @Override
    public void onPlaybackCompleted() {
        for (EventCallback l : trackers) {
            l.onComplete();
        }
    }

    /**
     * Resets the clip index and transition types and gives the new model to every
     * MediaResultCallback in the chain. After destroy, filterChain is null and only the model
     * field changes.
     */
    public void setVideoModel(EditProject videoModel) {
        synchronized (getLockObject()) {
            this.videoModel = videoModel;
            if (filterChain != null) {
                modelIndices = videoModel.transactionIndexes;
                this.currentIndex = 0;

                for (int i = 0, size = filterChain.size(); i < size; i++) {
                    BasicFilter filter = filterChain.get(i);
                    if (filter instanceof MediaResultCallback) {
                        ((MediaResultCallback) filter).onMediaResult(videoModel);
                    }
                }
            }
        }
    }

    /**
     * The transition is unlinked before super.destroy. The cached transitions are released only in
     * processVideo mode, so a preview manager, which may be shared, keeps its cache.
     */
    @Override
    public void destroy() {
        detachFilter();
        super.destroy();
        synchronized (getLockObject()) {
            if (filterChain != null) {
                filterChain.clear();
                filterChain = null;
            }
            if (trackTimeListeners != null) {
                trackTimeListeners.clear();
                trackTimeListeners = null;
            }
            if (trackers != null) {
                trackers.clear();
                trackers = null;
            }
            if (beforeRenderTasks != null) {
                beforeRenderTasks.clear();
                beforeRenderTasks = null;
            }
            if (afterRenderTasks != null) {
                afterRenderTasks.clear();
                afterRenderTasks = null;
            }
            if (filterManager != null && filterManager.processVideo) {
                filterManager.releaseFilters();
            }
        }
    }

    /**
     * The trackers list is null after destroy, hence the check.
     */
    @Override
    public void onEvent(String videoUrl, long offset, int index) {
        if (trackers != null) {
            for (EventCallback l : trackers) {
                long time = System.currentTimeMillis();
                l.onEvent(videoUrl, offset, index);
            }
        }
    }

    @Override
    public void onComplete() {

    }
}
