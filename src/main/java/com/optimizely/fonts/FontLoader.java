/*
 * Lists and loads the font files packaged under the app's fonts asset folder, using the context
 * that the Optimizely instance supplies. Neither method throws: without a context, or when the
 * lookup fails, callers get an empty list or null.
 */
package com.optimizely.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds and loads the fonts the app ships in its assets' fonts folder.
 */
public class FontLoader {
    static final String FONTS_DIR = "fonts";

    @NonNull private final Optimizely optimizely;

    public FontLoader(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @NonNull
    public List<String> getFontNames() {
        Context context = optimizely.getContext();
        if (context == null) {
            return new ArrayList<>();
        }
        try {
            // Names are relative to the fonts folder, so each one can be passed straight to load.
            String[] names = context.getAssets().list(FONTS_DIR);
            // A new ArrayList is returned, so callers may change it, and a null array becomes an
            // empty list.
            return names != null ? new ArrayList<>(Arrays.asList(names)) : new ArrayList<String>();
        } catch (IOException e) {
            optimizely.logVerbose(FontLoader.class.getSimpleName(), "No fonts folder: %s", e.getMessage());
            return new ArrayList<>();
        }
    }

    @Nullable
    public Typeface load(@NonNull String fontName) {
        Context context = optimizely.getContext();
        if (context == null) {
            return null;
        }
        try {
            // The path is built as fonts/<name>, so load("a.ttf") reads fonts/a.ttf. A
            // RuntimeException from a missing or unreadable asset becomes null.
            return Typeface.createFromAsset(context.getAssets(), FONTS_DIR + "/" + fontName);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
