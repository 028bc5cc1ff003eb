/*
 * Runs a full-screen bottom dialog that edits subtitles for a list of video blocks in up to three
 * tab modes: one free text with a cycling font, per-block text, and word lists from speech
 * recognition. The caller must call setBlockModels before the view is built and setCurrentModel
 * after that, since both the view setup and the index lookup read blockModels. setBlockModels
 * starts one VoiceRecognizeTask per unrecognized block URL, and each task's callbacks fill the
 * block's words and rebuild the voice list. Selecting a tab sets tabMode, which decides what the
 * text watcher, the font button and the result type do. OK writes edits back into the models and
 * sends a ResultEntity to the ResultCallback; cancel and back only dismiss, and both paths notify
 * the OnFinishListener.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvetra.framework.log.DebugLogger;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.AudioRecognizeGet;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.adapter.subtitle.BlockAdapter;
import com.talvetra.honeyapp.gui.adapter.subtitle.BlockEventListener;
import com.talvetra.honeyapp.gui.adapter.subtitle.VoiceResultAdapter;
import com.talvetra.honeyapp.gui.item.subtitle.VoiceItemList;
import com.talvetra.honeyapp.gui.presenter.trace.RecordController;
import com.talvetra.honeyapp.gui.presenter.trace.TraceEventListener;
import com.talvetra.honeyapp.gui.views.FragTextEditView;
import com.talvetra.honeyapp.gui.views.LoadingTipView;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel.BlockTextData;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel.BlockVoiceData;
import com.talvetra.honeyapp.task.VoiceRecognizeTask;
import com.talvetra.honeyapp.utils.FontUtils;
import com.talvetra.molive.gui.common.listener.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.KeyBoardRelativeLayout;
import com.talvetra.molive.gui.common.view.edittext.NoEmojiEditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoneyTextTraceDialogFragment extends BaseDialogLifeHoldFragment implements TraceEventListener {
    /**
     * Result types passed to ResultCallback; getTabType maps the current tab mode onto one of
     * these three values.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SENTENCE = 1;
    public static final int TYPE_VOICE = 2;

    private static final int MODE_NORMAL_UNUSED = 0;
    private static final int MODE_SENTENCE_UNUSED = 1;
    private static final int MODE_VOICE_UNUSED = 2;

    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;
    /**
     * Key under which the editor's font type is kept as an extra beside its cached text, so
     * onResume and the first tab can restore both.
     */
    public static final String FONT_TYPE_KEY = "font_type_normal";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TraceSourceMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface TabMode {
    }

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Receives the result on OK; set together with the models in setBlockModels.
     */
    private HoneyTextTraceDialogFragment.ResultCallback resultCallback;
    private OnFinishListener finishListener;

    /**
     * Blocks being edited, supplied by setBlockModels; the adapters, the recognition callbacks and
     * saveResults all index into this same list.
     */
    List<BlockModel> blockModels;

    View rootView;

    View voiceListLayout;

    LoadingTipView loadingTip;

    NoEmojiEditText textEditor;

    ImageButton typeSwitchButton;

    TextView okButton;

    TextView cancelButton;

    FrameLayout controlView;

    TabLayout tabLayout;

    KeyBoardRelativeLayout keyboardLayout;

    FragTextEditView textEditView;

    ObjectAnimator coverAnimator;

    MoliveRecyclerView recyclerView;

    /**
     * Two or three titles, depending on the block count; tabs are later identified by these texts,
     * not by their positions.
     */
    private String[] tabTitles;

    DebugLogger logger = new DebugLogger(this);

    /**
     * Listener for the per-block list: a click opens the full editor for that block, and a content
     * change stores a style value.
     */
    private BlockEventListener blockListener = new BlockEventListener() {
        @Override
        public void onItemClick(View v, int postion) {
            editingPosition = postion;
            openBlockEditor(v, postion);
        }

        // The text must be an integer string, because Integer.valueOf throws NumberFormatException
        // otherwise; positions outside the list and blocks without text data are ignored.
        @Override
        public void onContentChanged(int position, String text) {
            if (blockModels != null) {
                if (position >= 0 && position < blockModels.size()) {
                    if (blockModels.get(position).getTextData() != null) blockModels.get(position).getTextData().setStyle(Integer.valueOf(text).intValue());
                }
            }
        }
    };

    private BlockEventListener voiceListener = new BlockEventListener() {

        @Override
        public void onItemClick(View v, int position) {

        }


        // Writes the edited word into the adapter's own copy of the item, not into the block;
        // saveResults copies it back to the block on OK.
        @Override
        public void onContentChanged(int position, String text) {
            VoiceItemList.VoiceItem item = voiceAdapter.getItem(position);
            item.getVoiceWord().setText(text);
        }
    };

    VoiceResultAdapter voiceAdapter = new VoiceResultAdapter(voiceListener, 1);

    BlockAdapter blockAdapter = new BlockAdapter(blockListener);

    RecordController recordController = new RecordController();

    /**
     * Index of the block chosen by setCurrentModel, or -1 until a URL matches; the sentence-mode
     * text watcher and dispatchResult both depend on it.
     */
    int currentIndex = -1;

    boolean isEditing = false;

    /**
     * Current tab mode, 0, 1 or 2 as set by onTabSelected; it starts at the first mode and drives
     * the watcher, the font button, the voice prompt and the result type.
     */
    private int tabMode = MODE_NORMAL_UNUSED;

    /**
     * Pending recognition tasks keyed by block URL; while any remain, the voice tab shows only the
     * loading prompt.
     */
    Map<String, VoiceRecognizeTask> recognizeTasks = new HashMap<>();

    /**
     * Content and font type of the single free-text subtitle.
     */
    FontConfig fontConfig = new FontConfig();

    /**
     * Block whose text is open in textEditView; set on click and reset to -1 when editing is done.
     */
    int editingPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the transparent full-dialog style with no title bar.
        setStyle(STYLE_NO_TITLE, R.style.HoneyFullDialogFragmentTransparentStyle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A touch outside the content cancels the dialog without going through closeWithResult, so
        // no result is dispatched and the finish listener is not called.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // -1 is MATCH_PARENT, so the transparent window spans the whole screen while its content
        // sits at the bottom and pans above the keyboard.
        lp.width = -1;    //填满
        lp.height = -1;
        window.setAttributes(lp);

        return createContentView(container);
    }

    private View createContentView(ViewGroup container) {
        // Inflates the layout, finds the views and then attaches listeners; bindListeners needs
        // the views that bindViews has found.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.honey_view_voice_recongized, container, false);
        bindViews(rootView);
        bindListeners();
        return rootView;
    }

    private void bindViews(View rootView) {

        voiceListLayout = rootView.findViewById(R.id.voice_list_rlv_layout);

        keyboardLayout = (KeyBoardRelativeLayout) rootView.findViewById(R.id.container);

        textEditor = (NoEmojiEditText) rootView.findViewById(R.id.voice_eet);

        typeSwitchButton = (ImageButton) rootView.findViewById(R.id.type_switch);

        okButton = (TextView) rootView.findViewById(R.id.ok_btn);

        cancelButton = (TextView) rootView.findViewById(R.id.cancel_btn);

        controlView = (FrameLayout) rootView.findViewById(R.id.control_view);

        tabLayout = (TabLayout) rootView.findViewById(R.id.font_tabAction);

        loadingTip = (LoadingTipView) rootView.findViewById(R.id.voice_switch);

        recyclerView = (MoliveRecyclerView) rootView.findViewById(R.id.voice_list_rlv);

        // The list starts on the voice adapter; the tab listener swaps in the block adapter for
        // the per-block tab.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(voiceAdapter);

        textEditView = (FragTextEditView) rootView.findViewById(R.id.edit_frag_layout);

        // blockModels must already be set here, because the adapter takes the list as it is at
        // this point.
        blockAdapter.setEditView(textEditView);
        blockAdapter.setModels(blockModels);

        // The tabs are built first, and the listener is registered before selectCurrentTab so that
        // the selection reaches onTabSelected and sets the matching view visibility.
        setupTabs();
        registerTabListener();

        selectCurrentTab();
    }

    /**
     * Clamps a saved mode to the tabs that exist, so with only two tabs a mode of 2 selects the
     * last tab at position 1, which holds the voice title.
     */
    public void selectCurrentTab() {
        if (tabMode >= tabLayout.getTabCount()) {
            tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
        } else {
            tabLayout.getTabAt(tabMode).select();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the free-text mode restores the cached text and font; if no font extra was saved,
        // the current fontConfig font is applied.
        if (tabMode == MODE_NORMAL_UNUSED) {

            textEditor.restoreCache();
            if (textEditor.getExtra(FONT_TYPE_KEY) != null) {
                FontUtils.applyFont(textEditor, (Integer)textEditor.getExtra(FONT_TYPE_KEY));
                fontConfig.setFontType((Integer)textEditor.getExtra(FONT_TYPE_KEY));
            } else {
                FontUtils.applyFont(textEditor, fontConfig.getFontType());
            }
            // Posted to the root view so the keyboard is requested after the view is attached,
            // rather than during onResume.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    AppContext.showKeyboard(AppContext.getContext(), textEditor);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Also done in dismiss; removing a listener that is already gone has no effect.
        unregisterTabListener();
        AppContext.hideKeyboard(this);
    }

    /**
     * Does nothing when the tab layout or the models are missing, so setBlockModels must come
     * before the view is created.
     */
    private void setupTabs() {
        if (tabLayout != null && blockModels != null) {

            tabLayout.removeAllTabs();

            // With one block there is no separate per-block tab, so only two titles are used;
            // getTabIndex still maps the second of these titles to mode 2.
            if (blockModels.size() > 1) {
                tabTitles = new String[]{"普通字幕", "片段字幕", "语音字幕"};
            } else {
                tabTitles = new String[]{"普通字幕", "语音字幕"};
            }

            // Tabs are added in title order, so tab positions match mode numbers only when there
            // are three tabs.
            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[i]);
                tabLayout.addTab(tab);
            }
        }
    }

    private void bindListeners() {

        // When the block editor finishes, the list is redrawn to show the edited text, and the
        // editor is hidden.
        textEditView.setCallBack(new FragTextEditView.CallBack() {
            @Override
            public void onDone(String model) {
                blockAdapter.notifyDataSetChanged();
                textEditView.setVisibility(View.GONE);
                editingPosition = -1;
            }
        });

        // Back is handled on ACTION_UP only, so one press acts once; the matching ACTION_DOWN
        // returns false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // An open block editor is closed first through its own close button; only a
                    // back press with no editor open closes the dialog, without a result.
                    if (textEditView != null && textEditView.getVisibility() == View.VISIBLE) {
                        textEditView.getBtnClose().performClick();
                    } else {
                        closeWithResult(false);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Editor text goes into fontConfig in free-text mode, or into the current block's text
        // data in sentence mode when currentIndex is within range.
        textEditor.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (tabMode == MODE_NORMAL_UNUSED) {
                    fontConfig.setContent(editable.toString());
                } else if (tabMode == MODE_SENTENCE_UNUSED && blockModels != null) {
                    if (currentIndex < blockModels.size() && currentIndex >= 0) {
                        blockModels.get(currentIndex).getTextData().setText(editable.toString());
                    }
                }
            }
        });

        // Cycles the font type 0, 1, 2, 0 for the free text or for the voice list, depending on
        // the tab.
        typeSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabMode == MODE_NORMAL_UNUSED) {
                    int fonttype = fontConfig.getFontType();
                    // Example: font type 2 becomes (2 + 1) % 3 = 0.
                    fontConfig.setFontType((fonttype + 1) % 3);
                    FontUtils.applyFont(textEditor, fontConfig.getFontType());
                } else if (tabMode == MODE_VOICE_UNUSED) {
                    int fonttype = voiceAdapter.getFontType();
                    voiceAdapter.setFontType((fonttype + 1) % 3);
                    voiceAdapter.notifyDataSetChanged();
                }else if(tabMode == MODE_SENTENCE_UNUSED) {
                }

            }
        });

        // Edits are saved before closing, so the entity built in dispatchResult sees the values
        // written back into the models.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResults();

                closeWithResult(true);
            }
        });

        // Cancel skips saving and dispatching; closeWithResult still notifies the finish listener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult(false);
            }
        });
    }

    /**
     * Writes every pending edit back to its owner: the free text and font go to the editor's
     * cache, voice words go to their blocks, and block texts come from textEditView.
     */
    private void saveResults() {
        // The cached text and font extra are what onResume and the first tab restore the next time
        // the dialog opens.
        textEditor.saveCache();
        textEditor.putExtra(FONT_TYPE_KEY, Integer.valueOf(fontConfig.getFontType()));

        // Each voice item carries the block index and word index it was built from; the edited
        // text is copied to that word, and items whose indices no longer fit are skipped.
        for (int i = 0; i < voiceAdapter.getItems().size(); i++) {
            VoiceItemList.VoiceItem voiceItem = voiceAdapter.getItem(i);
            int index = voiceItem.getBlockIndex();
            int voicePosition = voiceItem.getWordIndex();
            String content = voiceItem.getVoiceWord().getText();

            BlockModel blockModel = null;
            if (blockModels != null) {
                if (index >= 0 && index < blockModels.size()) {
                    blockModel = blockModels.get(index);
                }
            }

            if (blockModel != null && blockModel.getVoiceData() != null && blockModel.getVoiceData().getWords() != null) {
                if (voicePosition >= 0 && voicePosition < blockModel.getVoiceData().getWords().size()) {
                    BlockVoiceData.VoiceWord voiceText = (BlockVoiceData.VoiceWord) blockModel.getVoiceData().getWords().get(voicePosition);
                    voiceText.setText(content);
                }
            }
        }

        // Stores the voice font type through the adapter; the adapter decides where it is kept.
        voiceAdapter.saveFontType(voiceAdapter.getFontType());

        // textEditView keeps its own edits per block index; saveEdit commits them before they are
        // read back by index below.
        textEditView.saveEdit();
        if(blockModels != null && textEditView != null) {
            int index = 0;
            for (BlockModel model : blockModels) {
                // Blocks without text data get a new BlockTextData, so after this loop every block
                // has one and the sentence result includes all blocks.
                if (model.getTextData() == null) {
                    model.setTextData(new BlockTextData());
                }
                model.getTextData().setText(textEditView.getText(index));
                blockAdapter.updateText(index,model.getTextData().getText());
                index ++;
            }
        }

    }

    /**
     * Called from the voice tab and from every recognition callback; it does nothing outside voice
     * mode.
     */
    private void refreshVoiceResults() {
        buildVoiceItems();
    }

    /**
     * Builds the flat word list for the voice tab from the recognized blocks, with word times made
     * relative to each block's start.
     */
    private void buildVoiceItems() {
        if (tabMode == MODE_VOICE_UNUSED) {
            // While any recognition task is still pending, only the loading prompt is shown; the
            // last callback to finish removes its task and rebuilds the list.
            if (recognizeTasks.size() > 0) {
                updateVoicePrompt(0);
                return;
            }
            // time is the sum of the durations of the blocks before the current one; it is passed
            // to copyFrom for each copied word.
            List<VoiceItemList.VoiceItem> voiceItems = new ArrayList<>();
            int time = 0;
            updateVoicePrompt(0);
            int size = blockModels.size();
            for (int i = 0; i < size; i++) {
                BlockModel model = blockModels.get(i);
                // Only blocks whose recognition finished with at least one word add items.
                if (model.getVoiceData() != null && model.getVoiceData().isRecognized() && model.getVoiceData().getWords() != null && model.getVoiceData().getWords().size() > 0) {
                    int start = (int)model.getStartTime();
                    int length = model.getVoiceData().getWords().size();
                    for (int n = 0; n < length; n++) {
                        BlockVoiceData.VoiceWord item = (BlockVoiceData.VoiceWord) model.getVoiceData().getWords().get(n);
                        // Words that start before the block's start time are left out; n stays the
                        // word's index in the block, so saveResults can find it again.
                        if (item.getStart() >= start) {
                            VoiceItemList.VoiceItem voiceItem = new VoiceItemList.VoiceItem();
                            voiceItem.setBlockIndex(i);
                            voiceItem.setWordIndex(n);
                            // The item holds a copy, so edits in the list change the block only
                            // when saveResults copies them back.
                            BlockVoiceData.VoiceWord temp = new BlockVoiceData.VoiceWord().copyFrom(item, time);
                            // Example: if the copy starts at 1500 and ends at 1800 and the block
                            // starts at 1000, the item gets 500 and 800.
                            temp.setStart(temp.getStart() - start);
                            temp.setEnd(temp.getEnd() - start);
                            voiceItem.setVoiceWord(temp);
                            voiceItems.add(voiceItem);
                        }
                    }
                }
                // time grows for every block, so blocks without recognized words still add
                // their duration.
                time += model.getDuration();
            }
            // Status 1 shows the no-speech message when no block yielded a word; status 2 hides
            // the prompt.
            if (voiceItems.size() <= 0) {
                updateVoicePrompt(1);
            } else {
                updateVoicePrompt(2);
            }
            voiceAdapter.setItems(voiceItems);
        }
    }

    /**
     * Shows the block editor filled with the block's URL and text; an index out of range or a
     * block without text data leaves both as empty strings.
     */
    private void openBlockEditor(View v, int position) {

        textEditView.setVisibility(View.VISIBLE);

        Bitmap coverBitmap = null;
        String url = "";
        String text = "";
        if (blockModels != null) {
            if (position >= 0 && position < blockModels.size()) {
                url = blockModels.get(position).getUrl();
                if (blockModels.get(position).getTextData() != null) {
                    text = blockModels.get(position).getTextData().getText();
                }
            }
        }

        textEditView.setData(coverBitmap, url, position, text);
    }

    private void cancelAnimation() {
        if (coverAnimator != null) {
            coverAnimator.reverse();
            coverAnimator = null;
        }
    }

    private void prepareCoverAnimation(View v) {
        final Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        int orginalWidth = rect.width();
        int orginalHeight = rect.height();
        int targetHeight = AppContext.getScreenHeight();
        int targetWidth = AppContext.getScreenWidth();
        ViewGroup.LayoutParams params = textEditView.getLayoutParams();
        params.width = orginalWidth;
        params.height = orginalHeight;
        textEditView.setLayoutParams(params);
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofFloat("translationY", rect.top, 0);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", rect.left, 0);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, (float) targetWidth / orginalWidth);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, (float) targetHeight / orginalHeight);
        coverAnimator = ObjectAnimator.ofPropertyValuesHolder(textEditView, pvhScaleX, pvhScaleY, pvhX, pvhTop);
    }

    /**
     * Dismisses first, sends the result only when ok is true, and always notifies the finish
     * listener.
     */
    private void closeWithResult(boolean ok) {
        dismiss();
        if (ok) dispatchResult();
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    /**
     * Also stops the record controller and removes the tab listener, so no tab change can reach
     * the views after dismissal.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        recordController.setActive(false);
        isEditing = false;
        unregisterTabListener();
    }

    private void registerTabListener() {
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(tabSelectListener);
        }
    }
    private void unregisterTabListener() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectListener);
        }
    }

    /**
     * Tabs are resolved by title text because tab positions differ between the two-tab and
     * three-tab layouts.
     */
    TabLayout.OnTabSelectedListener tabSelectListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = getTabIndex(tab.getText().toString());

            switch (position) {
                case 0:
                    //普通字幕
                    tabMode = MODE_NORMAL_UNUSED;

                    textEditor.setVisibility(View.VISIBLE);
                    voiceListLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    loadingTip.setVisibility(View.GONE);
                    typeSwitchButton.setVisibility(View.VISIBLE);

                    // The cache is restored only when it holds text, so switching back does not
                    // clear text typed in this session.
                    if (!TextUtils.isEmpty(textEditor.getCache())) {
                        textEditor.restoreCache();
                        if (textEditor.getExtra(FONT_TYPE_KEY) != null) {
                            FontUtils.applyFont(textEditor, (Integer)textEditor.getExtra(FONT_TYPE_KEY));
                            fontConfig.setFontType((Integer)textEditor.getExtra(FONT_TYPE_KEY));
                        } else {
                            FontUtils.applyFont(textEditor, fontConfig.getFontType());
                        }
                    }
                    AppContext.showKeyboard(AppContext.getContext(), textEditor);
                    break;
                case 1:
                    //片段字幕
                    tabMode = MODE_SENTENCE_UNUSED;
                    textEditor.setVisibility(View.GONE);
                    voiceListLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingTip.setVisibility(View.GONE);
                    typeSwitchButton.setVisibility(View.GONE);
                    // The per-block tab shows the block adapter in the shared list view and hides
                    // the font button.
                    recyclerView.setAdapter(blockAdapter);

                    AppContext.hideKeyboard(HoneyTextTraceDialogFragment.this);
                    break;
                case 2:
                    //语音字幕
                    tabMode = MODE_VOICE_UNUSED;
                    textEditor.setVisibility(View.GONE);
                    voiceListLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingTip.setVisibility(View.VISIBLE);
                    typeSwitchButton.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(voiceAdapter);
                    // Rebuilds the voice items at once, or shows the loading prompt while
                    // recognition is still running.
                    refreshVoiceResults();

                    AppContext.hideKeyboard(HoneyTextTraceDialogFragment.this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        // Selecting the free-text tab again brings the keyboard back if it was hidden.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tabMode == MODE_NORMAL_UNUSED) {
                AppContext.showKeyboard(AppContext.getContext(), textEditor);
            }

        }
    };

    /**
     * An empty or unknown title maps to 0, the free-text mode.
     */
    public int getTabIndex(String tabName) {
        if (TextUtils.isEmpty(tabName)) return 0;
        int res = 0;
        if (tabName.equals("普通字幕")) {
            res = 0;
        } else if (tabName.equals("片段字幕")) {
            res = 1;
        } else if (tabName.equals("语音字幕")) {
            res = 2;
        }

        return res;
    }

    /**
     * Holds the free-text subtitle: the content is mirrored from the editor by the text watcher,
     * and the font type stays in 0 to 2 through the cycle button.
     */
    public static class FontConfig {
        String content;
        int fontType;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getFontType() {
            return fontType;
        }

        public void setFontType(int fontType) {
            this.fontType = fontType;
        }
    }

    /**
     * Stores the blocks and the result callback, and then starts recognition for each block that
     * still needs it.
     */
    public void setBlockModels(List<BlockModel> blocks, HoneyTextTraceDialogFragment.ResultCallback callback) {
        blockModels = blocks;
        resultCallback = callback;
        // Every block is given a BlockVoiceData if it has none, so later code can read voice data
        // without a null check.
        for (int i = 0; i < blockModels.size(); i++) {
            if (blockModels.get(i).getVoiceData() == null) {
                blockModels.get(i).setVoiceData(new BlockVoiceData());
            }
            // Recognized blocks and URLs that already have a task are skipped, so blocks that
            // share a URL start only one task.
            if (blockModels.get(i).getVoiceData().isRecognized() || recognizeTasks.containsKey(blocks.get(i).getUrl())) continue;
            // The loop index is copied into a final variable so that each callback updates its own
            // block.
            final int order = i;

            // The callbacks are registered on the task itself; each removes its URL from
            // recognizeTasks and refreshes the voice list.
            VoiceRecognizeTask task = new VoiceRecognizeTask(blocks.get(i).getUrl(), new VoiceRecognizeTask.RecognizeCallback() {
                @Override
                public void onSuccess(AudioRecognizeGet bean) {
                    logger.log("AudioSendTask success order = " + order);
                    if (bean != null && bean.getData() != null) {
                        if (blockModels.get(order).getVoiceData() != null) {
                            // auto_display equal to 1 turns auto display on; any other value turns
                            // it off.
                            blockModels.get(order).getVoiceData().setAutoDisplay(bean.getData().getAuto_display() == 1);
                            if (bean.getData().getWords() != null && bean.getData().getWords().size() > 0) {
                                ArrayList<BlockVoiceData.VoiceWord> list = new ArrayList<BlockVoiceData.VoiceWord>();
                                for (AudioRecognizeGet.DataEntity.WordsEntity wordsEntity : bean.getData().getWords()) {
                                    BlockVoiceData.VoiceWord voiceText = new BlockVoiceData.VoiceWord();
                                    voiceText.setText(wordsEntity.getText());
                                    voiceText.setStart(wordsEntity.getStart());
                                    // A word's end is its start plus its duration, so start 200
                                    // with duration 300 gives end 500.
                                    voiceText.setEnd(wordsEntity.getDuration() + wordsEntity.getStart());
                                    list.add(voiceText);
                                }
                                // Existing words are replaced only when the response holds at
                                // least one word.
                                if (list.size() > 0) {
                                    blockModels.get(order).getVoiceData().setWords(list);
                                }
                            }

                            // The block is marked recognized even with no words, so a later
                            // setBlockModels call does not start a new task for it.
                            blockModels.get(order).getVoiceData().setRecognized(true);
                            recognizeTasks.remove(blockModels.get(order).getUrl());
                            refreshVoiceResults();
                        }
                    }
                }

                // On failure or cancel, the block stays unrecognized and only its task is dropped,
                // so a later setBlockModels call starts a new one.
                @Override
                public void onFailed() {
                    recognizeTasks.remove(blockModels.get(order).getUrl());
                    refreshVoiceResults();
                }

                @Override
                public void onCancelled() {
                    recognizeTasks.remove(blockModels.get(order).getUrl());
                    refreshVoiceResults();
                }
            });
            // The task is put into the map right after it starts; its callbacks take it out again.
            task.start(new Void[0]);
            recognizeTasks.put(blockModels.get(order).getUrl(), task);
        }

    }

    /**
     * Picks the first block whose URL equals the given one, ignoring case; a null URL or no match
     * leaves currentIndex unchanged, and then OK dispatches no result.
     */
    public void setCurrentModel(BlockModel block, OnFinishListener callback) {
        finishListener = callback;
        for (int i = 0; i < blockModels.size(); i++) {
            // blockModels must be set before this call, because the loop reads its size.
            if (block.getUrl() != null && block.getUrl().equalsIgnoreCase(blockModels.get(i).getUrl())) {
                currentIndex = i;
                return;
            }
        }
    }

    /**
     * Mode numbers match the result type values one to one; any other mode falls back to
     * TYPE_NORMAL.
     */
    private int getTabType() {
        int type = TYPE_NORMAL;
        if (tabMode == MODE_NORMAL_UNUSED) {
            type = TYPE_NORMAL;
        } else if (tabMode == MODE_VOICE_UNUSED) {
            type = TYPE_VOICE;
        } else if (tabMode == MODE_SENTENCE_UNUSED) {
            type = TYPE_SENTENCE;
        }
        return type;
    }

    /**
     * The callback runs only when a current block was found; the app configuration is saved in
     * either case.
     */
    private void dispatchResult() {
        if (resultCallback != null && currentIndex >= 0) {
            HoneyTextTraceDialogFragment.ResultEntity entity = buildResultEntity();
            resultCallback.onResult(entity.type, entity);
        }

        AppContext.saveConfig(this.getContext(), AppContext.getInstance().getConfig());
    }

    /**
     * Fills only the fields of the current tab's type and leaves the others at their defaults.
     */
    private ResultEntity buildResultEntity() {
        ResultEntity callBackEntity = new ResultEntity();
        callBackEntity.type = getTabType();
        switch (callBackEntity.type) {
            case TYPE_NORMAL:
                callBackEntity.content = fontConfig.getContent();
                callBackEntity.fontType = fontConfig.getFontType();
                break;
            case TYPE_SENTENCE:
                // index counts every block, including those without text data, so each key's index
                // matches the block's position in blockModels.
                int index = 0;
                for (BlockModel model : blockModels) {
                    if (model.getTextData() != null) {
                        ResultEntity.ResultKey key = new ResultEntity.ResultKey();
                        key.setIndex(index);
                        key.setUrl(model.getUrl());
                        callBackEntity.fragMap.put(key, model.getTextData());
                    }
                    index++;
                }
                break;
            // The voice result holds the adapter's items, with the edited text and the times
            // relative to each block.
            case TYPE_VOICE:
                callBackEntity.voiceList.addAll(voiceAdapter.getItems());
                callBackEntity.fontType = voiceAdapter.getFontType();
                break;
        }
        return callBackEntity;
    }

    /**
     * Status 0 shows the loading spinner, 1 shows the no-speech message, and 2 hides the prompt;
     * outside voice mode the prompt is only hidden.
     */
    private void updateVoicePrompt(int status) {
        if (tabMode != MODE_VOICE_UNUSED) {
            if (loadingTip != null) {
                loadingTip.setVisibility(View.GONE);
            }
            return;
        }
        if (status == 0) {
            loadingTip.setVisibility(View.VISIBLE);
            loadingTip.setText("语音字幕识别中，请稍后");
            loadingTip.startLoading();
        } else if (status == 1) {
            loadingTip.setVisibility(View.VISIBLE);
            loadingTip.setText("未识别到语音");
            loadingTip.stopLoading();
        } else if (status == 2) {
            loadingTip.stopLoading();
            loadingTip.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Result sent to ResultCallback; which fields are filled depends on type, as set in
     * buildResultEntity.
     */
    public static class ResultEntity {
        int type = TYPE_NORMAL;
        String content;
        int fontType;

        List<VoiceItemList.VoiceItem> voiceList = new ArrayList<>();

        Map<ResultKey, BlockTextData> fragMap = new HashMap<>();

        /**
         * Returns every field to the state of a new instance, so the entity can be reused.
         */
        public void reset() {
            this.type = TYPE_NORMAL;
            this.content = null;
            this.fontType = 0;
            this.voiceList.clear();
            this.fragMap.clear();
        }

        public int getType() {
            return type;
        }

        public void setType(@TraceSourceMarker int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<VoiceItemList.VoiceItem> getVoiceList() {
            return voiceList;
        }

        public void setVoiceList(List<VoiceItemList.VoiceItem> voiceList) {
            this.voiceList = voiceList;
        }

        public int getFontType() {
            return fontType;
        }

        public void setFontType(int fontType) {
            this.fontType = fontType;
        }

        public Map<ResultKey, BlockTextData> getFragMap() {
            return fragMap;
        }

        public void setFragMap(Map<ResultKey, BlockTextData> fragMap) {
            this.fragMap = fragMap;
        }

        /**
         * Identifies a block in the sentence result by its position and URL.
         */
        public static class ResultKey {
            private int index;
            private String url;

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

    /**
     * Receives the result type together with the entity, whose type field holds the same value.
     */
    public interface ResultCallback {
        void onResult(int type, HoneyTextTraceDialogFragment.ResultEntity result);
    }
}
