/*
 * Downloads tracks and records them. download picks the file path from the track id and reports
 * start, progress and outcome through MusicDownloadCallback. On success it inserts a MusicBean
 * into the music table before calling onSuccess. The two downloadTrack overloads only map the
 * fields of the recommend and search beans onto download's id, URL and name. The returned request
 * call goes to the caller, who can cancel it.
 */
package com.talvetra.honeyapp.task;

import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.api.beans.MusicSearchKeyword;
import com.talvetra.honeyapp.api.request.DownloadRequest;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Downloads music tracks into the music folder, one file per track id, and records each finished
 * track in the music table, where the pickers look tracks up by id or path.
 */
public class MusicManager {

    private static MusicManager instance;

    public interface MusicDownloadCallback {
        void onStart();

        void onProgress(float progress);

        void onSuccess(File file);

        /** The request could not be sent or got no answer. */
        void onError();

        void onCancel();

        /** The server answered with an error or the file could not be written. */
        void onFail();
    }

    /**
     * Created lazily on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    /** Prepares the manager and its folder before a list of tracks is shown. */
    public static void warmUp() {
        // Both calls are made for their side effects; their results are dropped.
        getInstance();
        StorageDirs.getMusicDir();
    }

    public String buildTrackPath(String trackId) {
        // Track id "42" maps to 42.mp3 in the music folder, so downloading the same id again
        // writes to the same file.
        return new File(StorageDirs.getMusicDir(), trackId + ".mp3").getAbsolutePath();
    }

    public com.zhy.http.okhttp.request.RequestCall downloadTrack(MusicRecommendIndex.DataEntity.ListsEntity track, MusicDownloadCallback callback) {
        return download(track.getTrack_id(), track.getTrack_url(), track.getTrack_name(), callback);
    }

    public com.zhy.http.okhttp.request.RequestCall downloadTrack(MusicSearchKeyword.DataEntity.ListsEntity track, MusicDownloadCallback callback) {
        return download(track.getId(), track.getUrl(), track.getTitle(), callback);
    }

    /**
     * Goes through the recommend-bean overload of downloadTrack, with the same field mapping.
     */
    public com.zhy.http.okhttp.request.RequestCall downloadRecommend(MusicRecommendIndex.DataEntity.ListsEntity track, MusicDownloadCallback callback) {
        return downloadTrack(track, callback);
    }

    private com.zhy.http.okhttp.request.RequestCall download(final String trackId, final String url, final String name,
                                            final MusicDownloadCallback callback) {
        final File file = new File(buildTrackPath(trackId));
        // onStart fires synchronously, before the request is handed to DownloadRequest.
        callback.onStart();
        return DownloadRequest.download(url, new DownloadRequest.FileCallback(file) {
            @Override
            public void inProgress(float progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failure on a cancelled call is reported as onCancel; any other failure of the
                // request is reported as onError.
                if (call != null && call.isCanceled()) {
                    callback.onCancel();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onError(Response response, Call call, Exception e) {
                // A failure that comes with a server response goes to onFail instead.
                callback.onFail();
            }

            @Override
            public void onResponse(Response response, File saved) {
                MusicBean bean = new MusicBean();
                bean.setTrackId(trackId);
                bean.setTrackUrl(url);
                bean.setTrackName(name);
                bean.setTrackFilePath(saved.getAbsolutePath());
                // Stored in seconds, not milliseconds.
                bean.setModifiedTime(System.currentTimeMillis() / 1000);
                // The row is inserted before onSuccess, so a lookup made from onSuccess already
                // finds the track.
                DBHelperFactory.getMusicTable().insert(bean);
                callback.onSuccess(saved);
            }
        });
    }
}
