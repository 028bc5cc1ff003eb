package com.talvetra.molive.gui.common.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

/**
 * Draws a text sticker: the sticker's background stretched to fit the text, with the text centred
 * on it. The background keeps its height; the width grows when the text needs more room.
 */
public class TextRenderer {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextRenderer() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @return a new bitmap, or null without a background
     */
    public Bitmap render(String text, Bitmap background) {
        if (background == null) {
            return null;
        }
        int height = background.getHeight();
        textPaint.setTextSize(height / 2f);
        String content = TextUtils.isEmpty(text) ? "" : text;
        int padding = height / 4;
        int width = Math.max(background.getWidth(), (int) Math.ceil(textPaint.measureText(content)) + 2 * padding);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(content, width / 2f, baseline, textPaint);
        return result;
    }
}
