/*
 * Builds the animated text overlays for a surface animation. Each public factory first draws its
 * text, and for some kinds an icon, into an off-screen bitmap sized from TextMeasure metrics and
 * dp sizes. It then wraps that bitmap in a PlacedEffect.LeftMoveEffect that slides it right to an
 * anchor. The speed and altitude factories use the slide alone; the others go through
 * createWithStick, which also adds a StickEffect bar that grows downward beside the text. The
 * resulting InfoOverlay keeps the bitmap, so getBounds can compute its on-screen rect and
 * rebuildEffect can make a reversed copy.
 */
package com.dorviria.surfaceanimation.gui.screen.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.animation.Interpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from the static factories, because the constructor is private and each
 * factory must assign the bitmap field and call setRenderSize after construction.
 */
public class InfoOverlay extends PlacedEffect{

	/**
	 * Both anchors share x 30; the landscape anchor sits 100 pixels higher than the portrait one.
	 */
	private static final Point PORTRAIT_ANCHOR = new Point(30, 200);
	private static final Point LANDSCAPE_ANCHOR = new Point(30, 100);

	/**
	 * The unscaled text bitmap this overlay slides in; getBounds reads its size and rebuildEffect
	 * reuses it, so it must be set before either is called, as every factory does.
	 */
	private Bitmap bitmap;

	/**
	 * Sets ready to true at construction, so the overlay needs no later loading step before use.
	 */
	private InfoOverlay(Context context, List<TimedScreen> entities, Point source, float ratio) {
		super(context, entities, source, ratio);;
		ready = true;
	}

	/**
	 * Returns the screen area the overlay covers once fully shown: it starts at the anchor
	 * position, widens by the stick margin when a StickEffect is among the segments, and adds the
	 * ratio-scaled bitmap size.
	 */
	@Override
	public Rect getBounds(){
		Rect rect = new Rect();
		rect.left = getPosition().x;
		rect.top = getPosition().y;
		// With a stick, the margin is StickEffect.WIDTH plus the 10 gap that createWithStick leaves
		// before the text; without one it is 0. Only the bitmap part is scaled by the ratio.
		// Example: anchor x 30, with a stick, bitmap 200 wide, ratio 0.5 gives right = 30 + 15 + 100 = 145.
		int margin = 0;
		for(Object e : getSegments()){
			if(e instanceof StickEffect){
				margin = StickEffect.WIDTH + 10;
			}
		}
		rect.right = getPosition().x + margin + (int)(bitmap.getWidth() * getRatio());
		rect.bottom = getPosition().y + (int)(bitmap.getHeight() * getRatio());

		// Clamps to the render size set by setRenderSize, so the rect never reaches past the
		// render area; with renderWidth 120, a computed right of 145 becomes 120.
		rect.right = (int)Math.min(rect.right, renderWidth);
		rect.bottom = (int)Math.min(rect.bottom, renderHeight);

		return rect;
	}

	/**
	 * Picks the layout anchor for the current orientation; callers presumably pass the result as
	 * the point p of a factory.
	 */
	public static Point getAnchor(boolean isLandMode){
		return isLandMode?LANDSCAPE_ANCHOR:PORTRAIT_ANCHOR;
	}

	/**
	 * Makes a single faded hint line from a string resource, shown with the stick bar.
	 */
	public static InfoOverlay createHint(Context context,
	                                     Point p,
	                                     float ratio,
	                                     int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawHint(context);

		return createWithStick(context, textBitmap, p, ratio, renderWidth, renderHeight);

	}

