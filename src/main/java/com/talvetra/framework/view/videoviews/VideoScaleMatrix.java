/*
 * Builds a Matrix that places a video of one size inside a view of another for a chosen
 * ScalableType. All scale factors are relative to the view size: 1 means content at view size, so
 * a scale of video/view gives the video's own pixel size. Each mode computes x and y factors and
 * passes them to createPivotMatrix, which picks the fixed point in view coordinates from a
 * VideoAlignment. Sizes are divided as floats, so a zero size yields Infinity or NaN rather than
 * an exception.
 */
package com.talvetra.framework.view.videoviews;

import android.graphics.Matrix;
import com.talvetra.honeyapp.player.ScalableType;

public class VideoScaleMatrix {

	private IntSize viewSize;
	private IntSize videoSize;

	public VideoScaleMatrix(IntSize viewSize, IntSize videoSize) {
		this.viewSize = viewSize;
		this.videoSize = videoSize;
	}

	public Matrix getScaleMatrix(ScalableType scalableType) {
		Matrix matrix = null;
		// A null type throws NullPointerException at this switch, and any value without a case
		// returns null.
		switch ( scalableType ) {

		case NONE:
			matrix = createOriginalMatrix();
			break;

		case FIT_XY:
			matrix = createFitXyMatrix();			
			break;

		case FIT_START:
			matrix = createFitStartMatrix();
			break;

		case FIT_CENTER:
			matrix = createFitCenterMatrix();
			break;

		case FIT_END:
			matrix = createFitEndMatrix();
			break;

		case LEFT_TOP:
			matrix = createActualSizeMatrix(VideoAlignment.LEFT_TOP);
			break;

		case LEFT_CENTER:
			matrix = createActualSizeMatrix(VideoAlignment.LEFT_CENTER);
			break;

		case LEFT_BOTTOM:
			matrix = createActualSizeMatrix(VideoAlignment.LEFT_BOTTOM);
			break;

		case CENTER_TOP:
			matrix = createActualSizeMatrix(VideoAlignment.CENTER_TOP);
			break;

		case CENTER:
			matrix = createActualSizeMatrix(VideoAlignment.CENTER);
			break;

		case CENTER_BOTTOM:
			matrix = createActualSizeMatrix(VideoAlignment.CENTER_BOTTOM);
			break;

		case RIGHT_TOP:
			matrix = createActualSizeMatrix(VideoAlignment.RIGHT_TOP);
			break;

		case RIGHT_CENTER:
			matrix = createActualSizeMatrix(VideoAlignment.RIGHT_CENTER);
			break;

		case RIGHT_BOTTOM:
			matrix = createActualSizeMatrix(VideoAlignment.RIGHT_BOTTOM);
			break;

		case LEFT_TOP_CROP:
			matrix = createCropMatrix(VideoAlignment.LEFT_TOP);
			break;

		case LEFT_CENTER_CROP:
			matrix = createCropMatrix(VideoAlignment.LEFT_CENTER);
			break;

		case LEFT_BOTTOM_CROP:
			matrix = createCropMatrix(VideoAlignment.LEFT_BOTTOM);
			break;

		case CENTER_TOP_CROP:
			matrix = createCropMatrix(VideoAlignment.CENTER_TOP);
			break;

		case CENTER_CROP:
			matrix = createCropMatrix(VideoAlignment.CENTER);
			break;

		case CENTER_BOTTOM_CROP:
			matrix = createCropMatrix(VideoAlignment.CENTER_BOTTOM);
			break;

		case RIGHT_TOP_CROP:
			matrix = createCropMatrix(VideoAlignment.RIGHT_TOP);
			break;

		case RIGHT_CENTER_CROP:
			matrix = createCropMatrix(VideoAlignment.RIGHT_CENTER);
			break;

		case RIGHT_BOTTOM_CROP:
			matrix = createCropMatrix(VideoAlignment.RIGHT_BOTTOM);
			break;

		case START_INSIDE:
			matrix = createStartInsideMatrix();
			break;

		case CENTER_INSIDE:
			matrix = createCenterInsideMatrix();
			break;

		case END_INSIDE:
			matrix = createEndInsideMatrix();
			break;

		default:
			break;
		}

		return matrix;
	}

	private Matrix createScaleMatrix(float sx, float sy, float px, float py) {
		Matrix matrix = new Matrix();
		matrix.setScale(sx, sy, px, py);
		return matrix;
	}

	private Matrix createPivotMatrix(float sx, float sy, VideoAlignment pivotPoint) {
		Matrix matrix = null;
		// The pivot is the view point that stays fixed while scaling, so the content stays
		// anchored at that edge or corner. For example, RIGHT_BOTTOM uses (width, height).
		switch ( pivotPoint ) {

		case LEFT_TOP:
			matrix = createScaleMatrix(sx, sy, 0, 0);
			break;

		case LEFT_CENTER:
			matrix = createScaleMatrix(sx, sy, 0, viewSize.getHeight() / 2.0f);
			break;

		case LEFT_BOTTOM:
			matrix = createScaleMatrix(sx, sy, 0, viewSize.getHeight());
			break;

		case CENTER_TOP:
			matrix = createScaleMatrix(sx, sy, viewSize.getWidth() / 2.0f, 0);
			break;

		case CENTER:
			matrix = createScaleMatrix(sx, sy, viewSize.getWidth() / 2.0f, viewSize.getHeight() / 2.0f);
			break;

		case CENTER_BOTTOM:
			matrix = createScaleMatrix(sx, sy, viewSize.getWidth() / 2.0f, viewSize.getHeight());
			break;

		case RIGHT_TOP:
			matrix = createScaleMatrix(sx, sy, viewSize.getWidth(), 0);
			break;

		case RIGHT_CENTER:
			matrix = createScaleMatrix(sx, sy, viewSize.getWidth(), viewSize.getHeight() / 2.0f);
			break;

		case RIGHT_BOTTOM:
			matrix = createScaleMatrix(sx, sy, viewSize.getWidth(), viewSize.getHeight());
			break;

		default:
			throw new IllegalArgumentException("Illegal PivotPoint");
		}

		return matrix;
	}

