/*
 * Shows the edit-info screen with two buttons. The exit button returns the preview manager to
 * normal mode. The preview button reloads experiment data and then enters preview mode. Both
 * buttons act only when onCreate found the SDK started and filled the storage and editor-module
 * fields.
 */
package com.optimizely;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.optimizely.Preview.R;
import com.optimizely.core.KeyValueStore;
import com.optimizely.core.KeyValueStoreFactory;
import com.optimizely.network.ResultCallback;

public class EditInfoActivity extends OptlyActivity {
    @Nullable
    OptimizelyEditorModule optimizelyEditorModule;
    @Nullable
    KeyValueStore optimizelyStorage;

    @NonNull
    Optimizely optimizely = Optimizely.getInstance();

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_info);
        if (optimizely.isStarted()) {
            this.optimizelyStorage = KeyValueStoreFactory.create(this);
            this.optimizelyEditorModule = (OptimizelyEditorModule) optimizely.getEditorModule();
        } else {
            // finish() doesn't return early, so the action bar title below is still set; the two
            // fields stay null, and both button handlers then do nothing.
            finish();
        }

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setTitle(
                    R.string.edit_info_ab_title
            );
        }
    }

    public void onExitButtonClick(View view) {
        if (null != optimizelyStorage && null != optimizelyEditorModule) {
            optimizelyEditorModule.getPreviewManager().startNormalMode();
        }
    }

    public void onPreviewButtonClick(final View view) {
        if (null != optimizelyStorage && null != optimizelyEditorModule) {
            // The running mode switches to PREVIEW before the data request is made, and it stays
            // PREVIEW even when the request fails.
            optimizely.setRunningMode(RunningMode.PREVIEW);
            ResultCallback<String> networkResult = new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    // view.post runs the mode switch on the UI thread, whichever thread delivers
                    // the result.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            optimizelyEditorModule.getPreviewManager().startPreviewMode();
                        }
                    });
                }

                @Override
                public void onError(int reason) {
                    // On failure only a toast is shown; preview mode isn't started.
                    Toast.makeText(view.getContext(), "Unable to get preview settings", Toast.LENGTH_LONG).show();
                }
            };
            optimizely.getExperimentData().loadExperimentData(networkResult, false);
        }
    }
}
