/*
 * Applies one beat-driven effect at a time to video frames. A single child filter is chosen from a
 * fixed list, by effect type or at random for the mix type, and wired in as the group's only
 * initial and terminal filter. A keyframe animation built from beat timings pulses a value from 0
 * to 1 and back around each beat, and feeds it to the active child when that child implements
 * ValueListener. The beats come from the provider's video draft; when the draft has none, they are
 * parsed asynchronously from the music file once seekTo sees a new music path. Playback calls
 * seekTo or setTimeStamp with progress, which advances the animation and, after jumps of at least
 * 1000 in position, re-applies the provider's effect type, so the mix type draws a new random
 * child.
 */
package com.talvetra.honeyapp.media.filter;

import android.text.TextUtils;
import android.util.Log;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;
import com.talvetra.honeyapp.foundation.util.AudioBeatsParser;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.blend.TemporalBlendGroupFilter;
import com.talvetra.moment.render.FrameData;
import com.talvetra.moment.render.Size;
import project.android.imageprocessing.filter.basic.NormalFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.FilterGroup;
import project.android.imageprocessing.source.TextureSource;

/**
 * 节奏滤镜
 */
public class BeatsGroupFilter extends FilterGroup implements PlaybackControl, project.android.imageprocessing.ar.TrackTimeListener {

    /**
     * Effect type codes: selectFilter maps each one to an index into filters, and filterTypeOf
     * maps effect names onto a subset of them.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_GLITCH = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_WAVE = 2;         //-- wave
    public static final int TYPE_DISTORTION = 3;     //-- distortion
    public static final int TYPE_MIX = 4;     //-- mix
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_MYCENA = 6;
    public static final int TYPE_SWITCH = 7;
    public static final int TYPE_NEGATIVE = 8;        //-- negative

    /**
     * The child currently wired into the group; it is swapped only inside selectFilter.
     */
    protected BasicFilter activeFilter;
    TaggedLogger logger = new TaggedLogger(this);
    /**
     * Playback position, taken as total duration times progress, at which the type was last
     * re-applied; it is -1 until the first seekTo sets it to 0.
     */
    protected long lastPosition = -1;
    /**
     * Music path last handled by seekTo; a non-empty path that differs from it starts beat
     * parsing.
     */
    private String lastPath = "";


    /**
     * Guards animationSet and beatActions between seekTo and the beat parser's onBeatsReady
     * callback, which rebuilds them.
     */
    private Object listLock = new Object();
    private MusicProvider provider;
    /**
     * Starts as TYPE_MIX, so the constructor's first selectFilter call picks a random child before
     * the provider's type is applied.
     */
    private int filterType = TYPE_MIX;
    /**
     * Matches the nine filters added in the constructor; the mix type draws indices 0 to 8 from
     * it.
     */
    private static final int RANDOM_FILTER_COUNT = 9;
    /**
     * Order is significant because selectFilter indexes this list directly, so inserting or
     * reordering entries changes which effect each type shows.
     */
    protected List<BasicFilter> filters;
    private static final int ONE_SECOND_MS = 1000;

    AnimationSet2 animationSet;
    BasicFilter defaultFilter;
    ChromaticAberrationFilter chromaticAberrationFilter;
    ScaleFilter scaleFilter;
    BlurSwitchFilter blurSwitchFilter;
    ShadowFilterGroup shadowFilterGroup;
    GlitchSwitchFilter glitchSwitchFilter;
    FrameBlendFilter frameBlendFilter;
    RandomColorOverlayFilter randomColorOverlayFilter;
    MycenaFilter mycenaFilter;
    TemporalBlendGroupFilter temporalBlendGroupFilter;
    KeyframeAnimator keyframeAnimator;
    /**
     * Beat timings in microseconds, taken from the draft at construction and replaced by parsed
     * beats in onBeatsReady.
     */
    private List<FrameData> beatActions;

    /**
     * Supplies the music path, its duration, the chosen effect type and the draft holding beat
     * actions; it is read in the constructor and again on each seekTo.
     */
    public interface MusicProvider {
        String getMusicPath();

        long getDuration();

        int getFilterType();

        VideoDraft getVideoDraft();
    }

    /**
     * The provider and its video draft must be non-null here. selectFilter must run before
     * buildBeatAnimation, because the animator is bound to whichever active child exists at that
     * point. If the draft has no beat actions, keyframeAnimator stays null until beats are parsed.
     */
    public BeatsGroupFilter(MusicProvider provider) {
        this.provider = provider;
        filters = new ArrayList<>();
        defaultFilter = new NormalFilter();
        chromaticAberrationFilter = new ChromaticAberrationFilter();
        scaleFilter = new ScaleFilter();
        blurSwitchFilter = new BlurSwitchFilter();
        shadowFilterGroup = new ShadowFilterGroup();
        glitchSwitchFilter = new GlitchSwitchFilter();
        frameBlendFilter = new FrameBlendFilter();
        randomColorOverlayFilter = new RandomColorOverlayFilter();
        mycenaFilter = new MycenaFilter();
        temporalBlendGroupFilter = new TemporalBlendGroupFilter();

        // Resulting indices: 0 pass-through, 1 chromatic aberration, 2 scale, 3 blur switch, 4
        // shadow group, 5 glitch switch, 6 temporal blend, 7 random color overlay, 8 mycena.
        filters.add(defaultFilter);
        filters.add(chromaticAberrationFilter);
        filters.add(scaleFilter);
        filters.add(blurSwitchFilter);
        filters.add(shadowFilterGroup);
        filters.add(glitchSwitchFilter);
        filters.add(temporalBlendGroupFilter);
        filters.add(randomColorOverlayFilter);
        filters.add(mycenaFilter);
        selectFilter();
        setFilterType(provider.getFilterType());

        beatActions = provider.getVideoDraft().getBeatActions();
        if(beatActions != null && beatActions.size() > 0){
            buildBeatAnimation(beatActions);
        }
    }


