/*
 * Plain record for one preloadedimg row, with the column-name constants that PreloadDao and
 * PreloadDbHelper build their SQL from.
 */
package com.torrelix.cache;

public class PreloadImage {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_TIME = "time";

    /**
     * Never set by PreloadDao.findByUri, which does not select the id column.
     */
    private Integer imageId;
    private String imageUri;
    private String imagePath;
    /**
     * Whole days since the Unix epoch, the unit isExpired compares against; boxed, so it is null
     * until set.
     */
    private Integer createdTime;

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer id) {
        this.imageId = id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String uri) {
        this.imageUri = uri;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String filePath) {
        this.imagePath = filePath;
    }

    public Integer getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Integer time) {
        this.createdTime = time;
    }

}
