/*
 * Holds the fallback address list for each domain that DefaultHostEntryProvider serves. Fields of
 * an interface are implicitly public static final, but only the array reference is fixed: an
 * element written through any reference changes the list for every reader.
 */
package com.talvetra.referee.hosts;

/**
 * 各域名默认的备用 IP / host
 */
public interface HostConfig {
    String[] API_IPS = {"203.0.113.1", "203.0.113.2", "203.0.113.3"};

    String[] GAME_IPS = {"203.0.113.4"};

    String[] WWW_IPS = {"203.0.113.5"};

    String[] GAME_API_IPS = {"203.0.113.6", "203.0.113.7"};

    /**
     * Same three entries as API_IPS, but held in a separate array.
     */
    String[] FILE_API_IPS = {"203.0.113.1", "203.0.113.2", "203.0.113.3"};

    String[] M_IPS = {"203.0.113.8"};

    String[] AP_IPS = {"203.0.113.9", "203.0.113.10", "203.0.113.11"};

    String[] CHATST_IPS = {"203.0.113.12", "203.0.113.13", "203.0.113.14"};

    String[] OAUTH_IPS = {"203.0.113.15", "203.0.113.16"};

    String[] ET_IPS = {"203.0.113.14", "203.0.113.17"};

    String[] IMG_HOSTS = {"img1.example", "img2.example", "img3.example", "img4.example",
            "img5.example"};

    String[] CDN_HOSTS = {"cdn1.example"};

    String[] REFEREE_IPS = {"203.0.113.18", "203.0.113.19"};

    String[] MK_IPS = {"203.0.113.20", "203.0.113.21"};

    String[] LIVE_API_IPS = {"203.0.113.22"};

    String[] LIVE_LOG_IPS = {"203.0.113.22"};


}
