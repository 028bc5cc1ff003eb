/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvetra.honeyapp.media;

public class DraftPlaceholder {
}
