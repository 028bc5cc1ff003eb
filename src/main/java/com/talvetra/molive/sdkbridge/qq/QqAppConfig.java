/*
 * Holds the QQ app IDs and a scope string; both share classes here use only APP_ID_FIRST.
 */
package com.talvetra.molive.sdkbridge.qq;

public class QqAppConfig {
    public static final String APP_ID_FIRST = "YOUR_QQ_APP_ID";
    public static final String APP_ID_SECOND = "YOUR_QQ_APP_ID_2";
    public static final String SCOPE_ALL = "all";
}
