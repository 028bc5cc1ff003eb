/*
 * Subclasses ColorLookupFilter without adding or overriding anything, so it behaves the same.
 */
package com.dorviria.hanimedia.filter;

import project.android.imageprocessing.b.b.ColorLookupFilter;

public class ProcessingFilter extends ColorLookupFilter {
}
