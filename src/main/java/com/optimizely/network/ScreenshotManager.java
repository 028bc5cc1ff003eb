/*
 * Renders the current root view into a bitmap, compresses it to PNG and sends it, base64 encoded
 * with the view's size, as a "screenshot" map through the editor bridge. Nothing is sent when
 * there is no root view or when it has not been laid out yet.
 */
package com.optimizely.network;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the current screen and sends it to the editor as a base64 PNG.
 */
public class ScreenshotManager {
    private static final String TAG = "OptimizelyScreenshot";

    @NonNull private final Optimizely optimizely;
    @NonNull private final EditorBridge editorModule;
    @NonNull private final ViewModule viewModule;

    public ScreenshotManager(@NonNull Optimizely optimizely, @NonNull EditorBridge editorModule, @NonNull ViewModule viewModule) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
        this.viewModule = viewModule;
    }

    public void sendScreenshot() {
        View root = viewModule.getCurrentRootView();
        // Bitmap.createBitmap throws for a zero width or height, so a view that has not been
        // measured is skipped here.
        if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
            optimizely.logVerbose(TAG, "No screen to capture");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The pixels are no longer needed once they are in the PNG stream, so the bitmap memory is
        // released early.
        bitmap.recycle();
        Map<String, Object> message = new HashMap<>();
        message.put("action", "screenshot");
        message.put("width", root.getWidth());
        message.put("height", root.getHeight());
        // NO_WRAP keeps the base64 text free of line breaks inside the JSON string.
        message.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        editorModule.sendMap(message);
    }
}
