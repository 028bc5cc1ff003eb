package com.core.glcore.util;

import com.google.gson.Gson;

/** JSON of saved screen state; the shared Gson. */
public class JsonHelper {
    public static Gson getInstance() {
        return GsonUtils.getInstance();
    }
}
