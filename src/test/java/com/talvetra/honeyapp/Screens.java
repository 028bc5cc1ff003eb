/*
 * Renders a view hierarchy for inspection. draw paints a root view into an ARGB bitmap of the
 * view's own size, and writePng stores that bitmap as a PNG and returns its absolute path. dump
 * appends a depth-first text outline of the tree. The root must already be laid out, because the
 * bitmap's size comes from its width and height.
 */
package com.talvetra.honeyapp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Helpers shared by the screenshot test and the AppLauncher. */
public final class Screens {
    private Screens() {}

    public static Bitmap draw(View root) {
        // A width or height of zero makes createBitmap throw, so an unmeasured view cannot be
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File writePng(Bitmap bitmap, File file) throws IOException {
        // Parent folders are made first because FileOutputStream does not create them; the
        // absolute form matters because a bare relative name has a null getParentFile.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /** One line per view: indentation, class, id name, bounds, and text if any. */
    static void dump(View view, String indent, StringBuilder out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, fall back to hex with a #
                // marker.
                id = " @" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        int[] xy = new int[2];
        // These coordinates are relative to the window, not to the parent view.
        view.getLocationInWindow(xy);
        out.append(indent).append(view.getClass().getName()).append(id)
                .append(" [").append(xy[0]).append(',').append(xy[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indentation to its children's lines.
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
