/*
 * Fixed pieces of message table names, session type names and say-hi storage names. CODE is 106
 * both here and in Limit.
 */
package com.talvetra.molive.data.message;

public interface MessageConstants {

    String TABLE_PREFIX = "messages__";
    String CHAT_PREFIX = "Chat_";
    String SEPARATOR = "_";
    int CODE = 106;

    interface Limit {
        int CODE = 106;
    }

    interface SessionType {
        String SINGLE = "single";
        String GROUP = "group";
        String DISCUSS = "discuss";
        String COMMERCE = "commerce";
    }

    interface SayHi{
        String KEY = "sayhi";
        String TRANSFERRED_KEY = "data_has_transferred" ;
        String TABLE = "say_hi_msg";
    }
}