    /**
     * An unchanged type is ignored, except TYPE_MIX, which re-selects on every call so each call
     * can land on a new random child.
     */
    public void setFilterType(int type) {
        if (type != filterType || type == TYPE_MIX) {
            filterType = type;
            selectFilter();
        }

    }

    /**
     * Only exact, case-sensitive names are matched. Null, empty or unknown names give TYPE_NONE,
     * and no name yields TYPE_ONE or TYPE_FIVE.
     */
    public static int filterTypeOf(String filterType) {
        int type = TYPE_NONE;
        if (!TextUtils.isEmpty(filterType)) {
            if (filterType.equals("mix")) {
                type = TYPE_MIX;
            } else if (filterType.equals("glitch")) {
                type = TYPE_GLITCH;
            } else if (filterType.equals("mycena")) {
                type = TYPE_MYCENA;
            } else if (filterType.equals("negative")) {
                type = TYPE_NEGATIVE;
            } else if (filterType.equals("switch")) {
                type = TYPE_SWITCH;
            } else if (filterType.equals("distortion")) {
                type = TYPE_DISTORTION;
            } else if (filterType.equals("wave")) {
                type = TYPE_WAVE;
            }
        }
        return type;
    }

    /**
     * Unhooks the active child from the group's output and from the initial and terminal roles,
     * then registers it back as a member filter so it stays in the group while out of the render
     * path.
     */
    private void removeActiveFilter() {
        if (activeFilter != null) {
            activeFilter.removeTarget(this);
            removeInitialFilter(activeFilter);
            removeTerminalFilter(activeFilter);
            registerFilter(activeFilter);
        }
    }

    /**
     * Makes the active child both the entry and the exit of the group and sends its output to the
     * group itself; activeFilter must be non-null.
     */
    private void addActiveFilter() {
        activeFilter.addTarget(this);
        registerInitialFilter(activeFilter);
        registerTerminalFilter(activeFilter);
    }

    /**
     * Type codes outside the listed cases fall through to index 0, the pass-through filter.
     */
    private void selectFilter() {
        int randomIndex = 0;
        switch (filterType) {
            case TYPE_NONE:
                randomIndex = 0;
                break;
            case TYPE_GLITCH:
                randomIndex = 1;
                break;
            case TYPE_ONE:
                randomIndex = 2;
                break;
            case TYPE_WAVE:
                randomIndex = 4;
                break;
            case TYPE_DISTORTION:
                randomIndex = 5;
                break;
            case TYPE_MIX:
                // Rounding a value in [0, 8] yields 0 through 8, but 0 and 8 each get only half
                // the share of the others: random 0.06 gives 0.48, which rounds to 0.
                randomIndex = (int) Math.round(Math.random() * (RANDOM_FILTER_COUNT - 1));
                break;
            case TYPE_FIVE:
                randomIndex = 3;
                break;
            case TYPE_MYCENA:
                randomIndex = 6;
                break;
            case TYPE_SWITCH:
                randomIndex = 7;
                break;
            case TYPE_NEGATIVE:
                randomIndex = 8;
                break;
            default:
                break;
        }

        // The swap runs under the group lock, so removal and re-registration are not interleaved
        // with other code holding that lock; after destroy, filters is null and no swap occurs.
        synchronized (getLockObject()) {
            if (filters != null) {
                removeActiveFilter();
                activeFilter = filters.get(randomIndex);
                // Rebinds the beat animator only when the new child accepts values; otherwise the
                // animator keeps its previous listener.
                if (keyframeAnimator != null && activeFilter instanceof ValueListener) {
                    keyframeAnimator.setListener((ValueListener) activeFilter);
                }
                addActiveFilter();
                Log.e("BeatsGroupFilter", "randomBeatsFilter index " + randomIndex + ", filter address " + activeFilter);
            }
        }
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        super.newTextureReady(texture, source, newData);
    }

