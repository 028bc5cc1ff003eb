/*
 * Measures text with Android Paint, wraps text to a pixel width, formats byte counts, reads
 * font-metric heights and tests short strings for emoji. wrapText splits on newlines and hands
 * each piece to wrapLine, which calls measureTextWidth once per appended character to decide where
 * to break. Emoji checks combine two surrogate chars into a code point and pass it to
 * EmojiUtils.isEmojiCodePoint. All members are static and keep no state between calls.
 */
package com.dorviria.surfaceanimation.gui.screen.base;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dorviria.surfaceanimation.gui.emoji.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

public class TextMeasure {

  public static int measureTextWidth(String text, float textSize) {
    return measureTextWidth(text, textSize, null);
  }

  /**
   * 计算字串在给定Size及字体下的宽度
   */
  public static int measureTextWidth(String text, float textSize, Typeface fontFace) {
    int textWidth;
    if (text == null || "".equals(text))
      textWidth = 0;
    else {
      // A new Paint is made on each call, so no settings carry over between calls; a null fontFace
      // leaves the Paint's default typeface in place.
      Paint textPaint = new Paint();
      if (fontFace != null) {
        textPaint.setTypeface(fontFace);
      }
      textPaint.setTextSize(textSize);
      // The float width is truncated toward zero, so 41.8 becomes 41.
      textWidth = (int) textPaint.measureText(text);
    }
    return textWidth;
  }

  /**
   * 计算中文字符在给定Size下的宽度
   */
  public static int measureChineseWidth(int chineseCount, float textSize) {
    // Builds chineseCount copies of one CJK character; a count of zero or less leaves the string
    // empty, which gives a width of 0.
    StringBuilder chineseSb = new StringBuilder();
    for (int i = 0; i < chineseCount; i++) {
      chineseSb.append("中");
    }
    String chineseText = chineseSb.toString();

    int textWidth;
    if (chineseText == null || "".equals(chineseText))
      textWidth = 0;
    else {
      Paint textPaint = new Paint();
      textPaint.setTextSize(textSize);
      textWidth = (int) textPaint.measureText(chineseText);
    }
    return textWidth;
  }

  public static List<String> wrapText(int canvasWidth, float textSize, String text) {
    // Blank lines between text reach wrapLine as empty strings, and it returns an empty list for
    // them, so they do not appear in the result; "a\n\nb" yields only "a" and "b".
    String[] splited = text.split("\n");
    List<String> warpedText = new ArrayList<String>();
    for (int i = 0; i < splited.length; i++) {
      warpedText.addAll(wrapLine(canvasWidth, textSize, splited[i]));
    }
    return warpedText;
  }

  public static List<String> wrapLine(int canvasWidth, float textSize, String text) {
    List<String> warpedText = new ArrayList<String>();
    final int MAX_LINE_WIDTH_TO_WRAP_TITLE = canvasWidth;
    char[] chars = text.toCharArray();
    StringBuilder sb = new StringBuilder();
    // Greedy wrap: the character that pushes the width past canvasWidth is removed and starts the
    // next line. With each char 10 px wide and canvasWidth 25, "abcd" gives "ab" and "cd". A
    // single character wider than canvasWidth adds an empty line before it.
    for (int i = 0; i < chars.length; i++) {
      sb.append(chars[i]);
      int lineWidth = TextMeasure.measureTextWidth(sb.toString(), textSize);
      if (lineWidth > MAX_LINE_WIDTH_TO_WRAP_TITLE) {
        sb.deleteCharAt(sb.length() - 1);
        warpedText.add(sb.toString());
        sb = new StringBuilder();
        sb.append(chars[i]);
      }
    }
    if (!sb.toString().isEmpty()) {
      warpedText.add(sb.toString());
    }
    return warpedText;
  }

  public static String formatByteSize(long byteSize) {
    String filesize;
    // Each step divides by 1024 with integer truncation, so 1536 gives "1KB" and 1048575 gives
    // "1023KB".
    if (byteSize < 1024) {
      filesize = byteSize + "B";
    } else if (byteSize < 1024 * 1024) {
      filesize = byteSize / 1024 + "KB";
    } else if (byteSize < 1024 * 1024 * 1024) {
      filesize = byteSize / 1024 / 1024 + "MB";
    } else {
      filesize = byteSize / 1024 / 1024 / 1024 + "GB";
    }
    return filesize;
  }

  /**
   * 获取文字的行高
   */
  public static float getLineHeight(Paint textPaint) {
    FontMetrics metrics = textPaint.getFontMetrics();

    // Ascent is negative in Android font metrics, hence the abs; leading plus descent plus the
    // size of ascent is the baseline-to-baseline spacing.
    final float textLineHeight = metrics.leading + metrics.descent
        + Math.abs(metrics.ascent);

    return (textLineHeight);
  }

  /**
   * 自适应行高。这里不考虑descent
   */
  public static float getAscentHeight(Paint textPaint) {
    FontMetrics metrics = textPaint.getFontMetrics();
    // The same sum as getLineHeight without descent: the space above the baseline plus leading.
    final float asceHeight = metrics.leading + Math.abs(metrics.ascent);

    return asceHeight;
  }

  /**
   * 以top指定的文字的顶部为标准来计算行高
   */
  public static float getVisibleHeight(Paint textPaint) {
    FontMetrics metrics = textPaint.getFontMetrics();

    final float textHeight = Math.abs(metrics.top) - metrics.descent;

    return (textHeight);
  }

  public static boolean isEmojiString(String str) {
    boolean result = false;
    if (!TextUtils.isEmpty(str)) {
      // Only a single char or a two-char surrogate pair is checked; any other length, and null or
      // empty input, returns false.
      if (str.length() == 1) {
        result = TextMeasure.isEmojiChar(str.charAt(0));
      } else if (str.length() == 2) {
        char pre = str.charAt(0);
        char suf = str.charAt(1);
        result = TextMeasure.isEmojiSurrogatePair(pre, suf);
      }
    }
    return result;
  }

  public static boolean isEmojiSurrogatePair(char high, char low) {
    boolean result = false;

    // isSurrogatePair also requires high to be a high surrogate before the two chars are joined
    // into a supplementary code point.
    if (!Character.isHighSurrogate(low) && Character.isLowSurrogate(low)) {
      if (Character.isSurrogatePair(high, low)) {
        int codePoint = Character.toCodePoint(high, low);
        result = EmojiUtils.isEmojiCodePoint(codePoint);
      }
    }
    return result;
  }

  public static boolean isEmojiChar(char codePoint) {
    return EmojiUtils.isEmojiCodePoint(codePoint);
  }

  public static int countCodePoints(String str) {
    // Counts chars, but when a char and the one before it form an emoji surrogate pair the second
    // half adds nothing. For "a" followed by one emoji pair: start at 1, 'a' with the high half
    // adds 1, the pair adds 0, giving 2.
    int total = 1;
    for (int i = 1; i < str.length(); i++) {
      char high = str.charAt(i - 1);
      char low = str.charAt(i);
      if (!TextMeasure.isEmojiSurrogatePair(high, low)) {
        total++;
      }
    }
    return total;
  }
}
