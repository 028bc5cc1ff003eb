/*
 * Maps a goto key to the handler category that GotoDispatcher switches on: post or goto_post gives
 * Post, goto_deeplink gives Deeplink, goto_alert gives Alert, and every other key, null included,
 * gives Normal.
 */
package com.talvetra.honeyapp.gotohandler;

import android.text.TextUtils;

import com.talvetra.honeyapp.gototype.GotoKeys;
import com.talvetra.honeyapp.gototype.GotoType;

public class GotoTypeResolver {
    public static GotoType resolveType(String gotoKey) {
        GotoType gotoType = GotoType.Normal;
        if (GotoKeys.POST.equals(gotoKey) || GotoKeys.GOTO_POST.equals(gotoKey)) {
            gotoType = GotoType.Post;
        } else if (TextUtils.equals(GotoKeys.GOTO_DEEPLINK, gotoKey)) {
            gotoType = GotoType.Deeplink;
        } else if (GotoKeys.GOTO_ALERT.equals(gotoKey)) {
            gotoType = GotoType.Alert;
        }
        return gotoType;
    }

}