    /**
     * Replaces any earlier animation set. Keyframes start and end at 0 over the whole duration,
     * and each beat adds a 0, 1, 0 triangle. Beat times are microseconds divided by 1000, with
     * durationUs used as the end time: timeUs 2,000,000 and durationUs 2,400,000 give 0 at 2000, 1
     * at 2200 and 0 at 2400.
     */
    private void buildBeatAnimation(List<FrameData> beatActions) {
        animationSet = new AnimationSet2();
        // When the active child is not a ValueListener, the animator starts with no listener until
        // selectFilter binds one.
        keyframeAnimator = new KeyframeAnimator(activeFilter instanceof ValueListener ? (ValueListener) activeFilter : null);
        int totalDurationMs = (int) getTotalDuration();
        keyframeAnimator.setDuration(totalDurationMs);
        keyframeAnimator.addKeyframe(0, 0f);
        int startMs;
        int endMs;
        int mid;
        for (FrameData frameData : beatActions) {
            startMs = (int) (frameData.timeUs / ONE_SECOND_MS);
            endMs = (int) (frameData.durationUs / ONE_SECOND_MS);
            mid = (startMs + endMs) / 2;
            keyframeAnimator.addKeyframe(startMs, 0f);
            keyframeAnimator.addKeyframe(mid, 1.0f);
            keyframeAnimator.addKeyframe(endMs, 0f);
        }
        keyframeAnimator.addKeyframe(totalDurationMs, 0f);
        animationSet.addAnimation(keyframeAnimator);
    }

    @Override
    public void seekTo(float progress) {
        try {
            // The first call only lifts the -1 sentinel to 0, so a first seek that lands 1000 or
            // more from 0 already re-applies the type.
            if (lastPosition < 0) {
                lastPosition = 0;
            }
            long now = System.currentTimeMillis();
            // Example: with duration 30000, last position 0 and progress 0.05, the new position is
            // 1500, which is at least 1000 away, so the type is re-applied and 1500 becomes the
            // new reference; smaller steps never trigger this.
            if (lastPosition >= 0 && Math.abs(getTotalDuration() * progress - lastPosition) >= ONE_SECOND_MS) {
                setFilterType(provider.getFilterType());
                lastPosition = (long) (getTotalDuration() * progress);
            }

            String musicPath = provider.getMusicPath();

            // A reload happens only for a non-null, non-empty path that differs from the last one
            // handled, so the same path is never parsed twice in a row.
            boolean needReload = musicPath != null && !lastPath.equals(musicPath) && !TextUtils.isEmpty(musicPath);

            if (needReload) {
                DebugLog.log("zkbeatGroup", "lastPath" + lastPath + "musicPath" + provider.getMusicPath());
                lastPath = provider.getMusicPath();
                if (TextUtils.isEmpty(lastPath)) {
                    return;
                }
                // Parsing runs only when no beats exist, so beats from the draft or from an
                // earlier parse are kept even when the music path changes.
                if (beatActions == null || beatActions.isEmpty()) {
                    AudioBeatsParser.parseMusic(provider.getMusicPath(), new AudioBeatsParser.AudioProcessListener() {
                        @Override
                        public void onError(int i, String s) {
                            Log.e("RGB_FILTER", "onError");
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onWaveUpdate(List<Size> list) {
                        }

                        @Override
                        public void onDecodeStart() {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onNoBeats() {
                        }

                        @Override
                        public void onBeatsReady(List<FrameData> frames) {
                            if (provider != null) {

                                // The animation is rebuilt under listLock so seekTo never updates
                                // a set while it is being replaced; a list of more than two frames
                                // is also written back to the draft.
                                synchronized (listLock) {
                                    if (frames != null && frames.size() > 0) {
                                        buildBeatAnimation(frames);
                                        beatActions = frames;
                                        if (beatActions != null && beatActions.size() > 2) {
                                            if (provider != null && provider.getVideoDraft() != null) {
                                                provider.getVideoDraft().setBeatActions(frames);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }, provider.getDuration(), true);
                }
            }

            // Progress reaches the animation only once beats exist; until then animationSet is
            // null and nothing is animated.
            synchronized (listLock) {
                if (null != animationSet) {
                    animationSet.updateProgress(progress);
                }
            }

        } catch (Exception e) {
            // Any exception during seeking is logged and swallowed, so the caller never sees it.
            TaggedLogger.getDefault().logError("stm went wrong", e);
        }
    }

    /**
     * The play time in ms as a track time listener: the same as seekTo with that time's share of
     * the total duration.
     */
    @Override
    public void setTimeStamp(long timeStampMs) {
        long total = getTotalDuration();
        // Skips the call when the duration is 0 or the provider is gone, which avoids dividing by
        // zero; a timestamp of 1500 against a duration of 30000 becomes progress 0.05.
        if (total > 0) {
            seekTo((float) timeStampMs / total);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Always reports 0; the position is tracked only through lastPosition.
        return 0;
    }

    @Override
    public long getTotalDuration() {
        return provider != null ? provider.getDuration() : 0;
    }

    /**
     * After this, getTotalDuration returns 0 and selectFilter no longer swaps children.
     */
    @Override
    public synchronized void destroy() {
        super.destroy();
        if (provider != null) {
            provider = null;
        }
        if (filters != null) {
            filters.clear();
            filters = null;
        }
    }


    public interface ActionCallback {
        void onAction(FrameData action);
    }


}
