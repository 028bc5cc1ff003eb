package com.optimizely.codeblocks;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A named place in the app's code with alternative branches; an experiment's variation picks the
 * branch (CodeBlockManager.getCodeBranch).
 */
public class CodeBlock {
    @NonNull private final String name;
    @NonNull private final List<String> branchNames;

    CodeBlock(@NonNull String name, @NonNull String... branchNames) {
        this.name = name;
        this.branchNames = Collections.unmodifiableList(Arrays.asList(branchNames));
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public List<String> getBranchNames() {
        return branchNames;
    }
}
