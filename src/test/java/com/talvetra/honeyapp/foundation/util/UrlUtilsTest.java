/*
 * Checks UrlUtils' query-parameter removal, setting and lookup, and relative URL resolution, using
 * fixed strings and exact expected results.
 */
package com.talvetra.honeyapp.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web page's URL rewriting (WebviewActivity drops the SDK marker and sets the browser parameter). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlUtilsTest {

    @Test
    public void queryParametersAreRemovedWhereverTheyStand() {
        String base = "http://127.0.0.1:8080/web/page";
        // Covers the parameter first, in the middle with a trailing &, last, and absent. Removing
        // it from the first place takes the & after it: "?X=1&b=2" becomes "?b=2". In the middle,
        // one & survives: "?a=1&X=1&" becomes "?a=1&".
        assertEquals(base + "?b=2", UrlUtils.removeQueryParam(base + "?__from__momo__sdk__=1&b=2", "__from__momo__sdk__"));
        assertEquals(base + "?a=1&", UrlUtils.removeQueryParam(base + "?a=1&__from__momo__sdk__=1&", "__from__momo__sdk__"));
        assertEquals(base + "?a=1", UrlUtils.removeQueryParam(base + "?a=1&__from__momo__sdk__=1", "__from__momo__sdk__"));
        assertEquals(base + "?a=1", UrlUtils.removeQueryParam(base + "?a=1", "__from__momo__sdk__"));
    }

    @Test
    public void setQueryParamAddsOrReplacesAnEncodedValue() {
        String url = UrlUtils.setQueryParam("http://127.0.0.1/p?a=1", "_cpBrowser", "u c");
        assertTrue(UrlUtils.hasQueryParam(url, "_cpBrowser"));
        // The space in "u c" is form-encoded as +, and the new parameter is appended after the
        // existing a=1.
        assertTrue(url, url.endsWith("_cpBrowser=u+c"));
        // Setting a blank value on a URL that already has the parameter returns the URL unchanged.
        assertEquals(url, UrlUtils.setQueryParam(url, "_cpBrowser", " "));
        assertFalse(UrlUtils.hasQueryParam("http://127.0.0.1/p?a=1", "_cpBrowser"));
    }

    @Test
    public void relativePathsResolveAgainstTheBase() {
        // A leading slash replaces the whole path, a bare name replaces the last segment, ".."
        // climbs one level above the base's directory, and an absolute URL replaces the base
        // entirely.
        assertEquals("http://h/x/y", UrlUtils.resolveUrl("http://h/a/b", "/x/y"));
        assertEquals("http://h/a/c", UrlUtils.resolveUrl("http://h/a/b", "c"));
        assertEquals("http://h/c", UrlUtils.resolveUrl("http://h/a/b", "../c"));
        assertEquals("https://o/p", UrlUtils.resolveUrl("http://h/a/b", "https://o/p"));
    }
}
