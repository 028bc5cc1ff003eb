/*
 * Describes one music track as a table named Music whose columns come from the DBColumn-annotated
 * private fields, with trackId as the primary key. The public string constants spell snake_case
 * names such as track_id, while the annotated fields use camelCase names; nothing in this class
 * ties a constant to a field. The constant ID ("_id") has no matching field here.
 */
package com.talvetra.honeyapp.db.bean;

import com.talvetra.honeyapp.db.DBColumn;
import com.talvetra.honeyapp.db.DBTable;

@DBTable(tableColumnCount = 30, tableName = "Music", userJson = false)
public class MusicBean {

    public static final String ID = "_id";
    public static final String TRACK_ID = "track_id";
    public static final String TRACK_URL = "track_url";
    public static final String TRACK_NAME = "track_name";
    public static final String TRACK_FILE_PATH = "track_file_path";
    public static final String MODIFIED_TIME = "modified_time";

    /**
     * Declared primary, so each track id maps to a single row.
     */
    @DBColumn(type = DBColumn.Type.TEXT, primary = true)
    private String trackId;

    @DBColumn(type = DBColumn.Type.TEXT)
    private String trackUrl;

    @DBColumn(type = DBColumn.Type.TEXT)
    private String trackName;

    @DBColumn(type = DBColumn.Type.TEXT)
    private String trackFilePath;

    /**
     * Uses the LONG column type; no unit is applied in this class, so callers decide what the
     * stored number means.
     */
    @DBColumn(type = DBColumn.Type.LONG)
    private long modifiedTime;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getTrackFilePath() {
        return trackFilePath;
    }

    public void setTrackFilePath(String trackFilePath) {
        this.trackFilePath = trackFilePath;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
