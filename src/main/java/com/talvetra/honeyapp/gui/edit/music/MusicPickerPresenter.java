/*
 * Finds background music for a video in three chained network steps. First it uploads the camera
 * and object motion tags, then it requests recommendations with the returned guid, and then it
 * uses the first recommended track, taken from the local music table when present and downloaded
 * otherwise. Each step's request is recorded in one RequestHolder, and a new search cancels
 * whatever step is recorded before starting. Progress and results go to a MusicListener, which by
 * default forwards to the MusicPickerView. musicList mirrors the latest recommendation list as
 * parcelable entities, with the chosen first entry marked selected.
 */
package com.talvetra.honeyapp.gui.edit.music;

import android.os.Parcel;
import android.support.annotation.Nullable;

import com.talvetra.honeyapp.api.beans.MusicCommendParcelabeEntity;
import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.api.beans.VideoTagUpload;
import com.talvetra.honeyapp.api.MusicRecommendIndexRequest;
import com.talvetra.honeyapp.api.VideoTagUploadRequest;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.base.BasePresenter;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.task.MusicManager;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;

public class MusicPickerPresenter extends BasePresenter<MusicPickerView> {

    /**
     * Rebuilt on each successful recommendation in the same order as the server list, so index 0
     * is the track loaded below.
     */
    ArrayList<MusicCommendParcelabeEntity> musicList = new ArrayList<>();
    final RequestHolder requestManager = new RequestHolder();

    /**
     * Returns the live list, not a copy, and its contents change when the next recommendation
     * arrives.
     */
    public ArrayList<MusicCommendParcelabeEntity> getMusicList() {
        return musicList;
    }

    /**
     * Same as recommendMusicWithTab with no style and no tab, so both reach the recommend request
     * as null.
     */
    public void recommendMusic(String camera_moving, String object_moving, @Nullable MusicListener musicListener) {
        recommendMusicWithTab(camera_moving, object_moving, null, null, musicListener);
    }

