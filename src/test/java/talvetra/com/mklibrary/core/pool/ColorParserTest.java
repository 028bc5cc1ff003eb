/*
 * Checks, under Robolectric, that ColorParser.parseColor reads "r,g,b", "r,g,b,a" and "#rrggbb"
 * strings, and returns the given fallback for a channel above 255 or a colour name.
 */
package talvetra.com.mklibrary.core.pool;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The colours a web page passes for its title bar and button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorParserTest {

    @Test
    public void rgbRgbaAndHexColoursParseAndBadOnesGiveTheDefault() {
        assertEquals(Color.RED, ColorParser.parseColor("255,0,0", Color.WHITE));
        // Spaces around the values are allowed, and the fourth value is alpha, so 128 gives
        // half-transparent blue.
        assertEquals(Color.argb(128, 0, 0, 255), ColorParser.parseColor(" 0, 0, 255, 128", Color.WHITE));
        assertEquals(Color.GREEN, ColorParser.parseColor("#00ff00", Color.WHITE));
        assertEquals(Color.WHITE, ColorParser.parseColor("256,0,0", Color.WHITE));
        assertEquals(Color.WHITE, ColorParser.parseColor("red", Color.WHITE));
        // The one-argument form falls back to TRANSPARENT for an empty string.
        assertEquals(Color.TRANSPARENT, ColorParser.parseColor(""));
    }
}
