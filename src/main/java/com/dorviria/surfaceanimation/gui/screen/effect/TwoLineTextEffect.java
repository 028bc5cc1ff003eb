/*
 * Shows text split into lines as a group of timed child effects that share one anchor point. The
 * constructor passes the text to a LineSplitter. setLines then turns the resulting lines into
 * children through buildEffects, which chains delays so each child starts relative to the one
 * before. In wrap mode every line gets a child: earlier lines become shake-then-fade bursts and
 * the last line a shake effect. In split mode only the last line is shown, as a horizontal reveal.
 * update and render stop drawing once a set end time has passed.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.AbstractScreen;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.GroupScreen;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;
import com.dorviria.surfaceanimation.gui.screen.metrics.WordSegmenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TwoLineTextEffect extends GroupScreen implements Labeled {

  private static final String TAG = "TwoLineTextEffect";

  private static final int MODE_WRAP = 0;
  private static final int MODE_SPLIT = 1;
  /**
   * The lines as produced by the splitter; they are set in applyDividers before any children are
   * built.
   */
  private List<String> lines;
  private int lineSpacing;
  private String text;
  private float ratio = 1;
  private Point position;
  private int type;

  /**
   * Because the children are built inside the constructor, the splitter, position and type must
   * all be valid at construction time.
   */
  public TwoLineTextEffect(Context context, String text, float factor, Point position, LineSplitter divider, int type) {
    super(context, DualTextEffectGroup.getScreenBounds(context), 0);
    this.text = text;
    this.type = type;
    this.ratio = factor;
    this.position = position;
    applyDividers(text, position, divider);
  }

  public void setLines(List<String> lines) {
    this.lines = lines;
    lineSpacing = context.getResources().getDimensionPixelOffset(R.dimen.animation_multi_text_line_space);
    // Children are added without removing any from an earlier call, so calling setLines again adds
    // a second set.
    addEffects(buildEffects(lines, type));
  }

  private void applyDividers(String text, Point position, LineSplitter divider) {

    // Splits text into lines
    lines = divider.split(text);

    this.position = position;
    setLines(lines);
  }

  private void addEffects(List<TimedScreen> effects) {
    for (TimedScreen t : effects) {
      addChild(t);
    }
  }

  private List<TimedScreen> buildEffects(List<String> lines, int type) {
    List<TimedScreen> effects = new ArrayList<>();
    // The start time for the next child: the previous added child's delay plus its duration.
    long delay = 0;
    for (int i = 0; i < lines.size(); i++) {
      TimedScreen t = null;
      if (i < lines.size() - 1) { // every line but the last
        if (type == MODE_WRAP) {
          t = TextSegmentEffect.createFadeBurst(context, position, lines.get(i), ratio);
          // Each later burst starts 300 ms before the previous child ends, so they overlap
          // slightly; the first burst starts with no delay.
          if (delay > 0) {
            t.setDelay(delay - 300);
          }
        } else {
          // Don't add these lines
        }
      } else { // last line
        // The last line always gets a child, and that child stays on screen after it ends.
        if (type == MODE_WRAP) {
          t = new ShakeTextEffect(context, ratio);
          ((ShakeTextEffect)t).setText(lines.get(i));
          ((ShakeTextEffect)t).setPosition(position);
          if (delay > 0) {
            t.setDelay(delay - 300);
          }
        } else {
          t = new TextHorizontalEffect(context, ratio);
          ((TextHorizontalEffect)t).setText(lines.get(i));
          ((TextHorizontalEffect)t).setPosition(position);
          // In split mode no earlier child is added, so delay is still 0 here and the reveal
          // starts at once.
          t.setDelay(delay);
        }
        t.setRemainAfterEnd(true);
      }

      // Skipped lines do not advance the delay.
      if (t == null) {
        continue;
      }
      t.pause();
      effects.add(t);
      delay = t.getDuration() + t.getDelay();
    }
    return effects;
  }

  @Override
  public void update(DataHolder<Map<AbstractScreen, DataHolder>> holder, long remainTime) {
    // Once remainTime passes an end time that is later than the start time, the entity is cleared,
    // so renderData draws nothing.
    if (endTime > 0 && remainTime > endTime && endTime > startTime) {
      holder.setEntity(null);
      return;
    }
    super.update(holder, remainTime);
  }

  @Override
  public void renderData(Canvas canvas,
                         DataHolder<Map<AbstractScreen, DataHolder>> renderResult) {
    if (renderResult.getEntity() == null) {
      return;
    }
    super.renderData(canvas, renderResult);
  }

  @Override
  public void render(Canvas cvs, long timeDif) {
    // This uses the same end-time check as update, so nothing is drawn after the group ends.
    if (endTime > 0 && timeDif > endTime && endTime > startTime) {
      return;
    }
    super.render(cvs, timeDif);
  }

  @Override
  public String getKey() {
    return "TwoLineTextEffect";
  }

  @Override
  protected void initDefaults() {

  }

  private static long DEFAULT_DURATION = 1200;

  @Override
  public String getLabel() {
    return text;
  }

  /**
   * Turns the full text into the lines to show; the last entry is the one that always gets an
   * effect.
   */
  public interface LineSplitter {
    List<String> split(String text);
  }

  public static TwoLineTextEffect createTwoLine(Context context, String text, float factor, int w, int h) {
    Point position = new Point();
    // The anchor is 15 dp in from the left (scaled) and half the given height down.
    position.x = (int) (DensityUtils.dpToPx(context, 15) * factor);
    position.y = h / 2;

    // The doubled caption size is used only to compute the wrap width.
    final float textSize = context.getResources().getDimension(R.dimen.animation_caption_text_size) * factor * 2;
    return new TwoLineTextEffect(context, text, factor, position,
      new LineSplitter() {
        @Override
        public List<String> split(String text) {
          String[] strings = text.split("\n");
          List<String> sl = new ArrayList<>();
          for (int i = 0; i < strings.length; i++) {
            // Each newline-separated paragraph is wrapped to the scaled screen width minus two
            // text sizes; for example, 1080 px at factor 1 with an 80 px size wraps at 920 px.
            sl.addAll(TextMeasure.wrapLine((int) (factor * ScreenUtils.getScreenWidth(context))
              - ((int) textSize) * 2, textSize, strings[i]));
          }
          return sl;
        }
      }

      , MODE_WRAP);
  }

  public static TwoLineTextEffect createTwoLineRemain(Context context, String text, float factor, int w, int h, boolean addDuration) {
    Point position = new Point();
    position.x = (int) (DensityUtils.dpToPx(context, 15) * factor);
    position.y = h / 2;

    // Unlike createTwoLine, this does not double the caption size, so the wrap width is larger.
    final float textSize = context.getResources().getDimension(R.dimen.animation_caption_text_size) * factor;
    TwoLineTextEffect effect = new TwoLineTextEffect(context, text, factor, position,
      new LineSplitter() {
        @Override
        public List<String> split(String text) {
          String[] strings = text.split("\n");
          List<String> sl = new ArrayList<>();
          for (int i = 0; i < strings.length; i++) {
            sl.add(strings[i]);
            sl.addAll(TextMeasure.wrapLine((int) (factor * ScreenUtils.getScreenWidth(context)) - ((int) textSize) * 2, textSize, strings[i]));
          }
          return sl;
        }
      }

      , MODE_SPLIT);

    // With addDuration the group stays after it ends; otherwise it lingers for 1000 ms.
    if (addDuration) {
      effect.setRemainAfterEnd(true);
    } else {
      effect.setRemain(true, 1000L);
    }
    return effect;
  }

  public static TwoLineTextEffect createSplitText(Context context, String text, float factor) {
    Point position = new Point();
    // The anchor is a twentieth of the scaled screen width in from the left and half the scaled
    // screen height down.
    position.x = (int) (ScreenUtils.getScreenWidth(context) * factor / 20);
    position.y = (int) (ScreenUtils.getScreenHeight(context) * factor / 2);
    return new TwoLineTextEffect(context, text, factor, position,
      new LineSplitter() {
        @Override
        public List<String> split(String text) {
          // WordSegmenter produces the lines, so each segment becomes one line.
          return WordSegmenter.segment(text);
        }
      }

      , MODE_WRAP);
  }

  public static TwoLineTextEffect createSplitTextAlt(Context context, String text, float factor) {
    Point position = new Point();
    position.x = (int) (ScreenUtils.getScreenWidth(context) * factor / 20);
    position.y = (int) (ScreenUtils.getScreenHeight(context) * factor / 2);
    // Same as createSplitText but in split mode, so only the final segment is revealed.
    return new TwoLineTextEffect(context, text, factor, position,
      new LineSplitter() {
        @Override
        public List<String> split(String text) {
          return WordSegmenter.segment(text);
        }
      }

      , MODE_SPLIT);
  }

}
