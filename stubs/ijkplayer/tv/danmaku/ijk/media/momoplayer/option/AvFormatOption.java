// Stand-in for ijkplayer's format options: a name and the value it takes.
package tv.danmaku.ijk.media.momoplayer.option;

public interface AvFormatOption {
    String getName();

    String getValue();
}
