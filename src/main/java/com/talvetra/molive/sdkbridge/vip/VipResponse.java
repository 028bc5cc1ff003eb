/*
 * Holds the fields of a membership request response, with key constants whose names match several
 * of the fields.
 */
package com.talvetra.molive.sdkbridge.vip;

/**
 * 会员请求响应数据
 */

public class VipResponse {

    public static final String KEY_SVIP="svip";
    public static final String KEY_BALANCE="balance";
    public static final String KEY_EXPIRE="expire";
    public static final String KEY_REMIND="remind";
    public static final String KEY_LEVEL="level";
    public static final String KEY_DATA="data";
    public static final String KEY_SUCCESS="success";
    public static final String KEY_EM="em";


    public boolean success;

    public boolean remind;

    public long expire;

    public long balance;

    public int level;

    public  boolean svip;

    public int state;

    public String data;

    public String em;

    /**
     * Nested membership details, kept apart from the top-level svip and expire fields.
     */
    public VipInfo vipInfo;

    /**
     * Starts false, so a fresh response reads as not loaded until something sets it.
     */
    public boolean loaded=false;
    
}
