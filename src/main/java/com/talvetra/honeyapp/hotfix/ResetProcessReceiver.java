package com.talvetra.honeyapp.hotfix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

/**
 * Ends the app's processes once a patch has been applied (PatchCheckService, PatchResultService),
 * so the next start loads the patched code.
 */
public class ResetProcessReceiver extends BroadcastReceiver {
    public static final String ACTION_RESET_PROCESS = "com.talvetra.honeyapp.action.RESET_PROCESS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RESET_PROCESS.equals(intent.getAction())) {
            ShareTinkerInternals.killAllOtherProcess(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
