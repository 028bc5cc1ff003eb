/*
 * Holds a fixed integer width and height, used by VideoScaleMatrix for both the view and the video
 * size.
 */
package com.talvetra.framework.view.videoviews;

public class IntSize {

	private int width;
	private int height;

	public IntSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
