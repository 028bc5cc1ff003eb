/*
 * Lays out and drives a two-line animated caption. The group's bounds are split into an upper band
 * of three fifths of the height and a lower band, each holding a TextMoveEffect, plus a
 * StretchEffect icon centred on the line between them. Subclasses build the three effects in
 * initDefaults, which the constructor calls before anything else touches them. The base
 * initDefaults then marks the group ready and started and registers the effects as children. Text
 * changes go through setText, setTextAndAnimate or renderToBitmap, which store the strings and
 * re-initialise both text effects.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.ScreenGroup;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

public class DualTextEffectGroup extends ScreenGroup {

    private static final String TAG = "EffectGroup";
    protected TextMoveEffect upEffect;
    protected TextMoveEffect downEffect;
    protected StretchEffect stretch;
    protected String upText;
    protected String downText;
    protected int index = 0;

    /**
     * Set by initDefaults; subclasses test it so that their effects are created only on the first
     * call.
     */
    protected boolean ready = false;
    /**
     * Scale factor handed to every effect the subclasses create.
     */
    protected float ratio = 1;

    protected Rect upBounds;
    protected Rect downBounds;
    protected Point center;


    public DualTextEffectGroup(Context context, Rect bounds, float ratio) {
        super(context, bounds);
        int h = bounds.height();
        int w = bounds.width();
        this.ratio = ratio;
        // Integer division floors the band height: a height of 103 gives an upper band of 60 and a
        // lower band of 43.
        upBounds = new Rect(bounds.left, bounds.top,
                bounds.left + bounds.width(), bounds.top + (bounds.height() / 5) * 3);
        downBounds = new Rect(bounds.left, (bounds.height() / 5) * 3 + bounds.top,
                bounds.left + bounds.width(), bounds.top + bounds.height());
        // The horizontal middle of the bounds, on the band boundary; the stretch icon is centred
        // here.
        center = new Point(w / 2 + bounds.left, (h / 5) * 3 + bounds.top);

        // Subclass overrides must have set upEffect, downEffect and stretch by the time this
        // returns, because the next lines dereference them.
        initDefaults();
        upEffect.setRemainAfterEnd(true);
        downEffect.setRemainAfterEnd(true);
        stretch.setRemainAfterEnd(true);

    }


    @Override
    public void start() {
        // Because ready is already true, subclasses keep their existing effects and only the flags
        // and child registration run again.
        initDefaults();
        super.start();
    }

    @Override
    public String getKey() {
        // None of the subclasses here override this, so they all report the same key.
        return DualTextEffectGroup.class.getName();
    }

    @Override
    protected void initDefaults() {
        ready = true;
        started = true;
        // These fields must be filled first; the subclasses call setUpEffect, setDownEffect and
        // setIcon before calling this.
        addChild(upEffect);
        addChild(downEffect);
        addChild(stretch);
    }

    public TextMoveEffect getDownEffect() {
        return downEffect;
    }

    public void setDownEffect(TextMoveEffect downEffect) {
        this.downEffect = downEffect;
    }

    public TextMoveEffect getUpEffect() {
        return upEffect;
    }

    public void setUpEffect(TextMoveEffect upEffect) {
        this.upEffect = upEffect;
    }

    public StretchEffect getStretch() {
        return stretch;
    }

    public void setStretch(StretchEffect effectStretch) {
        this.stretch = effectStretch;
    }

    /**
     * Replaces any previous stretch effect with a 500 ms stretch whose width grows from 1 to the
     * target dimension in pixels, centred on the given point.
     */
    public void setIcon(int drawableId, Point center, float ratio) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        Bitmap bitmap = BitmapUtils.toBitmap(drawable);
        stretch = new StretchEffect(context, bitmap, 500, center, ratio);
        stretch.addStretch("width", 1, context.getResources().getDimensionPixelSize(R.dimen.animation_stretch_target_width), StretchEffect.StretchEntity.MODE_CENTER);
    }

    /**
     * Returns true only when the group is idle and attached to an animation view. The texts are
     * stored even when it returns false, and any exception is swallowed into false.
     */
    public boolean setTextAndAnimate(String upText, String downText) {
        try {
            this.upText = upText;
            this.downText = downText;
            if (!isRunning() && animationView != null) {
                started = true;
                upEffect.setText(upText);
                downEffect.setText(downText);
                upEffect.initDefaults();
                downEffect.initDefaults();
                animationView.startDrawing();
                return (true);
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Takes the same steps as setText, then draws the group into a bitmap that covers its bounds
     * at the given drawing time.
     */
    @Deprecated
    public Bitmap renderToBitmap(Context context, String upText, String downText, long drawingTime) {
        this.upText = upText;
        this.downText = downText;
        getUpEffect().setText(upText);
        getDownEffect().setText(downText);
        getUpEffect().initDefaults();
        getDownEffect().initDefaults();
        return (renderBitmap(bounds, drawingTime));
    }

    public void setText(String upText, String downText) {
        this.upText = upText;
        this.downText = downText;
        getUpEffect().setText(upText);
        getDownEffect().setText(downText);
        getUpEffect().initDefaults();
        getDownEffect().initDefaults();
    }

    /**
     * For example, a 1080x1920 screen with a 600x400 animation size gives (240, 760, 840, 1160).
     */
    public static Rect getCenteredBounds(Context context) {
        int sw = ScreenUtils.getScreenWidth(context);
        int w = context.getResources().getDimensionPixelSize(R.dimen.animation_width);
        int sh = ScreenUtils.getScreenHeight(context);
        int h = context.getResources().getDimensionPixelSize(R.dimen.animation_height);
        int left = (sw - w) / 2;
        int top = (sh - h) / 2;
        int right = left + w;
        int bottom = top + h;
        return (new Rect(left, top, right, bottom));
    }

    public static Rect getScreenBounds(Context context) {
        int sw = ScreenUtils.getScreenWidth(context);
        int sh = ScreenUtils.getScreenHeight(context);
        return (new Rect(0, 0, sw, sh));
    }

    public void prepare() {
        super.prepare();
    }

    @Override
    public void renderWithState(Canvas canvas, long drawingTime, boolean isNext) {

    }


}
