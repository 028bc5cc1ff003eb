/*
 * Builds a two-button dialog from alert JSON and turns each button into a further goto action. The
 * constructor parses the JSON and creates the dialog at once. show then either displays the dialog
 * or, when construction failed, shows a data-error toast. Button clicks re-dispatch the configured
 * action through GotoLauncher with the same callback and toast flag.
 */
package com.talvetra.honeyapp.gotohandler;

import android.content.Context;
import android.view.View;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.callback.GotoCallback;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.json.JSONObject;

public class GotoAlert {
    private Context context;
    private boolean toast = false;
    private String params;
    private GotoCallback callback;
    private HalfAlertDialog dialog;
    private String title = "";
    private String content = "";
    private String cancelText = "";
    private String cancelAction = "";
    private String confirmText = "";
    private String confirmAction = "";

    public GotoAlert(Context context, String params, GotoCallback gotoCallback, boolean toast) {
        this.context = context;
        this.params = params;
        this.callback = gotoCallback;
        this.toast = toast;
        try {
            // Expected shape:
            // {"title":..,"content":..,"button":{"cancel":{"text":..,"action":..},"confirm":{...}}}.
            // content and both button texts are required. A missing one, or a missing button
            // object, throws; the error is logged and dialog stays null.
            JSONObject paramsObj = new JSONObject(this.params);
            title = paramsObj.optString("title");
            content = paramsObj.getString("content");
            JSONObject btnObj = paramsObj.optJSONObject("button");
            JSONObject cancelBtnObj = btnObj.optJSONObject("cancel");
            cancelText = cancelBtnObj.getString("text");
            cancelAction = cancelBtnObj.optString("action");
            JSONObject confirmBtnObj = btnObj.optJSONObject("confirm");
            confirmText = confirmBtnObj.getString("text");
            confirmAction = confirmBtnObj.optString("action");
            dialog = HalfAlertDialog.create(context,
                    content,
                    cancelText,
                    confirmText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is read from the field at click time. The null origin
                            // arguments mean the follow-up carries no from, oldfrom or sourcedata.
                            GotoLauncher.launch(cancelAction, GotoAlert.this.context, callback, null, null, null, GotoAlert.this.toast, null);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GotoLauncher.launch(confirmAction, GotoAlert.this.context, callback, null, null, null, GotoAlert.this.toast, null);
                        }
                    }
            );
            // The title is optional and is set only when non-empty.
            if (StringUtils.isNotEmpty(title)) {
                dialog.setTitle(title);
            }
        } catch (Exception e) {
            TaggedLogger.getDefault().error(e);
        }
    }

    public void show() {
        if (dialog == null) {
            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.errormsg_data_error));
        } else {
            dialog.show();
        }
    }
}
