/*
 * Marks emoji in text so that they are drawn with a typeface loaded from the app's assets, but
 * only on API levels below 17. applyEmojiSpans walks the string one UTF-16 char at a time and
 * rebuilds code points from surrogate pairs. It tests each code point with isEmojiCodePoint and
 * covers each match with an EmojiSpan. Every span uses one typeface, which a lazily built loader
 * creates from the context stored by setAppContext. That call must therefore come before the first
 * emoji is found on those versions, or getInstance dereferences a null context.
 */
package com.dorviria.surfaceanimation.gui.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class EmojiUtils {

  /**
   * Written only by setAppContext. It is read only when the first emoji span is created, so it can
   * still be unset while no emoji has been seen.
   */
  private static Context appContext;

  public static void setAppContext(Context context) {
    // Keeping the application context, not the caller's, stops this static field from holding a
    // shorter-lived context such as an Activity.
    appContext = context.getApplicationContext();
  }

  /**
   * A lazily created singleton. The typeface is loaded once, in the constructor, and every
   * EmojiSpan reuses that same Typeface object.
   */
  private static class EmojiFontLoader {
    private static final String FONT_PATH = "fonts/AndroidEmoji.ttf";
    private static EmojiFontLoader instance;
    private Typeface typeface;

    /**
     * Only the first call uses its context argument. Later calls return the cached loader and
     * ignore whatever context they are given.
     */
    public static EmojiFontLoader getInstance(Context context) {
      if (instance == null) {
        instance = new EmojiFontLoader(context.getApplicationContext());
      }
      return instance;
    }

    private EmojiFontLoader(Context context) {
      // The font file is read from the assets when the loader is built, which happens on the first
      // emoji found, not at class load.
      typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
    }

    public Typeface getTypeface() {
      return typeface;
    }
  }

  // Code points that are drawn with the bundled emoji font.
  public static boolean isEmojiCodePoint(int codePoint) {
    // Ranges include both ends. For example, 0x1F601 through 0x1F606 match but 0x1F600 and 0x1F607
    // do not. Values above 0xFFFF can only reach here from applyEmojiSpans through a rebuilt
    // surrogate pair.
    return codePoint == 0x00A9 ||
        codePoint == 0x00AE ||
        codePoint == 0x2002 ||
        codePoint == 0x2003 ||
        codePoint == 0x2005 ||
        codePoint == 0x203C ||
        codePoint == 0x2049 ||
        codePoint == 0x2122 ||
        codePoint == 0x2139 ||
        (codePoint >= 0x2194 && codePoint <= 0x2199) ||
        (codePoint >= 0x21A9 && codePoint <= 0x21AA) ||
        (codePoint >= 0x231A && codePoint <= 0x231B) ||
        (codePoint >= 0x23E9 && codePoint <= 0x23EC) ||
        codePoint == 0x23F0 ||
        codePoint == 0x23F3 ||
        codePoint == 0x24C2 ||
        (codePoint >= 0x25AA && codePoint <= 0x25AB) ||
        codePoint == 0x25B6 ||
        codePoint == 0x25C0 ||
        (codePoint >= 0x25FB && codePoint <= 0x25FE) ||
        (codePoint >= 0x2600 && codePoint <= 0x2601) ||
        codePoint == 0x260E ||
        codePoint == 0x2611 ||
        (codePoint >= 0x2614 && codePoint <= 0x2615) ||
        codePoint == 0x261D ||
        codePoint == 0x263A ||
        (codePoint >= 0x2648 && codePoint <= 0x2653) ||
        codePoint == 0x2660 ||
        codePoint == 0x2663 ||
        (codePoint >= 0x2665 && codePoint <= 0x2666) ||
        codePoint == 0x2668 ||
        codePoint == 0x267B ||
        codePoint == 0x267F ||
        codePoint == 0x2693 ||
        (codePoint >= 0x26A0 && codePoint <= 0x26A1) ||
        (codePoint >= 0x26AA && codePoint <= 0x26AB) ||
        (codePoint >= 0x26BD && codePoint <= 0x26BE) ||
        (codePoint >= 0x26C4 && codePoint <= 0x26C5) ||
        codePoint == 0x26CE ||
        codePoint == 0x26D4 ||
        codePoint == 0x26EA ||
        (codePoint >= 0x26F2 && codePoint <= 0x26F3) ||
        codePoint == 0x26F5 ||
        codePoint == 0x26FA ||
        codePoint == 0x26FD ||
        codePoint == 0x2702 ||
        codePoint == 0x2705 ||
        (codePoint >= 0x2708 && codePoint <= 0x270C) ||
        codePoint == 0x270F ||
        codePoint == 0x2712 ||
        codePoint == 0x2714 ||
        codePoint == 0x2716 ||
        codePoint == 0x2728 ||
        (codePoint >= 0x2733 && codePoint <= 0x2734) ||
        codePoint == 0x2744 ||
        codePoint == 0x2747 ||
        codePoint == 0x274C ||
        codePoint == 0x274E ||
        (codePoint >= 0x2753 && codePoint <= 0x2755) ||
        codePoint == 0x2757 ||
        codePoint == 0x2764 ||
        (codePoint >= 0x2795 && codePoint <= 0x2797) ||
        codePoint == 0x27A1 ||
        codePoint == 0x27B0 ||
        (codePoint >= 0x2934 && codePoint <= 0x2935) ||
        (codePoint >= 0x2B05 && codePoint <= 0x2B07) ||
        (codePoint >= 0x2B1B && codePoint <= 0x2B1C) ||
        codePoint == 0x2B50 ||
        codePoint == 0x2B55 ||
        codePoint == 0x3030 ||
        codePoint == 0x303D ||
        codePoint == 0x3297 ||
        codePoint == 0x3299 ||
        codePoint == 0x1F004 ||
        codePoint == 0x1F0CF ||
        (codePoint >= 0x1F170 && codePoint <= 0x1F171) ||
        (codePoint >= 0x1F17E && codePoint <= 0x1F17F) ||
        codePoint == 0x1F18E ||
        (codePoint >= 0x1F191 && codePoint <= 0x1F19A) ||
        (codePoint >= 0x1F1E7 && codePoint <= 0x1F1EC) ||
        (codePoint >= 0x1F1EE && codePoint <= 0x1F1F0) ||
        codePoint == 0x1F1F3 ||
        codePoint == 0x1F1F5 ||
        (codePoint >= 0x1F1F7 && codePoint <= 0x1F1FA) ||
        (codePoint >= 0x1F201 && codePoint <= 0x1F202) ||
        codePoint == 0x1F21A ||
        codePoint == 0x1F22F ||
        (codePoint >= 0x1F232 && codePoint <= 0x1F23A) ||
        (codePoint >= 0x1F250 && codePoint <= 0x1F251) ||
        (codePoint >= 0x1F300 && codePoint <= 0x1F30C) ||
        codePoint == 0x1F30F ||
        codePoint == 0x1F311 ||
        (codePoint >= 0x1F313 && codePoint <= 0x1F315) ||
        codePoint == 0x1F319 ||
        codePoint == 0x1F31B ||
        (codePoint >= 0x1F31F && codePoint <= 0x1F320) ||
        (codePoint >= 0x1F330 && codePoint <= 0x1F331) ||
        (codePoint >= 0x1F334 && codePoint <= 0x1F335) ||
        (codePoint >= 0x1F337 && codePoint <= 0x1F34A) ||
        (codePoint >= 0x1F34C && codePoint <= 0x1F34F) ||
        (codePoint >= 0x1F351 && codePoint <= 0x1F37B) ||
        (codePoint >= 0x1F380 && codePoint <= 0x1F393) ||
        (codePoint >= 0x1F3A0 && codePoint <= 0x1F3C4) ||
        codePoint == 0x1F3C6 ||
        codePoint == 0x1F3C8 ||
        codePoint == 0x1F3CA ||
        (codePoint >= 0x1F3E0 && codePoint <= 0x1F3E3) ||
        (codePoint >= 0x1F3E5 && codePoint <= 0x1F3F0) ||
        (codePoint >= 0x1F40C && codePoint <= 0x1F40E) ||
        (codePoint >= 0x1F411 && codePoint <= 0x1F412) ||
        codePoint == 0x1F414 ||
        (codePoint >= 0x1F417 && codePoint <= 0x1F429) ||
        (codePoint >= 0x1F42B && codePoint <= 0x1F43E) ||
        codePoint == 0x1F440 ||
        (codePoint >= 0x1F442 && codePoint <= 0x1F464) ||
        (codePoint >= 0x1F466 && codePoint <= 0x1F46B) ||
        (codePoint >= 0x1F46E && codePoint <= 0x1F4AC) ||
        (codePoint >= 0x1F4AE && codePoint <= 0x1F4B5) ||
        (codePoint >= 0x1F4B8 && codePoint <= 0x1F4EB) ||
        codePoint == 0x1F4EE ||
        (codePoint >= 0x1F4F0 && codePoint <= 0x1F4F4) ||
        (codePoint >= 0x1F4F6 && codePoint <= 0x1F4F7) ||
        (codePoint >= 0x1F4F9 && codePoint <= 0x1F4FC) ||
        codePoint == 0x1F503 ||
        (codePoint >= 0x1F50A && codePoint <= 0x1F514) ||
        (codePoint >= 0x1F516 && codePoint <= 0x1F52B) ||
        (codePoint >= 0x1F52E && codePoint <= 0x1F53D) ||
        (codePoint >= 0x1F550 && codePoint <= 0x1F55B) ||
        (codePoint >= 0x1F5FB && codePoint <= 0x1F5FF) ||
        (codePoint >= 0x1F601 && codePoint <= 0x1F606) ||
        (codePoint >= 0x1F609 && codePoint <= 0x1F60D) ||
        codePoint == 0x1F60F ||
        (codePoint >= 0x1F612 && codePoint <= 0x1F614) ||
        codePoint == 0x1F616 ||
        codePoint == 0x1F618 ||
        codePoint == 0x1F61A ||
        (codePoint >= 0x1F61C && codePoint <= 0x1F61E) ||
        (codePoint >= 0x1F620 && codePoint <= 0x1F625) ||
        (codePoint >= 0x1F628 && codePoint <= 0x1F62B) ||
        codePoint == 0x1F62D ||
        (codePoint >= 0x1F630 && codePoint <= 0x1F633) ||
        codePoint == 0x1F635 ||
        (codePoint >= 0x1F637 && codePoint <= 0x1F640) ||
        (codePoint >= 0x1F645 && codePoint <= 0x1F64F) ||
        codePoint == 0x1F680 ||
        (codePoint >= 0x1F683 && codePoint <= 0x1F685) ||
        codePoint == 0x1F687 ||
        codePoint == 0x1F689 ||
        codePoint == 0x1F68C ||
        codePoint == 0x1F68F ||
        (codePoint >= 0x1F691 && codePoint <= 0x1F693) ||
        codePoint == 0x1F695 ||
        codePoint == 0x1F697 ||
        (codePoint >= 0x1F699 && codePoint <= 0x1F69A) ||
        codePoint == 0x1F6A2 ||
        (codePoint >= 0x1F6A4 && codePoint <= 0x1F6A5) ||
        (codePoint >= 0x1F6A7 && codePoint <= 0x1F6AD) ||
        codePoint == 0x1F6B2 ||
        codePoint == 0x1F6B6 ||
        (codePoint >= 0x1F6B9 && codePoint <= 0x1F6BE) ||
        codePoint == 0x1F6C0;
  }

  // Below API 17 emoji are wrapped in spans that switch to the bundled font.
  @SuppressLint("NewApi")
  public static CharSequence applyEmojiSpans(String sourceText) {
    // A null input, and any input on API 17 or later, comes back unchanged. A null input therefore
    // returns null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && sourceText != null) {
      // The builder is made from the same string, so indices into this array are valid span
      // offsets in the builder.
      final char[] chars = sourceText.toCharArray();
      SpannableStringBuilder ssb = new SpannableStringBuilder(sourceText);
      for (int i = 0; i < chars.length; i++) {
        // High surrogates are skipped here. A pair is handled when the loop reaches its low half,
        // so each pair is looked at once and an unpaired high surrogate never gets a span.
        if (!Character.isHighSurrogate(chars[i])) {
          final boolean isSurrogatePair;
          final int codePoint;
          if (Character.isLowSurrogate(chars[i])) {
            // A low surrogate at index 0, or one not preceded by a matching high surrogate, is
            // skipped and left unstyled.
            if (i <= 0 || !Character.isSurrogatePair(chars[i - 1], chars[i])) {
              continue;
            }
            // For example, U+1F601 is stored as D83D DE01. At the index of DE01 this rebuilds
            // 0x1F601.
            codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
            isSurrogatePair = true;
          } else {
            // A char outside the surrogate range is its own code point, such as 0x00A9.
            codePoint = (int) chars[i];
            isSurrogatePair = false;
          }
          if (isEmojiCodePoint(codePoint)) {
            // A new span is made for each emoji, but all of them share the loader's typeface.
            // Strings with no emoji never create the loader and never read appContext.
            final EmojiSpan emojiSpan = new EmojiSpan(EmojiFontLoader.getInstance(appContext).getTypeface());
            // For a pair at indices 4 and 5, i is 5, so the span covers 4 to 6. For a single char
            // at index 4 it covers 4 to 5.
            final int start = isSurrogatePair ? i - 1 : i;
            final int end = i + 1;
            // With this flag, text inserted at the span's end falls inside the span, while text
            // inserted at its start does not.
            ssb.setSpan(emojiSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
          }
        }
      }
      // The builder is returned even when no span was added.
      return ssb;
    } else {
      return sourceText;
    }
  }

  /**
   * Being a MetricAffectingSpan makes layout measure the emoji with the same font used to draw
   * them, so the measured widths match the drawn glyphs.
   */
  private static class EmojiSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public EmojiSpan(Typeface typeface) {
      this.typeface = typeface;
    }

    @Override
    public void updateDrawState(final TextPaint drawState) {
      // Drawing and measuring both go through applyTypeface, so they always agree on the font and
      // its faked style.
      applyTypeface(drawState);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
      applyTypeface(paint);
    }

    /**
     * Keeps the bold or italic look of the surrounding text when the emoji typeface lacks that
     * style, faking whichever style bits are missing.
     */
    private void applyTypeface(Paint paint) {
      int oldStyle;
      Typeface oldTypeface = paint.getTypeface();
      // With no typeface on the paint the old style counts as 0, so no bold or italic is faked.
      if (oldTypeface == null) {
        oldStyle = 0;
      } else {
        oldStyle = oldTypeface.getStyle();
      }

      // fake holds the style bits the old paint had but the emoji typeface lacks. For example, old
      // BOLD_ITALIC (3) against NORMAL (0) gives 3, so both are faked. Against a BOLD (1) typeface
      // it gives 2, so only italic is faked.
      int fake = oldStyle & ~typeface.getStyle();
      if ((fake & Typeface.BOLD) != 0) {
        paint.setFakeBoldText(true);
      }

      if ((fake & Typeface.ITALIC) != 0) {
        // A negative skew slants glyphs to the right, standing in for the italic the typeface does
        // not have.
        paint.setTextSkewX(-0.25f);
      }

      // The typeface is replaced only after the old one has been read above, since the style check
      // needs the previous value.
      paint.setTypeface(typeface);
    }
  }
}
