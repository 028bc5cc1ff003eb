/*
 * Adds nothing to SimpleFilter; its constructor only calls the superclass.
 */
package project.android.imageprocessing.render;

import project.android.imageprocessing.filter.SimpleFilter;

public class PassThroughFilter extends SimpleFilter {
    public PassThroughFilter() {
        super();
    }
}
