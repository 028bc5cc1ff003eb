/*
 * Drives a screen from elapsed time. Each update stores the given holder and turns now minus
 * startTime minus delay into a progress value through the interpolator, telling listeners about
 * start, progress and end. render checks whether the time falls inside the visible window,
 * optionally extended by remainTime, and then calls update and renderData on the stored holder.
 * start resets startTime to -1 so the next update latches it. No constructor calls initDefaults,
 * so an interpolator must be set before the first update past the delay.
 */
package com.dorviria.surfaceanimation.gui.screen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.gui.emoji.EmojiUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于时间进度的屏实现
 */
public abstract class TimedScreen<E> extends AbstractScreen<E> {
    /**
     * 当前数据信息
     */
    public DataHolder<E> data;

    /**
     * Indicate user set
     */
    protected Object tag;
    /**
     * Created by the first addListener call and null until then, so every notification loop checks
     * for null; being a set, it keeps one entry when the same listener is added twice.
     */
    protected Collection<AnimationListener> listeners;

    private Interpolator interpolator;

    private long duration = 0;

    /**
     * Set by computeProgress and already flipped when reverse is on; renderData compares it with
     * 1.
     */
    protected float progress = 0;

    /**
     * 动画延迟时间
     */
    protected long delay = 0;

    /**
     * true - 延迟期间也显示
     */
    protected boolean showAtDelay = false;

    /**
     * 动画是否已执行到时长末尾
     */
    protected boolean finished = false;
    /**
     * Used only when remainAfterEnd is true, as extra time after duration during which render
     * keeps drawing.
     */
    protected long remainTime = 4611686018427387902L;

    protected float renderWidth = 0;
    protected float renderHeight = 0;

    protected boolean reverse = false;

    /**
     * 当前偏移值
     */
    protected volatile float offsetX = 0, offsetY = 0;

    private ConcurrentHashMap<TextPaint, TextPaint> strokePaintCache = new ConcurrentHashMap<TextPaint, TextPaint>();

    private boolean playing = true;

    /**
     * 构造
     *
     * @param context 上下文参数
     */
    public TimedScreen(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context  上下文参数
     * @param duration 有效时间
     */
    public TimedScreen(Context context, long duration) {
        super(context);
        setDuration(duration);
    }

    /**
     * 设置动画的延迟
     *
     * @param delay 设置动画的延迟
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * @return 获取动画轨迹的偏移x坐标
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * 设置横向偏移
     *
     * @param offsetX 偏移横坐标
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * @return 获取纵向偏移量
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * 设置纵向偏移
     *
     * @param offsetY 纵坐标偏移
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * @return 当前的延迟时间
     */
    public long getDelay() {
        return delay;
    }

    /**
     * 设置插值器
     *
     * @param interpolator 插值器
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * 获取当前的插值器
     *
     * @return 获取当前的插值器
     */
    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * 拿到屏TAG数据，该数据是用户存放的，用来对当前的屏打标签
     *
     * @return 返回当前数据
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 设置上屏的tag
     *
     * @param tag 标签数据
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void renderData(Canvas c, DataHolder<E> renderData) {
        // started is cleared only when progress is exactly 1; with reverse on, a finished linear
        // run leaves progress at 0, so started stays true.
        if (progress == 1) {
            started = false;
        } else {
            started = true;
        }

    }

    @Override
    public void update(DataHolder<E> dataHolder, long curTime) {
        this.data = dataHolder;
        computeProgress(curTime);
    }

    /**
     * 获取当前数据
     *
     * @return 获取数据
     */
    public DataHolder<E> getData() {
        return data;
    }

    @Override
    @Deprecated
    public Bitmap renderBitmap(Rect rect, long curTime) {
        // startTime is forced to 0, so curTime counts from the start: with duration 1000, no delay
        // and curTime 500, a linear interpolator gives progress 0.5.
        setStartTime(0);
        DataHolder<E> dataHolder = new DataHolder<E>();
        update(dataHolder, curTime);
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bitmap);
        renderData(cvs, dataHolder);
        return bitmap;
    }

    /**
     * @return 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置屏的渲染大小
     *
     * @param width  渲染宽度
     * @param height 渲染高度
     */
    public void setRenderSize(int width, int height) {
        this.renderWidth = width;
        this.renderHeight = height;
    }

    protected long getElapsedTime(long now) {
        // Returns 0 until a start time is set, and a negative value while still inside the delay.
        return startTime >= 0 ? (now - startTime - delay) : 0;
    }

    /**
     * 计算进度
     *
     * @param now 当前绝对时间
     * @return 进度
     */
    protected float computeProgress(long now) {
        // Only the first call after start sees a negative startTime, so onStart fires once per
        // run; render sets startTime to 0 beforehand, so on that path onStart does not fire.
        if (startTime < 0) {
            this.startTime = now;
            if (listeners != null) {
                for (AnimationListener l : listeners) {
                    l.onStart();
                }
            }
        }

        float elapse = now - startTime - delay;
        // During the delay progress is 0, or 1 when reversed, and no listener is called.
        if (elapse <= 0) {
            progress = 0;
            if (reverse) {
                progress = 1 - progress;
            }
            return progress;
        }

        // 经过的时间不能大于duration，设置为duration
        if (elapse >= duration) {
            // Clamps elapsed time: start 0, delay 200, duration 1000 and now 1500 give elapse
            // 1300, cut to 1000, so the interpolator gets 1.0 and finished is set; duration must
            // be positive for the ratio to be a number.
            elapse = duration;
            finished = true;
        }
        progress = getInterpolator().getInterpolation(elapse / duration);

        // Once the end is reached, onEnd fires on every later update rather than once; onProgress
        // gets the value before reverse is applied.
        if (elapse >= duration) {
            if (listeners != null) {
                for (AnimationListener l : listeners) {
                    l.onEnd();
                }
            }
        } else if (listeners != null) {
            for (AnimationListener l : listeners) {
                l.onProgress(progress);
            }
        }


        // reverse flips the stored and returned value only after listeners were told.
        if (reverse) {
            progress = 1 - progress;
        }
        return progress;
    }