	/**
	 * Two-line overlay: a large title in the bundled condensed bold font over a smaller
	 * description in the default font.
	 */
	public static InfoOverlay createTwoLines(Context context,
	                                  String line1,
	                                  String line2,
	                                  Point p,
	                                  float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawTwoLines(context, line1, line2);

		return createWithStick(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	/**
	 * The location goes on the first line and the date beneath it, which is why the draw call
	 * passes location before date.
	 */
	public static InfoOverlay createDateLocation(Context context,
	                                            String date,
	                                            String location,
	                                            Point p,
	                                            float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawDateLocation(context, location, date);
		return createWithStick(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	public static InfoOverlay createUserInfo(Context context,
	                                             String date,
	                                             String location,
	                                             String userName,
	                                             Point p,
	                                             float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawUserInfo(context, date, location, userName);
		return createWithStick(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	public static InfoOverlay createBigDate(Context context,
	                                           String date,
	                                           String location,
	                                           Point p,
	                                           float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawBigDate(context, location, date);
		return createWithStick(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	/**
	 * The temperature and degree sign are drawn only when weatherCode is above 0; the icon chosen
	 * for the code is always drawn.
	 */
	public static InfoOverlay createWeather(
			Context context,
			String location,
			int tempertature,
			int weatherCode,
			Point p,
			float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawWeather(context, location, tempertature, weatherCode);
		return createWithStick(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	/**
	 * Speed and altitude overlays slide in without a stick bar, so their text lands exactly on the
	 * anchor and getBounds adds no margin for them.
	 */
	public static InfoOverlay createSpeed(
			Context context,
			String location,
			int speed,
			Point p,
			float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawSpeed(context, location, speed, false);
		return createMoving(context, textBitmap, p, ratio,renderWidth, renderHeight);
	}

	public static InfoOverlay createAltitude(
			Context context,
			String location,
			int altitude,
			Point p,
			float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawAltitude(context, location, altitude, false);
		return createMoving(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	/**
	 * Same as createSpeed but with englishMode true, which only swaps the icon resource; the unit
	 * text stays "KM".
	 */
	public static InfoOverlay createSpeedEnglish(
			Context context,
			String location,
			int speed,
			Point p,
			float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawSpeed(context, location, speed, true);
		return createMoving(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	public static InfoOverlay createAltitudeEnglish(
			Context context,
			String location,
			int altitude,
			Point p,
			float ratio, int renderWidth, int renderHeight) {
		Bitmap textBitmap = drawAltitude(context, location, altitude, true);
		return createMoving(context, textBitmap, p, ratio, renderWidth, renderHeight);
	}

	/**
	 * Builds a stick-less overlay with a single LeftMoveEffect, 1000 being passed as its duration.
	 */
	public static InfoOverlay createMoving(Context context,
	                                Bitmap textBitmap,
	                                Point p,
	                                float ratio, int renderWidth, int renderHeight){
		// The start x lies one bitmap width left of the anchor, so the text begins fully off to
		// the left of its final spot; with width 200 and p.x 30 it slides from -170 to 30.
		PointF start = new PointF(-textBitmap.getWidth() + p.x, p.y);
		PointF end = new PointF(p.x, p.y);

		PlacedEffect.LeftMoveEffect moveEffect = new PlacedEffect.LeftMoveEffect(context, 1000, textBitmap, start, end, ratio);
		// Both the move and the overlay are set to remain after their end, so the text stays on
		// screen once the slide finishes.
		moveEffect.setRemainAfterEnd(true);

		List<TimedScreen> entities =  new ArrayList<>();
		entities.add(moveEffect);

		InfoOverlay e = new InfoOverlay(context, entities, p, ratio);
		e.bitmap = textBitmap;
		e.setRemainAfterEnd(true);
		e.setRenderSize(renderWidth, renderHeight);
		return e;
	}

	/**
	 * Builds an overlay with a vertical bar at the anchor and the text sliding in to sit just
	 * right of it.
	 */
	public static InfoOverlay createWithStick(Context context, Bitmap textBitmap,
	                                Point p,
	                                float ratio, int renderWidth, int renderHeight){
		// The bar spans the text height at the anchor; StickEffect later shortens this rect, and
		// the same Rect object, by 10 at the bottom.
		Rect rect = new Rect(p.x, p.y, p.x + StickEffect.WIDTH, p.y + textBitmap.getHeight());
		StickEffect stickEffect = new StickEffect(context, ratio, rect);
		stickEffect.setRemainAfterEnd(true);

		PointF start = new PointF(-textBitmap.getWidth() + p.x, p.y);
		// The text stops WIDTH + 10 pixels right of the anchor, leaving a 10-pixel gap after the
		// 5-pixel bar; with p.x 30 the text ends at x 45. getBounds and rebuildEffect repeat this
		// same margin.
		PointF end = new PointF(p.x + StickEffect.WIDTH + 10, p.y);

		PlacedEffect.LeftMoveEffect moveEffect = new PlacedEffect.LeftMoveEffect(context, 1000, textBitmap, start, end, ratio);
		moveEffect.setRemainAfterEnd(true);

		List<TimedScreen> entities =  new ArrayList<>();
		entities.add(stickEffect);
		entities.add(moveEffect);

		InfoOverlay e = new InfoOverlay(context, entities, p, ratio);
		e.bitmap = textBitmap;
		e.setRemainAfterEnd(true);
		e.setRenderSize(renderWidth, renderHeight);
		return e;
	}

	/**
	 * Builds a reversed copy of an existing overlay from its position, bitmap, ratio, context and
	 * render size, with fresh effects and visible set to true.
	 */
	public static InfoOverlay rebuildEffect(InfoOverlay originalEffect) {
		Point p = originalEffect.getPosition();	//定位坐标
		Bitmap textBitmap = originalEffect.bitmap;

		// Uses the same bar geometry as createWithStick so the rebuilt bar matches the original
		// one.
		Rect rect = new Rect(p.x, p.y, p.x + StickEffect.WIDTH, p.y + textBitmap.getHeight());

		// The original is checked for a StickEffect to decide both the text end offset and whether
		// the new bar is added at all.
		boolean hasStickEffect = false;
		int margin = 0;
		for(Object e : originalEffect.getSegments()){
			if(e instanceof StickEffect){
				hasStickEffect = true;
				margin = StickEffect.WIDTH + 10;
			}
		}


		StickEffect stickEffect = new StickEffect(originalEffect.context, originalEffect.getRatio(), rect);
		stickEffect.setRemainAfterEnd(true);

		PointF start = new PointF(-textBitmap.getWidth() + p.x, p.y);
		// The end point matches where the original text rested: the anchor plus 15 with a stick,
		// the anchor itself without.
		PointF end = new PointF(p.x + margin, p.y);

		PlacedEffect.LeftMoveEffect moveEffect = new PlacedEffect.LeftMoveEffect(originalEffect.context, 1000, textBitmap, start, end, originalEffect.getRatio());
		moveEffect.setRemainAfterEnd(true);

		List<TimedScreen> entities =  new ArrayList<>();

		// Both new effects are marked reversed, and the bar is also set to show at a delay; the
		// bar is built in any case but only added when the original had one.
		moveEffect.setReverse(true);
		stickEffect.setReverse(true);
		stickEffect.setShowAtDelay(true);

		// The move effect goes first here, while createWithStick adds the bar first.
		entities.add(moveEffect);
		if(hasStickEffect) {
			entities.add(stickEffect);
		}

		InfoOverlay e = new InfoOverlay(originalEffect.context, entities, p, originalEffect.getRatio());
		e.bitmap = textBitmap;
		// Unlike the factories, the rebuilt overlay is not set to remain after its end.
		e.setRenderSize((int)originalEffect.renderWidth, (int)originalEffect.renderHeight);
		e.visible = true;
		return e;

	}

	/**
	 * Draws one frame of this overlay into a new ARGB_8888 bitmap of the requested size.
	 */
	@Override
	public Bitmap renderToBitmap(int bitmapWidth, int bitmapHeight) {
		Canvas canvas = new Canvas();
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);

		// Passing getDuration() as the time renders the state at the end of the timeline, i.e. the
		// fully shown overlay.
		render(canvas, getDuration());

		return bitmap;
	}

	/**
	 * The bitmap is exactly as wide as the 20dp text and 25dp tall, with nothing added for the
	 * stick or any padding.
	 */
	private static Bitmap drawHint(Context context){
		Canvas canvas = new Canvas();

		int textSize1 = DensityUtils.dpToPx(context, 20.0F);
		String mText = context.getString(R.string.honey_video_control_hide_poi);
		int textWidth = TextMeasure.measureTextWidth(mText, textSize1);

		// The height is a fixed 25dp rather than a measured line height.
		int TEXT_HEIGHT = DensityUtils.dpToPx(context, 25.0F);

		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		//draw text
		//start draw the foreground text
		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.LEFT);
		// 0.4 * 255 gives alpha 102, drawing the hint at about 40% opacity.
		paint1.setAlpha((int)(0.4f * 255));

		// The baseline is set to the absolute value of the font's top metric, so the tallest
		// glyphs start at the bitmap's top edge.
		drawOutlinedText(canvas, mText, 0, Math.abs(paint1.getFontMetrics().top), paint1);

		return bitmap;
	}

	/**
	 * Stacks a 27dp title in the bundled font over a 14dp description in the default font; the
	 * width is the wider of the two measured lines.
	 */
	private static Bitmap drawTwoLines(Context context, String title, String desc){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");

		Canvas canvas = new Canvas();

		int textSize1 = DensityUtils.dpToPx(context, 27.0F);
		int textSize2 = DensityUtils.dpToPx(context, 14.0F);

		int textWidth1 = TextMeasure.measureTextWidth(title, textSize1, typeface);
		int textWidth2 = TextMeasure.measureTextWidth(desc, textSize2);
		int textWidth = Math.max(textWidth1, textWidth2);

		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setAntiAlias(true);
		paint1.setTextAlign(Paint.Align.LEFT);

		TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(textSize2);
		paint2.setColor(Color.WHITE);
		paint2.setTextAlign(Paint.Align.LEFT);

		// The typeface must be set before the height is computed, since the ascent of paint1
		// depends on the font.
		paint1.setTypeface(typeface);
		// The height is the title's ascent plus one full description line, with no room left for
		// the title's descent.
		int TEXT_HEIGHT = (int)(TextMeasure.getAscentHeight(paint1) + TextMeasure.getLineHeight(paint2));

		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);



		//draw text
		//start draw the foreground text

		drawOutlinedText(canvas, title, 0, TextMeasure.getVisibleHeight(paint1), paint1);


		// The description baseline sits one title ascent down, plus the description's own visible
		// height.
		float startY2 = 0 + TextMeasure.getAscentHeight(paint1) + TextMeasure.getVisibleHeight(paint2);


		drawOutlinedText(canvas, desc, 0, startY2, paint2);

		return bitmap;
	}

	/**
	 * Puts a 16dp location line in the default font above a 14dp date in the bundled font, both
	 * drawn one pixel from the left edge.
	 */
	private static Bitmap drawDateLocation(Context context, String location, String date){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");

		Canvas canvas = new Canvas();

		int textSize1 = DensityUtils.dpToPx(context, 16.0F);
		int textSize2 = DensityUtils.dpToPx(context, 14.0F);

		int textWidth1 = TextMeasure.measureTextWidth(location, textSize1);
		int textWidth2 = TextMeasure.measureTextWidth(date, textSize2, typeface);
		int textWidth = Math.max(textWidth1, textWidth2);

		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.LEFT);

		// The date line starts below one full location line height.
		float startY = TextMeasure.getLineHeight(paint1);

		TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(textSize2);
		paint2.setColor(Color.WHITE);
		paint2.setTypeface(typeface);
		paint2.setTextAlign(Paint.Align.LEFT);

		// The height is the location's full line height plus the date's ascent.
		int TEXT_HEIGHT = (int)(TextMeasure.getLineHeight(paint1) + TextMeasure.getAscentHeight(paint2));
		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);

		//draw text
		//start draw the foreground text
		int padding = 2;
		// The location baseline is pushed 2 pixels down from its visible height.
		drawOutlinedText(canvas, location, 1, padding + TextMeasure.getVisibleHeight(paint1), paint1);
		// The date baseline is the location line height plus the date's visible height.
		float startY2 = startY + TextMeasure.getVisibleHeight(paint2);

		drawOutlinedText(canvas, date, 1, startY2, paint2);

		return bitmap;
	}




	/**
	 * Three stacked lines: the date at 27dp in the bundled font, the location at 14dp, and the
	 * user name at 11dp with an "@" prefix; the width is the widest of the three.
	 */
	private static Bitmap drawUserInfo(Context context, String date, String location, String userName){
		String userString = "@" + userName;

		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");

		Canvas canvas = new Canvas();

		int textSize1 = DensityUtils.dpToPx(context, 27.0F);
		int textSize2 = DensityUtils.dpToPx(context, 14.0F);
		int textSize3 = DensityUtils.dpToPx(context, 11.0F);

		// the date is drawn in the large font, the location in the small one
		int textWidth1 = TextMeasure.measureTextWidth(date, textSize1, typeface);
		int textWidth2 = TextMeasure.measureTextWidth(location, textSize2);
		int textWidth = Math.max(textWidth1, textWidth2);
		int textWidth3 = TextMeasure.measureTextWidth(userString, textSize3);
		textWidth = Math.max(textWidth, textWidth3);

		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.LEFT);
		paint1.setTypeface(typeface);

		float startY = TextMeasure.getAscentHeight(paint1);

		TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(textSize2);
		paint2.setColor(Color.WHITE);
		paint2.setTextAlign(Paint.Align.LEFT);

		TextPaint paint3 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint3.setTextSize(textSize3);
		paint3.setColor(Color.WHITE);
		paint3.setTextAlign(Paint.Align.LEFT);

		// The height is the date's ascent plus full line heights for the two smaller lines below
		// it.
		int TEXT_HEIGHT = (int)(TextMeasure.getAscentHeight(paint1) + TextMeasure.getLineHeight(paint2) + TextMeasure.getLineHeight(paint3));

		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);

		//draw text
		//start draw the foreground text
		drawOutlinedText(canvas, date, 0, TextMeasure.getVisibleHeight(paint1), paint1);
		// The location baseline sits one date ascent down, plus the location's visible height.
		float startY3 = startY + TextMeasure.getVisibleHeight(paint2);
		drawOutlinedText(canvas, location, 0, startY3, paint2);

		// The user line goes below the full location line height, so it sits under the location
		// line.
		float startY4 = startY + TextMeasure.getLineHeight(paint2) + TextMeasure.getVisibleHeight(paint3);
		drawOutlinedText(canvas, userString, 0, startY4, paint3);

		return bitmap;
	}

	/**
	 * Like drawTwoLines but with the date at 50dp in the bundled font over a 14dp location.
	 */
	private static Bitmap drawBigDate(Context context, String location, String date){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");

		Canvas canvas = new Canvas();

		int textSize1 = DensityUtils.dpToPx(context, 50.0F);
		int textSize2 = DensityUtils.dpToPx(context, 14.0F);

		int textWidth1 = TextMeasure.measureTextWidth(date, textSize1, typeface);
		int textWidth2 = TextMeasure.measureTextWidth(location, textSize2);
		int textWidth = Math.max(textWidth1, textWidth2);

		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.LEFT);
		paint1.setTypeface(typeface);

		float startY = TextMeasure.getAscentHeight(paint1);

		TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(textSize2);
		paint2.setColor(Color.WHITE);
		paint2.setTextAlign(Paint.Align.LEFT);

		// The height is the date's ascent plus one full location line.
		int TEXT_HEIGHT = (int)(TextMeasure.getAscentHeight(paint1) + TextMeasure.getLineHeight(paint2));

		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);

		//draw text
		//start draw the foreground text
		drawOutlinedText(canvas, date, 0, TextMeasure.getVisibleHeight(paint1), paint1);
		// The location baseline is the date ascent plus the location's visible height.
		float startY3 = startY + TextMeasure.getVisibleHeight(paint2);

		drawOutlinedText(canvas, location, 0, startY3, paint2);

		return bitmap;
	}

	/**
	 * Lays out a 50dp temperature, a 12dp degree sign at its top right, the weather icon after
	 * that, and a 14dp location underneath.
	 */
	private static Bitmap drawWeather(Context context, String location, int tempertature, int weatherCode){
		Canvas canvas = new Canvas();

		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");

		int textSize1 = DensityUtils.dpToPx(context, 50.0F);
		int textSize2 = DensityUtils.dpToPx(context, 14.0F);
		int textSize3 = DensityUtils.dpToPx(context, 12.0F);
		int margin = DensityUtils.dpToPx(context, 4.0F);

		String degree = "℃";

		String date;
		// For weatherCode 0 or below the temperature becomes a single space, so almost no width is
		// measured for it and no degree sign is drawn; the icon still falls through to the default
		// in getWeatherDrawable.
		if(weatherCode > 0) {
			date = "" + tempertature + "";
		}else{
			date = " ";
		}
		// textWidth1 includes a 4dp margin, and the degree sign is drawn at this x, just right of
		// the number.
		int textWidth1 = TextMeasure.measureTextWidth(date, textSize1, typeface) + margin;
		int textWidth2 = TextMeasure.measureTextWidth(location, textSize2);
		// The width always reserves the degree width plus 40dp for the icon area, even when no
		// temperature is shown; the location width wins only if it is larger.
		int textWidth = textWidth1 + TextMeasure.measureTextWidth(degree, textSize3) + DensityUtils.dpToPx(context, 40.0F);
		textWidth = Math.max(textWidth, textWidth2);


		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.LEFT);
		paint1.setTypeface(typeface);

		float startY = TextMeasure.getAscentHeight(paint1);

		TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(textSize2);
		paint2.setColor(Color.WHITE);
		paint2.setTextAlign(Paint.Align.LEFT);

		int TEXT_HEIGHT = (int)(TextMeasure.getAscentHeight(paint1) + TextMeasure.getLineHeight(paint2));

		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);

		//draw text
		//start draw the foreground text
		drawOutlinedText(canvas, date, 0, TextMeasure.getVisibleHeight(paint1), paint1);
		// degree sign at the right side of temperature
		if(weatherCode > 0){
			TextPaint paint3 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint3.setTextSize(textSize3);
			paint3.setColor(Color.WHITE);
			paint3.setTextAlign(Paint.Align.LEFT);
			int degree_distence = 2;	//distance between top and degree sign

			// The degree sign's baseline is its visible height plus 2dp, so it hangs near the top
			// beside the large digits.
			drawOutlinedText(canvas, degree, textWidth1, TextMeasure.getVisibleHeight(paint3) + DensityUtils.dpToPx(context, degree_distence), paint3);

		}

		// The icon is drawn at its own size at y 0; it is not scaled to fit the reserved space.
		Bitmap weatherBitmap = loadWeatherIcon(context, weatherCode);
		int icon_margin = 3;	//distance between icon and temp
		// The icon starts 3dp after the degree sign's slot, whether or not the sign was drawn.
		int left = textWidth1 + TextMeasure.measureTextWidth(degree, textSize3) + DensityUtils.dpToPx(context, icon_margin);
		Paint paint = new Paint();
		canvas.drawBitmap(weatherBitmap, left, 0, paint);

		float startY3 = startY + TextMeasure.getVisibleHeight(paint2);
		drawOutlinedText(canvas, location, 0, startY3, paint2);

		return bitmap;
	}

	/**
	 * Draws an icon column on the left and, to its right, the altitude in the bundled font with an
	 * "M" unit at its top right and the location underneath. englishMode only chooses between the
	 * two icon resources.
	 */
	private static Bitmap drawAltitude(Context context, String location, int altitude, boolean englishMode){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");

		Canvas canvas = new Canvas();

		String date = "" + altitude;
		String unit = "M";

		Bitmap iconBitmap;
		if(englishMode){
			Drawable drawableAltitude = context.getResources().getDrawable(R.drawable.icon_poi_altitude_2);
			iconBitmap = BitmapUtils.toBitmap(drawableAltitude);
		}else{
			iconBitmap = BitmapUtils.toBitmap(context.getResources().getDrawable(R.drawable.icon_poi_altitude_1));
		}


		int margin = DensityUtils.dpToPx(context, 3.0F);

		int textSize1 = DensityUtils.dpToPx(context, 50.0F);
		int textSize2 = DensityUtils.dpToPx(context, 14.0F);
		int textSize3 = DensityUtils.dpToPx(context, 12.0F);

		int textWidth1 = TextMeasure.measureTextWidth(date, textSize1, typeface);
		int textWidth2 = textWidth1 + TextMeasure.measureTextWidth(unit, textSize3);
		int textWidth3 = TextMeasure.measureTextWidth(location, textSize2);
		// The width is the wider of number-plus-unit and location, plus the 3dp margin and the
		// icon width, because all the text is shifted right of the icon.
		int textWidth = Math.max(textWidth2, textWidth3) + margin + iconBitmap.getWidth();

		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.LEFT);
		paint1.setTypeface(typeface);

		TextPaint paint3 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint3.setTextSize(textSize3);
		paint3.setColor(Color.WHITE);
		paint3.setTextAlign(Paint.Align.LEFT);
		paint3.setTypeface(typeface);

		TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(textSize2);
		paint2.setColor(Color.WHITE);
		paint2.setTextAlign(Paint.Align.LEFT);

		float startY = TextMeasure.getAscentHeight(paint1);

		// The height is the number's ascent plus one location line; the icon's height plays no
		// part in it.
		int TEXT_HEIGHT = (int)(TextMeasure.getAscentHeight(paint1) + TextMeasure.getLineHeight(paint2));

		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);

		//draw text
		//start draw the foreground text
		drawOutlinedText(canvas, date, iconBitmap.getWidth() + margin, TextMeasure.getVisibleHeight(paint1), paint1);
		int spd_unit_margin = 2;	//distance between speed and km/M
		// The unit x is the icon column plus the margin plus the measured number width, so it
		// starts right where the digits end.
		drawOutlinedText(canvas, unit, iconBitmap.getWidth() + margin + TextMeasure.measureTextWidth(date, textSize1, typeface),
				TextMeasure.getVisibleHeight(paint3) + DensityUtils.dpToPx(context, spd_unit_margin), paint3);

		Paint testPaint = new Paint();
		testPaint.setColor(Color.WHITE);
		// The whole icon column, full bitmap height, is filled white before the icon is drawn over
		// it.
		canvas.drawRect(0, 0, iconBitmap.getWidth(), TEXT_HEIGHT, testPaint);
		// The icon is vertically centered: with TEXT_HEIGHT 90 and icon height 40 it is drawn at y
		// 25.
		canvas.drawBitmap(iconBitmap, 0, (TEXT_HEIGHT - iconBitmap.getHeight()) / 2, testPaint);

		// The location baseline is the number's ascent plus the location's visible height, offset
		// right like the number.
		drawOutlinedText(canvas, location, iconBitmap.getWidth() + margin, TextMeasure.getVisibleHeight(paint2) + startY, paint2);

		return bitmap;
	}

	/**
	 * Same layout as drawAltitude, with the speed value and a "KM" unit; englishMode only picks
	 * the icon resource.
	 */
	private static Bitmap drawSpeed(Context context, String location, int speed, boolean englishMode){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
		Canvas canvas = new Canvas();

		String date = "" + speed;
		String unit = "KM";
		Bitmap iconBitmap;

		if(englishMode){
			Drawable drawableSpeed = context.getResources().getDrawable(R.drawable.icon_poi_speed_2);
			iconBitmap = BitmapUtils.toBitmap(drawableSpeed);
		}else{
			iconBitmap = BitmapUtils.toBitmap(context.getResources().getDrawable(R.drawable.icon_poi_speed_1));
		}


		int margin = DensityUtils.dpToPx(context, 3.0F);

		int textSize1 = DensityUtils.dpToPx(context, 50.0F);
		int textSize2 = DensityUtils.dpToPx(context, 14.0F);
		int textSize3 = DensityUtils.dpToPx(context, 12.0F);

		// Here the unit width is added to the number width before comparing with the location,
		// matching drawAltitude's textWidth2.
		int textWidth1 = TextMeasure.measureTextWidth(date, textSize1, typeface) + TextMeasure.measureTextWidth(unit, textSize3);
		int textWidth2 = TextMeasure.measureTextWidth(location, textSize2);
		int textWidth = Math.max(textWidth1, textWidth2) + margin + iconBitmap.getWidth();

		TextPaint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint1.setTextSize(textSize1);
		paint1.setColor(Color.WHITE);
		paint1.setTextAlign(Paint.Align.LEFT);
		paint1.setTypeface(typeface);

		TextPaint paint3 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint3.setTextSize(textSize3);
		paint3.setColor(Color.WHITE);
		paint3.setTextAlign(Paint.Align.LEFT);
		paint3.setTypeface(typeface);

		TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(textSize2);
        paint2.setColor(Color.WHITE);
		paint2.setTextAlign(Paint.Align.LEFT);

		float startY = TextMeasure.getAscentHeight(paint1);

		int TEXT_HEIGHT = (int)(TextMeasure.getAscentHeight(paint1) + TextMeasure.getLineHeight(paint2));

		Bitmap bitmap = Bitmap.createBitmap(textWidth, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);


		//draw text
		//start draw the foreground text
		drawOutlinedText(canvas, date, iconBitmap.getWidth() + margin, TextMeasure.getVisibleHeight(paint1), paint1);
		int spd_unit_margin = 2;	//distance between speed and km/M
		// The unit is placed right after the digits at the top, 2dp below its visible height, as
		// in drawAltitude.
		drawOutlinedText(canvas, unit,
				iconBitmap.getWidth() + margin + TextMeasure.measureTextWidth(date, textSize1, typeface),
				TextMeasure.getVisibleHeight(paint3) + DensityUtils.dpToPx(context, spd_unit_margin), paint3);

		Paint testPaint = new Paint();
		testPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, iconBitmap.getWidth(), TEXT_HEIGHT, testPaint);
		canvas.drawBitmap(iconBitmap, 0, (TEXT_HEIGHT - iconBitmap.getHeight()) / 2, testPaint);

		drawOutlinedText(canvas, location, iconBitmap.getWidth() + margin, TextMeasure.getVisibleHeight(paint2) + startY, paint2);

		return bitmap;
	}

