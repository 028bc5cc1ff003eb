/*
 * Draws sticker overlays onto a transparent SurfaceView that sits above the window, and keeps
 * per-address tracker data and on-canvas effects in maps. drawSticker turns a HaniSticker into
 * tracker data through the parser registered for its attribute. For GPS, weather and altitude data
 * it then builds or updates a StyledEffectGroup and repaints one frame; removeSticker drops an
 * address and repaints. Each frame is cleared, then the bound BitmapBlenderFilter's effects, the
 * screenMap effects and the screens map are drawn, in that order. Drawing happens only while the
 * surface exists, and setFilter and registerStickerParser must be called before the first sticker.
 */
package com.talvetra.honeyapp.gui.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;
import com.dorviria.hanimedia.draft.Tracker.impl.GpsWeatherTrackerData;
import com.dorviria.surfaceanimation.gui.screen.base.AbstractScreen;
import com.dorviria.surfaceanimation.gui.screen.effect.StyledEffectGroup;

import java.util.HashMap;
import java.util.Map;

public class FilterPreview extends SurfaceView implements SurfaceHolder.Callback,PreviewSurface {

	/**
	 * True between surfaceCreated and surfaceDestroyed; lockCanvas and unlockCanvas check it so no
	 * drawing is tried without a surface.
	 */
	private boolean surfaceReady = false;
	private SurfaceHolder holder;
	private Map<String, AbsTrackerData> trackerDataMap = new HashMap<>();
	private Map<String, AbstractScreen> screenMap = new HashMap<>();
	private Map<Integer, StickerParser> parserMap = new HashMap<>();
	/**
	 * Guarded by its own monitor in removeScreen and drawScreens, and kept apart from screenMap,
	 * which drawSticker fills and clearAll empties.
	 */
	private final Map<String, AbstractScreen> screens = new HashMap<>();
	private BitmapBlenderFilter filter;
	private long renderTime;
	/**
	 * Buffer size in pixels, set by setSize or else by surfaceCreated, and fed to the filter's
	 * scale ratio in drawSticker.
	 */
	private int surfaceWidth=0,surfaceHeight=0;

	private boolean sizeFixed = false;

	private float scale = 1.0f;

	public FilterPreview(Context context) {
		super(context);
		init();
	}

	public FilterPreview(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Makes the surface transparent and layered above the window, and registers this view for the
	 * holder's lifecycle callbacks that set surfaceReady.
	 */
	private void init() {
		setZOrderMediaOverlay(true);
		setWillNotCacheDrawing(true);
		setDrawingCacheEnabled(false);
		setWillNotDraw(true);
		setZOrderOnTop(true);
		setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
	}

	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}




	@Override
	public void setRenderTime(long renderTime) {
		this.renderTime = renderTime;
	}

	/**
	 * Only records the size; it reaches the holder in surfaceCreated, so a call made after the
	 * surface exists takes effect on the next creation.
	 */
	@Override
	public void setSize(int width, int height) {
		sizeFixed = true;
		surfaceWidth =width;
		surfaceHeight = height;
	}

