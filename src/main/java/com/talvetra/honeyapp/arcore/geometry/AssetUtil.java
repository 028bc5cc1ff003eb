/*
 * Two small loaders: one reads a file at a path into a string, the other decodes a raw resource
 * into a Bitmap.
 */
package com.talvetra.honeyapp.arcore.geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtil {
    /**
     * Each line is appended with '\n', including the last, whatever its original ending was. A
     * missing file throws FileNotFoundException, while a read error partway through returns null.
     * The reader uses the platform default charset and is closed on both paths.
     */
    public static String readFileAsString(String filePath) throws Exception {
        StringBuilder fileData = new StringBuilder();

        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        InputStream inputStream = new FileInputStream(file);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                fileData.append(line);
                fileData.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }
        return fileData.toString();
    }

    /**
     * Opens the raw resource with the given id and decodes it. The result is null when
     * BitmapFactory cannot decode the data, and the stream is closed even if decoding throws.
     */
    public static Bitmap loadBitmap(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return bitmap;
    }
}
