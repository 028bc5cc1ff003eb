/*
 * Applies one of three text styles, indexed 0 to 2, to a TextView. On API 23 and up it uses style
 * resources through setTextAppearance. On older versions it sets size, colors, line spacing,
 * letter spacing and bold directly. Any other index leaves the text unchanged.
 */
package com.talvetra.honeyapp.kit;

import android.annotation.TargetApi;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

public class TextStyler {
    public static void applyFontStyle(TextView textView, int styleIndex) {
        // The version check picks the path because setTextAppearance(int) with a single argument
        // exists only from API 23.
        if (DeviceInfoUtil.getSdkVersion() >= 23) {// 统一使用xml设置样式
            applyTextAppearance(textView, styleIndex);
        } else {
            applyFontStyleCompat(textView, styleIndex);
        }
    }

    @TargetApi(23)
    private static void applyTextAppearance(TextView textView, int styleIndex) {
        // Index 0 maps to the shake style, 1 to the horizontal style and 2 to the rotate style.
        // Other values fall through to default and change nothing.
        switch (styleIndex) {
            case 0:
                textView.setTextAppearance(R.style.HoneyTextTraceStyleTypeShake);//注：api23以下setTextAppearance无效
                break;
            case 1:
                textView.setTextAppearance(R.style.HoneyTextTraceStyleTypeHorizonal);
                break;
            case 2:
                textView.setTextAppearance(R.style.HoneyTextTraceStyleTypeRotate);
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = 21)
    private static void applyFontStyleCompat(TextView textView, int styleIndex) {
        // Each case mirrors one style resource: index 0 is 40 dip bold white, index 1 is 21 dip in
        // the base background color, and index 2 is 18 dip white with wide letter and line
        // spacing.
        switch (styleIndex) {
            case 0:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                textView.setTextColor(DeviceInfoUtil.getColorRes(R.color.white));
                textView.setHintTextColor(DeviceInfoUtil.getColorRes(R.color.font_while_half));
                // The current extra spacing is passed back, so only the line-spacing multiplier
                // changes.
                textView.setLineSpacing(textView.getLineSpacingExtra(), 1.2f);
                textView.setLetterSpacing(0);
                TextPaint paint = textView.getPaint();
                paint.setFakeBoldText(true);
                break;
            case 1:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                textView.setTextColor(DeviceInfoUtil.getColorRes(R.color.bg_color_of_base));
                textView.setHintTextColor(DeviceInfoUtil.getColorRes(R.color.bg_color_of_base));
                textView.setLineSpacing(textView.getLineSpacingExtra(), 1.2f);
                textView.setLetterSpacing(0);
                // paint is declared in case 0 and is still in scope across the whole switch block,
                // so later cases only assign it.
                paint = textView.getPaint();
                paint.setFakeBoldText(false);
                break;
            case 2:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                textView.setTextColor(DeviceInfoUtil.getColorRes(R.color.white));
                textView.setHintTextColor(DeviceInfoUtil.getColorRes(R.color.font_while_half));
                textView.setLineSpacing(textView.getLineSpacingExtra(), 1.8f);
                textView.setLetterSpacing(1.2f);
                paint = textView.getPaint();
                paint.setFakeBoldText(false);
                break;
            default:
                break;
        }
        // This runs for every index, including ones that changed nothing, so the view is measured
        // again with the new text metrics.
        textView.requestLayout();
    }
}
