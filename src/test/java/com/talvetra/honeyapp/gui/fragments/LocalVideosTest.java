/*
 * Drives home's local-video page under Robolectric over six recorded clips written to disk and to
 * the video DB. The static phoneClipAdded controls what MediaProvider, registered under the media
 * store authority, returns: nothing while it is 0, or one extra phone clip. openLocalVideos builds
 * this state, opens home through its deep link and polls until the page lists every clip. Each
 * test then selects, previews, rotates or deletes clips through the views. It checks the files,
 * the DB, the page's list and the month headers. Permission checking flags are cleared before and
 * after every test, and the phone clip is reset after it.
 */
package com.talvetra.honeyapp.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Home's local-video page: choose clips for the editor (at most five), preview, delete and rotate one, delete several. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalVideosTest {

    /** When the phone's own clip was added (s); 0: the phone has none. */
    static long phoneClipAdded;

    /** The phone's media store, which the deletes reach; it lists the phone's own clip. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider started; it holds no state of its
            // own.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With no phone clip, or no projection to build columns from, the query answers null
            // rather than an empty cursor.
            if (phoneClipAdded == 0 || projection == null) return null;
            // The columns follow the caller's projection; RowBuilder.add by column name sets only
            // the columns that the projection holds, so any subset of these five can be asked for.
            MatrixCursor rows = new MatrixCursor(projection);
            // Id 7 lies outside the album clips' ids 1 to 6; DATE_ADDED and DATE_MODIFIED hold
            // phoneClipAdded, which is in seconds.
            rows.newRow().add(MediaStore.Video.Media._ID, 7).add(MediaStore.Video.Media.DATA, "/sdcard/DCIM/phone.mp4")
                    .add(MediaStore.Video.Media.DURATION, 5000).add(MediaStore.Video.Media.DATE_ADDED, phoneClipAdded)
                    .add(MediaStore.Video.Media.DATE_MODIFIED, phoneClipAdded);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same type, video/mp4.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are not stored; the caller gets null back.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Every delete reports one row removed, so the media store side of a clip delete
            // always looks successful.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    private HoneyHomeActivity home;

    @org.junit.After
    public void noPhoneClip() {
        // The field is static: resetting it keeps a later test from seeing the October clip.
        phoneClipAdded = 0;
    }

    /** Permission requests are process-wide: one left unanswered by an earlier test holds up the rest. */
    @org.junit.Before
    @org.junit.After
    public void answeredPermissions() {
        // Clears the checking flag on every PermissionType value, so no request appears to be
        // pending.
        for (com.talvetra.framework.permission.PermissionType type : com.talvetra.framework.permission.PermissionType.values()) {
            type.setChecking(false);
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 400 ms, running the tasks that fall due in that
        // window, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Six recorded clips in the album (and the phone's own clip, if any), home open on its local-video page. */
    private HoneyVideoSelectFragment openLocalVideos() throws Exception {
        // Signs in with a session parsed from JSON, without going through the server.
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Creating the provider with MediaStore.AUTHORITY registers it, so the app's media store
        // queries and deletes reach MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(media);
        File dir = new File(StorageDirs.getVideosPath(), "record");
        dir.mkdirs();
        for (int i = 1; i <= 6; i++) {
            File clip = new File(dir, "clip" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                // 1 KB of zero bytes: the file exists and has a length, but it is not playable.
                out.write(new byte[1024]);
            }
            VideoInfo info = new VideoInfo();
            // Ids 1 to 6, and added and modified times of 1000 times i, so clip6 carries the
            // latest dates.
            info.setId(i);
            info.setVideoPath(clip.getAbsolutePath());
            info.setVideoWidth(720);
            info.setVideoHeight(1280);
            info.setVideoDuration(5000);
            info.setVideoDateAdded(1000L * i);
            info.setVideoDateModified(1000L * i);
            DBHelperFactory.VIDEO_INFO_HELPER.getDb().insert(info);
        }
        // The deep link home opens with, as a link from outside the app would.
        home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        idle();
        VideoControllerActivityTest.tap(home.findViewById(R.id.album_thumbnail_view));
        HoneyVideoSelectFragment page = null;
        // Deadline of 30 seconds; past it the loop stops and the assertions below report what was
        // reached.
        long end = System.currentTimeMillis() + 30000;
        // Six album clips, plus one when the phone has its own clip.
        int clips = phoneClipAdded == 0 ? 6 : 7;
        // Loops until the fragment exists and both its data list and its on-screen cells reach the
        // count, because the list loads before the RecyclerView lays out its cells.
        while (System.currentTimeMillis() < end && (page == null || page.videoList.size() < clips || items(page).size() < clips)) {
            idle();
            Thread.sleep(20);
            // The fragment list is scanned again on each pass, because the page is added only
            // after the tap is handled.
            for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof HoneyVideoSelectFragment) page = (HoneyVideoSelectFragment) f;
            }
        }
        assertNotNull(page);
        assertEquals(clips, items(page).size());
        return page;
    }

    /** The clips' cells on screen, newest first. */
    private static List<View> items(HoneyVideoSelectFragment page) {
        List<View> cells = new ArrayList<>();
        // Before the page has a view, the answer is an empty list, so the polling loop keeps going
        // instead of failing.
        if (page.getView() == null) return cells;
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.video_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the laid-out children that hold a select_index view count as clip cells; month
            // header rows have none.
            if (list.getChildAt(i).findViewById(R.id.select_index) != null) cells.add(list.getChildAt(i));
        }
        return cells;
    }

    @Test
    public void choosesAtMostFiveClipsForTheEditor() throws Exception {
        HoneyVideoSelectFragment page = openLocalVideos();
        List<View> cells = items(page);
        // each cell shows its clip's length, the page how many clips there are
        assertEquals("0:05", ((android.widget.TextView) cells.get(0).findViewById(R.id.video_duration)).getText().toString());
        View hint = page.getView().findViewById(R.id.video_select_hint);
        // With phoneClipAdded at 0 the phone count reads 0 and the album count reads 6.
        assertTrue(((android.widget.TextView) hint).getText().toString().startsWith("0 phone videos, 6 Honey videos ("));
        int[] hintAt = new int[2], cellAt = new int[2];
        hint.getLocationInWindow(hintAt);
        cells.get(0).getLocationInWindow(cellAt);
        // The hint's bottom edge lies at or above the first cell's top edge, so the two do not
        // overlap.
        assertTrue(hintAt[1] + hint.getHeight() <= cellAt[1]);
        for (View cell : cells) {
            // Running the looper between taps lets each selection settle before the next one.
            idle();
            cell.findViewById(R.id.select_index).performClick();
        }
        // Six taps leave five selected: the sixth is refused and a toast is shown.
        assertEquals(5, page.adapter.getSelectedVideos().size());
        // The app's toaster shows its own view, one for all texts: it is read before the looper runs what
        // other requests post.
        assertEquals(home.getString(R.string.honey_video_select_too_much, 5),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview)).getText().toString());

        page.nextButton.performClick();
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoControllerActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the five selected clips as a serializable list under "edit_video".
        assertEquals(5, ((List<?>) editor.getSerializableExtra("edit_video")).size());
    }

    @Test
    public void previewRotatesThenDeletesOneClip() throws Exception {
        HoneyVideoSelectFragment page = openLocalVideos();
        // The first clip is captured before the delete, so its path can be checked afterwards.
        VideoInfo first = page.videoList.get(0);
        items(page).get(0).findViewById(R.id.video_cover).performClick();
        idle();
        HoneyLocalVideoPlayDialogFragment preview =
                (HoneyLocalVideoPlayDialogFragment) page.getChildFragmentManager().findFragmentByTag("videoPlay");
        assertNotNull(preview);
        idle();

        preview.getView().findViewById(R.id.rotate_button).performClick();
        // One tap of rotate turns the card to -90 degrees.
        assertEquals(-90f, preview.cardView.getRotation(), 0.01f);

        preview.getView().findViewById(R.id.video_more_btn).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list_halert);
        // Item 0 of the more menu is the delete entry; it opens a confirm dialog, which becomes
        // the latest dialog.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        HalfAlertDialog confirm = (HalfAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive_halert).performClick();
        idle();

        assertFalse(new File(first.getVideoPath()).exists());
        assertEquals(5, VideoScanner.loadVideoInfosFromDb(home).size());
        // The file, the DB row and the page's entry all go: six becomes five in each.
        assertEquals(5, page.videoList.size());
    }

    @Test
    public void batchModeDeletesTheCheckedClips() throws Exception {
        HoneyVideoSelectFragment page = openLocalVideos();
        home.findViewById(R.id.right_batch_btn).performClick();
        idle();
        // Mode 1 is batch mode, in which select_index toggles a check; mode 0 is restored after
        // the delete.
        assertEquals(1, page.adapter.getMode());
        List<View> cells = items(page);
        // Checks the first two cells.
        cells.get(0).findViewById(R.id.select_index).performClick();
        cells.get(1).findViewById(R.id.select_index).performClick();
        idle();

        home.findViewById(R.id.right_delete_btn).performClick();
        idle();

        assertEquals(0, page.adapter.getMode());
        // Six minus the two checked clips leaves four, in the list and in the DB.
        assertEquals(4, page.videoList.size());
        assertEquals(4, VideoScanner.loadVideoInfosFromDb(home).size());
    }

    @Test
    public void phoneClipFromOctoberShowsItsMonthHeader() throws Exception {
        // the phone's clock reads 1 January 1970: its clip from October is of the year before
        Calendar october = Calendar.getInstance();
        // set(year, month, day) keeps the current time of day; 15 October 1969 falls before the
        // epoch, so the millisecond value is negative.
        october.set(1969, Calendar.OCTOBER, 15);
        // Dividing by 1000 yields a negative but nonzero number of seconds, so the provider
        // returns the phone clip.
        phoneClipAdded = october.getTimeInMillis() / 1000;
        // With the phone clip present, openLocalVideos waits for seven clips.
        HoneyVideoSelectFragment page = openLocalVideos();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.video_list);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.group_name);
            if (name != null) headers.add(((android.widget.TextView) name).getText().toString());
        }
        // Exactly one header is laid out, and it reads the month and year of the phone clip.
        assertEquals(java.util.Collections.singletonList("October, 1969"), headers);
    }
}
