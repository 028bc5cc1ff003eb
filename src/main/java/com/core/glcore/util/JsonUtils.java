package com.core.glcore.util;

import com.google.gson.Gson;

/** JSON of the recorder's files; the shared Gson. */
public class JsonUtils {
    public static Gson getInstance() {
        return GsonUtils.getInstance();
    }
}
