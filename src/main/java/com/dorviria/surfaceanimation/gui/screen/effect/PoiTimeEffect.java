/*
 * Builds composite animations for a pink marker rectangle next to a two-row text bitmap, with the
 * time above the poi text. createPoiEffect makes a two-step run: the marker and text open
 * vertically, then the marker shrinks to a narrow stripe while the text slides left.
 * createAnimatedEffect starts from an existing effect's texts, position, ratio and logo. It
 * scrolls the old time, poi and logo pieces up to the new ones and returns a new effect that
 * carries the new texts, so that effect can be the source of the next update. LeftMoveEffect is
 * the sliding piece of the second step.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.GroupScreen;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.interpolator.PowerInterpolator;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些UI效果元素展示
 */
public class PoiTimeEffect extends SegmentsAnimation {

    private Point position;
    /**
     * poiText and timeText hold the texts last shown. createAnimatedEffect redraws them as the
     * outgoing rows and compares them with the new texts to choose delays.
     */
    private String poiText = "";
    private String timeText = "";
    /**
     * Marker bitmap stored by createPoiEffect and by createAnimatedEffect. createAnimatedEffect
     * cuts its logo strip from it through attachListeners.
     */
    private Bitmap logoBitmap;
    private float ratio = 1.0f;

    private PoiTimeEffect(Context context, List<TimedScreen> effects) {
        super(context, effects);
    }

