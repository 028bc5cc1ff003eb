/*
 * Message ids and static sendMessage overloads whose bodies are empty, so every call returns at
 * once with no effect.
 */
package com.core.glcore.util;

public class MessageHelper {

    public final static int MSG_FIRST = 0x1000;
    public final static int MSG_SECOND = 0x1001;

    public MessageHelper() {
    }

    public static void sendMessage(int what) {
    }

    public static void sendMessage(int what, int arg1) {
    }

    public static void sendMessage(int what, int arg1, int arg2) {
    }

    public static void sendMessage(int what, int arg1, int arg2, Object msgObj) {
    }

}
