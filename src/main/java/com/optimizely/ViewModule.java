/*
 * Declares the view-layer contract the SDK talks to: tracking view goals, finding root views and
 * the foreground activity, locating and tagging views by Optimizely id, preparing assets, and
 * sending view data and fonts to an editor bridge. As an interface it fixes only signatures, and
 * each implementation supplies the behaviour.
 */
package com.optimizely;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public interface ViewModule {

    // Initialize our view module with an HTTP client
    void initialize(OkHttpClient httpClient);

    void handleViewGoal(String goalId);

    void trackViewGoal(String goalId);

    View rootView(Activity activity);

    View getCurrentRootView();

    void updateCurrentRootView(Activity activity);

    boolean isViewOnScreen(View view, Optimizely optimizely);

    String getOptimizelyId(View view);

    Rect getViewBoundsOnScreen(View view, boolean metal, Optimizely optimizely);

    void setOptimizelyId(@NonNull String element, View view);

    void setForegroundActivity(Activity activity);

    /**
     * PreviewManager checks the result for null and opens none of its screens when no foreground
     * activity is returned.
     */
    Activity getForegroundActivity();

    void stopViewModule();

    void sendViewToSocket(String message, boolean force);

    void sendViewHierarchy(View view, Optimizely optimizely, ViewModule viewModule, EditorBridge editorModule);

    void sendToEditor(EditorBridge editorBridge);

    void sendFonts();

    String getAssetName(View view);

    void prepareAssets(Map assetMap);

    boolean isAssetCached(Map assetDict);

    boolean isNormalModeTouchHandler(View.OnTouchListener touchListener);

    View.OnTouchListener getOnTouchListener(View view, Optimizely optimizely);

    void loadGoals(List<OptimizelyGoal> goals, Map<String, OptimizelyExperiment> experimentMap, Map<String, Set<String>> experimentIdToVariationIds);

    Map<String, Object> getFont(TextView textView);

    void resetViewChangeHistory();

    void setViewProperty(String optimizelyId, String property, JSONObject value);

    void setEditorModule(EditorBridge editorBridge);
}
