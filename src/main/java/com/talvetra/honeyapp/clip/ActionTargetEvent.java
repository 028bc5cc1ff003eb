/*
 * Carries an action string together with a host and port as one payload; all three fields are
 * public and also have getters and setters, so both access paths read and write the same values.
 */
package com.talvetra.honeyapp.clip;

public class ActionTargetEvent extends BaseEvent {

    public String action;
    public String host;
    public int port;


    public ActionTargetEvent(String action, String host, int port) {
        this.action = action;
        this.host = host;
        this.port = port;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
