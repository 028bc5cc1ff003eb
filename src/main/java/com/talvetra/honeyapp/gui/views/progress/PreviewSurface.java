/*
 * Contract for a sticker preview surface: canvas locking, sizing, binding a BitmapBlenderFilter,
 * drawing and removing stickers by address, and extra screen effects keyed by track id. Sticker
 * parsers are registered per integer attribute and turn a HaniSticker into tracker data.
 */
package com.talvetra.honeyapp.gui.views.progress;

import android.graphics.Canvas;

import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;

public interface PreviewSurface {

	public Canvas lockCanvas();
	public void unlockCanvas(Canvas canvas);

	public void setSize(int width, int height);
	/**
	 * Implementations that extend View already get getWidth and getHeight from it.
	 */
	public int getWidth();
	public int getHeight();

	public void setFilter(BitmapBlenderFilter filter);
	public void drawSticker(String address, HaniSticker sticker);
	public void removeSticker(String address);
	public void setRenderTime(long renderTime);

	public void registerStickerParser(int attribute, StickerParser parser);

	interface StickerParser {
		AbsTrackerData parse(HaniSticker sticker);
	}


	public void clearAll();

	void setLayoutSize(int measuredWidth, int measuredHeight);

	public void addTrackerData(String trackId,AbsTrackerData data);

	public void removeScreen(String trackId);

	public void drawScreens(Canvas canvas, long renderTime);
}