    /**
     * 获取动画时长
     *
     * @return 动画时长
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 设置持续时长
     *
     * @param duration 最后的时长
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The supplied entity is stored only when the holder is empty; otherwise it is ignored and the
     * stored one is returned.
     */
    protected E getOrCreateEntity(DataHolder<E> dataHolder, E e) {
        E state = dataHolder.getEntity();
        if (state == null) {
            state = e;
            dataHolder.setEntity(e);
        }
        return state;
    }

    @Override
    public void start() {
        super.start();
        // Progress and finished are cleared and startTime is set to -1, so the next update latches
        // a new start and the delay counts from there.
        progress = 0;
        finished = false;
        startTime = -1;
    }

    /**
     * 获得进度
     *
     * @return 进度
     */
    public float getProgress() {
        return progress;
    }

    @Override
    public void render(Canvas canvas, long curlTime) {
        // A missing start time becomes 0, so curlTime is then read as time since 0.
        if (getStartTime() < 0) {
            setStartTime(0);
        }
        // Draws only inside the window: with start 0, delay 200 and duration 1000, nothing shows
        // at 100 unless showAtDelay is set, 1200 draws because 1000 is not above duration, and
        // 1300 is skipped; with remainAfterEnd the upper bound is duration plus remainTime.
        if (remainAfterEnd ? (((curlTime - getStartTime()) >= delay || showAtDelay) && curlTime - getStartTime() - delay <= (duration + getRemainTime()))
                : (((curlTime - getStartTime()) >= delay || showAtDelay) && curlTime - getStartTime() - delay <= duration)) {
            if (getData() == null) {
                data = new DataHolder<E>();
            }
            update(getData(), curlTime);
            renderData(canvas, getData());
        }
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void stop() {
        super.stop();
        if (listeners != null) {
            for (AnimationListener l : listeners) {
                l.onStop();
            }
        }
    }

    @Override
    protected void initDefaults() {
        setInterpolator(new LinearInterpolator());
    }

    public void addListener(AnimationListener onAnimationListener) {
        if (listeners == null) {
            listeners = new HashSet<AnimationListener>();
        }

        listeners.add(onAnimationListener);
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isRemainAfterEnd() {
        return this.remainAfterEnd;
    }

    /**
     * 设置特效结束后的属性
     *
     * @param remainAfterEnd 结束后是否保留剩余
     * @param remainTime     剩余时间
     */
    public void setRemain(boolean remainAfterEnd, long remainTime) {
        // Goes through the overridable setter, so a subclass that forwards it, like GroupScreen,
        // sees the change.
        this.setRemainAfterEnd(remainAfterEnd);
        this.remainTime = remainTime;
    }

    protected long getRemainTime() {
        return this.remainTime;
    }

    /**
     * 设置是否为逆转动画
     *
     * @param reverse 是否为逆转动画
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * 设置延迟期间是否显示
     *
     * @param showAtDelay true表示延迟期间就上屏，然后开始执行动画
     */
    public void setShowAtDelay(boolean showAtDelay) {
        this.showAtDelay = showAtDelay;
    }

    public boolean isShowAtDelay() {
        return showAtDelay;
    }

    /**
     * Copies the paint, keeping its font and size, and turns it into a stroke of width 3 in black
     * at alpha 51 of 255.
     */
    protected static TextPaint createStrokePaint(TextPaint textPaint) {
        TextPaint wrap = new TextPaint(textPaint);
        wrap.setStyle(Paint.Style.STROKE);
        wrap.setStrokeWidth(3);
        wrap.setColor(Color.argb(51, 0, 0, 0));
        wrap.setAntiAlias(true);
        return wrap;
    }

    protected static void drawTextWithStroke(Canvas canvas, String text, float x, float y, TextPaint paint, TextPaint stroke) {
        // The stroke is drawn first so the fill is painted over it and the stroke shows as an
        // outline around the glyphs.
        canvas.drawText(text, x, y, stroke);
        canvas.drawText(text, x, y, paint);
    }

    protected static void drawOutlinedText(Canvas canvas, String text, float x, float y, TextPaint textPaint) {
        canvas.drawText(text, x, y, TimedScreen.createStrokePaint(textPaint));
        canvas.drawText(text, x, y, textPaint);
    }

    protected static void drawFormattedText(Canvas canvas, String text, float x, float y, TextPaint textPaint) {
        CharSequence sequence = EmojiUtils.applyEmojiSpans(text);
        canvas.drawText(sequence.toString(), x, y, textPaint);
    }

    protected void drawOutlined(Canvas canvas, String text, float x, float y, TextPaint paint) {
        TextPaint stroke;

        stroke = createStrokePaint(paint);

        // The stroke takes the text's alpha instead of 51, so a paint with alpha 128 gets an
        // outline drawn at 128 too, fading with the text.
        stroke.setAlpha(paint.getAlpha());
        drawTextWithStroke(canvas, text, x, y, paint, stroke);
    }

    /**
     * 设置是否播放状态
     *
     * @param playing 是否播放
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return this.playing;
    }

}
