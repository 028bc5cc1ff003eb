/*
 * Empty public class with no fields or methods.
 */
package com.talvetra.honeyapp.arcore.common;

public class Placeholder {
}
