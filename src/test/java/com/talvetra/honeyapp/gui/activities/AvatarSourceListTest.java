/*
 * Opens HoneySettingActivity, clicks the avatar row and checks that the ListAlertDialog shows one
 * row for each item of the honey_choose_phote array. It then clicks the second row, the album, and
 * follows the resulting intent into HoneyPickImageActivity, which starts an ACTION_PICK on the
 * external image store as soon as it is set up.
 */
package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings' avatar row offers camera or album in a ListAlertDialog; the album opens the image picker, which asks the gallery for a photo. */
@RunWith(RobolectricTestRunner.class)
public class AvatarSourceListTest {

    @Test
    public void albumItemOpensThePickerOnTheGallery() {
        HoneySettingActivity settings = Robolectric.buildActivity(HoneySettingActivity.class).setup().get();
        settings.findViewById(R.id.avatar_layout).performClick();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ListAlertDialog);
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.lv_list_halert);
        String[] items = settings.getResources().getStringArray(R.array.honey_choose_phote);
        // The adapter has one row per string in the array.
        assertEquals(items.length, list.getAdapter().getCount());
        // getView builds the row at position 1; its text view must show items[1].
        TextView album = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.etv_msg_item_list_halert);
        assertEquals(items[1], album.getText().toString());

        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // Choosing an item dismisses the list dialog.
        assertFalse(dialog.isShowing());

        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(HoneyPickImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The default passed is true, so reading false means the intent carries KEY_CAMERA
        // explicitly set to false.
        assertFalse(pick.intent.getBooleanExtra(HoneyPickImageActivity.KEY_CAMERA, true));
        assertEquals(HoneyPickImageActivity.ACT_RES_LOCAL_PHOTOS, pick.requestCode);

        // The picker is built from the very intent the settings screen started, so it sees the
        // same extras.
        HoneyPickImageActivity picker = Robolectric.buildActivity(HoneyPickImageActivity.class, pick.intent).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
    }
}
