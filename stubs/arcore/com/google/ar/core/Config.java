// Stand-in for the ARCore developer preview's Config (not served at that version): the session settings, here only the default ones.
package com.google.ar.core;

public class Config {

    public static Config createDefaultConfig() {
        return new Config();
    }
}
