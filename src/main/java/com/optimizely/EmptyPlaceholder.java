/*
 * Declares a public class that has no fields, methods or behaviour.
 */
package com.optimizely;

public class EmptyPlaceholder {
}