	/**
	 * Turns the drawable for the code into a bitmap for drawing onto the canvas.
	 */
	private static Bitmap loadWeatherIcon(Context context, int weatherCode){
		Drawable drawable = getWeatherDrawable(context, weatherCode);
		return BitmapUtils.toBitmap(drawable);
	}

	// maps a weather condition code to its icon; unknown codes get the fallback icon
	private static Drawable getWeatherDrawable(Context context, int weatherCode){
		Drawable drawable;
		// Several codes share one icon; any code not listed here, including 0 and every negative
		// value, gets w_unknown.
		switch (weatherCode) {
			case 1:
			case 2:
			case 1000:
				drawable = context.getResources().getDrawable(R.drawable.w_tornado);
				break;
			case 3:
			case 4:
				drawable = context.getResources().getDrawable(R.drawable.w_severe_thunderstorms);
				break;
			case 5:
			case 6:
			case 7:
			case 18:
				drawable = context.getResources().getDrawable(R.drawable.w_mixed_rain_and_snow);
				break;
			case 8:
			case 10:
				drawable = context.getResources().getDrawable(R.drawable.w_freezing_rain);
				break;
			case 9:
				drawable = context.getResources().getDrawable(R.drawable.w_drizzle);
				break;
			case 11:
			case 12:
			case 46:
				drawable = context.getResources().getDrawable(R.drawable.w_showers);
				break;
			case 13:
			case 14:
			case 25:
			case 42:
				drawable = context.getResources().getDrawable(R.drawable.w_w_snow_flurries);
				break;
			case 15:
				drawable = context.getResources().getDrawable(R.drawable.w_w_blowing_snow);
				break;
			case 16:
				drawable = context.getResources().getDrawable(R.drawable.w_snow);
				break;
			case 17:
			case 35:
				drawable = context.getResources().getDrawable(R.drawable.w_mixed_rain_and_hail);
				break;
			case 19:
			case 23:
			case 24:
				drawable = context.getResources().getDrawable(R.drawable.w_dust);
				break;
			case 20:
			case 21:
			case 22:
				drawable = context.getResources().getDrawable(R.drawable.w_foggy);
				break;
			case 26:
				drawable = context.getResources().getDrawable(R.drawable.w_cloudy);
				break;
			case 27:
			case 28:
			case 29:
			case 30:
			case 44:
				drawable = context.getResources().getDrawable(R.drawable.w_mostly_cloudy_night);
				break;
			case 31:
			case 32:
			case 33:
			case 34:
			case 36:
				drawable = context.getResources().getDrawable(R.drawable.w_sunny);
				break;
			case 37:
			case 38:
			case 39:
			case 40:
			case 45:
			case 47:
				drawable = context.getResources().getDrawable(R.drawable.w_isolated_thunderstorms);
				break;
			case 41:
			case 43:
				drawable = context.getResources().getDrawable(R.drawable.w_heavy_snow);
				break;
			default:
				drawable = context.getResources().getDrawable(R.drawable.w_unknown);
				break;
		}
		return drawable;
	}


