/*
 * Downloads images named by experiment changes into a fixed subdirectory of the app's cache and
 * reports which ones are stored. prepareAssets checks that the map holds a string name and url,
 * skips names whose file already exists, downloads the bytes through the shared HTTP client and
 * writes them to a file named after the last path component of the name. isAssetCached and
 * sendToEditor read that same directory, which getAssetsDir creates on first use.
 */
package com.optimizely.assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;
import com.optimizely.network.TypedFileDownloader;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Images that experiment changes put into views ({"name", "url"}): downloaded once into the
 * app's cache, remembered per view.
 */
public class AssetManager {
    private static final String TAG = "OptimizelyAssets";
    private static final String ASSETS_DIR = "optimizely_assets";

    @NonNull private final Optimizely optimizely;
    @NonNull private final ViewModule viewModule;
    @Nullable private final EditorBridge editorModule;
    @NonNull private final OkHttpClient client;
    /**
     * Weak keys let a view that is no longer referenced elsewhere drop out of this map; reads
     * through getAssetName are synchronized on this manager.
     */
    @NonNull private final Map<View, String> viewAssets = new WeakHashMap<>();

    public AssetManager(@NonNull Optimizely optimizely, @NonNull ViewModule viewModule,
                        @Nullable EditorBridge editorModule, @NonNull OkHttpClient client) {
        this.optimizely = optimizely;
        this.viewModule = viewModule;
        this.editorModule = editorModule;
        this.client = client;
    }

    /**
     * Downloads the change's image unless it is cached.
     */
    public void prepareAssets(@NonNull Map assetMap) {
        Object name = assetMap.get("name");
        Object url = assetMap.get("url");
        // A missing or non-string name or url ends the call silently, as does a name whose file
        // already exists, so a stored image is not downloaded again.
        if (!(name instanceof String) || !(url instanceof String) || isAssetCached(assetMap)) {
            return;
        }
        // The download runs synchronously on the calling thread with the SDK's network timeout;
        // first holds the bytes or null, and second is the number logged on failure.
        android.util.Pair<byte[], Integer> answer = new TypedFileDownloader<>(optimizely, optimizely.getNetworkTimeout(),
                TypedFileDownloader.BYTES_PARSER).download(client, (String) url);
        File file = getAssetFile((String) name);
        if (answer.first == null || file == null) {
            optimizely.log(true, TAG, "Unable to download asset %s (%d)", name, answer.second);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(answer.first);
        } catch (IOException e) {
            optimizely.log(true, TAG, "Unable to store asset %s: %s", name, e.getMessage());
            // A partly written file is deleted, so isAssetCached does not report it as stored on
            // the next call.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    public boolean isAssetCached(@NonNull Map assetDict) {
        Object name = assetDict.get("name");
        File file = name instanceof String ? getAssetFile((String) name) : null;
        return file != null && file.exists();
    }

    /**
     * The asset a change put into this view, if any.
     */
    @Nullable
    public synchronized String getAssetName(@NonNull View view) {
        return viewAssets.get(view);
    }


    /**
     * Tells the editor which assets are cached.
     */
    public void sendToEditor(@NonNull EditorBridge editor) {
        List<String> names = new ArrayList<>();
        File dir = getAssetsDir();
        String[] files = dir != null ? dir.list() : null;
        if (files != null) {
            for (String file : files) {
                names.add(file);
            }
        }
        Map<String, Object> message = new HashMap<>();
        message.put("action", "assets");
        message.put("names", names);
        editor.sendMap(message);
    }

    @Nullable
    private File getAssetsDir() {
        if (optimizely.getContext() == null) {
            return null;
        }
        File dir = new File(optimizely.getContext().getCacheDir(), ASSETS_DIR);
        // mkdirs creates the directory on first use; if that fails, callers get null and treat the
        // asset as unavailable.
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    @Nullable
    private File getAssetFile(@NonNull String name) {
        File dir = getAssetsDir();
        // Only the last path component of the name is kept, so a name like "a/b/logo.png" is
        // stored as logo.png directly in the assets directory, and names sharing a last component
        // share one file.
        return dir != null ? new File(dir, new File(name).getName()) : null;
    }
}
