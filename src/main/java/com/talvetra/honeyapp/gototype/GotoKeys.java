/*
 * Goto key names shared by parsing, type resolution and screen launching. The first four select a
 * handler type in GotoTypeResolver. The five hani_goto keys name the screens GotoActivityLauncher
 * can open and are collected into a set for membership checks.
 */
package com.talvetra.honeyapp.gototype;

import java.util.HashSet;
import java.util.Set;

public class GotoKeys {
    public final static String POST = "post";
    public final static String GOTO_POST = "goto_post";
    //通用警报框
    public final static String GOTO_ALERT = "goto_alert";
    public final static String GOTO_DEEPLINK = "goto_deeplink";
    //个人主页
    public final static String HANI_GOTO_PROFILE = "hani_goto_profile";
    //打开信息页面
    public final static String HANI_GOTO_NEWS = "hani_goto_news";
    //打开url
    public final static String HANI_GOTO_URL = "hani_goto_url";
    //打开视频
    public final static String HANI_GOTO_VIDEO = "hani_goto_video";
    //打开评论
    public final static String HANI_GOTO_COMMENTS = "hani_goto_comments";

    /**
     * Filled once by the static initializer below; isHaniGotoKey only reads it.
     */
    private static Set<String> haniGotoKeys = new HashSet<>();

    static {
        initHaniGotoKeys();
    }

    private static void initHaniGotoKeys() {
        haniGotoKeys.add(HANI_GOTO_PROFILE);
        haniGotoKeys.add(HANI_GOTO_NEWS);
        haniGotoKeys.add(HANI_GOTO_URL);
        haniGotoKeys.add(HANI_GOTO_VIDEO);
        haniGotoKeys.add(HANI_GOTO_COMMENTS);
    }

    public static boolean isHaniGotoKey(String gotoKey) {
        return haniGotoKeys.contains(gotoKey);
    }

}
