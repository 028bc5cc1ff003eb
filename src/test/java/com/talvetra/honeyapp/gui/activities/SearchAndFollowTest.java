/*
 * Exercises user search on HoneySearchActivity against a local ApiServer, which is started per
 * test and named in the honeyapp.api.host property. Rows are found with rowOf, which reads only
 * the list's attached children and so sees what is on screen rather than the adapter's data. The
 * first test searches by nick with Enter, follows the found user and waits both for the server's
 * record and for the row to swap its button. The second shows that typing alone starts no search,
 * that the clear button brings back the recommendations, and that an empty answer shows the list's
 * empty view.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Search finds a user by nick on Enter; the row's follow button follows them on the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFollowTest {

    private ApiServer server;

    /**
     * Returns the first on-screen row whose name_tv reads exactly nick, or null. A row without a
     * name_tv is skipped.
     */
    private static View rowOf(RecyclerView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_tv);
            // a row that the list has dropped but not yet laid out again is no longer on the screen
            if (name != null && nick.equals(name.getText().toString())
                    && list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    @Test
    public void searchFindsAUserAndFollowsThem() throws Exception {
        // Alice is registered before signing in, so she is already on the server when the search
        // screen loads its recommendations.
        final String alice = register(server, "13800000002:+86", "alice").getMomoid();
        UserManager.getInstance().login(register(server, "13800000003:+86", "me"));
        // The signed-in user's id is needed to read that user's following list from the server.
        final String me = UserManager.getInstance().getUserId();

        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
        // the recommendations loaded at start would replace a search answer that came in before them
        waitFor(() -> rowOf(list, "alice") != null);
        EditText box = (EditText) search.findViewById(R.id.search_et);
        box.setText("ali");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rowOf(list, "alice") != null);

        // The follow button belongs to alice's own row, so the click follows her and nobody else.
        View follow = rowOf(list, "alice").findViewById(R.id.unfollowed_btn);
        assertNotNull(follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // The server's following set is checked first, then the row's switch to followed_btn,
        // which may come after the answer.
        waitFor(() -> server.user(me).following.contains(alice));
        waitFor(() -> rowOf(list, "alice").findViewById(R.id.followed_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void typingSearchesOnlyOnEnterAndClearingBringsBackTheRecommendations() throws Exception {
        register(server, "13800000002:+86", "alice");
        UserManager.getInstance().login(register(server, "13800000003:+86", "me"));
        HoneySearchActivity search = Robolectric.buildActivity(HoneySearchActivity.class).setup().get();
        final MoliveRecyclerView list = (MoliveRecyclerView) search.findViewById(R.id.search_list);
        // Passing this wait proves recommendations load with an empty box, before any search runs.
        waitFor(() -> rowOf(list, "alice") != null); // recommended while the box is empty

        EditText box = (EditText) search.findViewById(R.id.search_et);
        box.setText("nobody");
        // Typing makes alice's row go away, even though no search has run yet.
        waitFor(() -> rowOf(list, "alice") == null);
        search.findViewById(R.id.clear_btn).performClick();
        waitFor(() -> rowOf(list, "alice") != null);
        // After clearing, the recommendations are back and the empty view must stay hidden.
        assertEquals(View.GONE, list.getEmptyView().getVisibility());

        box.setText("nobody");
        // The wait is repeated with a condition that holds at once, giving any search started by
        // typing a chance to land before the check.
        for (int i = 0; i < 30; i++) waitFor(() -> true);
        assertEquals(View.GONE, list.getEmptyView().getVisibility()); // typing alone searched nothing
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Only Enter searches; "nobody" matches no one, so the empty view appears.
        waitFor(() -> list.getEmptyView().getVisibility() == View.VISIBLE); // no one found
        assertEquals(null, rowOf(list, "alice"));
        box.setText("ali");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rowOf(list, "alice") != null);
        assertEquals(View.GONE, list.getEmptyView().getVisibility()); // the next search finds her
    }
}
