// Stand-in for Genius graphics' Blur (not served by any registry), under the name the app calls:
// blurs a bitmap with three box-blur passes each way, which comes close to a Gaussian blur.
package net.qiujuer.genius.graphics;

import android.graphics.Bitmap;

public final class Blur {
    private Blur() {
    }

    /** Returns a blurred copy of the bitmap; radius in pixels. */
    public static Bitmap b(Bitmap source, int radius) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One running-sum box blur along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                int in = src[base + clamp(i + r + 1, len) * step];
                int outP = src[base + clamp(i - r, len) * step];
                a += (in >>> 24) - (outP >>> 24);
                red += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                blue += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