	// SCALE_TYPE_NONE : 왼쪽상단에 붙여 놓는다.
	private Matrix createOriginalMatrix() {
		// Scales the content from view size to the video's own size. A 540x960 video in a
		// 1080x1920 view gives sx = sy = 0.5, pinned at the top-left.
		float sx = videoSize.getWidth() / (float) viewSize.getWidth();
		float sy = videoSize.getHeight() / (float) viewSize.getHeight();

		return createPivotMatrix(sx, sy, VideoAlignment.LEFT_TOP);
	}

	// 비율 무시하고 View에 맞춤.
	private Matrix createFitXyMatrix() {
		// A factor of 1 leaves the content stretched to the full view, whatever the video's aspect
		// ratio.
		return createPivotMatrix(1.0f, 1.0f, VideoAlignment.LEFT_TOP);
	}

	private Matrix createFitMatrix(VideoAlignment pivotPoint) {
		// Uses the smaller view/video ratio so the whole video fits, then expresses it relative to
		// the view. For a 2000x1000 video in a 1000x1000 view: sx1 = 0.5, sy1 = 1, s1 = 0.5, so sx
		// = 1 and sy = 0.5, giving 1000x500 content.
		float sx1 = viewSize.getWidth() / (float) videoSize.getWidth();
		float sy1 = viewSize.getHeight() / (float) videoSize.getHeight();
		float s1 = Math.min(sx1, sy1);

		float sx = s1 / sx1;
		float sy = s1 / sy1;

		return createPivotMatrix(sx, sy, pivotPoint);
	}

	// 비율을 유지하며 View 안에 맞춤
	private Matrix createFitStartMatrix() {
		return createFitMatrix(VideoAlignment.LEFT_TOP);
	}

	private Matrix createFitCenterMatrix() {
		return createFitMatrix(VideoAlignment.CENTER);
	}

	// fit end
	private Matrix createFitEndMatrix() {
		return createFitMatrix(VideoAlignment.RIGHT_BOTTOM);
	}

	private Matrix createActualSizeMatrix(VideoAlignment pivotPoint) {
		// Same factors as createOriginalMatrix, but the anchor is chosen by the caller.
		float sx = videoSize.getWidth() / (float) viewSize.getWidth();
		float sy = videoSize.getHeight() / (float) viewSize.getHeight();

		return createPivotMatrix(sx, sy, pivotPoint);
	}

	// crop은 비율을 유지하며 View를 가득 채움 (넘치는 부분은 잘림)
	private Matrix createCropMatrix(VideoAlignment pivotPoint) {
		// Uses the larger ratio so the video covers the whole view. With the same 2000x1000 video
		// in a 1000x1000 view, s1 = 1, sx = 2 and sy = 1, giving 2000x1000 content that overflows
		// sideways.
		float sx1 = viewSize.getWidth() / (float) videoSize.getWidth();
		float sy1 = viewSize.getHeight() / (float) videoSize.getHeight();
		float s1 = Math.max(sx1, sy1);

		float sx = s1 / sx1;
		float sy = s1 / sy1;

		return createPivotMatrix(sx, sy, pivotPoint);
	}

	// START_INSIDE : Video 원본 크기가 View보다 클 경우 FIT_START와 동일,
	// Video 원본 크기가 View와 같거나 작을 경우 왼쪽위에 붙여놓기
	private Matrix createStartInsideMatrix() {

		Matrix matrix;
		// Actual size is chosen only when both dimensions fit; if either one is larger, the video
		// is scaled down to fit.
		if ( videoSize.getWidth() <= viewSize.getWidth() && videoSize.getHeight() <= viewSize.getHeight() ) {
			matrix = createActualSizeMatrix(VideoAlignment.LEFT_TOP);
		} else {
			matrix = createFitStartMatrix();
		}

		return matrix;
	}

	// CENTER_INSIDE : Video 원본 크기가 View보다 클 경우 FIT_CENTER와 동일,
	// Video 원본 크기가 View와 같거나 작을 경우 중앙에 붙여놓기
	private Matrix createCenterInsideMatrix() {

		Matrix matrix;
		if ( videoSize.getWidth() <= viewSize.getWidth() && videoSize.getHeight() <= viewSize.getHeight() ) {
			matrix = createActualSizeMatrix(VideoAlignment.CENTER);
		} else {
			matrix = createFitCenterMatrix();
		}

		return matrix;
	}

	// END_INSIDE : Video 원본 크기가 View보다 클 경우 FIT_END와 동일,
	// Video 원본 크기가 View와 같거나 작을 경우 우측아래에 붙여놓기
	private Matrix createEndInsideMatrix() {

		Matrix matrix;
		if ( videoSize.getWidth() <= viewSize.getWidth() && videoSize.getHeight() <= viewSize.getHeight() ) {
			matrix = createActualSizeMatrix(VideoAlignment.RIGHT_BOTTOM);
		} else {
			matrix = createFitEndMatrix();
		}

		return matrix;
	}

}
