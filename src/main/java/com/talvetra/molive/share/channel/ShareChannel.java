package com.talvetra.molive.share.channel;

/**
 * @apiNote 平台标识
 */

public enum ShareChannel {
    /**
     * NONE means no platform is chosen. The order of the constants fixes their ordinal values.
     */
    NONE,
    /**
     * 拾刻
     */
    MOMO_SHIKE,
    /**
     * 粉丝圈
     */
    MOMO_FENSIQ,
    /**
     * 朋友
     */
    MOMO_PY,
    /**
     * 动态
     */
    MOMO_DT,
    /**
     * 微信朋友
     */
    WX_PY,
    /**
     * 微信朋友圈
     */
    WX_PYQ,
    /**
     * 新浪微博
     */
    SINA_WB,
    /**
     * QQ空间
     */
    QZONE,
    /**
     * URL
     */
    COPYURL,

    /**
     * 直播建议
     */
    LIVE_SUGGEST,
    /**
     * QQ好友
     */
    QQ_FRIEND,



}
