package com.dorviria.mcamera.mask;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** One sticker of a mask: its animation frames (image files, shown in turn) and their size. */
public class Sticker {
    /** Gives the sticker's still image when it comes from a bitmap rather than from files. */
    public interface ImageProvider {
        Bitmap getRealBitmap();
    }

    private List<String> imagePaths = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private transient int nextFrame;
    private transient ImageProvider imageProvider;

    public Sticker() {
    }

    public Sticker(List<String> imagePaths, int imageWidth, int imageHeight) {
        this.imagePaths = imagePaths;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public int getFrameNumber() {
        return imagePaths == null ? 0 : imagePaths.size();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    /** The file of the next frame; frames repeat after the last one. */
    public synchronized String getImagePath(Context context) {
        if (getFrameNumber() == 0) {
            return null;
        }
        String path = imagePaths.get(nextFrame % imagePaths.size());
        nextFrame = (nextFrame + 1) % imagePaths.size();
        return path;
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }
}
