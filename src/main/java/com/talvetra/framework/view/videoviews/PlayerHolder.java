/*
 * Hands every caller the same IjkVodMediaPlayer instance.
 */
package com.talvetra.framework.view.videoviews;

import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;

public class PlayerHolder {

    private static class PlayerInstance{
        /**
         * Created only when getPlayer first touches the nested class, and the JVM runs that class
         * initialisation once, even across threads.
         */
        private static final IjkVodMediaPlayer player = new IjkVodMediaPlayer();
    }

    public static IjkVodMediaPlayer getPlayer(){
        return PlayerInstance.player;
    }
}
