/*
 * Localized text; SerializedName maps the hyphenated locale keys onto valid field names.
 */
package com.dorviria.mcamera.arcore.model.common;

import com.google.gson.annotations.SerializedName;

public class Title {
    String en;
    @SerializedName("zh-Hant")
    String zh_Hant;
    @SerializedName("zh-Hans")
    String zh_Hans;

}
