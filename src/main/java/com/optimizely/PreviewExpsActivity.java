/*
 * Builds the preview screen from the running experiments that have variations and keeps the picks
 * in an experiment-id to variation-id map, seeded from the saved preview settings. Every change
 * edits that map and redraws all rows from it. Only Done writes the map back, and preview mode
 * starts only when that save succeeds, while Reset and Quit clear the saved settings at once.
 * onCreate needs a PreviewManager on the editor module, otherwise the screen closes.
 */
package com.optimizely;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Preview.PreviewManager;
import com.optimizely.Preview.R;
import com.optimizely.utils.LogBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preview screen: lists the running experiments with the variation to preview in each. A tap
 * on a row steps to the next variation (after the last, back to the original); Done saves the
 * choice and restarts the app in preview mode, Reset forgets it, Quit returns to normal mode.
 */
public class PreviewExpsActivity extends OptlyActivity {
    /**
     * Resolved when the activity is constructed, before onCreate.
     */
    @NonNull private final Optimizely optimizely = Optimizely.getInstance();
    @NonNull private final List<OptimizelyExperiment> experiments = new ArrayList<>();
    /**
     * An experiment absent from this map shows the original label.
     */
    @NonNull private final Map<String, String> selection = new HashMap<>();
    @Nullable private PreviewManager previewManager;
    @Nullable private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setTitle(R.string.act_exp_title);
        EditorBridge editor = optimizely.getEditorModule();
        // The preview manager is the only source and sink of settings, so without it the screen
        // closes at once and the return skips the rest of setup.
        if (!(editor instanceof OptimizelyEditorModule) || ((OptimizelyEditorModule) editor).getPreviewManager() == null) {
            finish();
            return;
        }
        previewManager = ((OptimizelyEditorModule) editor).getPreviewManager();
        // Rows are added in this same order by refresh, so a list position indexes this list
        // directly.
        for (OptimizelyExperiment experiment : optimizely.getExperimentData().getExperimentsById().values()) {
            if (experiment.isActive() && !experiment.getVariations().isEmpty()) {
                experiments.add(experiment);
            }
        }
        // Saved picks for experiments not listed here stay in the map and are saved again by Done.
        selection.putAll(previewManager.loadPreviewSettings());

        ListView list = (ListView) findViewById(R.id.expList);
        // Given its own ArrayList because refresh clears and refills the adapter, which needs a
        // list that supports removal.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectNextVariation(experiments.get(position));
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes either way, so a failed save just closes without starting
                // preview mode.
                if (previewManager.savePreviewSettings(selection)) {
                    previewManager.startPreviewMode();
                }
                finish();
            }
        });
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the saved settings and the in-memory picks together, so every row returns
                // to the original at once.
                previewManager.clearPreviewSettings();
                selection.clear();
                refresh();
            }
        });
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview_exps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Quit also needs the preview manager; when it is null the item falls through to the
        // default handling.
        if (item.getItemId() == R.id.quit && previewManager != null) {
            previewManager.clearPreviewSettings();
            previewManager.startNormalMode();
            finish();
            return true;
        } else if (item.getItemId() == R.id.activity_log) {
            showLog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectNextVariation(@NonNull OptimizelyExperiment experiment) {
        List<OptimizelyVariation> variations = experiment.getVariations();
        String current = selection.get(experiment.getExperimentId());
        // Starting at 0 moves an experiment with no pick, or a pick not among its variations, to
        // the first variation. Example: with variations A, B, C and B picked, the loop sets next
        // to 2, so C is chosen; with C picked, next is 3, past the end, so the pick is removed and
        // the row shows the original.
        int next = 0;
        for (int i = 0; i < variations.size(); i++) {
            // Null variation ids never match, and the last matching index wins if ids repeat.
            if (variations.get(i).getVariationId() != null && variations.get(i).getVariationId().equals(current)) {
                next = i + 1;
            }
        }
        if (next < variations.size()) {
            selection.put(experiment.getExperimentId(), variations.get(next).getVariationId());
        } else {
            selection.remove(experiment.getExperimentId());
        }
        refresh();
    }

    private void refresh() {
        // Null only when onCreate returned before building the list.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (OptimizelyExperiment experiment : experiments) {
            // The original label stays when there is no pick or the pick matches none of the
            // variations.
            String label = getString(R.string.original_var_label);
            String variationId = selection.get(experiment.getExperimentId());
            for (OptimizelyVariation variation : experiment.getVariations()) {
                if (variation.getVariationId() != null && variation.getVariationId().equals(variationId)) {
                    // A variation without a description is shown by its id.
                    label = variation.getDescription() != null ? variation.getDescription() : variationId;
                }
            }
            adapter.add(experiment.getDescription() + ": " + label);
        }
        adapter.notifyDataSetChanged();
    }

    private void showLog() {
        List<String> lines = new ArrayList<>();
        // With no log listener the dialog opens with an empty list.
        LogBuffer log = optimizely.getLogListener();
        if (log != null) {
            for (LogBuffer.Entry entry : log.getEntries()) {
                lines.add(getString(entry.error ? R.string.row_title_error : R.string.row_title_event) + ": " + entry.message);
            }
        }
        // The Done button has no listener of its own and only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_activity)
                .setItems(lines.toArray(new String[0]), null)
                .setPositiveButton(R.string.button_done, null)
                .show();
    }
}
