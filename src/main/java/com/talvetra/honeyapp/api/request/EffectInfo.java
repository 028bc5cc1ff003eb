/*
 * Plain data holder for one effect or sticker material, read by Gson, with nested types for its
 * tag styling and for where it sits in the video and on the screen. Gson fills the private fields
 * directly, so the setters serve code that builds instances by hand. The JSON key "android_cover"
 * fills the cover field.
 */
package com.talvetra.honeyapp.api.request;

import com.google.gson.annotations.SerializedName;

public class EffectInfo {

    /**
     * Two named int constants; no field in this class is compared against them, so their meaning
     * lies with callers.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * 素材图片
     */
    @SerializedName("android_cover")
    private String cover;
    /**
     * 素材地址
     */
    private String      zipUrl;
    /**
     * id
     */
    private long id;

    private String       name;
    /**
     * 排序值
     */
    private String       rank;
    /**
     * 当前状态
     */
    private int         status;
    /**
     * 素材动画类型
     */
    private int         type;
    /**
     * 素材默认文本
     */
    private String       defaultText;
    /**
     * 描述标签
     */
    private TagStyle tagEntity;
    /**
     * 放到视频中的位置
     */
    private StickerLocation location;
    /**
     * 放到屏幕上的位置
     */
    private StickerLocation locationScreen;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipurl) {
        this.zipUrl = zipurl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String default_text) {
        this.defaultText = default_text;
    }

    /**
     * Null when the JSON has no tag object, because Gson leaves absent fields unset; check for
     * null before reading colors.
     */
    public TagStyle getTagEntity() {
        return tagEntity;
    }

    public void setTagEntity(TagStyle tagEntity) {
        this.tagEntity = tagEntity;
    }

    public StickerLocation getLocation() {
        return location;
    }

    public void setLocation(StickerLocation location) {
        this.location = location;
    }

    /**
     * Returns the stored object itself, so changing its fields changes this EffectInfo's screen
     * position.
     */
    public StickerLocation getLocationScreen() {
        return locationScreen;
    }

    public void setLocationScreen(StickerLocation locationScreen) {
        this.locationScreen = locationScreen;
    }


    /**
     * Position and size of a sticker. The JSON keys x, y, w and h fill originX, originY, width and
     * height, while angle, defaultText and stickerId use their field names.
     */
    public static class StickerLocation {

        /**
         * 所在像素点
         */
        @SerializedName("x")
        private float originX;
        @SerializedName("y")
        private float originY;

        /**
         * 宽高
         */
        @SerializedName("w")
        private float width;

        @SerializedName("h")
        private float height;

        /**
         * 角度
         */
        private float angle;

        /**
         * 素材默认文本
         */
        private String defaultText;

        /**
         * 素材Id
         */
        private long stickerId;

        public float getOriginX() {
            return originX;
        }

        public void setOriginX(float originx) {
            this.originX = originx;
        }

        public float getOriginY() {
            return originY;
        }

        public void setOriginY(float originy) {
            this.originY = originy;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public String getDefaultText() {
            return defaultText;
        }

        /**
         * Shares its name with EffectInfo.defaultText but is a separate field, so one can be set
         * without the other.
         */
        public void setDefaultText(String default_text) {
            this.defaultText = default_text;
        }

        public long getStickerId() {
            return stickerId;
        }

        public void setStickerId(long stickerId) {
            this.stickerId = stickerId;
        }
    }

    /**
     * Tag colors and text, stored as strings exactly as received; no parsing or validation happens
     * here.
     */
    public static class TagStyle {

        /**
         * tag背景色
         */
        private String bgColor;

        /**
         * tag文字色
         */
        private String fgColor;

        /**
         * tag文字
         */
        private String text;

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bg_color) {
            this.bgColor = bg_color;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFgColor() {
            return fgColor;
        }

        public void setFgColor(String fg_color) {
            this.fgColor = fg_color;
        }
    }
}
