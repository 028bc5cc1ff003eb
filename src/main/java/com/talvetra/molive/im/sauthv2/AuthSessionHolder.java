/*
 * Holds one auth token in a static field shared across the process, with a plain setter and
 * getter.
 */
package com.talvetra.molive.im.sauthv2;

public abstract class AuthSessionHolder {


    private static String authToken = null;

    public static void setAuthToken(String token) {
        authToken = token;
    }

    public static String getAuthToken() {
        return authToken;
    }


}