    /**
     * Draws timeStr in the top half and poi in the bottom half of a bitmap that is as wide as the
     * wider text and 40 dp tall, in white at a fixed 45 px size. With a height of 120 px the
     * baselines are 120/4+10 = 40 and 120/4*3+10 = 100.
     */
    private static Bitmap buildTextBitmap(Context context, String poi, String timeStr, float ratio) {
        // An empty or null poi replaces both strings with a space, so neither measured string is
        // empty. Bitmap.createBitmap rejects a width of zero.
        if (poi == null || poi.isEmpty()) {
            poi = " ";
            timeStr = " ";
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(45f);
        int poiTextWidth = TextMeasure.measureTextWidth(poi, 45f);
        int timeTextWidth = TextMeasure.measureTextWidth(timeStr, 45f);

        Bitmap textBitmap = Bitmap.createBitmap(Math.max(poiTextWidth, timeTextWidth),
                DensityUtils.dpToPx(context, 40f),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawText(timeStr, 0, textBitmap.getHeight() / 4 + 10, textPaint);
        canvas.drawText(poi, 0, textBitmap.getHeight() / 4 * 3 + 10, textPaint);
        return textBitmap;
    }

    /**
     * Builds the scroll animation from the current texts to the given ones;
     * an empty poi falls back to {@link #createPoiEffect}.
     */
    public PoiTimeEffect createAnimatedEffect(Context context, String poi, String timeStr, long delay) {

        // An empty or null poi returns a new appear/disappear effect instead of a scroll. It is
        // built at this effect's position and ratio and delayed as requested.
        if (poi == null || poi.isEmpty()) {
            PoiTimeEffect poiTimeEffect = createPoiEffect(context, getPosition(), poi, timeStr, getRatio());
            poiTimeEffect.setDelay(delay);
            return poiTimeEffect;
        }
        Rect bounds = new Rect();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = ScreenUtils.getScreenWidth(context);
        bounds.bottom = ScreenUtils.getScreenHeight(context);
        Bitmap currentTextBitmap = buildTextBitmap(context, poi, timeStr, getRatio());
        Bitmap lastTextBitmap = buildTextBitmap(context, getPoiText(), getTimeText(), getRatio());
        // Both text bitmaps are split at half their height into a time row and a poi row; a 120 px
        // bitmap gives rows 0-59 and 60-119.
        Bitmap timeBitmap = Bitmap.createBitmap(currentTextBitmap,
                0,
                0,
                currentTextBitmap.getWidth(),
                currentTextBitmap.getHeight() / 2);
        Bitmap poiBitmap = Bitmap.createBitmap(currentTextBitmap,
                0,
                currentTextBitmap.getHeight() / 2,
                currentTextBitmap.getWidth(),
                currentTextBitmap.getHeight() / 2);
        Bitmap lastTimeBitmap = Bitmap.createBitmap(lastTextBitmap,
                0,
                0,
                lastTextBitmap.getWidth(),
                lastTextBitmap.getHeight() / 2);
        Bitmap lastPoiBitmap = Bitmap.createBitmap(lastTextBitmap,
                0,
                lastTextBitmap.getHeight() / 2,
                lastTextBitmap.getWidth(),
                lastTextBitmap.getHeight() / 2);

        Drawable descriptor = context.getResources().getDrawable(R.drawable.rect_pink);

        Point startPosition = getPosition();
        int tw = descriptor.getIntrinsicWidth();
        // The text column starts 20 px right of the marker's scaled width. The scroll rows below
        // then start at that x minus the scaled width again.
        Point textPosition = new Point((int) (startPosition.x + descriptor.getIntrinsicWidth() * getRatio() + 20), startPosition.y);

        // 文本翻页：
        /*
        1. 两个bitmap在 上下移动
        2. 要区分时间跟 poi
         */

        int strartX = (int) (textPosition.x - tw * getRatio());
        // Example: position.x 100, marker width 30 and ratio 2 give textPosition.x = 100 + 60 + 20
        // = 180 and a scroll x of 180 - 60 = 120.
        final Point endS = new Point(strartX, textPosition.y);
        UpScrollEffect effect11 = new UpScrollEffect(context, 300, lastTimeBitmap, timeBitmap, endS, getRatio());
        effect11.setMargin(10);
        effect11.setShowAtDelay(true);
        effect11.setRemainAfterEnd(true);
        // A row whose text is unchanged starts at once, and a changed row waits for the delay.
        if (timeStr.equals(getTimeText())) {
            effect11.setDelay(0);
        } else
            effect11.setDelay(delay);
        // The poi row goes below the time row, offset by the outgoing time row's height times
        // ratio.
        final Point endS2 = new Point((int) (textPosition.x - tw * getRatio()), textPosition.y + (int) (lastTimeBitmap.getHeight() * ratio));
        UpScrollEffect effect2 = new UpScrollEffect(context, 300, lastPoiBitmap, poiBitmap, endS2, getRatio());
        effect2.setMargin(10);
        effect2.setShowAtDelay(true);
        effect2.setRemainAfterEnd(true);
        if (poi.equals(getPoiText())) {
            effect2.setDelay(0);
        } else
            effect2.setDelay(delay);


        // The old and new logo pieces are the same leftmost 8 px columns of the logo bitmap at
        // full height, placed at this effect's position.
        Bitmap bitmapLogoOld = Bitmap.createBitmap(attachListeners(), 0, 0, 8, attachListeners().getHeight());
        Bitmap bitmapLogoCurrent = Bitmap.createBitmap(attachListeners(), 0, 0, 8, attachListeners().getHeight());
        UpScrollEffect poiEffect = new UpScrollEffect(context, 300, bitmapLogoOld, bitmapLogoCurrent, position, getRatio());
        poiEffect.setMargin(10);
        // The logo strip starts at once only when both texts match; if either text changed, it
        // waits for the delay.
        if (poi.equals(getPoiText()) && timeStr.equals(getTimeText())) {
            poiEffect.setDelay(0);
        } else {
            poiEffect.setDelay(delay);
        }
        poiEffect.setShowAtDelay(true);
        poiEffect.setRemainAfterEnd(true);

        // The three 300 ms scrolls are children of one 500 ms group, which is the only segment of
        // the returned effect.
        GroupScreen finalGroup = new GroupScreen(context, bounds, 500);
        finalGroup.addChild(effect11);
        finalGroup.addChild(effect2);
        finalGroup.addChild(poiEffect);


        List<TimedScreen> effectStretchList = new ArrayList<>();
        effectStretchList.add(finalGroup);
        PoiTimeEffect poiTimeEffect = new PoiTimeEffect(context, effectStretchList);
        // The new texts, position, ratio and logo are copied onto the result, so the next
        // createAnimatedEffect call on it compares against these texts.
        poiTimeEffect.setTimeText(timeStr);
        poiTimeEffect.setPoiText(poi);
        poiTimeEffect.setPosition(getPosition());
        poiTimeEffect.setRatio(getRatio());
        poiTimeEffect.setLogoBitmap(attachListeners());
        poiTimeEffect.setRemain(true, Integer.MAX_VALUE);
        return poiTimeEffect;
    }

    public static PoiTimeEffect createPoiEffect(Context context, Point position, String poi,
                                                String timeStr, float ratio) {
        Bitmap textBitmap = buildTextBitmap(context, poi, timeStr, ratio);
        Drawable descriptor = context.getResources().getDrawable(R.drawable.rect_pink);

        // The marker drawable is turned into a bitmap once. Both marker steps share it, and it is
        // stored as the logo.
        Bitmap descriptorBm = BitmapUtils.toBitmap(descriptor);

        List<TimedScreen> effectStretchList = new ArrayList<>();
        int tw = descriptor.getIntrinsicWidth();
        int th = descriptor.getIntrinsicHeight();

        Rect bounds = new Rect();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = ScreenUtils.getScreenWidth(context);
        bounds.bottom = ScreenUtils.getScreenHeight(context);

        // Step1 出现
        GroupScreen effect07 = new GroupScreen(context, bounds, 500);
        // 1. 形状拉出，完成 poi 底色
        BitmapAnimEffect effect1 = new BitmapAnimEffect(context, descriptorBm, 500, position, ratio);
        // Step 1 keeps the marker width at tw and stretches its height from 0 to th, so the clip
        // in BitmapAnimEffect grows vertically.
        effect1.addStretch("width", tw, tw, 1);
        //设置纵向动画
        effect1.addStretch("height", 0, th, 1);

        // The text sits 20 px right of the scaled marker, and its height also opens from 0 to the
        // bitmap height.
        Point postion10 = new Point((int) (position.x + descriptor.getIntrinsicWidth() * ratio + 20), position.y);
        // 2. 文字呈现：poi 和时间展示
        BitmapAnimEffect effect10 = new BitmapAnimEffect(context, textBitmap, 500, postion10, ratio);
        effect10.addStretch("width", textBitmap.getWidth(), textBitmap.getWidth(), 1);
        effect10.addStretch("height", 0, textBitmap.getHeight(), 1);
        effect07.addChild(effect1);
        effect07.addChild(effect10);
        effect07.setRemain(true, 10);

        // Step2 消失时的动画
        int rectPinkRemainWidth = 8;
        // The marker normally shrinks to an 8 px stripe; with no poi it shrinks to nothing.
        if (poi == null || poi.isEmpty()) {
            rectPinkRemainWidth = 0;
        }

        GroupScreen disAppearGroup = new GroupScreen(context, bounds, 500);
        // 1. 形状收回，完成 poi 底色收回消失，最小只剩 最左侧边栏样子
        BitmapAnimEffect effect22 = new BitmapAnimEffect(context, descriptorBm, 500, position, ratio);
        effect22.addStretch("width", tw, rectPinkRemainWidth, 1);
        // 目前节点拉扯到 8，是：最左侧边栏样子
        effect22.addStretch("height", th, th, 1);
        effect22.setRemainAfterEnd(true);


        // The text slides left by the scaled marker width less 8 px. With position.x 100, tw 30
        // and ratio 2 it moves from x 180 to 180 - 60 + 8 = 128.
        PointF endPoint = new PointF(postion10.x - tw * ratio + 8, postion10.y);
        PointF startPoint = new PointF(postion10);
        LeftMoveEffect effect222 = new LeftMoveEffect(context, 500, textBitmap, startPoint, endPoint, ratio);
        effect222.setRemainAfterEnd(true);


        disAppearGroup.addChild(effect22);
        disAppearGroup.addChild(effect222);

        effectStretchList.add(effect07);
        effectStretchList.add(disAppearGroup);
        PoiTimeEffect poiTimeEffect = new PoiTimeEffect(context, effectStretchList);
        poiTimeEffect.setTimeText(timeStr);
        poiTimeEffect.setPoiText(poi);
        poiTimeEffect.setRatio(ratio);
        poiTimeEffect.setPosition(position);
        poiTimeEffect.setLogoBitmap(descriptorBm);
        poiTimeEffect.setRemain(true, Integer.MAX_VALUE);
        return poiTimeEffect;
    }

    public Bitmap attachListeners() {
        return logoBitmap;
    }


    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getPoiText() {
        return poiText;
    }

    public void setPoiText(String poiText) {
        this.poiText = poiText;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }


    /**
     * Uses the same open-then-shrink pair as createPoiEffect, but with plain StretchEffects at the
     * rectangle's top-left, unscaled and without text. The second step leaves an 8 px wide stripe.
     */
    public static PoiTimeEffect createDrawableEffect(Context context, Rect rect, Drawable descriptor) {
        Bitmap descriptorBm = BitmapUtils.toBitmap(descriptor);

        List<TimedScreen> effectStretchList = new ArrayList<>();
        int tw = rect.width();
        int th = rect.height();

        Point postion10 = new Point(rect.right, rect.top);

        // 1. 形状拉出
        Point point = new Point(rect.left, rect.top);
        StretchEffect effect1 = new StretchEffect(context, descriptorBm, 500, point, 1.0f);
        effect1.addStretch("width", tw, tw, 1);
        effect1.addStretch("height", 0, th, 1);

        // 2. 形状回收
        Point point1 = new Point(rect.left, rect.top);
        StretchEffect effect2 = new StretchEffect(context, descriptorBm, 500, point1, 1.0f);
        effect2.addStretch("width", tw, 8, 1);
        effect2.addStretch("height", th, th, 1);
        effect2.setRemainAfterEnd(true);

        effectStretchList.add(effect1);
        effectStretchList.add(effect2);
        return new PoiTimeEffect(context, effectStretchList);
    }

    public Rect getBounds() {
        return new Rect(position.x, position.y, 400, 200);
    }

    /**
     * Draws the state at half the total duration into a new ARGB_8888 bitmap of the given size.
     */
    public Bitmap renderBitmap(int width, int height) {
        Canvas canvas = new Canvas();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bmp);
        render(canvas, getDuration() / 2);
        return bmp;
    }

    /**
     * Moves a bitmap, scaled by ratio, in a straight line between two points, with the power-8
     * interpolator set in initDefaults.
     */
    public static class LeftMoveEffect extends TimedScreen<PointF> {
        PointF startPoint;
        PointF endPoint;
        Bitmap bitmap;
        float ratio;
        Paint paint;

        public LeftMoveEffect(Context context, long duration, Bitmap bitmap, PointF startPoint, PointF endPoint, float ratio) {
            super(context, duration);
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.bitmap = bitmap;
            this.ratio = ratio;
            paint = new Paint();
            initDefaults();
        }

        @Override
        public void renderWithState(Canvas canvas, long currTime, boolean forward) {

        }

        @Override
        protected void initDefaults() {
            setInterpolator(new PowerInterpolator(8));
        }

        @Override
        public void renderData(Canvas canvas, DataHolder<PointF> result) {
            super.renderData(canvas, result);
            PointF point = result.getEntity();
            Matrix matrix = new Matrix();
            // Scaling comes before translating, so the point is the top-left of the scaled bitmap.
            matrix.postScale(ratio, ratio);
            matrix.postTranslate(point.x, point.y);
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        @Override
        public void update(DataHolder<PointF> entity, long currTime) {
            super.update(entity, currTime);
            PointF defaultPoint = new PointF(startPoint.x, startPoint.y);
            PointF point = getOrCreateEntity(entity, defaultPoint);
            // Linear blend by the progress that super.update sets. From x 180 to x 128, progress
            // 0.5 gives 154.
            point.x = startPoint.x + (endPoint.x - startPoint.x) * progress;
            point.y = startPoint.y + (endPoint.y - startPoint.y) * progress;
            entity.setEntity(point);
        }

        @Override
        public String getKey() {
            return "LeftMoveEffect";
        }
    }


}
