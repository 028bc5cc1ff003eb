/*
 * Links the given filters into a chain: each feeds the next and the last feeds the group itself.
 * The first becomes the initial filter and the last the terminal one, so a single filter is both.
 * A null or empty list leaves the group unwired.
 */
package project.android.imageprocessing.b;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.FilterGroup;

/** A group that runs its filters one after the other, in list order. */
public class ChainFilterGroup extends FilterGroup {
    public ChainFilterGroup(List<BasicFilter> chain) {
        if (chain == null || chain.isEmpty()) {
            return;
        }
        for (int i = 0; i < chain.size() - 1; i++) {
            chain.get(i).addTarget(chain.get(i + 1));
            registerFilter(chain.get(i));
        }
        BasicFilter first = chain.get(0);
        BasicFilter last = chain.get(chain.size() - 1);
        last.addTarget(this);
        registerInitialFilter(first);
        registerTerminalFilter(last);
    }
}
