/*
 * Key-value store for sync state, backed by a java.util.Properties file at a given path. It holds
 * per-list-type versions as longs and a combined list-version JSON object under "lvs".
 * Constructing it loads the file, creating it empty if absent, and parses "lvs" into listVersions.
 * save writes listVersions back into "lvs" before storing the whole file. Only the path crosses a
 * parcel, so the receiving side rereads the file and sees only what was saved.
 */
package com.talvetra.honeyapp.foundation.imjson.client.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.json.JSONObject;

public class SyncProperties implements Parcelable{
	private Properties properties;
	private File file = null;
	private JSONObject listVersions = null;
	private String path;
	
	public static final int DEFAULT_TIMEOUT_MS = 15000;
	
	public static final Parcelable.Creator<SyncProperties> CREATOR = new Parcelable.Creator<SyncProperties>() {
		
        @Override
		public SyncProperties createFromParcel(Parcel parcel) {
        	return new SyncProperties(parcel);
        }

           // 调用数组生成工厂
        @Override
        public SyncProperties[] newArray(int i) {
            return new SyncProperties[i];
        }
    };

	/**
	 * Load and parse errors are swallowed here, which can leave no entries and a null
	 * listVersions.
	 */
	protected SyncProperties(Parcel parcel) {
		this.path = parcel.readString();
		properties = new Properties();
		try {
			loadFile(new File(this.path));
			if(!StringUtils.isEmpty(getString("lvs", ""))) {
				listVersions = new JSONObject(getString("lvs", ""));
			}
		}catch(Exception e) {
		}
	}
	
	/**
	 * Throws if the file cannot be created or read, or if "lvs" is invalid JSON;
	 * SyncPropertiesCache relies on this to delete and recreate the file.
	 */
	public SyncProperties(String path) throws Exception {
		this.path = path;
		properties = new Properties();
		loadFile(new File(this.path));
		if(!StringUtils.isEmpty(getString("lvs", ""))) {
			listVersions = new JSONObject(getString("lvs", ""));
		}
	}
	
	protected void loadFile(File file) throws Exception {
		if(!file.exists()) {
			file.createNewFile();
		}
		InputStream is = new FileInputStream(file);
		try {
			properties.load(is);
		} finally {
			is.close();
		}
		// Assigned only after a successful load; save writes to this file.
		this.file = file;
	}
	
	public String getPath() {
		return path;
	}
	
	public long getListVersion(String listType) {
		// A missing or non-numeric entry reads as 0.
		return getLong(listType, 0l);
	}
	
	public void setListVersion(String listType, long listVersion) {
		put(listType, listVersion);
	}
	
	public JSONObject getListVersions() {
		return listVersions;
	}
	
	public void setListVersions(JSONObject listVersions) {
		this.listVersions = listVersions;
		// Null removes the key; otherwise the JSON text is stored. The object is kept by
		// reference, and save re-serializes it.
		if(listVersions==null) {
			remove("lvs");
		}else {
			put("lvs", listVersions.toString());
		}
	}
	
	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}
	
	public void put(String key, Object value) {
		// Stores the value's toString form, which the typed getters parse back; a null value
		// throws.
		this.properties.setProperty(key, value.toString());
	}
	
	public Object get(String key) {
		return properties.get(key);
	}
	
	public Object remove(String key) {
		return properties.remove(key);
	}
	
	public String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
	
	public int getInt(String key, int defaultValue) {
		try {
			// When the key is absent, the default is turned to text and parsed back. A present
			// value that fails to parse also falls back to the default.
			return Integer.parseInt(getString(key, defaultValue+""));
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public float getFloat(String key, float defaultValue) {
		try {
			return Float.parseFloat(getString(key, defaultValue+""));
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong(getString(key, defaultValue+""));
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public void save() throws IOException {
		// Serializing listVersions first persists edits made to that JSON object after it was set.
		setListVersions(listVersions);
		
		OutputStream os = new FileOutputStream(file);
		try {
			properties.store(os, null);
		} finally {
			os.close();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
	}
}
