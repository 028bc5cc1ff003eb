/*
 * Plays a list of child TimedScreen animations one after another as a single animation. The
 * composite's duration and delay are sums over the children. start, pause, reset and setStartTime
 * are passed on to every child, with start times chained so each child begins where the previous
 * one ends. update walks the children in order, keeping one DataHolder per reached child in a map,
 * and renderData draws each child from its own holder. Child callbacks are wrapped with their
 * index and forwarded to the single SegmentListener. setSegments must run before the other
 * methods, because they iterate segments.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Canvas;

import com.dorviria.surfaceanimation.gui.screen.base.AnimationListener;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组合动画效果
 *
 * 组合多个动画，一个动画结束后进入下一个动画。
 */
public class SegmentsAnimation<E> extends TimedScreen<Map<TimedScreen, DataHolder<E>>> {
    private static final String TAG = "SegmentsEffect";
    /**
     * 所有子动画
     */
    protected List<TimedScreen> segments;
    /**
     * 当前动画
     */
    protected TimedScreen currentSegment;
    /**
     * 当前动画对应的index
     */
    protected int currentIndex = 0;

    public SegmentsAnimation(Context context) {
        super(context);
    }

    public SegmentsAnimation(Context context, List<TimedScreen> entities) {
        super(context);
        setSegments(entities);
    }

    /**
     * An empty list throws on get(0). Listeners are attached on each call, so calling this twice
     * with the same children wraps them twice.
     */
    protected void setSegments(List<TimedScreen> entities) {
        // 计算总的时间
        long duration = 0;
        this.segments = entities;
        for (TimedScreen effect : entities) {
            duration += effect.getDuration();
        }
        // This stored duration is not what getDuration reports, because getDuration re-sums the
        // children on each call.
        setDuration(duration);
        currentSegment = entities.get(0);
        attachListeners();
        initDefaults();
    }

    /**
     * 将包装后的监听器添加到子动画中
     */
    private void attachListeners() {
        for (int i = 0; i < segments.size(); i++) {
            // Each wrapper carries its child's index, so the shared forwardListener can tell
            // callers which segment fired.
            AnimationListener animationListener = new SegmentListenerAdapter(i, forwardListener);
            segments.get(i).addListener(animationListener);
        }
    }

    /**
     * 把子动画的回调转发给外部设置的监听器（@see SegmentListenerAdapter）
     */
    protected SegmentListener forwardListener = new SegmentListener() {
        @Override
        public void onSegmentEnd(int animationIndex) {
            if (segmentListener != null) {// 通知该动画的监听器
                segmentListener.onSegmentEnd(animationIndex);
            }
        }

        @Override
        public void onSegmentStart(int animationIndex) {
            if (segmentListener != null) {
                segmentListener.onSegmentStart(animationIndex);
            }
        }

        @Override
        public void onSegmentCompleted(int animationIndex) {
            if (segmentListener != null) {
                segmentListener.onSegmentCompleted(animationIndex);
            }
        }

        @Override
        public void onSegmentProgress(int animationIndex, float progress) {
            if (segmentListener != null) {
                segmentListener.onSegmentProgress(animationIndex, progress);
            }
        }
    };

    protected List<AnimationListener> listeners2 = new ArrayList<AnimationListener>();

    @Override
    @Deprecated
    public void addListener(AnimationListener onAnimationListener) {

    }

    private SegmentListener segmentListener;

    public void setSegmentListener(SegmentListener segmentAnimationListener) {
        this.segmentListener = segmentAnimationListener;
    }

