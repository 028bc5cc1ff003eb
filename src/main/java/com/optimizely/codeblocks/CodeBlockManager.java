package com.optimizely.codeblocks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.EditorBridge;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Optimizely;
import com.optimizely.core.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's code blocks and answers which branch of each the user's variations pick.
 */
public class CodeBlockManager {
    private static final String TAG = "OptimizelyCodeBlocks";

    @NonNull private final Optimizely optimizely;
    @Nullable private EditorBridge editorModule;
    @NonNull private final Map<String, CodeBlock> codeBlocks = new LinkedHashMap<>();
    @NonNull private final Map<String, String> testBranches = new HashMap<>();

    /**
     * The branch a code block takes; the default branch when no variation names one.
     */
    public static class CodeBlockBranch {
        @NonNull private final String codeBlockName;
        @Nullable private final String branchName;

        CodeBlockBranch(@NonNull String codeBlockName, @Nullable String branchName) {
            this.codeBlockName = codeBlockName;
            this.branchName = branchName;
        }

        @NonNull
        public String getCodeBlockName() {
            return codeBlockName;
        }

        @Nullable
        public String getBranchName() {
            return branchName;
        }

        public boolean isDefault() {
            return branchName == null;
        }
    }

    public CodeBlockManager(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public void setEditorModule(@Nullable EditorBridge editorModule) {
        this.editorModule = editorModule;
    }

    /**
     * Registers a code block; a name registered again keeps its first branches.
     */
    @NonNull
    public synchronized CodeBlock getCodeBlock(@NonNull String codeBlockName, @NonNull String... branchNames) {
        CodeBlock codeBlock = codeBlocks.get(codeBlockName);
        if (codeBlock == null) {
            codeBlock = new CodeBlock(codeBlockName, branchNames);
            codeBlocks.put(codeBlockName, codeBlock);
        }
        return codeBlock;
    }

    /**
     * The branch picked by the first running experiment whose variation names this code block,
     * as long as the block has that branch.
     */
    @NonNull
    public CodeBlockBranch getCodeBranch(@NonNull String codeBlockName) {
        ConnectionManager data = optimizely.getExperimentData();
        CodeBlock codeBlock;
        synchronized (this) {
            codeBlock = codeBlocks.get(codeBlockName);
            if (testBranches.containsKey(codeBlockName)) {
                return new CodeBlockBranch(codeBlockName, testBranches.get(codeBlockName));
            }
        }
        for (OptimizelyExperiment experiment : data.getExperimentsById().values()) {
            OptimizelyVariation variation = experiment.getActiveVariation();
            if (variation == null || !data.isRunning(experiment)) {
                continue;
            }
            String branch = variation.getCodeBlocks().get(codeBlockName);
            if (branch != null && (codeBlock == null || codeBlock.getBranchNames().contains(branch))) {
                return new CodeBlockBranch(codeBlockName, branch);
            }
        }
        return new CodeBlockBranch(codeBlockName, null);
    }

    /**
     * The editor tries a branch of a code block (null: the default branch) until the app restarts.
     */
    public synchronized void setTestBranch(@NonNull String codeBlockName, @Nullable String branchName) {
        testBranches.put(codeBlockName, branchName);
    }

    /**
     * The app's code-block fields were read; in edit mode the editor learns the blocks.
     */
    public void onFieldsLoaded() {
        List<Map<String, Object>> blocks = new ArrayList<>();
        synchronized (this) {
            for (CodeBlock codeBlock : codeBlocks.values()) {
                Map<String, Object> block = new HashMap<>();
                block.put("name", codeBlock.getName());
                block.put("branches", codeBlock.getBranchNames());
                blocks.add(block);
            }
        }
        optimizely.logVerbose(TAG, "%d code blocks registered", blocks.size());
        if (editorModule != null && optimizely.isEditMode()) {
            Map<String, Object> message = new HashMap<>();
            message.put("action", "registerCodeBlocks");
            message.put("codeBlocks", blocks);
            editorModule.sendMap(message);
        }
    }
}
