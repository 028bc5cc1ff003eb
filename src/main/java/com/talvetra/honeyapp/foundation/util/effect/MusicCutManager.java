/*
 * Runs a three-stage network pipeline (tag upload, music recommendation, track download) that
 * reports to a StageListener, and sets the cut duration of each video clip so the clips together
 * fill a target time, optionally after parsing beats from a music file. One shared instance keeps
 * the in-flight request in a RequestHolder, along with two flags, cancelRequested and
 * clearRequested. Most callbacks test these flags through consumeClear and then consumeCancel
 * before doing their own work. Calling initMusicData while a request is held queues a
 * PendingRequest and cancels the held request. The next callback that consumes the clear flag
 * restarts the queued pipeline. BlockCuter computes per-clip durations and writes them into each
 * VideoClip through applyBlockCut.
 */
package com.talvetra.honeyapp.foundation.util.effect;

import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.api.MusicRecommendCutRequest;
import com.talvetra.honeyapp.api.VideoTagUploadRequest;
import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.api.beans.VideoTagUpload;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.foundation.util.AudioBeatsParser;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.task.MusicManager;
import com.talvetra.moment.render.FrameData;
import com.talvetra.moment.render.Size;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐推荐、分块剪裁相关工具管理类
 */
public class MusicCutManager {
    /**
     * These public values equal MODE_DURATION and MODE_EVEN, so callers of cutBlocksByMode pass
     * these to choose the proportional or the even case of its switch.
     */
    public static final int CUT_MODE_DURATION = 0;
    public static final int CUT_MODE_EVEN = 1;
    /**
     * 标签上传请求的参数
     */
    private static final String TAG_TYPE_IDS = "3,4";
    private static final String TAG_STYLE_IDS = "5,4";
    private static final String TAG = "MusicCutManager";
    private static final int MODE_DURATION = 0;
    private static final int MODE_EVEN = 1;
    private static final TaggedLogger LOG = new TaggedLogger(TAG);
    /**
     * Created lazily by getInstance; PendingRequest.retry also reaches the pipeline through it.
     */
    private static MusicCutManager INSTANCE = null;

    /**
     * Holds at most one request of the pipeline at a time, because each setter nulls the other
     * two; hasRequest() is the busy test used by initMusicData, cancel and isBusy.
     */
    private RequestHolder requestHolder = new RequestHolder();

    /**
     * Holds at most one entry, because initMusicData clears the list before each add; consumeClear
     * only ever reads index 0.
     */
    private List<PendingRequest> pendingRequests = new ArrayList<>();
    /**
     * Set by cancel() and reset by the first callback that calls consumeCancel, so only one
     * callback reports the cancellation.
     */
    private boolean cancelRequested;
    /**
     * Set by beginClear and reset by consumeClear, which then restarts or drops the queued
     * request. Callbacks test it before cancelRequested, so a pending clear takes precedence.
     */
    private boolean clearRequested;

    private MusicCutManager() {
    }