    @Override
    public void start() {
        super.start();
        for (TimedScreen e : segments) {
            e.start();
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (TimedScreen e : segments) {
            e.reset();
        }
        // Dropping the cached holders makes the next update create fresh data for each child.
        clearCache();
    }

    @Override
    public void pause() {
        super.pause();
        for (TimedScreen e : segments) {
            e.pause();
        }
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<Map<TimedScreen, DataHolder<E>>> dataMap) {
        super.renderData(canvas, dataMap);
        // HashMap iteration order is unspecified, so overlapping children may be drawn in any
        // order.
        for (Map.Entry<TimedScreen, DataHolder<E>> entry : dataMap.getEntity().entrySet()) {
            TimedScreen effect = entry.getKey();
            DataHolder<E> data = entry.getValue();
            effect.renderData(canvas, data);
        }
    }

    @Override
    public void setDelay(long delay) {
        super.setDelay(delay);
        if (segments != null && !segments.isEmpty()) {
            // Only the first child gets the delay, because later children start relative to the
            // one before.
            segments.get(0).setDelay(delay);
        }
    }

    private boolean playing = true;
    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {
        // Stored so render can pass the playing state to each child.
        playing = isPlaying;
        render(canvas, curlTime);
    }

    private Map<TimedScreen, DataHolder<E>> dataMap;

    @Override
    public void update(DataHolder<Map<TimedScreen, DataHolder<E>>> dataMap, long currTime) {
        // Recounted on every update: it ends as the number of children passed before the first
        // unfinished one, or segments.size() when all have finished.
        currentIndex = 0;

        // 1.遍历所有子动画
        for (TimedScreen effect : segments) {
            // 1.1自己的数据
            this.dataMap = getOrCreateEntity(dataMap, new HashMap<TimedScreen, DataHolder<E>>());
            // 若存在子动画数据则更新，否则创建子动画对应的数据后放入DataMap，最终使用。
            if (this.dataMap.containsKey(effect)) {
                effect.update(dataMap.getEntity().get(effect), currTime);
            } else {
                // 1.2子动画的数据
                DataHolder<E> renderData = new DataHolder<E>();
                effect.update(renderData, currTime);

                this.dataMap.put(effect, renderData);
            }
            // 子动画的progress没有到1且没有结束则将currentSegment置为该动画并退出循环
            if (effect.getProgress() != 1 && !effect.isFinished()) {
                currentSegment = effect;
                break;
            }
            currentIndex++;
        }
    }

    @Override
    public String getKey() {
        return this.getClass().getName();
    }

    @Override
    protected void initDefaults() {
        started = true;
    }


    @Override
    public void setStartTime(long startTime) {
        // Chains the children from startTime. With durations 300 and 500 and a start of 1000, the
        // children start at 1000 and 1300.
        long difTime = startTime;
        super.setStartTime(startTime);
        for(TimedScreen screen : segments) {
            screen.setStartTime(difTime);
            difTime += screen.getDuration();
        }
    }

    public List<TimedScreen> getSegments() {
        return segments;
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        // Visible once elapsed time passes the delay field (or at once with showAtDelay), until
        // elapsed − delay exceeds the summed duration, plus the remain time when remainAfterEnd is
        // set.
        if (remainAfterEnd ? (curlTime - getStartTime() >= delay || showAtDelay) && curlTime - getStartTime() - delay <= getDuration() + getRemainTime() : (curlTime - getStartTime() >= delay || showAtDelay) && curlTime - getStartTime() - delay <= getDuration()) {
            // 如果没有指定开始时间则加设置一个，每个动画的时间单位都是起作用的时间基于外部设置的delay后开始的时间。从0开始
            // 然后每个动画开始的时间都为上一个动画的开始时间 + delay + duration
            TimedScreen last = null;
            for (TimedScreen e : segments) {
                if(last == null) {
                    // The first child keeps any start it already has, while each later child is
                    // re-chained on every frame. A first child at 0 with delay 100 and duration
                    // 300 puts the second at 400.
                    if(e.getStartTime() < 0) {
                        e.setStartTime(0);
                    }
                } else {
                    e.setStartTime(last.getStartTime() + last.getDelay() + last.getDuration());
                }
                last = e;
            }
            // 遍历所有子动画
            for (int i = 0; i < segments.size(); i++) {
                TimedScreen effect = segments.get(i);
                // 1.1调用动画的render方法
                effect.setPlaying(playing);
                // A child is drawn only after its start time has passed, unless it is set to show
                // during its delay.
                if (curlTime > effect.getStartTime() || effect.isShowAtDelay()) {
                    effect.render(cvs, curlTime);
                }
            }
        }
    }

    @Override
    public long getDelay() {
        // This is the sum of the children's delays, not the value stored by setDelay.
        long delay = 0;
        for(TimedScreen e : segments) {
            delay += e.getDelay();
        }
        return delay;
    }

    @Override
    public long getDuration() {
        long duration = 0;
        for(TimedScreen e : segments) {
            duration += e.getDuration();
        }
        return duration;
    }

    public void clearCache() {
        if (dataMap != null) {
            dataMap.clear();
        }
    }

    public static class SegmentListenerAdapter implements AnimationListener {
        private int index = 0;
        private boolean ended = false;
        private SegmentListener listener;

        public SegmentListenerAdapter(int index, SegmentListener segmentAnimationListener) {
            this.listener = segmentAnimationListener;
            this.index = index;
        }

        @Override
        public void onStart() {
            // Clearing the flag lets the next run report completion again.
            ended = false;
            if (listener != null) {
                listener.onSegmentStart(index);
            }
        }

        @Override
        public void onEnd() {
            // onSegmentCompleted fires at most once per run of the segment. onStop is forwarded as
            // onSegmentEnd.
            if (!ended && listener != null) {
                listener.onSegmentCompleted(index);
            }
            ended = true;
        }

        @Override
        public void onProgress(float progress) {
            if (listener != null) {
                listener.onSegmentProgress(index, progress);
            }
        }

        @Override
        public void onStop() {
            if (listener != null) {
                listener.onSegmentEnd(index);
            }
        }
    }

    public interface SegmentListener {
        /**
         * onSegmentEnd is fired by a child's onStop, and onSegmentCompleted by its onEnd.
         */
        void onSegmentEnd(int index);

        void onSegmentProgress(int index, float progress);

        void onSegmentStart(int index);

        void onSegmentCompleted(int index);
    }
}
