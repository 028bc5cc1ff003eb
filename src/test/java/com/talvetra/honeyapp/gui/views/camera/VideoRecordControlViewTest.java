/*
 * Hosts a VideoRecordControlView in a bare activity and records each RecordController callback as
 * a string. It checks which taps reach the controller before and after setBlockTouch(true), and
 * that selecting pager page 2 hides the control.
 */
package com.talvetra.honeyapp.gui.views.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Camera page: the record control's buttons reach the record screen; while recording they are held. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordControlViewTest {

    @Test
    public void buttonsReachTheControllerUnlessRecording() {
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRecordControlView control = new VideoRecordControlView(activity);
        activity.setContentView(control);
        // Callbacks append in call order, so a single toString comparison checks the whole
        // sequence.
        final List<String> calls = new ArrayList<>();
        control.setController(new VideoRecordControlView.RecordController() {
            @Override
            public void onCameraClick() {
                calls.add("camera");
            }

            @Override
            public void onSwitchChanged(boolean newFrontCamera) {
                calls.add("switch front=" + newFrontCamera);
            }

            @Override
            public void onAlbumClick() {
                calls.add("album");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onCancelRecord() {
                calls.add("cancel record");
            }
        });

        control.findViewById(R.id.camera_switch_btn).performClick();
        control.findViewById(R.id.record_camera_btn).performClick();
        control.findViewById(R.id.album_thumbnail_view).performClick();
        // From here on the record button should no longer reach the controller, while the
        // cancel-record button still does.
        control.setBlockTouch(true);
        control.findViewById(R.id.record_camera_btn).performClick();
        control.findViewById(R.id.record_cancel_btn).performClick();

        // Five taps give four entries: the switch tap yields cancel, the record and album taps
        // yield camera and album, and after blocking the record tap yields nothing while the
        // cancel-record tap still reports.
        assertEquals("[cancel, camera, album, cancel record]", calls.toString());
        assertEquals(View.VISIBLE, control.findViewById(R.id.record_cancel_btn).getVisibility());
        // Leaving the camera page of the home pager hides the controls.
        control.onPageSelected(2);
        // INVISIBLE, unlike GONE, keeps the control's space in the layout.
        assertEquals(View.INVISIBLE, control.getVisibility());
    }
}
