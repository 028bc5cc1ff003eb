/*
 * A full-screen overlay for typing a caption over one image of a series: it shows a background
 * picture and a text box for the current image index. Boxes are kept in editTexts by index; each
 * switch hides every box, then reuses or inflates the one for the new index. showImage and
 * showText set index and fontType before obtainEditText, because the box background depends on
 * fontType. Box text is stored in the CachedEditText cache under the index as a decimal string
 * through saveAllTexts and updateAllTexts, and getText falls back to that cache. formatInput
 * reshapes raw input to two lines of at most LINE_LIMIT characters and leaves the wanted caret in
 * cursorPosition.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.kit.TextStyler;
import com.talvetra.molive.gui.common.view.edittext.CachedEditText;
import com.talvetra.molive.gui.common.view.edittext.NoEmojiEditText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 给照片添加文字的View
 */
public class FragTextEditView extends FrameLayout {


    /**
     * Tag used by the Log.e calls in formatInput.
     */
    private final static String TAG = "FragTextEditView";
    /**
     * Longest source formatInput accepts without trimming, newline included; longer input loses
     * characters in the third branch.
     */
    private final static int TOTAL_LIMIT = 17;
    /**
     * Characters per line: text past this length gets a newline after the eighth character, and
     * the second line is capped at this length too.
     */
    private final static int LINE_LIMIT = 8;

    /**
     * Image index whose box is showing; written by showImage and showText, returned by getIndex.
     */
    private int index = 0;
    /**
     * Font level from the last showImage or showText; 1 gives the box a black background, any
     * other value a transparent one.
     */
    private int fontType = 0;

    ImageView bgImage;
    ImageView closeButton;
    NoEmojiEditText currentEditText;

    /**
     * May stay null; the close button checks it before calling.
     */
    Callback callBack;

    TaggedLogger helper = new TaggedLogger(this);

    /**
     * 保存所有的输入框的内容
     */
    Map<Integer, NoEmojiEditText> editTexts = new HashMap<>();

    /**
     * Both strings are resolved during construction: tip1 is toasted when input holds too many
     * newlines, tip2 when it holds too many characters.
     */
    private String tip1 = DeviceInfoUtil.getStringRes(R.string.honey_segment_input_tip1);
    private String tip2 = DeviceInfoUtil.getStringRes(R.string.honey_segment_input_tip2);