    /**
     * Double-checked creation on the class monitor, the same monitor consumeCancel and
     * consumeClear lock on.
     */
    public static MusicCutManager getInstance() {
        if (INSTANCE == null) {
            synchronized (MusicCutManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MusicCutManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 上传标签后获取推荐音乐并下载
     */
    public void initMusicData(final String style, final String tab, final StageListener listener) {
        // A request is still held, so the call is queued instead of started: the new
        // PendingRequest replaces any earlier queued one, and beginClear cancels the held request.
        // The next callback that calls consumeClear then starts this queued request through retry.
        if (requestHolder.hasRequest()) {
            LOG.log("initMusicData clearRequest", (Throwable) null);
            if (pendingRequests == null) {
                pendingRequests = new ArrayList<>();
            } else {
                if (pendingRequests.size() > 0) {
                    pendingRequests.clear();
                }
            }
            PendingRequest pendingRequest = new PendingRequest(style, tab, listener);
            pendingRequests.add(pendingRequest);
            beginClear();
        } else {
            // Nothing is in flight, so stale queued work is dropped and both flags are reset.
            // Without the reset, a flag left over from an earlier run would swallow the first
            // callback of this run.
            LOG.log("initMusicData initRequest", (Throwable) null);
            if (pendingRequests != null) {
                if (pendingRequests.size() > 0) {
                    pendingRequests.clear();
                }
            }
            resetFlags();
            uploadTags(style, tab, listener);
        }
    }

    /**
     * 上传标签数据
     */
    private void uploadTags(final String style, final String tab, final StageListener listener) {
        // Built with an empty first argument and the fixed type and style id lists from the
        // constants above.
        final VideoTagUploadRequest tagUploadRequest = new VideoTagUploadRequest("", TAG_TYPE_IDS, TAG_STYLE_IDS);
        // setTagRequest makes this the only held request; the holder itself is passed to the
        // listener. The listener is dereferenced here without a null check, so callers must pass a
        // non-null one even though the callbacks below test it.
        listener.onRequestStarted(requestHolder.setTagRequest(tagUploadRequest), StageListener.Stage.UPLOAD_TAG);
        tagUploadRequest.holdBy(null).post(new ApiCallback<VideoTagUpload>() {
            @Override
            public void onSuccess(VideoTagUpload bean) {
                super.onSuccess(bean);
                LOG.log("MusicCutManager tagUploadRequest onSuccess", (Throwable) null);
                // A pending clear swallows this success; consumeClear has already started or
                // dropped the queued request instead.
                if (consumeClear()) {
                    return;
                }
                if (consumeCancel()) {
                    if (listener != null) {
                        listener.onStageCancelled(StageListener.Stage.UPLOAD_TAG);
                    }
                    return;
                }
                // On an empty response the holder is emptied, so isBusy turns false before the
                // error is reported.
                if (bean == null || bean.getData() == null) {
                    requestHolder.clear();
                    listener.onStageError(StageListener.Stage.UPLOAD_TAG);
                    return;
                }
                // The guid returned by the tag upload is the first argument of the recommendation
                // request.
                requestRecommend(bean.getData().getGuid(), style, tab, listener);
            }

            @Override
            public void onStart() {
                super.onStart();
                LOG.log("cutManager tagUploadRequest cancel", (Throwable) null);
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.UPLOAD_TAG);
                        }
                        return;
                    }
                    if (requestHolder != null) {
                        requestHolder.clear();
                    }
                }
            }

            @Override
            public void onError(int ec, String em) {
                LOG.log("cutManager tagUploadRequest error em === " + em, (Throwable) null);
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.UPLOAD_TAG);
                        }
                        return;
                    }
                    if (listener != null) {
                        requestHolder.clear();
                        listener.onStageError(StageListener.Stage.UPLOAD_TAG);
                    }
                }
            }
        });
    }

    /**
     * 获取推荐配乐
     */
    private void requestRecommend(final String guidID, final String style, final String tab, final StageListener listener) {
        // The guid, two empty strings, then the caller's style and tab.
        final MusicRecommendCutRequest recommendCutRequest = new MusicRecommendCutRequest(guidID, "", "", style, tab);
        // Replaces the tag request in the holder, so a later cancelAll cancels this request.
        listener.onRequestStarted(requestHolder.setRecommendRequest(recommendCutRequest), StageListener.Stage.MUSIC_RECOMMEND);
        recommendCutRequest.holdBy(null).post(new ApiCallback<MusicRecommendIndex>() {
            @Override
            public void onSuccess(MusicRecommendIndex bean) {
                super.onSuccess(bean);
                // Success requires a non-empty track list and a non-empty guid. The flags are not
                // tested here; they are tested later in downloadRecommended, on both the
                // cached-file path and the download callbacks.
                if (bean == null || bean.getData() == null || bean.getData().getLists() == null || bean.getData().getLists().size() == 0 || TextUtils.isEmpty(bean.getData().getGuid())) {
                    requestHolder.clear();
                    listener.onStageError(StageListener.Stage.MUSIC_RECOMMEND);
                    return;
                }
                LOG.log("MusicCutManager recommendCutRequest onSuccess", (Throwable) null);
                downloadRecommended(bean, listener);
            }

            @Override
            public void onStart() {
                super.onStart();
                LOG.log("MusicCutManager recommendCutRequest onCancel", (Throwable) null);
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.MUSIC_RECOMMEND);
                        }
                        return;
                    }
                    if (requestHolder != null) {
                        requestHolder.clear();
                    }
                }
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
                LOG.log("cutManager recommendCutRequest error em === " + em, (Throwable) null);
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.MUSIC_RECOMMEND);
                        }
                        return;
                    }
                    if (listener != null) {
                        requestHolder.clear();
                        listener.onStageError(StageListener.Stage.MUSIC_RECOMMEND);
                    }
                }
            }
        });
    }

    /**
     * 音乐下载
     */
    private void downloadRecommended(final MusicRecommendIndex bean, final StageListener listener) {
        // Guards the get(0) calls below; it returns without notifying the listener.
        if (bean.getData().getLists() == null || bean.getData().getLists().size() == 0) {
            return;
        }

        if (listener != null) {
            // Only the first recommended track is used. For example, track id "t1" and guid "g9"
            // give "t1|g9", sent with a count of 1.
            String s = bean.getData().getLists().get(0).getTrack_id() + "|" + bean.getData().getGuid();
            listener.onRecommended(s, 1);
        }

        // A local music-table row whose file exists at the path built by MusicManager skips the
        // download entirely.
        MusicBean musicBean = DBHelperFactory.getMusicTable().getMusicBeanById(bean.getData().getLists().get(0).getTrack_id());
        if (musicBean != null) {
            // Reported with a null holder because nothing is sent on this path.
            listener.onRequestStarted(null, StageListener.Stage.MUSIC_DOWNLOAD);
            String trackId = musicBean.getTrackId();
            String savePath = MusicManager.getInstance().buildTrackPath(trackId);
            File f = new File(savePath);
            if (f.exists()) {
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            // Every cancellation in this method is reported as MUSIC_RECOMMEND,
                            // while errors use MUSIC_DOWNLOAD.
                            listener.onStageCancelled(StageListener.Stage.MUSIC_RECOMMEND);
                        }
                        return;
                    }
                    // The second argument is the music weight from the recommendation response.
                    listener.onFileReady(f, bean.getData().getMusic_weight());
                }
                return;
            }
        }

        // Downloads the first list entry; each outcome callback below tests the clear flag, then
        // the cancel flag, before reporting.
        final RequestCall request = MusicManager.getInstance().downloadTrack(bean.getData().getLists().get(0), new MusicManager.MusicDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(File file) {
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.MUSIC_RECOMMEND);
                        }
                        return;
                    }
                    if (listener != null) {
                        LOG.log(" MusicCutManager download loadingSuccess", (Throwable) null);
                        listener.onFileReady(file, bean.getData().getMusic_weight());
                    }
                }
            }

            @Override
            public void onError() {
                LOG.log(" MusicCutManager download loadingFailed", (Throwable) null);
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.MUSIC_RECOMMEND);
                        }
                        return;
                    }
                    if (listener != null) {
                        requestHolder.clear();
                        listener.onStageError(StageListener.Stage.MUSIC_DOWNLOAD);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.MUSIC_RECOMMEND);
                        }
                        return;
                    }
                    if (requestHolder != null) {
                        requestHolder.clear();
                    }
                }
            }

            @Override
            public void onFail() {
                LOG.log("cutManager download error", (Throwable) null);
                if (!consumeClear()) {
                    if (consumeCancel()) {
                        if (listener != null) {
                            listener.onStageCancelled(StageListener.Stage.MUSIC_RECOMMEND);
                        }
                        return;
                    }
                    if (listener != null) {
                        requestHolder.clear();
                        listener.onStageError(StageListener.Stage.MUSIC_DOWNLOAD);
                    }
                }
            }
        });
        // Registered only after downloadTrack returns. Until then the holder still holds the
        // recommendation request, so a cancelAll in that window cancels that request instead.
        listener.onRequestStarted(requestHolder.setDownloadRequest(request), StageListener.Stage.MUSIC_DOWNLOAD);
    }

    /**
     * Parses beats from musicPath first, then cuts by effect. Callback mapping: onComplete becomes
     * onCutStarted, step 0 becomes onBlocksCut, step 1 becomes onAudioDone and empties the holder.
     * isCancelled reads both flags without consuming them, so BlockCuter can stop after beat
     * parsing; the onCancelled it then sends consumes them.
     */
    public void cutBlocksWithMusic(List<VideoClip> blockModels, String musicPath, String type, long maxTimeMs, final CutListener listener) {
        BlockCuter.processAudioThenCut(musicPath, blockModels, type, maxTimeMs, new BlockCutCallback() {
            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onCutStarted();
                }
            }

            @Override
            public void onStep(int step) {
                if (listener == null) {
                    return;
                }

                // With no listener, the method returns before this point, so both flags stay set
                // for a later callback to consume.
                if (consumeClear()) {
                    return;
                }

                if (consumeCancel()) {
                    listener.onCancelled();
                    return;
                }
                if (step == 0) {
                    listener.onBlocksCut();
                } else if (step == 1) {
                    listener.onAudioDone();
                    requestHolder.clear();
                }

            }

            @Override
            public void onError(String errorMsg) {
                if (consumeClear()) {
                    return;
                }

                if (consumeCancel()) {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                    return;
                }
                if (listener != null) {
                    requestHolder.clear();
                    listener.onError(errorMsg);
                }
            }

            @Override
            public void onCancelled() {
                if (consumeClear()) {
                    return;
                }

                if (consumeCancel()) {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                    return;
                }
                if (requestHolder != null) {
                    requestHolder.clear();
                }
            }

            @Override
            public boolean isCancelled() {
                return cancelRequested || clearRequested;
            }
        });
    }

    /**
     * 裁剪影片块
     *
     * @param blockModels 片段数据
     * @param effectType  风格类型
     * @param maxTimeMs   最长时间
     */
    public void cutBlocks(List<VideoClip> blockModels, String effectType, long maxTimeMs, final CutListener listener) {
        // Cuts without audio. cutBlocksByEffect never calls onComplete or onStep(0), so on this
        // path only onAudioDone, or nothing for an empty list, reaches the CutListener.
        BlockCuter.cutBlocksByEffect(blockModels, effectType, maxTimeMs, new BlockCutCallback() {
            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onCutStarted();
                }
            }

            @Override
            public void onStep(int step) {
                if (listener == null) {
                    return;
                }

                if (consumeClear()) {
                    return;
                }

                if (consumeCancel()) {
                    listener.onCancelled();
                    return;
                }
                if (step == 0) {
                    listener.onBlocksCut();
                } else if (step == 1) {
                    listener.onAudioDone();
                    requestHolder.clear();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (consumeClear()) {
                    return;
                }

                if (consumeCancel()) {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                    return;
                }
                if (listener != null) {
                    requestHolder.clear();
                    listener.onError(errorMsg);
                }
            }

            @Override
            public void onCancelled() {
                if (consumeClear()) {
                    return;
                }

                if (consumeCancel()) {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                    return;
                }
                if (requestHolder != null) {
                    requestHolder.clear();
                }
            }

            @Override
            public boolean isCancelled() {
                return cancelRequested || clearRequested;
            }
        });
    }

    /**
     * This callback ignores both flags and the step value: every onStep becomes onAudioDone,
     * isCancelled is always false, and the holder is never touched.
     */
    public void cutBlocksByMode(List<VideoClip> blockModels, int mode, long maxTimeMs, final CutListener listener) {
        BlockCuter.cutBlocksByMode(blockModels, mode, maxTimeMs, new BlockCutCallback() {
            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onCutStarted();
                }
            }

            @Override
            public void onStep(int step) {
                if (listener != null) {
                    listener.onAudioDone();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (listener != null) {
                    listener.onError(errorMsg);
                }
            }

            @Override
            public void onCancelled() {
                if (listener != null) {
                    listener.onCancelled();
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }


    private void resetFlags() {
        cancelRequested = false;
        clearRequested = false;
    }

    /**
     * The cancel flag is dropped so that callbacks take the clear branch. cancelAll does not null
     * the references, so hasRequest stays true until a callback empties the holder.
     */
    private void beginClear() {
        clearRequested = true;
        cancelRequested = false;
        requestHolder.cancelAll();
    }

    /**
     * Test-and-reset under the class lock, so exactly one callback sees a given cancel; the holder
     * is emptied at the same time. cancel() itself writes the flags without this lock.
     */
    private boolean consumeCancel() {
        synchronized (MusicCutManager.class) {
            if (cancelRequested) {
                LOG.log("assertCancel", (Throwable) null);
                requestHolder.clear();
                cancelRequested = false;
                return true;
            }
            return false;
        }
    }

    /**
     * The holder is emptied before retry, so the tag request that retry sets afterwards is the
     * only one held. retry returns true only when the queued request was cancelled: then it is not
     * restarted, and its listener gets onStageCancelled with a null stage.
     */
    private boolean consumeClear() {
        synchronized (MusicCutManager.class) {
            if (clearRequested) {
                LOG.log("assertClear", (Throwable) null);
                requestHolder.clear();
                clearRequested = false;
                if (pendingRequests != null && pendingRequests.size() > 0) {
                    if (pendingRequests.get(0).retry()) {
                        pendingRequests.get(0).getListener().onStageCancelled(null);
                    }
                    pendingRequests.clear();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * If a request is queued, a clear is already under way, so only the queued request is marked;
     * consumeClear later drops it. Otherwise the cancel flag is set, and it is reset at once when
     * nothing is held, because no callback would ever consume it.
     */
    public void cancel() {
        if (pendingRequests != null && pendingRequests.size() > 0) {
            pendingRequests.get(0).cancel();
        } else {
            clearRequested = false;
            cancelRequested = true;
            if (requestHolder.hasRequest()) {
                requestHolder.cancelAll();
            } else {
                cancelRequested = false;
            }
        }
    }

    /**
     * Busy while a queued request waits or while the holder still references any request,
     * including one already cancelled but not yet acknowledged by a callback.
     */
    public boolean isBusy() {
        return (pendingRequests != null && pendingRequests.size() > 0) || requestHolder.hasRequest();
    }


    public static class BlockCuter {

        public static void processAudioThenCut(final String musicPath, final List<VideoClip> blockModels, final String effectType, final long maxTimeMs, final BlockCutCallback listener) {
            // onBeatsReady ignores the parsed beat list: the cut is always proportional via
            // cutBlocksByEffect. isCancelled is polled only there. onError and onNoBeats call the
            // callback without a null check, and onNoBeats is reported as a cancellation.
            startAudioProcess(musicPath, maxTimeMs, new AudioBeatsParser.AudioProcessListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onWaveUpdate(List<Size> list) {

                }

                @Override
                public void onDecodeStart() {
                    if (listener != null) {
                        // The caller's onComplete fires when decoding starts, before any cut, and
                        // reaches the CutListener as onCutStarted.
                        listener.onComplete();
                    }
                }

                @Override
                public void onBeatsReady(List<FrameData> actionList) {
                    LOG.log("BlockCuter processAudio onSuccess", (Throwable) null);
                    if (listener != null && listener.isCancelled()) {
                        LOG.log("BlockCuter processAudio onSuccess but cancel", (Throwable) null);
                        listener.onCancelled();
                        return;
                    }
                    if (listener != null) {
                        // Step 0 precedes the cut, and cutBlocksByEffect then sends step 1, so the
                        // CutListener sees onBlocksCut before onAudioDone.
                        listener.onStep(0);
                    }
                    cutBlocksByEffect(blockModels, effectType, maxTimeMs, listener);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    LOG.log("BlockCuter cutBlocks error msg === " + msg, (Throwable) null);
                    LOG.log("errorCode is " + errorCode + ", msg is " + msg, (Throwable) null);
                    listener.onError(msg);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onNoBeats() {
                    LOG.log("BlockCuter cutBlocks onCancel", (Throwable) null);
                    listener.onCancelled();
                }
            });
        }

        private static void startAudioProcess(String musicPath, long maxTimeMs, AudioBeatsParser.AudioProcessListener listener) {
            AudioBeatsParser.parseMusic(musicPath, listener, maxTimeMs, true);
        }

        /*
         * 按各片段时长占比分配目标时长，剩余差值再依次补给各片段；
         * 黑白风格时目标时长加倍，写入时再减半。
         * */
        public static void cutBlocksByEffect(List<VideoClip> blockModels, String effectType, long maxTimeMs, BlockCutCallback listener) {
            // An empty or null list returns without any callback, so the CutListener hears
            // nothing.
            if (blockModels == null || blockModels.isEmpty()) {
                return;
            }

            long totalDuration = 0;
            int size = blockModels.size();
            long[] cutVideoTime = new long[size];   // 因为是变速，这里记录裁剪的时候多少变速视频时间
            long[] durationAfterSpeedChange = new long[size];  // 记录变速后视频长度

            for (int i = 0; i < size; i++) {
                cutVideoTime[i] = 0;
                // Raw clip durations, with no speed applied, unlike cutBlocksByMode.
                durationAfterSpeedChange[i] = blockModels.get(i).getDuration();
                totalDuration += durationAfterSpeedChange[i];
            }
            long targetTime;
            // Compared by reference, so only the very constant object doubles the target; an equal
            // string built elsewhere takes the else branch.
            if (effectType == ClipStyleManager.blackAndWhiteStyle) {
                targetTime = maxTimeMs * 2;
            } else {
                targetTime = maxTimeMs;
            }
            // Example: durations 3000, 5000 and 2000 total 10000, so a target of 6000 gives cuts
            // of 1800, 3000 and 1200. For durations 1, 1 and 1 with target 10, integer division
            // gives 3 each, and the shortfall of 1 is spread below.
            distributeProportionally(0, durationAfterSpeedChange, cutVideoTime, targetTime, totalDuration);

            long sum = 0;
            for (int i = 0; i < size; i++) {
                sum += cutVideoTime[i];
            }
            // The remainder lost to integer division, handed out clip by clip so each clip takes
            // what its unused length allows.
            long timeDif = (targetTime - sum);
            for (int i = 0; i < size; i++) {
                timeDif = applyBlockCut(blockModels.get(i), cutVideoTime[i], effectType, timeDif);
            }
            listener.onStep(1);
        }

        /**
         * 将时长均分给每一份（按照MODE_EVEN）或按权重分（按MODE_DURATION）
         *
         * @param blockModels 待分配的片段
         * @param mode        MODE_DURATION:按权重(时间)分; MODE_EVEN:均分
         * @param maxTimeMs   总时长
         * @param listener    回调
         */
        public static void cutBlocksByMode(List<VideoClip> blockModels, int mode, long maxTimeMs, BlockCutCallback listener) {
            if (blockModels == null || blockModels.isEmpty()) {
                return;
            }

            long targetTime = maxTimeMs;
            long totalTimeAfterSpeedChange = 0;
            int size = blockModels.size();
            long[] cutVideoTime = new long[size];       // 因为是变速，这里记录裁剪的时候多少变速视频时间
            long[] durationAfterSpeedChange = new long[size];  // 记录变速后视频长度

            for (int i = 0; i < size; i++) {
                cutVideoTime[i] = 0;
                // Overwrites each clip's speed with 1.0, so the speed-adjusted duration equals the
                // raw duration truncated to long.
                blockModels.get(i).setSpeed(1.0F);
                float duration = blockModels.get(i).getDuration();
                durationAfterSpeedChange[i] = (long) (blockModels.get(i).getSpeed() * duration);
                totalTimeAfterSpeedChange += durationAfterSpeedChange[i];
            }

            switch (mode) {
                case MODE_DURATION:
                    distributeProportionally(0, durationAfterSpeedChange, cutVideoTime, targetTime, totalTimeAfterSpeedChange);
                    break;
                case MODE_EVEN:
                    distributeEvenly(0, durationAfterSpeedChange, cutVideoTime, targetTime, totalTimeAfterSpeedChange);
                    break;
                // Any other mode leaves every cut untouched, although the speeds were already
                // reset, and reports step 1 straight away.
                default:
                    listener.onStep(1);
                    return;
            }

            long sum = 0;
            for (int i = 0; i < size; i++) {
                sum += cutVideoTime[i];
            }
            long timeDif = (targetTime - sum);
            for (int i = 0; i < size; i++) {
                // An empty effect type means the cut is never halved here.
                timeDif = applyBlockCut(blockModels.get(i), cutVideoTime[i], "", timeDif);
            }
            listener.onStep(1);
        }

        /**
         * da is the clip's unused length beyond its share. Example: clip 1000 with share 333 and
         * timeDif 1 gives da 667, cut 334, and returns 0. A share longer than the clip makes da
         * negative, which shrinks the cut to the clip length: clip 500, share 800 and timeDif 0
         * give cut 500 and pass 300 to the next clip.
         */
        private static long applyBlockCut(VideoClip blockModel, long cutDuration, String effectType, long timeDif) {
            long da = (long) (blockModel.getDuration() * blockModel.getSpeed() - cutDuration);
            if (da >= timeDif) {
                cutDuration += timeDif;
            } else {
                cutDuration += da;
            }
            // Every cut starts at the beginning of the clip.
            blockModel.setCutStartTime(0L);
            if (effectType == ClipStyleManager.blackAndWhiteStyle) {
                blockModel.setCutDuration(cutDuration / 2);
            } else {
                blockModel.setCutDuration(cutDuration);
            }
            if (timeDif - da > 0) {
                timeDif = timeDif - da;
            } else {
                timeDif = 0;
            }
            return timeDif;
        }

        /**
         * 将时长按照目标时长maxTimeMs按比例修剪
         *
         * @param left                    修剪的到第几个元素
         * @param durationAfterSpeedGain  变速后时长
         * @param cutDuration             需要修剪的时长
         * @param maxTimeMs               目标时长
         * @param totalDuration1Has1Block 时长
         */
        private static void distributeProportionally(int left, long[] durationAfterSpeedGain, long[] cutDuration, long maxTimeMs, long totalDuration1Has1Block) {
            // A target of 0 leaves every entry at 0. A total of 0 with a non-zero target throws
            // ArithmeticException from the long division.
            if (maxTimeMs == 0) {
                return;
            }
            // left is always 0 from the callers, so this branch only covers a single clip, which
            // is given the whole target whatever its length; applyBlockCut later limits it to the
            // clip length.
            if (left == durationAfterSpeedGain.length - 1) {
                cutDuration[left] = maxTimeMs;
            } else {
                for (int i = 0; i < durationAfterSpeedGain.length; i++) {
                    cutDuration[i] = (durationAfterSpeedGain[i] * maxTimeMs) / totalDuration1Has1Block;
                }
            }
        }

        /**
         * 平均分配时长
         *
         * @param left                    平均分配到的元素索引
         * @param durationAfterSpeedGain  变速后时长
         * @param cutDurationUS           修剪的时长
         * @param maxTimeMs               目标时长
         * @param totalDuration1Has1Block 时长
         */
        private static void distributeEvenly(int left, long[] durationAfterSpeedGain, long[] cutDurationUS, long maxTimeMs, long totalDuration1Has1Block) {
            if (maxTimeMs == 0) {
                return;
            }
            if (left == durationAfterSpeedGain.length - 1) {
                cutDurationUS[left] = maxTimeMs;
            } else {
                // Clips shorter than the current average are kept whole, and the search restarts,
                // because removing one raises the average for the rest. A clip counts as fixed
                // only when its entry is above 0. Example: durations 1000, 4000 and 5000 with
                // target 6000 fix the first at 1000, then give 2500 to each of the others.
                int all = durationAfterSpeedGain.length;
                long temp_maxTimeMs = maxTimeMs;
                for (int i = 0; i < durationAfterSpeedGain.length; i++) {
                    long avg = temp_maxTimeMs / all;
                    if (durationAfterSpeedGain[i] < avg && cutDurationUS[i] <= 0) {
                        cutDurationUS[i] = durationAfterSpeedGain[i];
                        all--;
                        temp_maxTimeMs -= cutDurationUS[i];
                        i = -1;
                    }
                }

                // The remaining clips share what is left equally. If every clip was fixed, nothing
                // is left to share, and the total stays below the target.
                for (int i = 0; i < durationAfterSpeedGain.length; i++) {
                    if (cutDurationUS[i] <= 0) {
                        long avg = (temp_maxTimeMs / all);
                        cutDurationUS[i] = avg;
                    }
                }
            }
        }

        /**
         * Recursively chooses how much clip left takes. minCan is the least it must take so the
         * remaining clips can still cover the target, and maxCan is the most it can give. Start
         * offsets add 1000 after each earlier cut. The last beat inside the window sets the
         * amount; with no beat found, a random value in the range is used. Example: durations 4000
         * and 3000 with target 5000 give the first clip a value from 2000 up to but not including
         * 4000, and the last clip takes what remains.
         */
        private static void distributeOnBeats(int left, long[] durationAfterSpeedGain, long[] cutDuration, long maxTimeMs, long totalDuration1Has1Block, List<FrameData> beatActionList) {
            if (maxTimeMs == 0) {
                return;
            }
            if (left == durationAfterSpeedGain.length - 1) {
                cutDuration[left] = maxTimeMs;
            } else {
                long selfDuration = durationAfterSpeedGain[left];
                long durations = totalDuration1Has1Block - selfDuration;
                long minCan = Math.max(maxTimeMs - durations, 0);
                long maxCan = Math.min(selfDuration, maxTimeMs);

                long start = 0;
                for (int i = 0; i < left; i++) {
                    start += cutDuration[i] + 1000;
                }
                long maxStart = start + maxCan + 1000;
                long minStart = start + minCan + 1000;
                FrameData action = null;
                if (beatActionList != null) {
                    for (int i = beatActionList.size() - 1; i >= 0; i--) {  //逆序
                        FrameData temp = beatActionList.get(i);
                        // Beat times are divided by 1000 before comparing them with the start
                        // bounds; the list is scanned from its end, so the latest matching beat
                        // wins.
                        if (temp.timeUs / 1000 >= minStart && temp.durationUs / 1000 <= maxStart) {
                            action = temp;
                            break;
                        }
                    }
                }
                long take;
                if (action == null) {
                    take = (long) (Math.random() * (maxCan - minCan)) + minCan;
                } else {
                    take = action.durationUs / 1000 - start - 1000;
                }
                long left_maxTimeMs = maxTimeMs - take;
                // A take that reaches the whole remaining target is capped to it, leaving 0, which
                // makes the next recursion level return at once.
                if (left_maxTimeMs <= 0) {
                    take = maxTimeMs;
                    left_maxTimeMs = 0;
                }
                cutDuration[left] = take;
                distributeOnBeats(left + 1, durationAfterSpeedGain, cutDuration, left_maxTimeMs, totalDuration1Has1Block - selfDuration, beatActionList);
            }
        }
    }

    /**
     * Each setter keeps exactly one request and returns the holder, so the result can be handed
     * straight to onRequestStarted. cancelAll cancels but keeps the references; clear is what
     * frees them.
     */
    public static class RequestHolder {
        private VideoTagUploadRequest tagRequest = null;
        private MusicRecommendCutRequest recommendRequest = null;
        private RequestCall downloadRequest = null;

        public RequestHolder setTagRequest(VideoTagUploadRequest request) {
            this.tagRequest = request;
            this.recommendRequest = null;
            this.downloadRequest = null;
            return this;
        }

        public RequestHolder setRecommendRequest(MusicRecommendCutRequest request) {
            this.tagRequest = null;
            this.recommendRequest = request;
            this.downloadRequest = null;
            return this;
        }

        public RequestHolder setDownloadRequest(RequestCall request) {
            this.tagRequest = null;
            this.recommendRequest = null;
            this.downloadRequest = request;
            return this;
        }

        public void clear() {
            this.tagRequest = null;
            this.recommendRequest = null;
            this.downloadRequest = null;
        }

        public boolean hasRequest() {
            return tagRequest != null || recommendRequest != null || downloadRequest != null;
        }

        public RequestHolder cancelAll() {
            if (tagRequest != null) {
                tagRequest.cancel();
            }

            if (recommendRequest != null) {
                recommendRequest.cancel();
            }
            if (downloadRequest != null) {
                downloadRequest.cancel();
            }
            return this;
        }
    }

    /**
     * Remembers the arguments of an initMusicData call made while another request was held, so it
     * can be started once the held request is acknowledged.
     */
    public static class PendingRequest {
        private String style;
        private String tab;
        private StageListener listener;
        private boolean cancelled;

        public PendingRequest(String style, String tab, StageListener listener) {
            this.style = style;
            this.tab = tab;
            this.listener = listener;
            cancelled = false;
        }

        /**
         * Returns true when it was skipped because of cancel(), and false after starting a fresh
         * tag upload on the shared instance.
         */
        public boolean retry() {
            if (!cancelled) {
                MusicCutManager.getInstance().uploadTags(this.style, this.tab, this.listener);
            }
            return cancelled;
        }

        public String getStyle() {
            return style;
        }

        public String getTab() {
            return tab;
        }

        public StageListener getListener() {
            return listener;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Receives the pipeline's progress. A stage is either reported as started, then succeeds
     * through onRecommended and onFileReady, or ends with onStageError or onStageCancelled.
     */
    public interface StageListener {
        /**
         * 初始化流程阶段
         */
        enum Stage {
            UPLOAD_TAG,
            MUSIC_RECOMMEND,
            MUSIC_DOWNLOAD
        }

        void onProgress(float p);

        void onStageError(Stage stage);

        /**
         * The holder is null on the cached-file path of the download stage.
         */
        void onRequestStarted(RequestHolder requestHolder, Stage stage);

        /**
         * The float is the music weight from the recommendation response.
         */
        void onFileReady(File ret, float r);

        /**
         * Receives the track id and guid joined by "|", with 1 as the count.
         */
        void onRecommended(String trackID, int r);

        /**
         * The stage is null when a queued request was dropped by cancel().
         */
        void onStageCancelled(Stage stage);
    }

    /**
     * Receives the block-cutting progress. With music the order is onCutStarted, onBlocksCut, then
     * onAudioDone; without music only onAudioDone arrives.
     */
    public interface CutListener {
        void onCutStarted();

        void onBlocksCut();

        void onAudioDone();

        void onCancelled();

        void onError(String errorMsg);
    }

    /**
     * Connects BlockCuter to the manager. Step 0 is sent after beat parsing and step 1 after all
     * cut durations are written; isCancelled is polled once, after beats are ready.
     */
    private interface BlockCutCallback {
        void onComplete();

        void onStep(int step);

        void onError(String errorMsg);

        void onCancelled();

        boolean isCancelled();
    }
}
