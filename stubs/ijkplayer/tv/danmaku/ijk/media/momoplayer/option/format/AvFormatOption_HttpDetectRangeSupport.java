// Stand-in for ijkplayer's http-detect-range-support option.
package tv.danmaku.ijk.media.momoplayer.option.format;

import tv.danmaku.ijk.media.momoplayer.option.AvFormatOption;

/**
 * Both constants share one option name, "http-detect-range-support", and carry "1" or "0".
 */
public enum AvFormatOption_HttpDetectRangeSupport implements AvFormatOption {
    Enable("1"),
    Disable("0");

    private final String value;

    AvFormatOption_HttpDetectRangeSupport(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "http-detect-range-support";
    }

    @Override
    public String getValue() {
        return value;
    }
}
