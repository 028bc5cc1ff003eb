/*
 * Pins down DeviceInfoUtil and StringUtils helpers with fixed inputs: image URL building, a
 * JSON-object check, moving a Rect between two centred areas, the process checks, and the MD5,
 * split and join helpers.
 */
package com.talvetra.honeyapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.talvetra.honeyapp.foundation.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of the shared helpers that requests, image views and stickers rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoUtilTest {

    @Test
    public void imageUrlsAreBuiltFromTheGuidAndFullUrlsAreKept() {
        String guid = "38CEED7D-1475-5AA2-1E1C-ACD48C216FEB20170914";
        // The path uses the guid's first two characters and its next two as folders, then the guid
        // itself with a size suffix.
        assertEquals(DeviceInfoUtil.MEDIA_HOST + "video/38/CE/" + guid + "_L.jpg", DeviceInfoUtil.getVideoLargeUrl(guid));
        assertEquals(DeviceInfoUtil.MEDIA_HOST + "album/38/CE/" + guid + "_S.jpg", DeviceInfoUtil.getAlbumSmallUrl(guid));
        // A value that is already a full URL comes back unchanged, and null gives an empty string.
        assertEquals("http://127.0.0.1/a.jpg", DeviceInfoUtil.getAlbumSmallUrl("http://127.0.0.1/a.jpg"));
        assertEquals("", DeviceInfoUtil.getAlbumSmallUrl(null));
    }

    @Test
    public void onlyJsonObjectsAreValidJson() {
        assertTrue(DeviceInfoUtil.isValidJson("{\"goto\":\"x\"}"));
        assertFalse(DeviceInfoUtil.isValidJson("[News|hani_goto_news|0]")); // a goto, which a lenient array parse takes
        assertFalse(DeviceInfoUtil.isValidJson("goto_profile"));
        assertFalse(DeviceInfoUtil.isValidJson(""));
    }

    @Test
    public void aRectMovesBetweenTwoCentredAreas() {
        Rect player = new Rect(0, 0, 1080, 1440);
        Rect screen = new Rect(0, 0, 1080, 1920);
        // The player is 480 shorter than the screen, so centring adds half of that, 240, to each y
        // value: top 10 becomes 250 and bottom 110 becomes 350. The x values stay the same because
        // both areas are 1080 wide.
        assertEquals(new Rect(10, 250, 110, 350), DeviceInfoUtil.centerRect(new Rect(10, 10, 110, 110), player, screen));
        // Moving back the other way subtracts the same 240.
        assertEquals(new Rect(10, 10, 110, 110), DeviceInfoUtil.centerRect(new Rect(10, 250, 110, 350), screen, player));
    }

    @Test
    public void theAppStartsInItsMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), DeviceInfoUtil.getCurrentProcessName(app));
        assertTrue(DeviceInfoUtil.isMainProcess(app));
    }

    @Test
    public void passwordsAndKeysAreMd5Hex() {
        assertEquals("5f933566e6a228758725650790720349", StringUtils.encodePassword("password"));
        // md5Short is the middle 16 characters of the 32-character hex digest above, taken from
        // index 8 through index 23.
        assertEquals("5a653061a6861d9e", DeviceInfoUtil.md5Short("password"));
        // Empty pieces between separators are kept, so join rebuilds the same string; an empty
        // input gives no pieces at all rather than one empty piece.
        assertArrayEquals(new String[]{"a", "", "b"}, StringUtils.split("a,,b", ","));
        assertEquals("a,,b", StringUtils.join(StringUtils.split("a,,b", ","), ","));
        assertEquals(0, StringUtils.split("", ",").length);
    }
}
