package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorviria.hanimedia.draft.VideoItem;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.media.device.RecordManager;

import java.util.Locale;

/**
 * The bottom of the camera page: the record button, the recorded time, the camera switch, the album
 * thumbnails of the videos recorded so far, and the buttons that open the album and the camera.
 * Clicks go to the RecordController that the record screen sets. It follows the home pager: it shows
 * on the camera page and fades out as the pager leaves it.
 */
public class VideoRecordControlView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /** The camera page of the home pager (HoneyHomeActivity.PAGE_INDEX_CAMERA). */
    private static final int CAMERA_PAGE = 1;

    /** What the record screen does for the buttons of this view. */
    public interface RecordController {
        void onCameraClick();

        void onSwitchChanged(boolean newFrontCamera);

        void onAlbumClick();

        void onCancel();

        void onCancelRecord();
    }

    public interface AlbumThumbnailListener {
        void onThumbnailVideoSelected(VideoItem v);

        void onThumbnailClick();
    }

    private VideoRecordProgressButton recordButton;
    private TextView timeRecordView;
    private View cameraSwitch;
    private View cancelRecordButton;
    private View cameraButton;
    private AlbumThumbnailPreviewView thumbnailAlbumView;

    private RecordController controller;
    private AlbumThumbnailListener albumThumbnailListener;
    private boolean supportFrontCamera = true;
    private boolean blockTouch;
    private boolean registered;

    public VideoRecordControlView(Context context) {
        this(context, null);
    }

    public VideoRecordControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecordControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.honey_view_record_control, this, true);
        recordButton = (VideoRecordProgressButton) findViewById(R.id.record_btn);
        timeRecordView = (TextView) findViewById(R.id.record_time_tv);
        cameraSwitch = findViewById(R.id.camera_switch_btn);
        cancelRecordButton = findViewById(R.id.record_cancel_btn);
        cameraButton = findViewById(R.id.record_camera_btn);
        thumbnailAlbumView = (AlbumThumbnailPreviewView) findViewById(R.id.album_thumbnail_view);
        OnClickListener forwarder = RecordControlClickForwarder.create(this);
        cameraSwitch.setOnClickListener(forwarder);
        cancelRecordButton.setOnClickListener(forwarder);
        cameraButton.setOnClickListener(forwarder);
        thumbnailAlbumView.setOnClickListener(forwarder);
    }

    /** Tells the clicked views apart and hands each click to the controller. */
    void handleClick(View view) {
        if (controller == null) {
            return;
        }
        if (view == cancelRecordButton) {
            controller.onCancelRecord();
            return;
        }
        if (blockTouch) {
            return;
        }
        if (view == cameraSwitch) {
            controller.onCancel();
        } else if (view == cameraButton) {
            controller.onCameraClick();
        } else if (view == thumbnailAlbumView) {
            if (albumThumbnailListener != null) {
                albumThumbnailListener.onThumbnailClick();
            }
            controller.onAlbumClick();
        }
    }

    public void registerEvents() {
        registered = true;
    }

    public void unregisterEvents() {
        registered = false;
        albumThumbnailListener = null;
    }

    public void setController(RecordController controller) {
        this.controller = controller;
    }

    public void setRecordButtonListener(VideoRecordProgressButton.StateChangedListener listener) {
        recordButton.setStateChangedListener(listener);
    }

    public void setAlbumThumbnailListener(AlbumThumbnailListener listener) {
        this.albumThumbnailListener = listener;
    }

    public VideoRecordProgressButton getRecordButton() {
        return recordButton;
    }

    public TextView getmTimeRecordView() {
        return timeRecordView;
    }

    public AlbumThumbnailPreviewView getThumbnailAlbumView() {
        return thumbnailAlbumView;
    }

    /** Where the album thumbnails stand on the screen, for the recorded video to fly into. */
    public void setAlbumGlobalVisibleRect(Rect rect) {
        thumbnailAlbumView.getGlobalVisibleRect(rect);
    }

    /** A recorded video joins the album thumbnails. */
    public void setThumbnailVideo(VideoItem item) {
        thumbnailAlbumView.addVideoItem(item);
        if (registered && albumThumbnailListener != null) {
            albumThumbnailListener.onThumbnailVideoSelected(item);
        }
    }

    /** AR mode hides the album and the camera button; the record button stays. */
    public void hideRecordMode(boolean isAr) {
        thumbnailAlbumView.setVisibility(INVISIBLE);
        cameraButton.setVisibility(INVISIBLE);
        recordButton.resetState(isAr);
    }

    public void showRecordMode(boolean isAr) {
        thumbnailAlbumView.setVisibility(VISIBLE);
        cameraButton.setVisibility(VISIBLE);
        recordButton.resetState(isAr);
    }

    public void hideCameraSwitch() {
        cameraSwitch.setVisibility(INVISIBLE);
    }

    public void showCameraSwitch() {
        cameraSwitch.setVisibility(supportFrontCamera ? VISIBLE : INVISIBLE);
    }

    public void setSupportFrontCamera(boolean support) {
        supportFrontCamera = support;
        showCameraSwitch();
    }

    public void setBtnEnable(boolean enable) {
        recordButton.setEnabled(enable);
    }

    /** While recording, clicks on the other buttons are dropped and the cancel button shows. */
    public void setBlockTouch(boolean block) {
        blockTouch = block;
        cancelRecordButton.setVisibility(block ? VISIBLE : INVISIBLE);
    }

    public void setRecordTime(long recordTimeMs) {
        long seconds = recordTimeMs / 1000;
        timeRecordView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        recordButton.setRecordTime(recordTimeMs);
    }

    public void resetRecordButton() {
        recordButton.resetProgress();
    }

    public void resetRecordUi() {
        setBlockTouch(false);
        setRecordTime(0L);
        timeRecordView.setVisibility(INVISIBLE);
        resetRecordButton();
        showCameraSwitch();
    }

    /** The buttons turn with the phone; the bar itself stays. */
    public void applyOrientation(RecordManager.OrientationChangedListener.Orientation orientation) {
        float rotation = -orientation.getDegree();
        cameraSwitch.setRotation(rotation);
        cameraButton.setRotation(rotation);
        timeRecordView.setRotation(rotation);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float distance = Math.abs(position + positionOffset - CAMERA_PAGE);
        setAlpha(Math.max(0f, 1f - distance));
        setVisibility(distance < 1f ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onPageSelected(int position) {
        setAlpha(position == CAMERA_PAGE ? 1f : 0f);
        setVisibility(position == CAMERA_PAGE ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
