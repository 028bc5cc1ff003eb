// Stand-in for ijkplayer's IjkMediaMeta: the media's streams and values by key.
package tv.danmaku.ijk.media.momoplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the media's video and audio stream details and long values by key; a missing key reads as
 * 0.
 */
public class IjkMediaMeta {
    public final Map<String, Long> values = new HashMap<>();
    public IjkStreamMeta mVideoStream;
    public IjkStreamMeta mAudioStream;

    public int getInt(String key) {
        Long value = values.get(key);
        return value == null ? 0 : value.intValue();
    }

    public long getLong(String key) {
        Long value = values.get(key);
        return value == null ? 0 : value;
    }

    public static class IjkStreamMeta {
        public String mType;
        public String mCodecName;
        public long mBitrate;
        public int mWidth;
        public int mHeight;
        public int mSampleRate;
    }
}