	/**
	 * Returns null before the surface is created or after it is destroyed, and callers then skip
	 * the frame.
	 */
	@Override
	public Canvas lockCanvas() {
		return surfaceReady && holder != null ? holder.lockCanvas() : null;
	}

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
	public void unlockCanvas(Canvas canvas) {
		if (canvas != null && surfaceReady && holder != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Clears sticker data, parsers and screen effects, but not the screens map or anything
	 * registered in the filter.
	 */
	@Override
	public void clearAll() {
		if (trackerDataMap != null) {
			trackerDataMap.clear();
		}
		if (parserMap != null) {
			parserMap.clear();
		}
		if (screenMap != null) {
			screenMap.clear();
		}
	}

	/**
	 * Needs layout params, which the view has once it is added to a parent; otherwise
	 * getLayoutParams returns null.
	 */
	@Override
	public void setLayoutSize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}

	/**
	 * 注册贴纸解析器
	 */
	public void registerStickerParser(int attribute, StickerParser parser) {
		parserMap.put(attribute,parser);
	}

	/**
	 * 画贴纸
	 */
	public void drawSticker(String address, HaniSticker sticker) {

		// If the canvas cannot be locked, nothing is parsed or stored for this sticker.
		Canvas canvas = lockCanvas();
		if (canvas != null) {
	        int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

			// A parser must be registered for sticker.attribute, and the parsed data replaces any
			// earlier entry for this address.
			StickerParser parser = parserMap.get(sticker.attribute);
			AbsTrackerData trackerData = parser.parse(sticker);
			trackerDataMap.put(address,trackerData);

			if (trackerData instanceof GpsWeatherTrackerData) {
				// Bounds and effect size use half the filter's scale ratio for the current surface
				// size.
				float scaleRatio = BitmapBlenderFilter.getScaleRatio(getContext(), surfaceWidth, surfaceHeight);
				Rect r = ((GpsWeatherTrackerData) trackerData).getBounds(canvasWidth, canvasHeight,
						scaleRatio*0.5f);
				// The first time an address is seen, an effect is built and set up by data type,
				// and the data is registered with the filter at time 0; later calls only move the
				// effect to the new bounds.
				if (!screenMap.containsKey(address)) {
					StyledEffectGroup styledEffectGroup = new StyledEffectGroup(getContext(),r
							,scaleRatio*0.5f);
					if (((GpsWeatherTrackerData) trackerData).getType()==GpsWeatherTrackerData.TYPE_WEATHER) {
						styledEffectGroup.setWeather(((GpsWeatherTrackerData) trackerData).getTemperature(),
								((GpsWeatherTrackerData) trackerData).getWeather());
					} else if (((GpsWeatherTrackerData) trackerData).getType()==GpsWeatherTrackerData.TYPE_HEIGHT) {
						styledEffectGroup.setAltitude(((GpsWeatherTrackerData) trackerData).getAltitude());
					} else {
						styledEffectGroup.setSpeed(((GpsWeatherTrackerData) trackerData).getSpeed());
					}
					screenMap.put(address,styledEffectGroup);
					filter.addTrackerItem(address,trackerData,0L);
				} else {
					StyledEffectGroup custStyleEffect = (StyledEffectGroup) screenMap.get(address);
					custStyleEffect.setBounds(r);
					GpsWeatherTrackerData wd= (GpsWeatherTrackerData) trackerDataMap.get(address);
					wd.setCenterX(((GpsWeatherTrackerData) trackerData).getCenterX());
					wd.setCenterX(((GpsWeatherTrackerData) trackerData).getCenterX());
				}
			}
			// Needs an entry for address in screenMap, and only the GPS branch above adds one; the
			// effect is kept on screen after it ends.
			screenMap.get(address).setRemainAfterEnd(true);

			// drawFrame renders the screenMap effects itself, so their filter copies are hidden
			// for this frame and shown again once it is posted.
			for (String s : screenMap.keySet()) {
				filter.hideEffect(s);
			}
			drawFrame(canvas);
			unlockCanvas(canvas);
			for (String s : screenMap.keySet()) {
				filter.showEffect(s);
			}
		}
	}

	private void drawFrame(Canvas canvas) {
		// CLEAR ignores the colour and makes every pixel transparent, so nothing from the last
		// frame remains.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
		// 先画滤镜的贴纸
		filter.drawEffects(canvas, renderTime);

		for (AbstractScreen effect : screenMap.values()) {
			// Every screenMap effect is rendered at time Integer.MAX_VALUE, while the filter
			// effects and screens use renderTime.
			effect.render(canvas, Integer.MAX_VALUE);
		}

		// 再绘制 screens 中的效果
		drawScreens(canvas, renderTime);
	}

	/**
	 * Forgets the address, hides its filter effect and repaints so it disappears at once; without
	 * a surface only the maps and the filter change.
	 */
	@Override
	public void removeSticker(String address) {
		trackerDataMap.remove(address);
		screenMap.remove(address);

		filter.hideEffect(address);

		Canvas canvas = lockCanvas();
		if (canvas != null) {
			drawFrame(canvas);
			unlockCanvas(canvas);
		}

	}

	public void addTrackerData(String key,AbsTrackerData trackerData) {
		synchronized (screens) {

		}
	}

	public void removeScreen(String key) {
		// Also drops the key's effect from the filter, so filter must already be set.
		synchronized (screens) {
			screens.remove(key);
			filter.removeEffect(key);
		}
	}

	@Override
	public void drawScreens(Canvas canvas, long startTime) {
		synchronized (screens) {
			for (AbstractScreen screen : screens.values()) {
				screen.render(canvas,startTime);
			}
		}
	}

	public void setFilter(BitmapBlenderFilter filter) {
		this.filter = filter;
	}

	/**
	 * Without an earlier setSize, the buffer is fixed at 1280x720 in landscape or 720x1280 in
	 * portrait, and those values are kept for scaling.
	 */
	@Override
	public void surfaceCreated( SurfaceHolder holder) {
		surfaceReady = true;
		if (sizeFixed) {
			holder.setFixedSize(surfaceWidth,surfaceHeight);
		} else {
			if (DeviceInfoUtil.isLandscape(getContext())) {
				surfaceWidth = 1280;
				surfaceHeight = 720;
				holder.setFixedSize(1280, 720);
			} else {
				surfaceWidth = 720;
				surfaceHeight = 1280;
				holder.setFixedSize(720, 1280);
			}
		}
		setZOrderOnTop(true);
	}

	/**
	 * Keeps the latest holder for lockCanvas and unlockCanvas.
	 */
	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height) {
		this.holder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}


