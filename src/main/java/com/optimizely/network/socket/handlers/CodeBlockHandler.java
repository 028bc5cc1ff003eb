/*
 * Answers an editor message by having the code block manager re-run its field loading; the message
 * content is not read.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.codeblocks.CodeBlockManager;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * Sends the editor the app's code blocks.
 */
public class CodeBlockHandler implements SocketHandler {
    @NonNull private final CodeBlockManager codeBlockManager;

    public CodeBlockHandler(@NonNull CodeBlockManager codeBlockManager) {
        this.codeBlockManager = codeBlockManager;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        // The same call ChangeVariationHandler makes after a variation changes.
        codeBlockManager.onFieldsLoaded();
    }
}
