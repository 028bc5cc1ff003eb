/*
 * Plain bean for one screen recording owned by userId, carrying its file name, title, cover and
 * record strings and a web url, each set and read without checks.
 */
package com.talvetra.molive.data.entity;

/**
 * A screen recording row (screen_recoder).
 */
public class ScreenRecoderEntity extends BaseEntity {

    private String userId;
    private String fileName;
    private String title;
    private String cover;
    /**
     * Record and webUrl are separate strings; nothing here derives one from the other or from
     * fileName, so each must be set on its own.
     */
    private String record;
    private String webUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
