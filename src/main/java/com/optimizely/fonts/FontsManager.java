/*
 * Carries font data to the editor in two ways. sendFonts wraps the names that FontLoader finds in
 * a map tagged with the "fonts" action. getFont describes one text view's size and style flags as
 * a map. When there is no editor bridge, sendFonts returns before building anything, so no message
 * is sent.
 */
package com.optimizely.fonts;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the editor the app's fonts and describes a text view's font.
 */
public class FontsManager {
    @NonNull private final Optimizely optimizely;
    @Nullable private final EditorBridge editorModule;
    @NonNull private final FontLoader fontLoader;

    public FontsManager(@NonNull Optimizely optimizely, @Nullable EditorBridge editorModule, @NonNull FontLoader fontLoader) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
        this.fontLoader = fontLoader;
    }

    public void sendFonts() {
        if (editorModule == null) {
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("action", "fonts");
        // The list goes in as it is, so an app with no fonts still sends a fonts message holding
        // an empty list.
        message.put("fonts", fontLoader.getFontNames());
        editorModule.sendMap(message);
    }

    /**
     * The text view's font: size in pixels, bold and italic.
     */
    @NonNull
    public Map<String, Object> getFont(@NonNull TextView textView) {
        Map<String, Object> font = new HashMap<>();
        Typeface typeface = textView.getTypeface();
        // getTextSize gives the size in pixels as a float, not in scaled sp units.
        font.put("size", textView.getTextSize());
        // A view with no typeface reports false for bold and italic instead of failing.
        font.put("bold", typeface != null && typeface.isBold());
        font.put("italic", typeface != null && typeface.isItalic());
        return font;
    }
}
