/*
 * Plays short sound effects from a shared SoundPool singleton that loads its sounds when first
 * created. It maps resource ids to loaded sound ids, and maps each resource to the stream id of
 * its latest play so that stop can find it.
 */
package com.talvetra.honeyapp.foundation.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
    private static SoundPlayer instance = null;
    private SoundPool soundPool = null;
    private Map<Integer, Integer> soundIds = null;
    private Map<Integer, Integer> streamIds = new HashMap<Integer, Integer>();
    TaggedLogger errorGuard = new TaggedLogger(this);

    private SoundPlayer() {
        // Allows up to 3 simultaneous streams on the music stream, and SoundPool ignores the third
        // argument.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<Integer, Integer>();
        // SoundPool.load is asynchronous, so a play issued before loading finishes can fail;
        // warmUp lets callers trigger this load early.
        soundIds.put(R.raw.push, soundPool.load(DeviceInfoUtil.getAppContext(), R.raw.push, 1));
    }

    public static SoundPlayer getInstance() {
        synchronized (SoundPlayer.class) {
            if (instance == null) {
                instance = new SoundPlayer();
            }
        }
        return instance;
    }

    public static void warmUp() {
        getInstance();
    }

    /**
     * Resources that were never loaded map to sound id 0 and are ignored.
     */
    public void play(int ResId) {
        int soundId = 0;
        if (soundIds.get(ResId) == null) {
            soundId = 0;
        } else {
            soundId = soundIds.get(ResId);
        }
        if (soundId > 0) {
            // Plays once, with full left and right volume, priority 1, no loop and normal rate; a
            // new play replaces the stored stream id, so stop reaches only the latest stream of
            // that resource.
            streamIds.put(ResId, soundPool.play(soundId, 1, 1, 1, 0, 1f));
        }
    }

    public void stop(int ResId) {
        int streamId = 0;
        if (streamIds.get(ResId) == null) {
            streamId = 0;
        } else {
            streamId = streamIds.get(ResId);
        }
        if (streamId > 0) {
            soundPool.stop(streamId);
        }
    }

    /**
     * Walks the loaded resources, so any stream started through play is stopped if it is still the
     * latest for its resource.
     */
    public void stopAll() {
        for (Map.Entry<Integer, Integer> item : soundIds.entrySet()) {
            stop(item.getKey());
        }
    }


    /**
     * 获取资源URI
     */
    public Uri getResourceUri(int ResId) {
        String uristr = "android.resource://" + DeviceInfoUtil.getPackageName() + "/" + ResId;
        Uri uri = null;
        uri = Uri.parse(uristr);
        if (uri == null) {
            uri = null;
        }
        return uri;
    }

    /**
     * An unknown name, where the lookup returns 0 or less, falls back to the push sound.
     */
    public int getResourceId(String strName) {
        int resId = DeviceInfoUtil.getResourceIdByName("raw/" + strName);
        if (resId <= 0) {
            resId = R.raw.push;
        }
        return resId;
    }
}