    public FragTextEditView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FragTextEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FragTextEditView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = 21)
    public FragTextEditView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                            @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The frame's own click listener hides the keyboard, so tapping outside the box ends typing.
     */
    private void initView() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭键盘
                hideKeyboard(currentEditText);
            }
        });
        DeviceInfoUtil.getLayoutInflater().inflate(R.layout.honey_view_frag_text_edit, this);
        bgImage = (ImageView) findViewById(R.id.edit_frag_bg);
        closeButton = (ImageView) findViewById(R.id.edit_frag_close);
        // The background is resized to the screen; the changed params only take effect through the
        // setLayoutParams call below.
        ViewGroup.LayoutParams params = bgImage.getLayoutParams();
        params.width = DeviceInfoUtil.getScreenWidth();
        // 如果虚拟按键出现了
        if (DeviceInfoUtil.getKeyboardHeight() > DeviceInfoUtil.getNavigationBarHeight(getContext()) + DeviceInfoUtil.getStatusBarHeight()) {
            // When the keyboard height exceeds navigation bar plus status bar, the image is
            // stretched by the navigation bar height so it also covers the bar area.
            params.height = DeviceInfoUtil.getScreenHeight() + DeviceInfoUtil.getNavigationBarHeight(getContext());
        } else {
            params.height = DeviceInfoUtil.getScreenHeight();
        }
        bgImage.setLayoutParams(params);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Precondition: showImage or showText must have run first, since both the keyboard
                // call and the callback read currentEditText.
                hideKeyboard(currentEditText);
                if (callBack != null) {
                    callBack.onTextChanged(currentEditText.getText().toString());
                }
            }
        });
    }

    public ImageView getBtnClose() {
        return closeButton;
    }

    /**
     * 返回index对应的输入框，不存在时创建，其余输入框隐藏
     */
    private NoEmojiEditText obtainEditText(int index) {
        // Every box is hidden first, so only the returned box can be made visible by the caller.
        for (NoEmojiEditText et : editTexts.values()) {
            et.setVisibility(GONE);
        }

        if (editTexts.containsKey(index)) {
            if (fontType == 1) {
                editTexts.get(index).setBackgroundColor(Color.BLACK);
            } else {
                editTexts.get(index).setBackgroundColor(Color.TRANSPARENT);
            }
            return editTexts.get(index);
        } else {
            // The row layout is inflated without a parent and then added to this frame; only the
            // edit text inside it is kept in the map.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.frag_text_edit_view, null);
            NoEmojiEditText editText = (NoEmojiEditText) contentView.findViewById(R.id.edit_text);
            if (fontType == 1) {
                editText.setBackgroundColor(Color.BLACK);
            } else {
                editText.setBackgroundColor(Color.TRANSPARENT);
            }
            addView(contentView);
            editTexts.put(index, editText); // 创建之后再放入HashMap中
            return editText;
        }
    }

    /**
     * Caret position chosen by the last formatInput call; each return path of formatInput sets it.
     */
    int cursorPosition = 0;


    /**
     * 处理每个EditText要显示的文本
     *
     * @param source                原文本
     * @param editCount             变化的文本数量
     * @param cursorPosition        光标位置
     * @return 处理后的文本
     */
    public String formatInput(String source, int editCount, int cursorPosition) {

        String resultStr;
        // Null or empty input gives "" and puts the caret at 0.
        if (TextUtils.isEmpty(source)) {
            // 缺省输入
            this.cursorPosition = 0;
            return "";
        }
        // "\n"的数量
        int enterNum = 0;
        char[] arr = source.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == '\n') {
                enterNum++;
            }
        }
        Log.e(TAG, "input === " + source);
        Log.e(TAG, "input.length() === " + source.length());
        Log.e(TAG, "selctionPosition === " + cursorPosition);

        // Branch 1: up to eight characters fit on one line, so only the newline count matters.
        if (source.length() <= LINE_LIMIT) {
            // 1. 不处理enterPos
            if (enterNum >= 2) {
                // 有2个换行符
                MessageToaster.showShortText(tip1);
                // 2个换行符的情况要删除
                this.cursorPosition = source.length() - 1;
                // Removes the character just before the passed caret. Example: "ab\n\n" with caret
                // 4 gives "ab\n" + "" = "ab\n", and the stored caret is 3.
                resultStr = source.substring(0, cursorPosition - 1) + source.substring(cursorPosition, source.length());
            } else {
                this.cursorPosition = cursorPosition;
                resultStr = source;
            }
        } else if (source.length() > LINE_LIMIT && source.length() <= TOTAL_LIMIT) {
            // 2. 处理enterPos
            if (enterNum >= 2) {
                // 有2个换行符
                MessageToaster.showShortText(tip1);
                // 2个换行符的情况要删除
                this.cursorPosition = source.length() - 1;
                resultStr = source.substring(0, cursorPosition - 1) + source.substring(cursorPosition, source.length());
            } else if (enterNum >= 1) {
                // Branch 2 with exactly one newline: the index of that newline decides whether the
                // first line is too long.
                int enterPosition = source.indexOf("\n");
                // 有了一个换行符，只要在第一个换行符的后面编辑，最多只能输入8个字
                int startPosition = cursorPosition - editCount;
                if (enterPosition <= LINE_LIMIT) {
                    // 有一个换行符，并且换行符前不超过8个字符
                    // 在换行符前面编辑的情况
                    if (startPosition <= enterPosition) {
                        this.cursorPosition = cursorPosition;
                        resultStr = source;
                    } else {
                        // 在换行符后面编辑的情况，这时候要限制最多只有8个字符
                        // 换行符后面有多少个字符
                        int charNumBehindEnter = source.length() - editCount - enterPosition - 1;
                        int needLeft = LINE_LIMIT - charNumBehindEnter;
                        String tempStr = source.substring(enterPosition + 1, source.length());
                        if (tempStr.length() > LINE_LIMIT) {
                            // Continuing the example: the tail "cdefghXYZ" has 9 characters, so
                            // the result is "ab" + "\ncdefgh" + "XY" + "" = "ab\ncdefghXY", with
                            // caret 11 and eight characters after the newline.
                            MessageToaster.showShortText(tip2);
                            if (needLeft <= 0) {
                                // 不再接收输入
                                this.cursorPosition = startPosition;
                                // No room is left after the newline, so the whole inserted span is
                                // dropped and the caret goes back to where the edit began.
                                resultStr = source.substring(0, enterPosition) + source.substring(enterPosition, startPosition)
                                        + source.substring(cursorPosition, source.length());
                            } else {
                                resultStr = source.substring(0, enterPosition) + source.substring(enterPosition, startPosition)
                                        + source.substring(startPosition, startPosition + needLeft) + source.substring(cursorPosition, source.length());
                                this.cursorPosition = startPosition + needLeft;
                            }
                        } else {
                            this.cursorPosition = cursorPosition;
                            resultStr = source;
                        }

                    }
                } else {
                    this.cursorPosition = cursorPosition;
                    // 有了一个换行符，并且换行符的位置>=9
                    String str = source.replace("\n", "");
                    // The newline sits past position eight, so every newline is removed and one is
                    // inserted after the eighth character. Example: "abcdefghij\nk" becomes
                    // "abcdefgh\nijk".
                    resultStr = str.substring(0, LINE_LIMIT) + "\n" + str.substring(LINE_LIMIT, str.length());
                }
            } else {
                // 没有换行符，并且当前字数>=9
                if (cursorPosition == source.length()) {
                    // The inserted newline pushes a caret at the end one step right. Example:
                    // "abcdefghi" with caret 9 becomes "abcdefgh\ni" with caret 10.
                    this.cursorPosition = cursorPosition + 1;
                } else {
                    this.cursorPosition = cursorPosition;
                }
                resultStr = source.substring(0, LINE_LIMIT) + "\n" + source.substring(LINE_LIMIT, source.length());
            }
        } else {
            // 3. 处理TOTAL_LIMIT
            String editedText = source.substring(cursorPosition - editCount, cursorPosition);
            int startPosition = cursorPosition - editCount;
            int endPosition = cursorPosition;
            // 首先，如果已经超过最大输入字数，在输入字后要给出提示
            if (editedText.equals("\n")) {
                MessageToaster.showShortText(tip1);
            } else {
                MessageToaster.showShortText(tip2);
            }

            // Length before the edit; if it already reached the limit, the whole insertion is
            // removed.
            int currentLength = source.length() - editCount;
            if (currentLength >= TOTAL_LIMIT) {
                resultStr = source.substring(0, startPosition) + source.substring(endPosition, source.length());
                this.cursorPosition = startPosition;
            } else {
                int needLeft = TOTAL_LIMIT - currentLength;
                Log.e(TAG, "need === " + needLeft);
                Log.e(TAG, "count === " + editCount);
                Log.e(TAG, "startInputPosition === " + startPosition);
                // The insertion is trimmed to needLeft characters on newline-free text, and one
                // newline is then put back after eight characters.
                String str = source.replace("\n", "");
                // Newlines are stripped from str, so a position in source sits lower in str by the
                // number of newlines before it.
                int strStart = source.substring(0, startPosition).replace("\n", "").length();
                int strEnd = source.substring(0, cursorPosition).replace("\n", "").length();
                resultStr = str.substring(0, strStart) + str.substring(strStart, strStart + Math.min(needLeft, strEnd - strStart)) + str.substring(strEnd, str.length());
                if (resultStr.length() > LINE_LIMIT) {
                    // After the newline at most eight characters are kept. Example:
                    // "abcdefgh\nijklmn" plus typed "XYZ" gives str "abcdefghijklmnXYZ", strStart
                    // 14, strEnd 17, so "XY" is kept and the result is "abcdefgh\nijklmnXY".
                    resultStr = resultStr.substring(0, LINE_LIMIT) + "\n" + resultStr.substring(LINE_LIMIT, Math.min(TOTAL_LIMIT - 1, resultStr.length()));
                }
                // In this branch the caret always goes to the end of the result.
                this.cursorPosition = resultStr.length();
            }
        }

        return resultStr;
    }

    /**
     * 按宽度截取字符串：UTF-8编码占3字节的字符计2，其余字符计1
     *
     * @param str  原字符串
     * @param size 最大宽度
     * @return 截取后的字符串
     */
    public static String truncateToWidth(String str, int size) {
        // Returned unchanged when the whole string fits within size. A null str throws at
        // length().
        String resultStr = str;
        int len = str.length();

        int pos = 0;
        for (int i = 0; i < len; i++) {
            // Each char is measured on its own. Characters that encode to 3 UTF-8 bytes add 2 and
            // all others add 1; if the encoding lookup throws, that char adds nothing.
            String ch = str.substring(i, (i + 1));
            try {
                int tmloc = ch.getBytes("utf-8").length;

                if (tmloc == 3) {
                    pos += 2;
                } else{
                    pos += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (pos > size) {
                // Keeps the prefix before the character that pushed the width past size. Example:
                // "ab中文" with size 4 reaches 1, 2, 4, then 6, so the result is "ab中".
                resultStr = str.substring(0, i);
                break;
            }

        }
        return resultStr;
    }


    /**
     * 显示背景和文字
     *
     * @param b         背景图，为null时从imagePath加载
     * @param imagePath 背景图路径
     * @param index     图片的index
     * @param fontLevel 字体样式
     */
    public void showImage(Bitmap b, String imagePath, int index, int fontLevel) {
        // A supplied bitmap takes priority. Otherwise the file is loaded at a quarter of the
        // screen size, center-cropped, over a black placeholder.
        if (b != null) {
            bgImage.setImageBitmap(b);
        } else {
            Glide.with(getContext()).load(DeviceInfoUtil.getFileUri(new File(imagePath))).centerCrop().override(DeviceInfoUtil.getScreenWidth() / 4, DeviceInfoUtil.getScreenHeight() / 4).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().placeholder(DeviceInfoUtil.getDrawableRes(R.drawable.background_black)).into(bgImage);
        }
        this.index = index;
        this.fontType = fontLevel;

        // fontType is already updated at this point, so a reused box also gets the background for
        // the new font level.
        currentEditText = obtainEditText(index);
        TextStyler.applyFontStyle(currentEditText, fontLevel);
        // Every box is refreshed from the cache before the current one is shown.
        updateAllTexts();
        currentEditText.setVisibility(VISIBLE);
        currentEditText.setFocusable(true);
        DeviceInfoUtil.showSoftInputForced(getContext(), currentEditText);
    }

    /**
     * 显示背景和文字
     *
     * @param imagePath 背景图路径
     * @param text      要显示的文字
     * @param index     图片的index
     * @param fontLevel 字体样式
     */
    public void showText(String imagePath, String text, int index, int fontLevel) {
        Glide.with(getContext()).load(DeviceInfoUtil.getFileUri(new File(imagePath))).centerCrop().override(DeviceInfoUtil.getScreenWidth() / 4, DeviceInfoUtil.getScreenHeight() / 4).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().placeholder(DeviceInfoUtil.getDrawableRes(R.drawable.background_black)).into(bgImage);
        this.index = index;
        this.fontType = fontLevel;

        currentEditText = obtainEditText(index);
        TextStyler.applyFontStyle(currentEditText, fontLevel);
        // Unlike showImage, the text is written straight into the box and neither the cache nor
        // other boxes are touched.
        currentEditText.setText(text);
        currentEditText.setVisibility(VISIBLE);
        currentEditText.setFocusable(true);
        DeviceInfoUtil.showSoftInputForced(getContext(), currentEditText);
    }


    /**
     * 得到当前文字所对应的图片的index
     *
     * @return 当前图片的index
     */
    public int getIndex() {
        return index;
    }


    /**
     * 更新到全部的EditText里面
     */
    public void updateAllTexts() {
        // The cache key of each box is its index as a decimal string, and saveAllTexts and getText
        // use the same key.
        for (Map.Entry<Integer, NoEmojiEditText> entry : editTexts.entrySet()) {
            // The cache key of each box is its index as a decimal string. saveAllTexts and
            // getText use the same key.
            entry.getValue().loadCachedText("" + entry.getKey());
        }
    }


    /**
     * 保存到全部的EditText里面
     */
    public void saveAllTexts() {
        for (Map.Entry<Integer, NoEmojiEditText> entry : editTexts.entrySet()) {
            entry.getValue().saveCachedText("" + entry.getKey());
        }
    }

    public String getText(int index) {
        // A live box wins; an index with no box yet is read from the cache under its
        // decimal-string key.
        if (editTexts.containsKey(index)) {
            return editTexts.get(index).getText().toString();
        }
        return CachedEditText.getCachedText(getContext(), "" + index);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a non-null view that supplies the window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public interface Callback {
        /**
         * 文字改变了
         *
         * @param text 当前输入框的文字
         */
        void onTextChanged(String text);
    }

    /**
     * Replaces any earlier callback; passing null stops the close-button report.
     */
    public void setCallBack(Callback callback) {
        this.callBack = callback;
    }

}
