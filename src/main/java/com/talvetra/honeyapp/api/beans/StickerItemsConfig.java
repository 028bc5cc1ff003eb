/*
 * Maps one sticker category from JSON through Gson's SerializedName, so the key
 * each_row_items_count fills itemCount and sticker fills stickerList.
 */
package com.talvetra.honeyapp.api.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerItemsConfig {
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public int type;
    @SerializedName("cover")
    public String cover;
    @SerializedName("sticker")
    public List<HaniSticker> stickerList;
    @SerializedName("each_row_items_count")
    public int itemCount;
}
