/*
 * An empty class: it has no fields or methods of its own.
 */
package com.talvetra.molive.share;

public class ShareSdk {

}
