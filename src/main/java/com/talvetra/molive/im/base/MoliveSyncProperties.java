/*
 * Keeps sync metadata as string entries in an in-memory java.util.Properties: each list's version
 * is stored under the list's name, and a JSON object of list versions under the "lvs" key. Typed
 * getters parse the stored string and fall back to the caller's default on any failure. loadFile
 * and save are empty overrides, so this class itself neither reads nor writes the file at path.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.foundation.imjson.client.sync.SyncProperties;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

public class MoliveSyncProperties extends SyncProperties {

    /**
     * Backing store for every key; put stores value.toString().
     */
    private Properties properties = new Properties();

    private File file = null;

    private String path;

    /**
     * Parsed form of the "lvs" entry, kept in step with it by setListVersions.
     */
    private JSONObject listVersions = null;

    public MoliveSyncProperties(String path) throws Exception {
        super(path);
        this.path = path;
        loadFile(new File(this.path));

        // Parses "lvs" only when it is non-empty; malformed JSON throws out of the constructor.
        if (StringUtils.isEmpty((CharSequence) getString("lvs", "")) == false) {
            listVersions = new JSONObject(getString("lvs", ""));
        }

    }

    @Override
    protected void loadFile(File file) throws Exception {

    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getListVersion(String listName) {
        // A list version is 0 when its key is absent or its value cannot be parsed.
        return this.getLong(listName, 0L);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListVersion(String listName, long v) {
        this.put(listName, Long.valueOf(v));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject getListVersions() {
        return listVersions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListVersions(JSONObject listversions) {
        this.listVersions = listversions;
        // Null removes "lvs" instead of storing text, so a later getString("lvs", "") returns "".
        if (listversions == null) {
            this.remove("lvs");
        } else {
            this.put("lvs", listversions.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put(String key, Object value) {
        properties.setProperty(key, value.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object get(String key) {
        return properties.get(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object remove(String key) {
        return properties.remove(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(String key, String defalt) {
        // properties is null while SyncProperties' constructor runs, because field initializers
        // execute after super(path) returns; this check makes any getString call made from there
        // return the default.
        return properties != null ? properties.getProperty(key, defalt) : defalt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(String key, int defalt) {
        int value = defalt;
        try {
            // A missing key yields the default's own text; for example, default 7 gives "7", which
            // parses back to 7. A non-numeric stored value such as "abc" falls back to the
            // default.
            value = Integer.parseInt(this.getString(key, "" + defalt));
        } catch (Exception e) {
            // do nothing
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getFloat(String key, float defalt) {
        float value = defalt;
        try {
            value = Float.parseFloat(this.getString(key, "" + defalt));
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong(String key, long defalt) {
        long value = defalt;
        try {
            value = Long.parseLong(this.getString(key, "" + defalt));
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void save() throws IOException {
    }

}
