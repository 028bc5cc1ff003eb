/*
 * Checks the timeline's first-use tip. The first set-up of the activity shows a popup with text
 * once the looper has advanced, and it clears the first-use record for the slide key. A second
 * set-up leaves that same popup as the latest one, still dismissed, so no new tip was shown. The
 * test needs the key to be unrecorded when it starts.
 */
package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.kit.FirstUseRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The timeline's first-use tip: shown on the first visit (TipsPopup), recorded in FirstUseRecords, not shown again. */
@RunWith(RobolectricTestRunner.class)
public class SlideTipFirstUseTest {

    @Test
    public void slideTipShowsOnlyOnFirstUse() {
        assertTrue(FirstUseRecords.isFirstUse(FirstUseRecords.KEY_RECOMMEND_SLIDE));
        Robolectric.buildActivity(HoneyTimelineListActivity.class).setup();
        // Advancing the main looper by 600 ms lets any task posted with a delay, such as the tip's
        // display, run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        TextView text = (TextView) tip.getContentView().findViewById(R.id.tv_tips_content_htips);
        assertTrue(text.getText().length() > 0);
        // Showing the tip is what records the first use, so the key already reads as used.
        assertFalse(FirstUseRecords.isFirstUse(FirstUseRecords.KEY_RECOMMEND_SLIDE));
        tip.dismiss();

        Robolectric.buildActivity(HoneyTimelineListActivity.class).setup();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The same popup is still the latest, so the second visit created no new one.
        assertSame(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(tip.isShowing());
    }
}
