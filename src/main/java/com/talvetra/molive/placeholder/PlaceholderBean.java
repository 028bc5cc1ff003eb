/*
 * Empty bean with only a public no-argument constructor and no state.
 */
package com.talvetra.molive.placeholder;

public class PlaceholderBean {
    public PlaceholderBean() {
    }
}
