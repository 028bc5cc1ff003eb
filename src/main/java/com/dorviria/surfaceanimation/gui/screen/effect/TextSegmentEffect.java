/*
 * Builds composite caption animations by putting child screens into a list and wrapping them in
 * one TextSegmentEffect. Each factory sizes and positions its children from the view size, the
 * density scale and the wrapped text. Every child a factory adds to the list is paused.
 * createMultiLine also sets how long the whole group lingers after its lines finish.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;

import java.util.ArrayList;
import java.util.List;

public class TextSegmentEffect extends SegmentsAnimation<String> {

    public TextSegmentEffect(Context context) {
        super(context);
    }

    public TextSegmentEffect(Context context, List<TimedScreen> list) {
        super(context, list);
    }

    public static TextSegmentEffect createWrapped(Context context, String text, int maxWidth, int height, float ratio, long duration, float offsetX, float offsetY) {
        // x is 20 dp scaled by ratio. y is two thirds of the height, using integer division; for
        // example, 1000 gives 333 * 2 = 666.
        Point position = new Point((int)(DensityUtils.dpToPx(context, 20) * ratio), height / 3 * 2);
        List<TimedScreen> list = new ArrayList<>();

        ShakeTextAnimation measure = new ShakeTextAnimation(context, ratio);
        String test = "\u54c8\u54c8\u54c8\u54c8\u54c8";
        TextMeasure.wrapText(TextMeasure.measureTextWidth(test, measure.textSize), measure.textSize, text);

        // The usable line width leaves the x margin on both sides plus another 80 px.
        int w = maxWidth - position.x * 2 - 80;
        List<String> lineList = TextMeasure.wrapText(w, measure.textSize, text);
        float textH = lineList.size() * measure.textSize;

        // The block is raised by the number of lines times textSize; for example, 3 lines at 40 px
        // move it 120 px up, so its bottom ends near the anchor.
        Point finalPosition = new Point((int)(position.x + offsetX),(int) (position.y + offsetY - (int)textH));
        ShakeTextAnimation effect = new ShakeTextAnimation(context, ratio);
        effect.setMaxLineWidth(w);
        effect.setText(text);
        effect.setPosition(finalPosition);
        effect.pause();
        list.add(effect);
        effect.setDuration(duration);
        effect.setOffsetX(offsetX);
        effect.setOffsetY(offsetY);

        TextSegmentEffect txtEffect = new TextSegmentEffect(context, list);

        return txtEffect;
    }

    public static TextSegmentEffect createFadeBurst(Context context, Point position, String text, float ratio) {
        List<TimedScreen> list = new ArrayList<>();

        ShakeTextEffect effect = new ShakeTextEffect(context, ratio);
        effect.setText(text);
        effect.setPosition(position);
        effect.pause();

        Bitmap bitmap = effect.getBitmap();
        // The fade copy reuses the shake effect's bitmap, shifted left by a quarter of its width
        // and up by half its height.
        Point position2 = new Point(position.x - bitmap.getWidth() / 4, position.y - bitmap.getHeight() / 2);
        UpFadeEffect effect2 = new UpFadeEffect(context);
        effect2.setPosition(position2);
        // The fade starts 500 ms after the shake effect's duration.
        effect2.setDelay(effect.getDuration() + 500);
        effect2.pause();
        effect2.setBitmap(bitmap);

        list.add(effect);
        list.add(effect2);

        TextSegmentEffect txtEffect = new TextSegmentEffect(context, list);
        return txtEffect;
    }

    public static TextSegmentEffect createMultiLine(Context context, int width, int height,  String text, float ratio, long duration, float offsetX, float offsetY) {

        Point position = new Point((int)(DensityUtils.dpToPx(context, 20) * ratio), height / 3 * 2);
        List<TimedScreen> list = new ArrayList<>();

        TextHorizontalEffect measure = new TextHorizontalEffect(context, ratio);
        // Only textSize is read from this instance, to wrap the text to the width minus the left
        // margin on both sides.
        List<String> lineList = TextMeasure.wrapText(width - position.x * 2, measure.textSize, text);
        long totalDuration = 0;
        int i = 0;

        for (String s : lineList) {
            TextHorizontalEffect effect = new TextHorizontalEffect(context, ratio);
            effect.setText(s);
            // Lines stack upward from the anchor. The last line sits at the anchor, and each
            // earlier line is raised by half the bitmap height plus 10 dp scaled. For example,
            // with a 60 px step, three lines sit 120, 60 and 0 px above it.
            Point finalPosition = new Point((int)(position.x + offsetX), (int)(position.y + offsetY - (effect.getBitmap().getHeight() / 2 +(int)(DensityUtils.dpToPx(context, 10) * ratio)) * (lineList.size() - 1 - i)));
            effect.setPosition(finalPosition);

            effect.setOffsetX(offsetX);
            effect.setOffsetY(offsetY);
            effect.pause();
            i++;
            effect.setRemainAfterEnd(true);
            list.add(effect);
            // This is overwritten on each pass, so it ends as the last line's duration, or stays 0
            // when there are no lines.
            totalDuration = effect.getDuration();
        }
        TextSegmentEffect txtEffect = new TextSegmentEffect(context, list);
        // The lingering time is the requested duration minus the number of lines times that
        // duration; for example, 2000 ms with three 500 ms lines leaves 500 ms. If nothing is
        // left, the group does not remain after it ends.
        if (duration <= (lineList.size() * totalDuration)) {
            txtEffect.setRemainAfterEnd(false);
        } else {
            txtEffect.setRemain(true, (duration - (lineList.size() * totalDuration)));
        }

        return txtEffect;
    }

    @Override
    public String getKey() {
        return "TextSegmentEffect";
    }

}
