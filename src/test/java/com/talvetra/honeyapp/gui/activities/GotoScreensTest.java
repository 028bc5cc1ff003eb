/*
 * Drives GotoLauncher with goto strings against the Robolectric application and reads the intent
 * it queues. Where needed, it then builds the screen that intent names to check its views or back
 * button. The third test starts the dispatch activity with no goto at all and expects it to finish
 * and hand off to the splash.
 */
package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gotohandler.GotoLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens that a goto or a notification opens. */
@RunWith(RobolectricTestRunner.class)
public class GotoScreensTest {

    @Test
    public void newsGotoOpensTheMessagesAndBackClosesThem() {
        // launch returns true for this goto. The started intent is read from the application's
        // shadow, not an activity's, because the launch is given the application context.
        assertTrue(GotoLauncher.launch("[News|hani_goto_news|0]", RuntimeEnvironment.getApplication()));
        Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HoneyMessageActivity.class.getName(), news.getComponent().getClassName());

        HoneyMessageActivity messages = Robolectric.buildActivity(HoneyMessageActivity.class, news).setup().get();
        assertNotNull(messages.findViewById(R.id.message_rv));
        messages.findViewById(R.id.back_btn).performClick();
        assertTrue(messages.isFinishing());
    }

    @Test
    public void videoGotoWithAPlainIdOpensThatVideo() {
        assertTrue(GotoLauncher.launch("[Video|hani_goto_video|v1001]", RuntimeEnvironment.getApplication()));
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HoneySingleVideoActivity.class.getName(), video.getComponent().getClassName());
        // The goto's last field reaches the video screen unchanged as the VIDEO_ID extra.
        assertEquals("v1001", video.getStringExtra(HoneySingleVideoActivity.VIDEO_ID));
    }

    @Test
    public void notificationWithoutGotoBringsTheAppForward() {
        HoneyGotoDispatchActivity dispatch = Robolectric.buildActivity(HoneyGotoDispatchActivity.class).setup().get();
        assertTrue(dispatch.isFinishing());
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(HoneySplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
