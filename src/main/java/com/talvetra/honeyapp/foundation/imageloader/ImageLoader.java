package com.talvetra.honeyapp.foundation.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows local image files in image views (through Glide, with its caching and sizing).
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(String path, ImageView view) {
        Glide.with(view.getContext()).load(new File(path)).into(view);
    }
}
