/*
 * With contacts and SMS permissions granted, tapping the contacts row in the search footer must
 * show a LoadingDialog whose text is the loading_press string.
 */
package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Search's "contacts" row, with contacts and SMS allowed, shows the LoadingDialog while the address book is matched. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsLoadingTest {

    @Test
    public void contactsRowShowsLoading() {
        // With these permissions granted up front, no permission prompt stands between the tap and
        // the loading dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();

        search.mHoneySearchFooterView.findViewById(R.id.txl_item_layout).performClick();
        // Runs the work the click queued on the main thread, which includes showing the dialog.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // the contacts task may already have closed it; it was shown
        assertTrue(dialog instanceof LoadingDialog);
        // The dialog's text is checked against the app's own string resource rather than a
        // literal.
        assertEquals(search.getString(R.string.loading_press),
                ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
    }
}