    public void recommendMusicWithTab(String camera_moving, String object_moving,
                                      String style, String tab,
                                      @Nullable MusicListener musicListener) {
        // Cancels whichever step of an earlier search is still recorded, before this search
        // replaces it.
        requestManager.cancel();
        MusicListener listener;
        if (musicListener != null) {
            listener = musicListener;
        } else {
            // Default listener used when the caller passes none. It maps request start to
            // onDownloadStart, a finished download to onDownloadEnd plus showMusicName with the
            // file path, and failures to onRequestError.
            listener = new MusicListener() {
                @Override
                public void onRequestStart(RequestHolder musicRequest, RequestType requestType) {
                    if (getView() != null) {
                        getView().onDownloadStart();
                    }
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onDownloaded(File file) {
                    if (getView() != null) {
                        getView().onDownloadEnd();
                    }
                    getView().showMusicName(file.getAbsolutePath());
                }

                @Override
                public void onRequestFailed(RequestType requestType) {
                    if (getView() != null) {
                        getView().onRequestError();
                    }
                }

                @Override
                public void onRequestFinished(RequestType requestType) {
                    if (getView() != null) {
                        getView().onRequestError();
                    }
                }
            };
        }
        final VideoTagUploadRequest tagUploadRequest = new VideoTagUploadRequest("", camera_moving, object_moving);
        // The holder now records only the tag request, and the listener receives the holder so it
        // can cancel that step.
        listener.onRequestStart(requestManager.setTagRequest(tagUploadRequest), MusicListener.RequestType.UPLOAD_TAG);

        final MusicListener callback = listener;
        tagUploadRequest.holdBy(getView().lifeHolder()).post(new ApiCallback<VideoTagUpload>() {
            @Override
            public void onStart() {
                super.onStart();
                callback.onRequestFinished(MusicListener.RequestType.UPLOAD_TAG);
            }

            @Override
            public void onSuccess(final VideoTagUpload bean) {
                super.onSuccess(bean);

                // The guid returned by the tag upload is the key of the recommend request, with
                // style and tab passed through unchanged.
                final MusicRecommendIndexRequest recommendRequest = new MusicRecommendIndexRequest(bean.getData().getGuid(), "", "", style, tab);
                callback.onRequestStart(requestManager.setRecommendRequest(recommendRequest), MusicListener.RequestType.MUSIC_RECOMMEND);
                recommendRequest.holdBy(getView().lifeHolder()).post(new ApiCallback<MusicRecommendIndex>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onRequestFinished(MusicListener.RequestType.MUSIC_RECOMMEND);
                    }

                    @Override
                    public void onSuccess(final MusicRecommendIndex bean) {
                        super.onSuccess(bean);
                        // Earlier results are cleared only once a new list has arrived, so a
                        // search that fails keeps the old list.
                        musicList.clear();


                        for (final MusicRecommendIndex.DataEntity.ListsEntity listsEntity : bean.getData().getLists()) {
                            // Each entry is created from a freshly obtained Parcel and then filled
                            // by setData from the list item. The parcel goes back to the pool with
                            // recycle right after.
                            Parcel parcel = Parcel.obtain();
                            MusicCommendParcelabeEntity entity = MusicCommendParcelabeEntity.CREATOR.createFromParcel(parcel);
                            entity.setData(listsEntity);
                            musicList.add(entity);
                            parcel.recycle();
                        }

                        if (getView() != null) {
                            getView().showRecommendList(bean.getData().getLists());
                        }

                        if (bean.getData().getLists() != null && bean.getData().getLists().size() > 0) {
                            // The adjustment info joins the first track id and the guid with a
                            // pipe: track "t1" and guid "g9" give "t1|g9". The music source is
                            // then set to 1.
                            String info = bean.getData().getLists().get(0).getTrack_id() + "|" + bean.getData().getGuid();
                            getView().getPlayer().addAdjustment(info);
                            getView().getPlayer().setMusicSource(1);
                            // A track already in the local music table is used from its stored
                            // file path without downloading, and its entry is marked selected.
                            MusicBean musicBean = DBHelperFactory.getMusicTable().getMusicBeanById(bean.getData().getLists().get(0).getTrack_id());
                            if (musicBean != null) {
                                if (getView() != null) {
                                    musicList.get(0).setSelectd(1);
                                }
                                String path = musicBean.getTrackFilePath();
                                File file = new File(path);
                                callback.onDownloaded(file);
                            } else {
                                final RequestCall requestDownload = MusicManager.getInstance().downloadTrack(bean.getData().getLists().get(0), new MusicManager.MusicDownloadCallback() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        callback.onProgress(progress);
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        if (getView() != null) {
                                            // The recommended music weight w sets the volumes to
                                            // (1 - w, w), so 0.3 gives 0.7 and 0.3. A track found
                                            // locally keeps the current volumes.
                                            float volume = bean.getData().getMusic_weight();
                                            getView().getPlayer().setVolumes(1 - volume, volume);
                                            musicList.get(0).setSelectd(1);
                                            callback.onDownloaded(file);
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        callback.onRequestFailed(MusicListener.RequestType.MUSIC_DOWNLOAD);
                                    }

                                    @Override
                                    public void onCancel() {
                                        callback.onRequestFinished(MusicListener.RequestType.MUSIC_DOWNLOAD);
                                    }

                                    @Override
                                    public void onFail() {
                                        callback.onRequestFailed(MusicListener.RequestType.MUSIC_DOWNLOAD);
                                    }
                                });
                                // The download is recorded in the holder only after downloadTrack
                                // returns its call, and it replaces the recommend request there.
                                callback.onRequestStart(requestManager.setDownloadRequest(requestDownload), MusicListener.RequestType.MUSIC_DOWNLOAD);

                            }
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        callback.onRequestFailed(MusicListener.RequestType.MUSIC_RECOMMEND);
                    }
                });
            }

            @Override
            public void onError(int ec, String em) {
                callback.onRequestFailed(MusicListener.RequestType.UPLOAD_TAG);
            }
        });
    }

    /**
     * Receives the stages of a search. Each start comes with the RequestHolder so that step can be
     * cancelled, and each failure or finish names the stage it belongs to.
     */
    public static interface MusicListener {
        enum RequestType {UPLOAD_TAG, MUSIC_RECOMMEND, MUSIC_DOWNLOAD}

        void onRequestStart(RequestHolder musicRequest, RequestType requestType);

        void onProgress(float progress);

        void onDownloaded(File file);

        void onRequestFailed(RequestType requestType);

        void onRequestFinished(RequestType requestType);
    }

    /**
     * Holds the request of the current stage only: every setter clears the other two, so cancel
     * stops at most the one last recorded. The setters and cancel return the holder so calls can
     * be chained.
     */
    public static class RequestHolder {
        private VideoTagUploadRequest tagRequest;
        private MusicRecommendIndexRequest recommendRequest;
        private RequestCall downloadRequest;

        public RequestHolder setTagRequest(VideoTagUploadRequest tagRequest) {
            this.tagRequest = tagRequest;
            this.recommendRequest = null;
            this.downloadRequest = null;
            return this;
        }

        public RequestHolder setRecommendRequest(MusicRecommendIndexRequest recommendRequest) {
            this.tagRequest = null;
            this.recommendRequest = recommendRequest;
            this.downloadRequest = null;
            return this;
        }

        public RequestHolder setDownloadRequest(RequestCall downloadRequest) {
            this.tagRequest = null;
            this.recommendRequest = null;
            this.downloadRequest = downloadRequest;
            return this;
        }

        public RequestHolder cancel() {
            if (tagRequest != null) {
                tagRequest.cancel();
            }

            if (recommendRequest != null) {
                recommendRequest.cancel();
            }

            if (downloadRequest != null) {
                downloadRequest.cancel();
            }
            return this;
        }
    }
}
