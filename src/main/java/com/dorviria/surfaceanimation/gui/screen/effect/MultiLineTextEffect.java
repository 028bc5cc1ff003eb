/*
 * Lays out a string as at most maxLines lines, each fitting the pixel width of maxLineSize Chinese
 * characters, and plays them as a sequence of TextHorizontalEffect segments stacked downward from
 * a start point. The constructors store the layout settings and go through initLayout, which
 * measures the line width and then calls setText. setText splits the text and replaces the
 * segments. While rendering, lines before the current segment are drawn as well.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一些UI效果元素展示
 */
public class MultiLineTextEffect extends SegmentsAnimation<Map<String, Float>> {

    public static final int DEFAULT_LINES = 3;
    public static final int DEFAULT_LINE_SIZE = 8;
    public static final float MIN_OFFSET_X_RATIO = 0.0f;
    public static final float START_Y_RATIO = 0.2f;
    private static final String TAG2 = "MultiLineTextEffect";
    private int maxLines = DEFAULT_LINES;
    private int maxLineSize = DEFAULT_LINE_SIZE;
    /**
     * Pixel width limit for one line. It stays 0 until initLayout measures it, and splitLines
     * compares every line against it.
     */
    private int maxLineWidth = 0;
    private String text;
    private int lineSpacing;
    private Point position;
    private float ratio = 1.0f;

    /**
     * Defaults are 3 lines of 8 characters, with x = 0 and y = 20% of the screen height, e.g. 384
     * on a 1920 px tall screen.
     */
    public MultiLineTextEffect(Context context, String text) {
        super(context);
        float height = ScreenUtils.getScreenHeight(context);
        float width = ScreenUtils.getScreenWidth(context);
        Point position = new Point((int) (width * MIN_OFFSET_X_RATIO), (int) (height * START_Y_RATIO));
        initLayout(text, DEFAULT_LINES, DEFAULT_LINE_SIZE, position);
    }

    /**
     * ratio is assigned before initLayout because initLayout ends in setText, which passes ratio
     * to each line effect it creates.
     */
    public MultiLineTextEffect(Context context, String text, float ratio) {
        super(context);
        this.ratio = ratio;
        float height = ScreenUtils.getScreenHeight(context);
        float width = ScreenUtils.getScreenWidth(context);
        Point position = new Point((int) (width * MIN_OFFSET_X_RATIO), (int) (height * START_Y_RATIO));
        initLayout(text, DEFAULT_LINES, DEFAULT_LINE_SIZE, position);
    }

    /**
     * ratio stays at 1.0 with this constructor. maxChineseLineSize is a character count that
     * measureWidth turns into pixels.
     */
    public MultiLineTextEffect(Context context, String text, int maxLines, int maxChineseLineSize,
                               Point position) {
        super(context);

        initLayout(text, maxLines, maxChineseLineSize, position);
    }

    /**
     * Each call builds a new list and hands it to setSegments, so line effects from an earlier
     * call are not kept.
     */
    public void setText(String text) {
        List<String> lines = splitLines(text);
        List<TimedScreen> effects = new ArrayList<>();
        effects.addAll(createLineEffects(lines));
        setSegments(effects);
    }

    /**
     * Assignment order matters: lineSpacing, position and maxLineWidth must be set before setText,
     * because splitLines and createLineEffects read them.
     */
    private void initLayout(String text, int maxLines, int maxChineseLineSize, Point position) {
        this.maxLines = maxLines;
        this.maxLineSize = maxChineseLineSize;
        this.text = text;
        lineSpacing = context.getResources().getDimensionPixelOffset(R.dimen.animation_multi_text_line_space);
        this.position = position;
        this.maxLineWidth = measureWidth(maxLineSize);
        setRemainAfterEnd(true);
        //分行显示
        setText(text);
    }

    private List<TextHorizontalEffect> createLineEffects(List<String> lines) {
        List<TextHorizontalEffect> effects = new ArrayList<>();
        int lineNumber = 0;
        for (String line : lines) {
            TextHorizontalEffect effect = new TextHorizontalEffect(context, ratio);
            // Line n sits (lineSpacing + font height) * n below the start. With spacing 10 and
            // font height 40, the third line (n = 2) is 100 px below position.y.
            Point linePosition = new Point(position.x, position.y + (lineSpacing + effect.getFontHeight()) * lineNumber);
            effect.setPosition(linePosition);
            effect.setText(line);
            ++lineNumber;
            effects.add(effect);
        }
        return effects;
    }

    /**
     * Pixel width of the given number of Chinese characters at the animation_text_size dimension.
     */
    private int measureWidth(int words) {
        return TextMeasure.measureChineseWidth(words,
                context.getResources().getDimensionPixelSize(R.dimen.animation_text_size));
    }

    /**
     * Splits the text into at most maxLines lines no wider than maxLineWidth.
     */
    private List<String> splitLines(String text) {
        // Each pass cuts one line off the front of text. The loop stops once the rest fits on one
        // line or maxLines lines are collected, and any text beyond that is dropped.
        List<String> lines = new ArrayList<>();
        do {
            int length = text.length();
            // The quick test treats every character as Chinese width; real prefix widths are
            // measured one character at a time only when that estimate is too wide. Example with
            // limit 200: prefixes of 5 and 6 characters measuring 190 and 230 give length 5, while
            // a prefix measuring exactly 200 is kept whole. If no prefix reaches the limit, length
            // stays text.length().
            if (measureWidth(text.length()) > maxLineWidth) {
                // 直到full过才stop
                for (int i = 0; i <= text.length(); i++) {
                    int tempWidth = TextMeasure.measureTextWidth(text.substring(0, i),
                            context.getResources().getDimensionPixelSize(R.dimen.animation_text_size));
                    if (tempWidth == maxLineWidth) {
                        length = i;
                        break;
                    } else if (tempWidth > maxLineWidth) {
                        length = i - 1;
                        break;
                    }
                }
            } else {
                length = text.length();
            }
            String thisLine = text.substring(0, length);
            lines.add(thisLine);
            if (text.length() <= length) {
                break;
            } else {
                text = text.substring(length, text.length());
            }
        } while (lines.size() < maxLines);
        return lines;
    }

    /**
     * Besides the superclass drawing, every segment with an index below currentIndex is rendered
     * with the same data holder.
     */
    @Override
    public void renderData(Canvas canvas, DataHolder data) {
        super.renderData(canvas, data);
        for (int i = 0; i < currentIndex; i++) {
            segments.get(i).renderData(canvas, data);
        }
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        super.render(cvs, curlTime);
    }
}
