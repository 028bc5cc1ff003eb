package com.talvetra.honeyapp.api.request;

/**
 * Base of every response bean: the error code and message of the response envelope.
 */
public class ApiBean {

    private int ec;
    private String em;

    public int getEc() {
        return ec;
    }

    public void setEc(int ec) {
        this.ec = ec;
    }

    public String getEm() {
        return em;
    }

    public void setEm(String em) {
        this.em = em;
    }
}
