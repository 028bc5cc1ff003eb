/*
 * Shows a full-screen, bottom-anchored dialog for choosing one of three subtitle modes: plain,
 * per-segment or voice. Each mode is edited in its own child fragment inside its own container.
 * setSubtitleData must run before the view is built, because the clip list decides whether two or
 * three tabs appear and is handed to the children. On the first resume of each view, the children
 * are loaded from a SubtitleState held by this fragment, and tab selection then swaps the visible
 * container and records currentPosition. Confirming builds a SubtitleResult for the current tab's
 * mode, snapshots all three modes back into SubtitleState and reports through SubtitleCallback;
 * cancelling only reports dismissal.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.text.holder.VoiceTextHolder;
import com.talvetra.honeyapp.gui.views.edit.model.LabelInfo;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置字幕fragment
 */
public class HoneySubtitlesFragment extends BaseDialogLifeHoldFragment {

    /**
     * Tab positions and result types share the values 0, 1 and 2, and getResultType maps one to
     * the other by value.
     */
    public static final int TAB_NORMAL = 0;
    public static final int TAB_SEGMENT = 1;
    public static final int TAB_VOICE = 2;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SEGMENT = 1;
    public static final int TYPE_VOICE = 2;

    private View rootView;

    private HoneyNormalSubtitlesFragment normalFragment;
    private HoneySegmentSubtitlesFragment segmentFragment;
    private HoneyVoiceSubbtitlesFragment voiceFragment;

    private HoneySegmentEditFragment segmentEditFragment;

    private TextView okButton;
    private TextView cancelButton;
    private ImageButton fontSwitchButton;
    private TabLayout tabLayout;
    private FrameLayout normalContainer;
    private FrameLayout segmentContainer;
    private FrameLayout voiceContainer;
    private FrameLayout segmentEditContainer;
    private String[] tabTitles;
    /**
     * When this holds more than one clip the three-title tab set is used; in segment results, clip
     * i is paired with segment i.
     */
    private List<VideoClip> models;
    private String taskId = "";

    /**
     * Written only by showTab; read by the font button, getResultType, onResume and
     * selectCurrentTab when the view is rebuilt.
     */
    private int currentPosition = 0;//当前tab

    /**
     * Reset to false each time a content view is built and set true on the next resume, so child
     * data is loaded once per view rather than on every resume.
     */
    private boolean childrenLoaded = false;

    SubtitleCallback callback;
    /**
     * Lives as long as this fragment instance, across view rebuilds: children are given it when
     * loaded, and saveState overwrites it on every confirm that has a callback.
     */
    private SubtitleState subtitleState = new SubtitleState();

    /**
     * Source retention drops the marker at compile time; it only tags the int type parameter of
     * onSaved.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubtitleType {

    }

    public HoneySubtitlesFragment() {
        super();
    }

    /**
     * Must be called before onCreateView: with models null no tabs are built and the children
     * receive null clips. The list is kept by reference, not copied.
     */
    public void setSubtitleData(List<VideoClip> models, String taskId, SubtitleCallback callback) {
        this.models = models;
        this.taskId = taskId;
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HoneyFullDialogFragmentTransparentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // An outside touch cancels the dialog, which reaches onCancel and reports dismissal
        // without saving anything.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        // Pan rather than resize, so the keyboard slides the content up without shrinking the
        // full-height window.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Bottom gravity with match-parent width and height fills the screen, and the transparent
        // background plus zero decor padding keep the layout edge to edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return createContentView(container);
    }