	/**
	 * A bar colored from R.color.text_pink that grows downward from the anchor during the first
	 * half of its 500 duration and then holds at full length.
	 */
	private static class StickEffect extends TimedScreen<Rect>{
		private Paint paint;
		private Rect bounds;
		private Point origin;
		/**
		 * The ratio applied to the bar's growing length; the bar's width is not scaled.
		 */
		private float scale = 1f;
		private static final long DURATION = 500;

		/**
		 * Bar width in unscaled pixels; the factories and getBounds add 10 more to this for the
		 * text gap.
		 */
		public static final int WIDTH = 5;


		/**
		 * The bar starts 3 pixels below the anchor's top.
		 */
		private int topOffset = 3;

		/**
		 * Keeps the passed Rect itself as bounds and shortens it by 10 at the bottom, so the
		 * caller's rect changes too; with a text height of 60 the bar's full length becomes 50.
		 */
		public StickEffect(Context context, float scale, Rect rect) {
			super(context, DURATION);
			this.scale = scale;
			// The origin is the rect's top-left moved down by topOffset; with rect.top 200 it is
			// at y 203.
			this.origin = new Point(rect.left, rect.top + topOffset);
			this.bounds = rect;
			this.bounds.bottom = rect.bottom - 10;

			paint = new Paint();
			paint.setColor(context.getResources().getColor(R.color.text_pink));
			initDefaults();
		}

