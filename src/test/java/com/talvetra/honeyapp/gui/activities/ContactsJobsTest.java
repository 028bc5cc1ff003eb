/*
 * Exercises the search screen's footer: a contacts dialog that reads the phone's address book from
 * a test ContentProvider, matches numbers against users on a local API server, and offers Follow
 * for matched users and an SMS invite for the rest, plus the WeChat invite. Each test registers
 * alice under the number Alice's contact carries and signs in as me. The address book and
 * permissions are set up before the activity is built; the dialog is opened from the footer and
 * polled until rows appear. Results are checked on the server's user records and on the intents
 * started.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.gui.fragments.ContactsDialogFragment;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;

/** Search's footer: phone contacts matched on the server (follow them, invite the others by SMS), and the WeChat invite. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /** The phone's address book: Alice (on the app) and Carol (not), as the contacts provider's data rows. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{"raw_contact_id", "mimetype", "data1", "data2"});
            rows.addRow(new Object[]{1, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Alice", null});
            // The same number alice registers with in signIn, written with the +86 prefix and
            // spaces.
            rows.addRow(new Object[]{1, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+86 138 0000 0031", CommonDataKinds.Phone.TYPE_MOBILE});
            rows.addRow(new Object[]{2, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Carol", null});
            // No user registers with Carol's number, so her row carries the invite button.
            rows.addRow(new Object[]{2, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+86 139 0000 0032", CommonDataKinds.Phone.TYPE_MOBILE});
            return rows;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write methods do nothing, as
         * the tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A grown address book: Alice and Carol, then 62 more contacts under three names by turns. */
    public static class BigAddressBook extends AddressBook {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Keeps Alice's and Carol's rows first and appends after them; the cast holds because
            // AddressBook builds a MatrixCursor.
            MatrixCursor rows = (MatrixCursor) super.query(uri, projection, selection, args, sort);
            // i runs 3..64, giving raw ids 3 to 64 (62 contacts) after Alice (1) and Carol (2);
            // names cycle by i % 3, so i=3 is Bob, 4 Dan, 5 Eve, and each name recurs many times.
            for (int i = 3; i < 65; i++) {
                rows.addRow(new Object[]{i, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, new String[]{"Bob", "Dan", "Eve"}[i % 3], null});
                // Numbers are built from 1000+i, so i=3 gives +86 13700001003 and no two contacts
                // share one.
                rows.addRow(new Object[]{i, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+86 1370000" + (1000 + i), CommonDataKinds.Phone.TYPE_MOBILE});
            }
            return rows;
        }
    }

    private ApiServer server;
    private String alice;

    @Before
    public void signIn() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // Registered first so alice's id is known for the following check.
        alice = register(server, "13800000031:+86", "alice").getMomoid();
        // The signed-in user is me, whose name opens the SMS body checked later.
        UserManager.getInstance().login(register(server, "13800000033:+86", "me"));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    private static RecyclerView contactList(HoneySearchActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose dialog exists counts; before it shows this returns null, which
            // row treats as no match, so waitFor keeps polling.
            if (f instanceof ContactsDialogFragment && ((DialogFragment) f).getDialog() != null) {
                View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                // Measured and laid out at 720×1280 px on each call, so the RecyclerView attaches
                // the rows that row then scans.
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 720, 1280);
                return (RecyclerView) root.findViewById(R.id.contact_list);
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String name) {
        // Only attached children are scanned, so a row outside the laid-out area is not found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.name_tv);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void contactsOnTheAppCanBeFollowedAndTheOthersInvitedBySms() throws Exception {
        // The provider and permissions must be in place before the activity is built and the
        // dialog reads contacts.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();
        search.mHoneySearchFooterView.findViewById(R.id.txl_item_layout).performClick();
        waitFor(() -> row(contactList(search), "Carol") != null);

        View aliceRow = row(contactList(search), "Alice");
        assertNotNull(aliceRow);
        assertEquals("alice", ((TextView) aliceRow.findViewById(R.id.introduce_tv)).getText().toString());
        aliceRow.findViewById(R.id.unfollowed_btn).performClick();
        // The follow is checked on the server: me's following list gains alice's id.
        waitFor(() -> server.user(UserManager.getInstance().getUserId()).following.contains(alice));

        row(contactList(search), "Carol").findViewById(R.id.invite_btn).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent sms = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The spaces in Carol's stored number are gone in the smsto URI.
        assertEquals("smsto:+8613900000032", sms.getDataString());
        // The body carries the test server's base URL, so the invite link points at it.
        assertEquals("me invites you to join: " + server.baseUrl() + "/invite/" + UserManager.getInstance().getUserId(),
                sms.getStringExtra("sms_body"));
    }

    @Test
    public void aBookThatHoldsANameTwiceIsStillMatched() throws Exception {
        Robolectric.setupContentProvider(BigAddressBook.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();
        search.mHoneySearchFooterView.findViewById(R.id.txl_item_layout).performClick();
        // Waits for Alice rather than Carol, since the check is her match among the many repeated
        // names.
        waitFor(() -> row(contactList(search), "Alice") != null);
        TextView intro = (TextView) row(contactList(search), "Alice").findViewById(R.id.introduce_tv);
        assertNotNull("Alice is matched as on the app", intro);
        assertEquals("alice", intro.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactRowsReadOnTheDialogsOwnGround() throws Exception {
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        // Reaches search as a user would: signed in from the splash, home's record button, then
        // the timeline's go button, each activity built from the intent the one before it started.
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                TestSupport.signInFromSplash(server, "13800000033")).setup().get();
        FeedJobsTest.allowNavigation();
        VideoControllerActivityTest.tap(home.findViewById(R.id.record_camera_btn));
        HoneyTimelineListActivity timeline = Robolectric.buildActivity(HoneyTimelineListActivity.class,
                FeedJobsTest.nextStarted()).setup().get();
        FeedJobsTest.allowNavigation();
        VideoControllerActivityTest.tap(timeline.findViewById(R.id.go_btn));
        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class,
                FeedJobsTest.nextStarted()).setup().get();
        VideoControllerActivityTest.tap(search.mHoneySearchFooterView.findViewById(R.id.txl_item_layout));
        waitFor(() -> row(contactList(search), "Carol") != null);

        // the dialog's window is see-through: what it draws by itself, beside each name, is its ground
        RecyclerView list = contactList(search);
        // One drawing of the dialog's root, in native graphics mode, supplies every pixel checked
        // below.
        android.graphics.Bitmap drawn = Screens.draw(list.getRootView());
        for (String name : new String[]{"Alice", "Carol"}) {
            TextView text = (TextView) row(list, name).findViewById(R.id.name_tv);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            // Samples 8 px past the end of the name's first line, at half the text's height, where
            // only the row's background is drawn.
            int ground = drawn.getPixel(at[0] + (int) text.getLayout().getLineWidth(0) + 8, at[1] + text.getHeight() / 2);
            // Alpha 255 means the ground is opaque, so the contrast below is measured against what
            // the dialog itself draws.
            assertEquals(name, 255, Color.alpha(ground));
            assertTrue(name, ColorUtils.calculateContrast(text.getCurrentTextColor(), ground) >= 4.5); // WCAG's for text
        }
        // Carol is not on the app: her Invite's text reads on the button's own ground (its padding), and a tap still sends the SMS
        TextView invite = (TextView) row(list, "Carol").findViewById(R.id.invite_btn);
        int[] at = new int[2];
        invite.getLocationInWindow(at);
        // Half the left padding lies inside the button but left of its text, so this pixel is the
        // button's own background.
        int ground = drawn.getPixel(at[0] + invite.getPaddingLeft() / 2, at[1] + invite.getHeight() / 2);
        double contrast = ColorUtils.calculateContrast(invite.getCurrentTextColor(), ground);
        assertTrue("Invite " + contrast, contrast >= 4.5);
        VideoControllerActivityTest.tap(invite);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("smsto:+8613900000032", shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void weixinInviteGoesToWechatOncePerTwoSeconds() throws Exception {
        // Installing a package under WeChat's name makes it present on the shadow device.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();
        View invite = search.mHoneySearchFooterView.findViewById(R.id.weixin_item_layout);
        // the screen lets one invite through every 2 s, counted from 0: Robolectric's clock starts near 0
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Two clicks in a row fall inside one 2 s window, so the test expects a single started
        // activity.
        invite.performClick();
        invite.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra("_wxapi_basereq_transaction").endsWith("text"));
        // After 300 ms and a main-looper idle, a delayed second start would have been posted; none
        // is found.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
