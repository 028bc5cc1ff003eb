/*
 * Base for timed text effects: it builds one anti-aliased text paint, lets the subclass configure
 * it through configurePaint and caches the resulting font metrics.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;

/**
 * 文字效果基类：负责创建并配置文字画笔与字体度量
 */
public abstract class BaseTextEffect<T> extends TimedScreen<T> {

    protected TextPaint textPaint = null;

    protected Paint.FontMetrics fontMetrics;
    protected float ratio = 1.0f;

    protected float textSize = 10f;

    public BaseTextEffect(Context context, float ratio) {
        super(context);
        // ratio is set before initDefaults, so configurePaint can already read it.
        this.ratio = ratio;
        initDefaults();
    }

    public BaseTextEffect(Context context, long duration, float ratio) {
        super(context, duration);
        this.ratio = ratio;
        initDefaults();
    }

    @Override
    protected void initDefaults() {
        // 防止重复设置
        if (textPaint == null) {
            setInterpolator(new AccelerateDecelerateInterpolator());
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            configurePaint(textPaint);
            // Read after configurePaint, so the metrics match the configured paint; later changes
            // to the paint leave them stale.
            fontMetrics = textPaint.getFontMetrics();
        }
    }

    public abstract void setText(String text);

    protected TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * Called from the constructor, before the subclass's own field initializers have run.
     */
    protected abstract void configurePaint(TextPaint textPaint);
}
