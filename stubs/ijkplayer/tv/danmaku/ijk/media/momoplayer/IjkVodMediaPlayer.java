// Stand-in for ijkplayer's on-demand player: the MediaPlayer-backed player with a key for its cache entry.
package tv.danmaku.ijk.media.momoplayer;

public class IjkVodMediaPlayer extends IjkMediaPlayer {
    private String playerKey;

    public void setPlayerKey(String key) {
        playerKey = key;
    }

    public String getPlayerKey() {
        return playerKey;
    }
}
