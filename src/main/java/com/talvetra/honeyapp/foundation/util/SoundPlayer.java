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
    TaggedLogger errorGuard = new TaggedLogger(this);

    private SoundPlayer() {
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<Integer, Integer>();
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

    public void play(int ResId) {
        int soundId = 0;
        if (soundIds.get(ResId) == null) {
            soundId = 0;
        } else {
            soundId = soundIds.get(ResId);
        }
        if (soundId > 0) {
            soundPool.play(soundId, 1, 1, 1, 0, 1f);
        }
    }

    public void stop(int ResId) {
        int soundId = 0;
        if (soundIds.get(ResId) == null) {
            soundId = 0;
        } else {
            soundId = soundIds.get(ResId);
        }
        if (soundId > 0) {
            soundPool.stop(soundId);
        }
    }

    public void stopAll() {
        for (Map.Entry<Integer, Integer> item : soundIds.entrySet()) {
            stop(item.getValue());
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

    public int getResourceId(String strName) {
        int resId = DeviceInfoUtil.getResourceIdByName("raw/" + strName);
        if (resId <= 0) {
            resId = R.raw.push;
        }
        return resId;
    }
}