		@Override
		public String getKey() {
			return "StickEffect";
		}

		/**
		 * The interpolator doubles its input and caps at 1: input 0.25 gives 0.5, and anything
		 * from 0.5 up gives 1, so the bar is fully grown halfway through.
		 */
		@Override
		protected void initDefaults() {
			super.initDefaults();
			setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					float result = input * 2;

					if (result <= 1) {
						return result;
					} else {
						return 1;
					}
				}
			});
		}



		@Override
		public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {
		}

		/**
		 * Recomputes the bar rect from the current progress and stores it in the data holder for
		 * renderData to draw.
		 */
		@Override
		public void update(DataHolder<Rect> data, long currTime) {
			super.update(data, currTime);
			Log.e("StickEffect", "render " + progress);

			// The bar length follows progress times the shortened bounds height, kept to at least
			// 1 pixel so the bar is never empty.
			int m = (int) (progress * bounds.height());
			int height = Math.max(1, m);
			// When the holder has no entity yet, a one-pixel-tall bar at the origin is supplied,
			// with the unscaled width.
			Rect rect = getOrCreateEntity(data, new Rect(origin.x, origin.y, origin.x + bounds.width(), origin.y + 1));
			// Only the length is scaled: with progress 0.5, a length of 50 and scale 0.5, height
			// is 25 and the bottom is origin.y + 12.
			rect.bottom = origin.y + (int)(height * scale);

			data.setEntity(rect);
		}

		/**
		 * Fills the rect that update stored, using the text_pink paint.
		 */
		@Override
		public void renderData(Canvas canvas, DataHolder<Rect> data) {
			super.renderData(canvas, data);

			canvas.drawRect(data.getEntity(), paint);
		}
	}
}
