/*
 * Plain bean for a music track: every field is read and written through a matching getter and
 * setter, with no validation and no derived values.
 */
package com.talvetra.molive.data.entity;

/**
 * A live music track row (live_music).
 */
public class MusicEntity extends BaseEntity {

    private String userId;
    private String id;
    private String displayName;
    private String title;
    private String album;
    private String artist;
    /**
     * Duration is an int with no unit fixed here, while size is a long; neither is checked for
     * being negative.
     */
    private int duration;
    /**
     * The local path and the remote url are independent fields, as are lyricPath and lyricUrl.
     * Setting one leaves the other as it was, so a caller choosing a source must test each for
     * null.
     */
    private String path;
    private String url;
    private String lyricPath;
    private String lyricUrl;
    private long size;
    /**
     * State and type are raw ints with no constants or range defined in this class; unset, they
     * read 0.
     */
    private int state;
    private int type;
    /**
     * Year is kept as text, not a number, so callers parse it themselves.
     */
    private String year;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
