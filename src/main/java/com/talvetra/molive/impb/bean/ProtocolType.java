/*
 * Holds the one-byte packet type codes written into PacketHeader, and getProtocolType turns a code
 * back into a name used as a logging tag.
 */
package com.talvetra.molive.impb.bean;

public class ProtocolType {
    public static final char PING = 0x01;
    public static final char SOH = 0x02;
    /**
     * Shares 0x02 with SOH, so the switch below can have only one case for that value, and both
     * codes are named "SAUTH".
     */
    public static final char SAUTH = 0x02;
    public static final char MESSAGE_UP = 0x03;
    public static final char MESSAGE_ACK = 0x04;
    public static final char GROUPS = 0x05;
    public static final char PONG = 0x06;
    public static final char RE_CONNECT = 0x07;
    public static final char KICK = 0x08;
    @Deprecated
    public static final char SYNC_MSG_LV = 0x09;
    public static final char SYNC_MSG = 0x0A;
    public static final char UPLOAD_SYNC_MSG_LV = 0x0B;
    public static final char APP_STATE = 0x0C;

    /**
     * Codes with no case here, such as SYNC_MSG_LV (0x09), SYNC_MSG (0x0A), UPLOAD_SYNC_MSG_LV
     * (0x0B) or any unlisted byte, fall through to "WRONG METHOD".
     */
    public static String getProtocolType(char type) {
        switch (type) {
            case PING:
                return "PING";
            case SAUTH:
                return "SAUTH";
            case MESSAGE_UP:
                return "MESSAGE_UP";
            case MESSAGE_ACK:
                return "MESSAGE_ACK";
            case GROUPS:
                return "GROUPS";
            case PONG:
                return "PONG";
            case RE_CONNECT:
                return "RE_CONNECT";
            case KICK:
                return "KICk";
            case APP_STATE:
                return "APP_STATE";

            default:

        }

        return "WRONG METHOD";
    }
}
