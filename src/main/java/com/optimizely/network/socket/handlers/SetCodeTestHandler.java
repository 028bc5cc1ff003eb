/*
 * Passes the "codeBlock" name and "branch" from an editor message to the code block manager as the
 * branch to test, then logs both. The code block name must be a string or the message is ignored.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.Optimizely;
import com.optimizely.codeblocks.CodeBlockManager;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * "setCodeTest": the editor tries a branch of a code block ({"codeBlock", "branch"}).
 */
public class SetCodeTestHandler implements SocketHandler {
    @NonNull private final CodeBlockManager codeBlockManager;
    @NonNull private final Optimizely optimizely;

    public SetCodeTestHandler(@NonNull CodeBlockManager codeBlockManager, @NonNull Optimizely optimizely) {
        this.codeBlockManager = codeBlockManager;
        this.optimizely = optimizely;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        Object codeBlock = message.get("codeBlock");
        Object branch = message.get("branch");
        if (codeBlock instanceof String) {
            // A missing or non-string branch is passed as null rather than dropping the message.
            codeBlockManager.setTestBranch((String) codeBlock, branch instanceof String ? (String) branch : null);
            // The raw branch object is logged, so a missing branch shows as "null".
            optimizely.logVerbose(SetCodeTestHandler.class.getSimpleName(), "Trying branch %s of %s", branch, codeBlock);
        }
    }
}
