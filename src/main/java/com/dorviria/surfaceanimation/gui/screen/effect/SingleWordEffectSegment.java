/*
 * Builds a caption from one SingleWordEffect per entry of the text, each started a quarter of a
 * word's duration after the one before. Entries are laid out left to right and wrap when the next
 * one would pass renderWidth minus the side margins. setText splits the text and lays it out, and
 * setPosition after setText shifts every child. update adds a child DataHolder as each child's
 * delay is reached and passes its own elapsed time to every active child; renderData draws them in
 * order. start, reset, pause and prepare are forwarded to the children. createSegmentEffect builds
 * an instance centred horizontally above the bottom edge and wraps it in a TextSegmentEffect.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐字入场的字幕效果
 */
public class SingleWordEffectSegment extends TextEffect<List<DataHolder<SingleWordEffect.WordTransform>>> //
        implements Labeled {
    private static final long SEGMENT_DELAY = 100L;

    private String text;
    private List<String> words = new ArrayList<String>();
    /**
     * Holds only the entries that were placed; "\n" entries are not added.
     */
    private List<SingleWordEffect> wordEffects = new ArrayList<SingleWordEffect>();
    /**
     * maxWidth and totalHeight are filled by layoutWords and used by createSegmentEffect to centre
     * the block.
     */
    private int maxWidth = 0;
    private int totalHeight = 0;

    public SingleWordEffectSegment(Context context, float ratio) {
        super(context, ratio);
    }

    @Override
    public String getKey() {
        return "SingleWordEffectSegment";
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<List<DataHolder<SingleWordEffect.WordTransform>>> data) {
        super.renderData(canvas, data);
        // The holder list grows only as children start, so it can be shorter than wordEffects;
        // index i matches wordEffects because update appends in the same order.
        for (int i = 0; i < data.getEntity().size(); i++) {
            wordEffects.get(i).renderData(canvas, data.getEntity().get(i));
        }
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        Log.e("ROTATE_TEXT", "render time " + curlTime);
        // The segment is visible from its delay (or right away with showAtDelay) until its
        // duration ends, plus getRemainTime() when remainAfterEnd is set.
        if (remainAfterEnd ?
                (curlTime - getStartTime() >= delay || showAtDelay)
                        && curlTime - getStartTime() - delay <= getDuration() + getRemainTime() :
                (curlTime - getStartTime() >= delay || showAtDelay)
                        && curlTime - getStartTime() - delay <= getDuration()
                ) {
            String text = "";
            Point point = null;
            for (SingleWordEffect singleWordEffect : wordEffects) {
                // The first child's position anchors the border.
                if (point == null) {
                    point = singleWordEffect.getPosition();
                }
                text = text + singleWordEffect.getText();
                // 单字保持渲染，是否显示由本类判断
                singleWordEffect.setRemainAfterEnd(true);
                // Children are forced to remain after their own end, so they keep drawing while
                // this check decides visibility. Each child gets the time measured from this
                // segment's start plus its delay.
                singleWordEffect.render(cvs, curlTime - getDelay() - getStartTime());
            }

            // The dashed border is drawn only when the effect is not playing.
            if (!TextUtils.isEmpty(text) && !isPlaying()) {
                drawBorder(cvs, text, point);
            }
        }
    }

    private static final float MARGIN = 5f;

    /**
     * Draws a dashed white box around the text: the measured text width by a fixed 18 dp height,
     * padded 10 dp on each side, with 5 dp dashes and 5 dp gaps.
     */
    private void drawBorder(Canvas canvas, String text, Point point) {
        if (point == null) {
            return;
        }
        // The text ends with a three-space spacer entry; trimming drops it so the box fits the
        // visible text.
        text = text.trim();
        /**
         * 线段和间隔的长度
         */
        int lineAndSpace = DensityUtils.dpToPx(getContext(), MARGIN);
        float width = TextMeasure.measureTextWidth(text, textSize);
        float height = DensityUtils.dpToPx(getContext(), 18);

        // 这里只是画一个虚线框作为效果的边界框
        Paint borderP = new Paint();
        borderP.setColor(Color.WHITE);
        borderP.setStyle(Paint.Style.STROKE);
        borderP.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        borderP.setAntiAlias(true);

        float addW = DensityUtils.dpToPx(getContext(), 10);
        float addH = DensityUtils.dpToPx(getContext(), 10);

        float left = point.x;
        float top = point.y;
        float right = left + width;
        float bottom = top + height;

        RectF borderRect = new RectF(left - addW, top - addH, right + addW, bottom + addH);

        PathEffect effects = new DashPathEffect(new float[]{lineAndSpace, lineAndSpace}, 0);
        borderP.setPathEffect(effects);
        canvas.drawRect(borderRect, borderP);
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {
        // N/A
    }

    @Override
    public void update(DataHolder<List<DataHolder<SingleWordEffect.WordTransform>>> data, long currTime) {
        super.update(data, currTime);

        final long timeOffset = getElapsedTime(currTime);

        // Once a positive endTime later than startTime has passed, updates stop and the last frame
        // stays.
        if (endTime > 0 && timeOffset > endTime && endTime > startTime) {
            return;
        }

        // The list is created on the first call and then kept, so holders added earlier persist.
        List<DataHolder<SingleWordEffect.WordTransform>> dataList = getOrCreateEntity(data, new ArrayList<DataHolder<SingleWordEffect.WordTransform>>());

        // Children are activated in order once their delay is reached. For example, with delays of
        // 0, 50 and 100 ms, a timeOffset of 60 has two holders.
        while (dataList.size() < wordEffects.size()
                && wordEffects.get(dataList.size()).getDelay() <= timeOffset) {
            // Resetting the child's start to 0 lines its clock up with the timeOffset passed to it
            // below.
            wordEffects.get(dataList.size()).setStartTime(0);
            dataList.add(new DataHolder<SingleWordEffect.WordTransform>());
        }

        for (int i = 0; i < dataList.size(); i++) {
            wordEffects.get(i).update(dataList.get(i), timeOffset);
        }
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // Each character is followed by a three-space entry, so the children alternate between
        // glyphs and spacers.
        words = splitToCharacters(text);
        layoutWords(words);
    }

    @Override
    public void setPosition(Point position) {
        // Before setText, the position is only stored so that layoutWords starts from it.
        // Afterwards it is added to every child's current point, so each further call shifts them
        // again.
        if (this.text == null) {
            // 未初始化前，父方法会初始化 position 变量，以便后面使用
            super.setPosition(position);
        } else {
            // 初始化后，将每个字的位置整体偏移
            for (int i = 0; i < wordEffects.size(); i++) {
                SingleWordEffect wordEffect = wordEffects.get(i);
                Point p = new Point(wordEffect.getPosition().x + position.x, wordEffect.getPosition().y + position.y);
                wordEffect.setPosition(p);
            }
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    private void layoutWords(List<String> words) {
        // delay grows by a quarter of a word's duration for every entry, including "\n" entries
        // that are not added.
        long delay = 0;
        // setText can run before any setPosition, so layout then starts at the origin.
        if (position == null) {
            // 可能未初始化
            position = new Point(0, 0);
        }
        int startX = position.x;
        int startY = position.y;

        for (int i = 0; i < words.size(); i++) {
            SingleWordEffect wordEffect = new SingleWordEffect(context, ratio);
            Point point = new Point(0, 0);
            point.set(startX, startY);
            wordEffect.setText(words.get(i));
            wordEffect.setDelay(delay);
            // For example, with the 200 ms word duration the entries start at 0, 50, 100 ms and so
            // on.
            wordEffect.setPosition(point);
            // 重叠时间的 1/4，就是很快的速度，如果比例增大，会慢一些
            delay = delay + wordEffect.getDuration() / 4;
            // An entry stays on the current row only if its right edge plus spacing and twice the
            // scaled side margin is below renderWidth; a "\n" entry always wraps.
            if (!words.get(i).equals("\n")
                    && startX + wordEffect.getWidth() + SingleWordEffect.getSpacing(context, ratio) +
                    context.getResources().getDimensionPixelOffset(R.dimen.animation_single_word_margin) * 2 * ratio < renderWidth) {
                startX =
                        (int) (startX + (wordEffect.getWidth()
                                + SingleWordEffect.getSpacing(context, ratio)));
                wordEffects.add(wordEffect);
            } else {
                // On a wrap, x goes back to the left edge and y moves down one word height. A
                // wrapped word is placed at the start of the new row, while a "\n" entry is
                // dropped.
                startX = position.x;
                startY = (int) (startY + wordEffect.getHeight());
                if (!words.get(i).equals("\n")) {
                    wordEffect.setPosition(new Point(startX, startY));
                    startX = (int) (startX + (wordEffect.getWidth()
                            + SingleWordEffect.getSpacing(context, ratio)));
                    wordEffects.add(wordEffect);
                }
            }
            // Tracks the right edge of the widest row, without the trailing spacing.
            if (startX - SingleWordEffect.getSpacing(context, ratio) > maxWidth) {
                maxWidth = (int) (startX - SingleWordEffect.getSpacing(context, ratio));
            }
            // This is the bottom of the last row measured from position.y's origin, so with a
            // (0,0) start it is the block height.
            totalHeight = (int) wordEffect.getHeight() + startY;
        }
        //重新计算单词抖动的整体duration
        if (!wordEffects.isEmpty()) {
            // The duration becomes the last child's delay plus its duration. For example, "ab"
            // gives four entries with delays 0, 50, 100 and 150 ms, so 350 ms.
            SingleWordEffect lastEffect = wordEffects.get(wordEffects.size() - 1);
            setDuration(lastEffect.getDelay() + lastEffect.getDuration());
        }
    }

    /**
     * Splits by UTF-16 char, so n chars give 2n entries and a character outside the BMP becomes
     * two entries.
     */
    public static List<String> splitToCharacters(String text) {
        List<String> resultList = new ArrayList<String>();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            resultList.add(charToString(chars[i]));
            // 添加空格
            resultList.add("   ");
        }
        return resultList;
    }

    /**
     * A string starting with an ASCII letter is kept whole; otherwise it is split into single
     * chars. An empty string makes charAt(0) throw.
     */
    private static List<String> splitIntoWords(String str) {
        List<String> stringList = new ArrayList<String>();
        if ((str.charAt(0) >= 'a' && str.charAt(0) <= 'z') ||
                (str.charAt(0) >= 'A' && str.charAt(0) <= 'Z')) {
            stringList.add(str);
        } else {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                stringList.add(charToString(chars[i]));
            }
        }
        return stringList;
    }

    private static String charToString(char c) {
        char[] cc = {c};
        return new String(cc);
    }

    /*
     * 这些复写的方法用来控制子 effect 的时空关系
     */

    @Override
    public void start() {
        super.start();
        // Children are started after the segment so they share its timing.
        for (TimedScreen effect : wordEffects) {
            effect.start();
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (TimedScreen effect : wordEffects) {
            // 不用判断，直接 Reset
            effect.reset();
        }
    }

    @Override
    public void pause() {
        super.pause();
        for (TimedScreen effect : wordEffects) {
            effect.pause();
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        for (TimedScreen effect : wordEffects) {
            effect.prepare();
        }
    }


    /**
     * Builds a positioned segment with renderHeight / 5 kept below the text and wraps it for
     * playback.
     */
    public static TextSegmentEffect createSegmentEffect(Context context, String subtitle, float ratio, int renderWidth, int renderHeight, boolean remainAfterEnd, long maxAnimationTime, float dx, float dy) {
        SingleWordEffectSegment wordsEffects = new SingleWordEffectSegment(context, ratio);
        TextMeasure.wrapText((int) (renderWidth - 2f * ratio * context.getResources().getDimensionPixelOffset(R.dimen.animation_single_word_margin)), wordsEffects.textSize * 2f, subtitle);

        List<TimedScreen> effects = new ArrayList<TimedScreen>();

        SingleWordEffectSegment effect = new SingleWordEffectSegment(context, ratio);
        // The render size must be set before setText, because layoutWords wraps against
        // renderWidth.
        effect.setRenderSize(renderWidth, renderHeight);
        effect.setText(subtitle);

        final int gap = renderHeight / 5;
        // Centres the widest row and then adds dx. For example, with renderWidth 1080 and maxWidth
        // 600, offsetX is 240.
        final int offsetX = (renderWidth - effect.maxWidth) / 2 + (int) dx;
        // Places the block's bottom a gap above the bottom edge. For example, with renderHeight
        // 1920 (gap 384) and totalHeight 100, offsetY is 1436.
        final int offsetY = renderHeight - effect.totalHeight - gap + (int) dy;

        Point position = new Point(offsetX, offsetY);
        // Because the text is already set, this shifts every child by the offset instead of
        // storing it.
        effect.setPosition(position);

        // Replaces the duration computed by layoutWords.
        effect.setDuration(maxAnimationTime);
        // The effect starts out paused.
        effect.pause();
        effects.add(effect);

        TextSegmentEffect segmentEffect = new TextSegmentEffect(context, effects);
        // Without remainAfterEnd, the wrapper is given setRemain(true, 1000) instead.
        if (remainAfterEnd) {
            segmentEffect.setRemainAfterEnd(true);
        } else {
            segmentEffect.setRemain(true, 1000);
        }

        return segmentEffect;
    }

    @Override
    public String getLabel() {
        return text;
    }

}
