package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.foundation.util.WebObject;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import apiserver.ApiServer;

/**
 * A web page of the app, opened by a link at the start, sets the screen's title, menu and share through its bridge "aobj";
 * a goto that the page offers opens its own page, with the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPageBridgeTest {

    /**
     * Each load of the link is checked against this exact string, so it must match what the web
     * screen loads character for character.
     */
    private static final String PAGE = "https://m.video.example/event/index.html";
    private static ApiServer server;
    private static TestSupport.StandIns servers;

    /** The stand-ins as the start command starts them, before the app is made. */
    @BeforeClass
    public static void startServers() throws Exception {
        servers = new TestSupport.StandIns();
        server = servers.api;
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    /**
     * Writes the private static field by reflection, with a null receiver because the field is
     * static. Half of Long.MIN_VALUE keeps a difference such as a current time minus it within
     * long range, where MIN_VALUE itself would wrap to a negative number.
     */
    private static void allowNavigation() throws Exception {
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /**
     * Depth-first search of the view tree that returns the first WebView it meets, or null if
     * there is none. For a leaf view the loop condition fails at once, so only ViewGroups are
     * walked.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A signed-in user opens the launcher by a link to the page: home opens the page on top. */
    private static WebviewActivity openPage(String phone) throws Exception {
        // Each test passes a different phone number, so each registers a distinct user on the
        // shared server.
        UserManager.getInstance().login(register(server, phone, "tester"));
        allowNavigation();
        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRouter.webviewUrl(PAGE)))).setup().get();
        // Home is built from the intent the splash started. Splash keeps recording what home
        // starts, so the next intents are read from the splash's shadow.
        Robolectric.buildActivity(HoneyHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // started from the screen that is resumed (the splash: Robolectric pauses none by itself),
        // after home's permission request
        Intent open = shadowOf(splash).getNextStartedActivity();
        while (open.getComponent() == null) open = shadowOf(splash).getNextStartedActivity();
        // The loop above skips started intents that name no component; the first one that names a
        // component must be the web screen.
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
    }

    @Test
    public void pageSetsTitleMenuAndShare() throws Exception {
        WebviewActivity page = openPage("13800000031:+86");
        // The shadow exposes the last URL loaded and the JavaScript interfaces added under their
        // names.
        ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
        assertEquals(PAGE, web.getLastLoadedUrl());

        // what the page's script calls
        WebObject aobj = (WebObject) web.getJavascriptInterface("aobj");
        // Bridge methods take JSON strings; the title shows without idling the main looper.
        aobj.setTitle("{\"title\":\"Lucky draw\"}");
        assertEquals("Lucky draw", ((TextView) page.findViewById(R.id.web_title_textview)).getText().toString());

        // The toolbar has a single menu item, which stands for share or for the page's first
        // button, depending on which call came last.
        Toolbar toolbar = page.getToolbar();
        MenuItem item = toolbar.getMenu().findItem(R.id.toolbar_single_menu_id);
        aobj.setPageConfig("{\"canShare\":false}");
        // The visibility change only shows after the main looper runs its queued work, so each
        // config call is followed by an idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(item.isVisible());
        aobj.setPageConfig("{\"canShare\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item.isVisible());
        assertEquals("\u5206\u4eab", item.getTitle().toString());

        // Action 7 with a url param; the item takes the button's title at once, with no idle.
        aobj.setMenu("{\"buttons\":[{\"title\":\"Rules\",\"action\":7,\"param\":{\"url\":\"https://m.video.example/rules.html\"}}]}");
        assertEquals("Rules", item.getTitle().toString());
        // Tapping the item loads the url in the same WebView instead of starting another screen.
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_single_menu_id, 0);
        assertEquals("https://m.video.example/rules.html", web.getLastLoadedUrl());

        // Fullscreen hides the toolbar, and exiting it shows the toolbar again.
        aobj.enterFullscreen();
        assertFalse(toolbar.isShown());
        aobj.exitFullscreen();
        assertTrue(toolbar.isShown());
    }

    @Test
    public void pageGotoOpensItsPageWithTheBridge() throws Exception {
        String prizes = "https://m.video.example/event/prizes.html";
        WebviewActivity page = openPage("13800000032:+86");
        // the page offers a goto in its menu; the user taps it
        ((WebObject) shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("aobj"))
                .setMenu("{\"buttons\":[{\"title\":\"Prizes\",\"action\":6,\"param\":{\"action\":\"[Prizes|hani_goto_url|" + prizes + "]\"}}]}");
        // Action 6 carries a bracketed title|command|url string; tapping it starts a new screen.
        page.getToolbar().getMenu().performIdentifierAction(R.id.toolbar_single_menu_id, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        while (open.getComponent() == null) open = shadowOf(page).getNextStartedActivity();
        // The goto's url reaches the new screen through the KEY_INTENT_URL extra.
        assertEquals(prizes, open.getStringExtra(WebviewActivity.KEY_INTENT_URL));

        // The new screen gets its own bridge under the same name, so the title call below works on
        // it.
        WebviewActivity next = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        ShadowWebView web = shadowOf(webView(next.getWindow().getDecorView()));
        assertEquals(prizes, web.getLastLoadedUrl());
        ((WebObject) web.getJavascriptInterface("aobj")).setTitle("{\"title\":\"Prizes\"}");
        assertEquals("Prizes", ((TextView) next.findViewById(R.id.web_title_textview)).getText().toString());
    }

    @Test
    public void pageGotoWithNoUrlClosesTheWebScreen() throws Exception {
        WebviewActivity page = openPage("13800000033:+86");
        ((WebObject) shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("aobj"))
                .setMenu("{\"buttons\":[{\"title\":\"Prizes\",\"action\":6,\"param\":{\"action\":\"[Prizes|hani_goto_url|]\"}}]}");
        page.getToolbar().getMenu().performIdentifierAction(R.id.toolbar_single_menu_id, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        while (open.getComponent() == null) open = shadowOf(page).getNextStartedActivity();
        // A web screen is still started for the goto with no url.
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());

        // Built with no url, it finishes itself during setup.
        assertTrue(Robolectric.buildActivity(WebviewActivity.class, open).setup().get().isFinishing());
    }

    /** The page asks for the default title bar: its title reads and the back icon shows as drawn, and closes the page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void defaultTitleBarReadsAndItsBackIconCloses() throws Exception {
        WebviewActivity page = openPage("13800000034:+86");
        WebObject aobj = (WebObject) shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("aobj");
        aobj.setTitle("{\"title\":\"Lucky draw\"}");
        // An empty style object asks for the default title bar; the idle below applies it.
        aobj.setTitleBarStyle("{}");
        shadowOf(Looper.getMainLooper()).idle();

        // Helpers from other tests lay out the screen and check the title text against its
        // background.
        View root = SettingsJobsTest.layOut(page);
        SettingsJobsTest.assertReadsOnTheGround(root, (TextView) page.findViewById(R.id.web_title_textview));
        View back = SettingsPagesTest.backIcon(page);
        Bitmap drawn = Screens.draw(root);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // The background is sampled one pixel inside the icon's top-left corner, taken as a spot
        // the icon's shape does not cover.
        int ground = drawn.getPixel(at[0] + 1, at[1] + 1);
        // Holds the highest contrast of any pixel in the icon's bounds against that background;
        // for example, white on black gives 21:1.
        double best = 0;
        for (int x = at[0]; x < at[0] + back.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + back.getHeight(); y++) {
                best = Math.max(best, ColorUtils.calculateContrast(drawn.getPixel(x, y), ground));
            }
        }
        // The message prints the background colour as hex and the ratio found; the test fails if
        // no pixel reaches 3:1.
        assertTrue(String.format("back icon on %08X: %.2f:1", ground, best), best >= 3); // WCAG's for icons

        // Tapping the back icon must finish the web screen.
        VideoControllerActivityTest.tap(back);
        assertTrue(page.isFinishing());
    }
}
