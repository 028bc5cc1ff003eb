/*
 * Wires a list of filters into a chain in which each filter targets the next and the last targets
 * this group. The first filter becomes the group's entry and the last its exit.
 */
package com.dorviria.mcamera.mask;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/** Face-aware filters run one after the other, in list order. */
public class FaceDetectSingleLineGroup extends FaceDetectGroupFilter {
    public FaceDetectSingleLineGroup(List<BasicFilter> chain) {
        // A null or empty list leaves the group with nothing registered.
        if (chain == null || chain.isEmpty()) {
            return;
        }
        // Stops one short of the end, so the last filter is not registered here. With a single
        // filter the loop does nothing, and that filter is both initial and terminal.
        for (int i = 0; i < chain.size() - 1; i++) {
            chain.get(i).addTarget(chain.get(i + 1));
            registerFilter(chain.get(i));
        }
        BasicFilter last = chain.get(chain.size() - 1);
        last.addTarget(this);
        registerInitialFilter(chain.get(0));
        registerTerminalFilter(last);
    }
}