    private View createContentView(ViewGroup container) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.honey_subtitles_layout, container, false);
        // A new view means new child views, so the deferred load in onResume has to run again for
        // it.
        childrenLoaded = false;
        bindViews(rootView);
        bindListeners();
        return rootView;
    }

    /**
     * Order matters: children are attached, then tabs are built from models, then the saved tab is
     * selected. No tab listener exists yet, so that selection does not call showTab before the
     * children have data.
     */
    private void bindViews(View rootView) {
        fontSwitchButton = (ImageButton) rootView.findViewById(R.id.font_type_switch);
        okButton = (TextView) rootView.findViewById(R.id.ok_btn);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_btn);
        tabLayout = (TabLayout) rootView.findViewById(R.id.font_tabAction);
        normalContainer = (FrameLayout) rootView.findViewById(R.id.normal_fragment_container);
        segmentContainer = (FrameLayout) rootView.findViewById(R.id.segment_fragment_container);
        voiceContainer = (FrameLayout) rootView.findViewById(R.id.voice_fragment_container);
        segmentEditContainer = (FrameLayout) rootView.findViewById(R.id.segment_edit_fragment_container);
        dispatchPause();
        collectLifeControls();
        selectCurrentTab();
    }

    /**
     * Each child is created once per instance and reused for later views, replacing whatever sits
     * in its container; every container gets its own transaction.
     */
    private void dispatchPause() {
        if (normalFragment == null) {
            normalFragment = new HoneyNormalSubtitlesFragment();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.normal_fragment_container, normalFragment).commit();
        if (segmentFragment == null) {
            segmentFragment = new HoneySegmentSubtitlesFragment();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.segment_fragment_container, segmentFragment).commit();
        if (voiceFragment == null) {
            voiceFragment = new HoneyVoiceSubbtitlesFragment();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.voice_fragment_container, voiceFragment).commit();

        if (segmentEditFragment == null) {
            segmentEditFragment = new HoneySegmentEditFragment();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.segment_edit_fragment_container, segmentEditFragment).commit();
    }


    private void collectLifeControls() {
        if (tabLayout == null || models == null) {
            return;
        }
        tabLayout.removeAllTabs();
        // A single clip, or an empty list, uses the two-title array and more than one clip uses
        // the three-title array. Titles are matched later by text in getTabPosition, not by index.
        if (models.size() > 1) {
            tabTitles = getActivity().getResources().getStringArray(R.array.honey_subtitles_tab_three);
        } else {
            tabTitles = getActivity().getResources().getStringArray(R.array.honey_subtitles_tab_two);
        }
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabTitles[i]);
            tabLayout.addTab(tab);
        }
    }

    private void selectCurrentTab() {
        // Nothing is selected when the position is negative or no tabs exist, as happens when
        // models was null.
        if (tabLayout == null || currentPosition < 0 || tabLayout.getTabCount() < 1) {
            return;
        }
        // Clamps to the last tab: currentPosition 2 with two tabs selects index 1.
        if (currentPosition >= tabLayout.getTabCount()) {
            tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
        } else {
            tabLayout.getTabAt(currentPosition).select();
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(false);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(true);
            }
        });
        fontSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFontSwitchClick();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (childrenLoaded) {
            return;
        }
        childrenLoaded = true;
        // Posted rather than run inline, so it runs after this callback returns. It loads all
        // three children from subtitleState, shows the saved tab, and only then starts listening
        // for tab changes.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (voiceFragment != null) {
                    voiceFragment.loadSubtitles(models, taskId, subtitleState);
                }
                if (normalFragment != null) {
                    normalFragment.loadCache(subtitleState);
                }
                if (segmentFragment != null) {
                    segmentFragment.setSegments(models, subtitleState);
                }
                showTab(currentPosition);
                registerTabListener();
            }
        });

    }

    private void onFontSwitchClick() {
        // The font button acts only on tabs 0 and 2; showTab hides it on the segment tab.
        if (currentPosition == 0) {
            normalFragment.cycleFontType();
        } else if (currentPosition == TAB_VOICE) {
            voiceFragment.onMessagesLoaded();
        }
    }

    /**
     * Compares the tab title with the three string resources, so the result does not depend on the
     * tab's index; an empty or unmatched title yields TAB_NORMAL.
     */
    public int getTabPosition(String typeIndex) {
        if (!TextUtils.isEmpty(typeIndex)) {
            if (typeIndex.equals(getResources().getString(R.string.honey_normal_subtitles))) {
                return TAB_NORMAL;
            } else if (typeIndex.equals(getResources().getString(R.string.honey_segment_subtitles))) {
                return TAB_SEGMENT;
            } else if (typeIndex.equals(getResources().getString(R.string.honey_voice_subtitles))) {
                return TAB_VOICE;
            }

        }
        return 0;
    }

    /**
     * Exactly one of the four containers is left visible, and INVISIBLE keeps the hidden ones laid
     * out. Positions other than 0, 1 and 2 change nothing, including currentPosition.
     */
    private void showTab(int position) {
        if (position == TAB_NORMAL) {
            currentPosition = TAB_NORMAL;
            fontSwitchButton.setVisibility(View.VISIBLE); //普通字幕有换字体的按钮
            normalContainer.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.INVISIBLE);
            voiceContainer.setVisibility(View.INVISIBLE);
            segmentEditContainer.setVisibility(View.INVISIBLE);
            normalFragment.onMessagesLoaded();
            voiceFragment.showContent();
        } else if (position == TAB_SEGMENT) {
            currentPosition = TAB_SEGMENT;
            fontSwitchButton.setVisibility(View.INVISIBLE);
            normalContainer.setVisibility(View.INVISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
            voiceContainer.setVisibility(View.INVISIBLE);
            segmentEditContainer.setVisibility(View.INVISIBLE);
            normalFragment.dismissFragment();
            voiceFragment.showContent();
        } else if (position == TAB_VOICE) {
            currentPosition = TAB_VOICE;
            fontSwitchButton.setVisibility(View.VISIBLE);  //声音字幕有换字体的按钮
            normalContainer.setVisibility(View.INVISIBLE);
            segmentContainer.setVisibility(View.INVISIBLE);
            voiceContainer.setVisibility(View.VISIBLE);
            segmentEditContainer.setVisibility(View.INVISIBLE);
            normalFragment.dismissFragment();
            voiceFragment.pause();
        }
    }

    public void dispatchResume() {
    }

    /**
     * dismiss runs first, then the result is built from the children, so on confirm onSaved is
     * called before onDismissed.
     */
    private void closeDialog(boolean saveResult) {
        dismiss();
        if (saveResult) {
            saveResult();
        }
        if (callback != null) {
            callback.onDismissed();
        }
    }

    /**
     * Reached by a back press or an outside touch; it reports dismissal but never builds or saves
     * a result.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        unregisterTabListener();
        if (callback != null) {
            callback.onDismissed();
        }
    }

    /**
     * Removing the listener here and in onCancel stops tab callbacks once the dialog closes; it is
     * added again only on the first resume of a new view.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        unregisterTabListener();
    }

    /**
     * Routes by the tab's text through getTabPosition, so the shown mode follows the title rather
     * than the tab index.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = getTabPosition(tab.getText().toString());
            showTab(position);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void registerTabListener() {
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(tabListener);
        }
    }

    private void unregisterTabListener() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
        }
    }

    /**
     * A result is built and reported only when a callback is set, and since saveState runs inside
     * buildResult, it is skipped too without one. The keyboard is hidden either way.
     */
    private void saveResult() {
        if (callback != null) {
            SubtitleResult entity = buildResult();
            callback.onSaved(entity.getResultType(), entity);
        }
        DeviceInfoUtil.hideKeyboard(getContext(), AppManager.getInstance().getCurrentActivity());
    }

    /**
     * Positions outside 0 to 2 fall back to TYPE_NORMAL.
     */
    private int getResultType() {
        int defaultType = TYPE_NORMAL;
        if (currentPosition == 0) {
            defaultType = TYPE_NORMAL;
        } else if (currentPosition == 2) {
            defaultType = TYPE_VOICE;
        } else if (currentPosition == 1) {
            defaultType = TYPE_SEGMENT;
        }
        return defaultType;
    }


    /**
     * Fills only the fields of the current type: content and fontType for plain, segmentMap for
     * segments, voiceList for voice. The rest keep their constructor defaults.
     */
    private SubtitleResult buildResult() {
        SubtitleResult callBackEntity = new SubtitleResult();
        callBackEntity.setResultType(getResultType());
        String content;
        int fontType;
        switch (callBackEntity.getResultType()) {
            case TYPE_NORMAL:
                // The pair carries the font type first and the text second.
                Pair<Integer, String> normalData = normalFragment.showContent();
                content = normalData.second;
                fontType = normalData.first;

                callBackEntity.setContent(content);
                callBackEntity.setFontType(fontType);
                break;
            case TYPE_SEGMENT:
                List<LabelInfo> segmentDatas = segmentFragment.getSegments();
                // Segment i is paired with clip i, so models must hold at least as many clips as
                // there are segments. For example, three segments give the keys (0, path0), (1,
                // path1) and (2, path2).
                for (int i = 0; i < segmentDatas.size(); i++) {
                    VideoClip model = models.get(i);
                    String text = segmentDatas.get(i).getText();
                    int segmentFontType = segmentDatas.get(i).getFontType();
                    Pair<Integer, String> pair = new Pair<>(segmentFontType, text);
                    SubtitleResult.SegmentKey key = new SubtitleResult.SegmentKey();
                    key.setIndex(i);
                    key.setUrl(model.getVideoPath());
                    callBackEntity.getSegmentMap().put(key, pair);
                }
                break;
            case TYPE_VOICE:
                List<VoiceTextHolder.VoiceItem> voiceDatas;
                voiceDatas = voiceFragment.getItems();
                // The voice fragment's own item objects are added, not copies; saveState makes
                // separate copies for the stored state.
                callBackEntity.getVoiceList().addAll(voiceDatas);
                break;
        }
        // Runs on every confirm regardless of type, so all three modes are snapshotted, not only
        // the one returned.
        saveState();
        return callBackEntity;
    }

    /**
     * Each part of subtitleState is replaced by a new object rather than mutated in place.
     */
    private void saveState() {
        //普通配字
        Pair<Integer, String> normalData = normalFragment.showContent();
        subtitleState.setNormalData(normalData);
        //配音配字
        List<VoiceTextHolder.VoiceItem> voiceDatas = voiceFragment.getItems();
        List<VoiceTextHolder.VoiceItem> list = new ArrayList<>();
        for (int i = 0; i < voiceDatas.size(); i++) {
            // Each item and its text are rebuilt field by field, so later changes to the
            // fragment's items do not alter these stored copies.
            VoiceTextHolder.VoiceItem item = new VoiceTextHolder.VoiceItem();
            VideoClip.VoiceSubtitle.VoiceItem textModel = new VideoClip.VoiceSubtitle.VoiceItem();
            textModel.setStartTime(voiceDatas.get(i).getVoiceText().getStartTime());
            textModel.setContent(voiceDatas.get(i).getVoiceText().getContent());
            textModel.setEndTime(voiceDatas.get(i).getVoiceText().getEndTime());
            item.setVoiceText(textModel);
            item.setFontType(voiceDatas.get(i).getFontType());
            item.setIndex(voiceDatas.get(i).getIndex());
            item.setPosition(voiceDatas.get(i).getPosition());
            list.add(item);
        }
        subtitleState.setVoiceData(list);
        //分段配字
        List<LabelInfo> segmentDatas = segmentFragment.getSegments();
        // Only the font type and text are kept, by position; unlike the result, no clip path is
        // stored.
        List<Pair<Integer, String>> segmentList = new ArrayList<>();
        for (int i = 0; i < segmentDatas.size(); i++) {
            String text = segmentDatas.get(i).getText();
            int segmentFontType = segmentDatas.get(i).getFontType();
            Pair<Integer, String> pair = new Pair<>(segmentFontType, text);
            segmentList.add(pair);
        }
        subtitleState.setSegmentData(segmentList);
    }

    /**
     * Swaps the segment list for the single-segment editor, and a second call while the editor is
     * visible is ignored. A position outside models, or null models, passes an empty path to the
     * editor.
     */
    public void showSegmentEditor(int position, String value, int fontType) {
        if (segmentEditContainer != null) {
            if (segmentEditContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            normalContainer.setVisibility(View.INVISIBLE);
            segmentContainer.setVisibility(View.INVISIBLE);
            voiceContainer.setVisibility(View.INVISIBLE);
            segmentEditContainer.setVisibility(View.VISIBLE);
            String url = "";
            if (models != null && position >= 0 && position < models.size()) {
                url = models.get(position).getVideoPath();
            }
            segmentEditFragment.loadSegment(url, value, position, fontType);
        }
    }

    /**
     * Returns from the editor to the segment list and pushes the edited text to that segment;
     * currentPosition is left unchanged.
     */
    public void showSegmentText(int position, String text) {
        fontSwitchButton.setVisibility(View.INVISIBLE);
        normalContainer.setVisibility(View.INVISIBLE);
        segmentContainer.setVisibility(View.VISIBLE);
        voiceContainer.setVisibility(View.INVISIBLE);
        segmentEditContainer.setVisibility(View.INVISIBLE);

        if (segmentFragment != null) {
            segmentFragment.refreshSegmentText(position, text);
        }
    }

    /**
     * Holds the last confirmed data for all three modes. Before the first confirm, children see
     * the defaults: font 0, empty text and empty lists.
     */
    public static class SubtitleState {

        Pair<Integer, String> normalData;
        List<Pair<Integer, String>> segmentData;
        List<VoiceTextHolder.VoiceItem> voiceData;

        public SubtitleState() {
            normalData = new Pair<>(0, "");
            segmentData = new ArrayList<>();
            voiceData = new ArrayList<>();
        }

        public void setNormalData(Pair<Integer, String> normalData) {
            this.normalData = normalData;
        }

        public Pair<Integer, String> getNormalData() {
            return normalData;
        }

        public void setSegmentData(List<Pair<Integer, String>> segmentData) {
            this.segmentData = segmentData;
        }

        public List<Pair<Integer, String>> getSegmentData() {
            return segmentData;
        }

        public void setVoiceData(List<VoiceTextHolder.VoiceItem> voiceData) {
            this.voiceData = voiceData;
        }

        public List<VoiceTextHolder.VoiceItem> getVoiceData() {
            return voiceData;
        }
    }

    /**
     * On confirm, onSaved precedes onDismissed, and its type equals result.getResultType().
     */
    public interface SubtitleCallback {

        void onSaved(@SubtitleType int type, SubtitleResult result);

        void onDismissed();

    }

    public static class SubtitleResult {

        int resultType;   //配字类型

        String content;         //普通配字内容

        List<VoiceTextHolder.VoiceItem> voiceList;  //声音配字

        Map<SegmentKey, Pair<Integer, String>> segmentMap;      //分段配字内容

        int fontType;  //字体样式

        /**
         * Clears the lists in place, so any caller still holding voiceList or segmentMap sees them
         * emptied.
         */
        public void reset() {
            resultType = TYPE_NORMAL;
            content = null;
            fontType = 0;
            voiceList.clear();
            segmentMap.clear();
        }

        public SubtitleResult() {
            voiceList = new ArrayList<>();
            segmentMap = new HashMap<>();
        }

        public int getResultType() {
            return resultType;
        }

        public void setResultType(int resultType) {
            this.resultType = resultType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<VoiceTextHolder.VoiceItem> getVoiceList() {
            return voiceList;
        }

        public void setVoiceList(List<VoiceTextHolder.VoiceItem> voiceList) {
            this.voiceList = voiceList;
        }

        public int getFontType() {
            return fontType;
        }

        public void setFontType(int fontType) {
            this.fontType = fontType;
        }

        public Map<SegmentKey, Pair<Integer, String>> getSegmentMap() {
            return segmentMap;
        }

        public void setSegmentMap(Map<SegmentKey, Pair<Integer, String>> fragMap) {
            this.segmentMap = fragMap;
        }

        /**
         * Overrides neither equals nor hashCode, so as a HashMap key it matches only the same
         * instance; entries are found by iterating the map, not by building a new key.
         */
        public static class SegmentKey {  //分段对应操作的片段entity

            private int index;  //顺序
            private String url; //原始地址

            public void setIndex(int index) {
                this.index = index;
            }

            public int getIndex() {
                return index;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }

    }


}
