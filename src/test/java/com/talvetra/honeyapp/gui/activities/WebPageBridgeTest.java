package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.WebObject;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import apiserver.ApiServer;

/** A web page of the app, opened by a link at the start, sets the screen's title, menu and share through its bridge "aobj". */
@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {

    private static final String PAGE = "https://m.video.example/event/index.html";

    private static void allowNavigation() throws Exception {
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void pageSetsTitleMenuAndShare() throws Exception {
        ApiServer server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        try {
            UserManager.getInstance().login(register(server, "13800000031:+86", "tester"));
            // the launcher, opened by a link to the page: home opens the page on top
            allowNavigation();
            HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRouter.webviewUrl(PAGE)))).setup().get();
            Robolectric.buildActivity(HoneyHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
            // started from the screen that is resumed (the splash: Robolectric pauses none by itself),
            // after home's permission request
            Intent open = shadowOf(splash).getNextStartedActivity();
            while (open.getComponent() == null) open = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
            WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
            ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
            assertEquals(PAGE, web.getLastLoadedUrl());

            // what the page's script calls
            WebObject aobj = (WebObject) web.getJavascriptInterface("aobj");
            aobj.setTitle("{\"title\":\"Lucky draw\"}");
            assertEquals("Lucky draw", ((TextView) page.findViewById(R.id.web_title_textview)).getText().toString());

            Toolbar toolbar = page.getToolbar();
            MenuItem item = toolbar.getMenu().findItem(R.id.toolbar_single_menu_id);
            aobj.setPageConfig("{\"canShare\":false}");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(item.isVisible());
            aobj.setPageConfig("{\"canShare\":true}");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(item.isVisible());
            assertEquals("\u5206\u4eab", item.getTitle().toString());

            aobj.setMenu("{\"buttons\":[{\"title\":\"Rules\",\"action\":7,\"param\":{\"url\":\"https://m.video.example/rules.html\"}}]}");
            assertEquals("Rules", item.getTitle().toString());
            toolbar.getMenu().performIdentifierAction(R.id.toolbar_single_menu_id, 0);
            assertEquals("https://m.video.example/rules.html", web.getLastLoadedUrl());

            aobj.enterFullscreen();
            assertFalse(toolbar.isShown());
            aobj.exitFullscreen();
            assertTrue(toolbar.isShown());
        } finally {
            server.stop();
            System.clearProperty("honeyapp.api.host");
        }
    }
}
