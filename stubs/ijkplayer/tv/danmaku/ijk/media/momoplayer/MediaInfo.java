// Stand-in for ijkplayer's MediaInfo: what the player knows of the open media.
package tv.danmaku.ijk.media.momoplayer;

public class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mAudioDecoder;
    public IjkMediaMeta mMeta;
}
