/*
 * Shows a text, indented as JSON, in a full-screen bottom dialog that has a back button to dismiss
 * it. setContent must be called before the dialog is created: formatJson indents the text when it
 * is set, and bindViews copies detailText into the view only once, while onCreateDialog builds the
 * content.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;

public class HoneyNetworkDetailFragment extends BaseDialogLifeHoldFragment {

    String detailText;
    TextView detailView;
    ImageView backButton;


    @Override
    public
    @android.support.annotation.NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = dispatchResume();
        return dialog;
    }

    /**
     * Builds the window with no title and no dismissal on outside touch, anchored to the bottom at
     * full width and height; the content view comes from dispatchPause.
     */
    private Dialog dispatchResume() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyDialogFragmentStyle);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle1;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dispatchPause());
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }


    private View dispatchPause() {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.honey_network_detail_layout, null);
        bindViews(content);
        collectLifeControls();
        return content;
    }

    private void bindViews(View content) {
        backButton = (ImageView) content.findViewById(R.id.back_btn);
        detailView = (TextView) content.findViewById(R.id.detail_tv);
        detailView.setText(detailText);
    }

    private void collectLifeControls() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Stores the formatted text; calling this after the dialog is built does not change the view
     * already shown.
     */
    public void setContent(String detail){

        detailText = formatJson(detail);
    }

    /**
     * Indents by bracket depth: an opening brace or bracket and each comma end a line, a closing
     * one starts a new line at the reduced depth, and each new line is prefixed with one tab per
     * level. Brackets and commas inside strings count too, and existing whitespace is kept. For
     * {"a":[1,2]} the lines are {, one tab then "a":[, two tabs then 1 and a comma, two tabs then
     * 2, one tab then ], and }. An empty input returns an empty string.
     */
    public static String formatJson(String jsonStr) {
        int level = 0;
        StringBuffer jsonForMatStr = new StringBuffer();
        for (int i = 0; i < jsonStr.length(); i++) {
            char c = jsonStr.charAt(i);

            // The indent is written before the first character after a newline, at the current
            // depth.
            if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                jsonForMatStr.append(getLevelStr(level));
            }

            switch (c) {
                case '{':
                case '[':
                    jsonForMatStr.append(c + "\n");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c + "\n");
                    break;
                case '}':
                case ']':
                    jsonForMatStr.append("\n");
                    level--;
                    jsonForMatStr.append(getLevelStr(level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }
        return jsonForMatStr.toString();

    }
    /**
     * Returns level tab characters; a depth of zero or below, as after an extra closer, gives an
     * empty string.
     */
    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }
}
