/*
 * Stores serialized values under string keys, one file per key, and keeps what it reads or writes
 * in a static map so later reads skip the disk. get checks memory first, then the file, and
 * remembers what it read. put writes the file before it updates memory, so a write that throws
 * leaves memory unchanged. A stored null is kept in memory as the NULL marker because the map
 * rejects null values.
 */
package com.talvetra.honeyapp.foundation.cache;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.IoUtils;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept across restarts: each key is one serialized file in the app's files directory,
 * with the values read or written in this process kept in memory as well. A value must be
 * Serializable.
 */
public class PersistentStore {

    private static final String DIR = "persistent_store";
    /**
     * Marker for a stored null, so that a remembered null can be told apart from a key that has
     * not been read yet.
     */
    private static final Object NULL = new Object();
    private static final ConcurrentHashMap<String, Object> memory = new ConcurrentHashMap<>();

    private static File fileOf(String key) {
        File dir = new File(DeviceInfoUtil.getAppContext().getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the MD5 hex of the key, so any key text yields a valid 32-character
        // name.
        return new File(dir, StringUtils.hash(key));
    }

    public static Object get(String key) throws IOException, ClassNotFoundException {
        Object value = memory.get(key);
        if (value != null) {
            return value == NULL ? null : value;
        }
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            value = in.readObject();
        } finally {
            IoUtils.closeQuietly(in);
        }
        memory.put(key, value == null ? NULL : value);
        return value;
    }

    public static void put(String key, Object value) throws IOException {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            out.writeObject(value);
        } finally {
            IoUtils.closeQuietly(out);
        }
        memory.put(key, value == null ? NULL : value);
    }

    public static boolean contains(String key) {
        // Returns true for a key whose stored value is null, because the marker or the file is
        // still present.
        return memory.containsKey(key) || fileOf(key).exists();
    }

    /** Whether a value is stored under the key and can be read back. */
    public static boolean isValid(String key) {
        try {
            return contains(key) && get(key) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void remove(String key) {
        memory.remove(key);
        fileOf(key).delete();
    }
}