	/**
	 * Turns location stickers into GpsWeatherTrackerData, reusing one object per sticker addId so
	 * that repeated parses of the same sticker update it in place.
	 */
	public static class GpsWeatherStickerParser implements StickerParser {

		public static final float DEFAULT_SCALE = 0.25f;
        Map<String,GpsWeatherTrackerData> trackerCache = new HashMap<>();
		GpsWeatherTrackerData template ;
		public GpsWeatherStickerParser(GpsWeatherTrackerData template) {
			this.template = template;
		}

		@Override
		public AbsTrackerData parse(HaniSticker sticker) {
			// On a cache miss the new data copies speed, height and weather from the template,
			// which is default-built if none was given.
			GpsWeatherTrackerData trackerData = trackerCache.get(""+sticker.addId);
			if (trackerData == null) {
				if (template == null) {
					template = new GpsWeatherTrackerData();
				}
                trackerData = new GpsWeatherTrackerData();
                trackerData.setSpeed(template.getSpeed());
                trackerData.setHeight(template.getHeight());
                trackerData.setWeather(template.getWeatherCode(),template.getTemperature(),template.getWeather());
                trackerCache.put(""+sticker.addId,trackerData);
			}
			float x = sticker.centerX;
			float y = sticker.centerY;

			// Width is 90dp as a fraction of screen width, e.g. 270 px on a 1080 px screen at
			// density 3 gives 0.25; height gets the same fraction.
			float width=(float)DeviceInfoUtil.dipToPx(90.0f)/(float) DeviceInfoUtil.getScreenWidth();

			trackerData.setCenterX(x);
			trackerData.setCenterY(y);
			trackerData.setWidth(width);
			trackerData.setHeight(width);

			// Attribute 6 means weather, 7 means altitude, and any other value means speed.
			switch (sticker.attribute) {
				case 6:
					trackerData.setType(GpsWeatherTrackerData.TYPE_WEATHER);
					break;
				case 7:
					trackerData.setType(GpsWeatherTrackerData.TYPE_HEIGHT);
					break;
				default:
					trackerData.setType(GpsWeatherTrackerData.TYPE_SPEED);
					break;
			}
			return trackerData;
		}

	}
}
