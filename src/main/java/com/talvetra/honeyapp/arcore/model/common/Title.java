/*
 * Localized text in English, Simplified Chinese and Traditional Chinese; the two Chinese strings
 * are read from the keys zh-Hans and zh-Hant.
 */
package com.talvetra.honeyapp.arcore.model.common;

import com.google.gson.annotations.SerializedName;

public class Title {

    String en;
    /**
     * 简体
     */
    @SerializedName("zh-Hans")
    String zh_Hans;
    /**
     * 繁体
     */
    @SerializedName("zh-Hant")
    String zh_Hant;
}
