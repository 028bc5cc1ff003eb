// Stand-in for ExoPlayer r2.4's Util (not served at this version): the user agent and the content type of a media URI.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public final class Util {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private Util() {
    }

    /** "app/version (Linux;Android release) ExoPlayerLib/2.4.0". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.4.0";
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getLastPathSegment();
        return path == null ? TYPE_OTHER : inferContentType(path);
    }

    /** By the file name's ending: .mpd DASH, .ism or .isml SmoothStreaming, .m3u8 HLS. */
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return TYPE_DASH;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest")) {
            return TYPE_SS;
        } else if (name.endsWith(".m3u8")) {
            return TYPE_HLS;
        }
        return TYPE_OTHER;
    }
}
