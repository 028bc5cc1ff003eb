/*
 * Forces a chosen variation from editor messages: it records the variation for the experiment,
 * reloads experiment data, then has the variable and code block managers re-read their values.
 * Last of all it resets the view change history, so the views are changed again for the new
 * variation.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.ViewModule;
import com.optimizely.codeblocks.CodeBlockManager;
import com.optimizely.network.socket.SocketHandler;
import com.optimizely.variables.VariableManager;

import java.util.Map;

/**
 * "changeVariation": shows another variation of an experiment ({"experimentId", "variationId"}):
 * buckets the user into it and updates the code blocks, variables and views.
 */
public class ChangeVariationHandler implements SocketHandler {
    @NonNull private final Optimizely optimizely;
    @Nullable private final ViewModule viewModule;
    @NonNull private final CodeBlockManager codeBlockManager;
    @NonNull private final VariableManager variableManager;

    public ChangeVariationHandler(@NonNull Optimizely optimizely, @Nullable ViewModule viewModule,
                                  @NonNull CodeBlockManager codeBlockManager, @NonNull VariableManager variableManager) {
        this.optimizely = optimizely;
        this.viewModule = viewModule;
        this.codeBlockManager = codeBlockManager;
        this.variableManager = variableManager;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        Object experimentId = message.get("experimentId");
        Object variationId = message.get("variationId");
        // Both ids must be strings; a missing id or one sent as a number ignores the whole
        // message.
        if (!(experimentId instanceof String) || !(variationId instanceof String)) {
            return;
        }
        // The variation id comes first in this call, the experiment id second.
        optimizely.getExperimentData().recordVariation((String) variationId, (String) experimentId);
        // The reload has to come before the managers below, which read the newly recorded
        // variation.
        optimizely.getExperimentData().load();
        variableManager.onFieldsLoaded();
        codeBlockManager.onFieldsLoaded();
        if (viewModule != null) {
            // Skipped without a view module; the variation and the other managers are still
            // updated.
            viewModule.resetViewChangeHistory();
        }
    }
}
