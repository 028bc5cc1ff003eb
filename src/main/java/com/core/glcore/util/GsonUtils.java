package com.core.glcore.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The Gson the media code shares. */
public class GsonUtils {
    private static final Gson GSON = new GsonBuilder().create();

    public static Gson getInstance() {
        return GSON;
    }
}
