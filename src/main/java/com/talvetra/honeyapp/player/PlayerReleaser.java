/*
 * Stops and then releases an ijk player on the IJK_PLAYER executor instead of the calling thread.
 * It logs the handoff first. A null player is only logged.
 */
package com.talvetra.honeyapp.player;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.gui.video.preload.CrashReporter;

import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;

public class PlayerReleaser {


    public static void releasePlayerAsync(final IjkVodMediaPlayer tempPlayer) {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.IJK_PLAYER).execute(new Runnable() {
            @Override
            public void run() {
                CrashReporter.getInstance().log("xiaoming release player " + tempPlayer);
                if (tempPlayer != null) {
                    tempPlayer.stop();
                    tempPlayer.release();
                }
            }
        });
    }
}
