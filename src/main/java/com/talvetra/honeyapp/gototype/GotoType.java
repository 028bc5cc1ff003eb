/*
 * Handler categories; Normal means opening a screen through GotoActivityLauncher.
 */
package com.talvetra.honeyapp.gototype;

public enum  GotoType {
    Post,
    Deeplink,
    Alert,
    Normal
}
