/*
 * Mutable host and port pair; the fields start as null and 0.
 */
package com.talvetra.referee.hosts;

public class HostEntry {
    public String host;
    public int port;
}
