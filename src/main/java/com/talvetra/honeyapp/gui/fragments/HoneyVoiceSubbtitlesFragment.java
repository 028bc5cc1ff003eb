/*
 * Shows speech-recognized subtitle lines for a set of video clips as an editable list.
 * loadSubtitles either just refreshes, when the current AudioExtractTask matches the same clips or
 * recognition is still running, or starts a new task whose callbacks store the result and rebuild
 * the list. refreshList prefers the caller's cached subtitle state over raw recognition words, and
 * showState switches the loading tip between loading, failed and done. Row edits write back into
 * the adapter's items, which getItems exposes to the caller.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.AudioRecognizeGet;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.invite.list.ItemListener;
import com.talvetra.honeyapp.gui.invite.list.VoiceListAdapter;
import com.talvetra.honeyapp.gui.text.holder.VoiceTextHolder;
import com.talvetra.honeyapp.gui.views.LoadingTipView;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.task.AudioExtractTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class HoneyVoiceSubbtitlesFragment extends BaseHoneyLifeHoldFragment implements ItemListener {

    @Retention(RetentionPolicy.SOURCE)
    private @interface SourceMarker {
    }

    private MoliveRecyclerView recyclerView;
    private LoadingTipView loadingTipView;
    private VoiceListAdapter adapter;
    private AudioExtractTask recognizeTask;
    private boolean isPaused = false;
    /**
     * Subtitle state owned by the caller and replaced on each loadSubtitles call. When it holds
     * voice data, refreshList copies from it instead of using the recognition words.
     */
    HoneySubtitlesFragment.SubtitleState subtitlesCache;

    /**
     * Number of font types; onMessagesLoaded cycles through 0, 1 and 2.
     */
    private int fontTypeCount = 3;
    /**
     * True from the start of a recognition task until one of its callbacks clears it.
     */
    private boolean recognizing = false;
    private AudioRecognizeGet recognizeResult = null;

    /**
     * Codes passed to showState; each selects the loading tip's text and whether its animation
     * runs.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_DONE = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_voice_subtitles_fragment_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        loadingTipView = (LoadingTipView) contentView.findViewById(R.id.loading_tip_view);
        recyclerView = (MoliveRecyclerView) contentView.findViewById(R.id.voice_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VoiceListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void doLoadMore() {

    }

    public void pause() {
        isPaused = true;
    }

    public void showContent() {
        isPaused = false;
    }

    public void loadSubtitles(List<VideoClip> models, String taskId, HoneySubtitlesFragment.SubtitleState subtitlesCache) {
        this.subtitlesCache = subtitlesCache;
        // Evaluated as (task present and matching the clips) or recognizing. So while a
        // recognition is running, a call with different clips only refreshes and does not start a
        // new task.
        if (recognizeTask != null && recognizeTask.matchesSegments(models) || recognizing) {
            refreshList();
        } else {
            // The old result is dropped before the new task starts, so the refresh shows the
            // loading tip over an empty list.
            recognizeResult = null;
            recognizing = true;
            refreshList();
            // Null clips end the host activity instead of starting recognition.
            if (models == null) {
                getActivity().finish();
            } else {
                recognizeTask = new AudioExtractTask(taskId, models, new AudioExtractTask.AudioExtractCallback() {
                    @Override
                    public void onSuccess(AudioRecognizeGet bean) {
                        // A null bean or missing data counts as failure. The task is cleared so
                        // the next loadSubtitles call starts a new recognition.
                        if (bean == null || bean.getData() == null) {
                            recognizing = false;
                            recognizeTask = null;
                            showState(STATE_FAILED);
                            return;
                        } else {
                            recognizeResult = bean;
                            // The list is rebuilt while recognizing is still true and only then
                            // released.
                            refreshList();
                            recognizing = false;
                        }
                    }

                    @Override
                    public void onError() {
                        //错误
                        refreshList();
                        showState(STATE_FAILED);
                        recognizing = false;
                        // Clearing the task makes the next loadSubtitles call with the same clips
                        // start over instead of matching this failed task.
                        recognizeTask = null;
                    }

                    @Override
                    public void onCancel() {
                        // Cancel keeps recognizeTask, so a later call with the same clips can
                        // match it through matchesSegments and only refresh.
                        refreshList();
                        recognizing = false;
                    }
                });
                recognizeTask.executeTask(new Void[0]);
            }
        }
    }

    /**
     * Always starts by showing the loading state. Without a result with words, the list is emptied
     * and the tip stays on loading. With a result, cached voice data is copied into new item and
     * text objects field by field. Otherwise one item is built per recognized word, with its
     * position set to the word's index and font type 0.
     */
    private void refreshList() {
        showState(STATE_LOADING);
        List<VoiceTextHolder.VoiceItem> list = new ArrayList<>();
        if (recognizeResult != null && recognizeResult.getData() != null && recognizeResult.getData().getWords() != null) {
            if (subtitlesCache.getVoiceData() != null && subtitlesCache.getVoiceData().size() > 0) {
                for (int i = 0; i < subtitlesCache.getVoiceData().size(); i++) {
                    VoiceTextHolder.VoiceItem voiceItem = new VoiceTextHolder.VoiceItem();
                    VideoClip.VoiceSubtitle.VoiceItem voiceText = new VideoClip.VoiceSubtitle.VoiceItem();
                    voiceText.setContent(subtitlesCache.getVoiceData().get(i).getVoiceText().getContent());
                    voiceText.setEndTime(subtitlesCache.getVoiceData().get(i).getVoiceText().getEndTime());
                    voiceText.setStartTime(subtitlesCache.getVoiceData().get(i).getVoiceText().getStartTime());
                    voiceItem.setVoiceText(voiceText);
                    voiceItem.setFontType(subtitlesCache.getVoiceData().get(i).getFontType());
                    voiceItem.setIndex(subtitlesCache.getVoiceData().get(i).getIndex());
                    voiceItem.setPosition(subtitlesCache.getVoiceData().get(i).getPosition());
                    list.add(voiceItem);
                }
            } else {
                List<AudioRecognizeGet.DataEntity.WordsEntity> wordsEntities = recognizeResult.getData().getWords();
                for (int i = 0; i < wordsEntities.size(); i++) {
                    VoiceTextHolder.VoiceItem voiceItem = new VoiceTextHolder.VoiceItem();
                    voiceItem.setPosition(i);
                    AudioRecognizeGet.DataEntity.WordsEntity entity = wordsEntities.get(i);
                    VideoClip.VoiceSubtitle.VoiceItem voiceText = new VideoClip.VoiceSubtitle.VoiceItem();
                    voiceText.setContent(entity.getText());
                    voiceText.setStartTime(entity.getStart());
                    // The end time is the start plus the duration. For example, start 1200 and
                    // duration 800 give an end of 2000.
                    voiceText.setEndTime(entity.getStart() + entity.getDuration());
                    voiceItem.setVoiceText(voiceText);
                    voiceItem.setFontType(0);
                    list.add(voiceItem);
                }
            }
            // A result that yields no rows is shown as a failure rather than an empty done state.
            if (list.size() <= 0) {
                showState(STATE_FAILED);
            } else {
                showState(STATE_DONE);
            }
            adapter.setData(list);
        } else {
            adapter.setData(list);
        }
    }

    private void showState(int type) {
        if (type == STATE_LOADING) {
            loadingTipView.setVisibility(View.VISIBLE);
            loadingTipView.setText(DeviceInfoUtil.getResources().getString(R.string.honey_voice_reading));
            loadingTipView.startLoading();
        } else if (type == STATE_FAILED) {
            loadingTipView.setVisibility(View.VISIBLE);
            loadingTipView.setText(DeviceInfoUtil.getResources().getString(R.string.honey_voice_read_failed));
            loadingTipView.stopLoading();
        } else if (type == STATE_DONE) {
            loadingTipView.stopLoading();
            loadingTipView.setVisibility(View.INVISIBLE);
        }
    }

    // 设置文字
    @Override
    public void onItemAction(int position, String content) {
        // Out-of-range positions are ignored, and the item's text is written only when it actually
        // changed.
        if (adapter != null && position >= 0 && position < adapter.getItems().size()) {
            String text = adapter.getItemAt(position).getVoiceText().getContent();
            if (!content.equals(text)) {
                adapter.getItemAt(position).getVoiceText().setContent(content);
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * Moves every row to the font type after the first row's. For example, if the first row is at
     * 2, all rows become (2 + 1) % 3 = 0, so rows that differed end up sharing one font.
     */
    public void onMessagesLoaded() {
        if (adapter != null && adapter.getItems().size() > 0) {
            int curFontType = adapter.getItemAt(0).getFontType();
            for (int i = 0; i < adapter.getItems().size(); i++) {
                adapter.getItemAt(i).setFontType((curFontType + 1) % fontTypeCount);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so the caller sees in-place edits from onItemAction. Returns
     * null before setupViews has created the adapter.
     */
    public List<VoiceTextHolder.VoiceItem> getItems() {
        return adapter != null ? adapter.getItems() : null;
    }
}
