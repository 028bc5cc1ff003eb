/*
 * Groups abstract adapters for DialogInterface listeners, each built with a type string. Each
 * adapter's final framework callback forwards to an abstract handle method that subclasses
 * implement. The outer class implements DialogInterface with cancel and dismiss doing nothing. The
 * click adapter also gives its handler a new map on every click to fill.
 */
package com.talvetra.molive.gui.common;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * Its cancel and dismiss do nothing, so it acts only as a container for the nested adapters.
 */
public class DialogStatListeners implements DialogInterface {


    @Override
    public void cancel() {

    }

    @Override
    public void dismiss() {

    }


    public static abstract class StatCancelListener implements OnCancelListener {
        private String statType = "";

        /**
         * The given type replaces the "" default; null is accepted as is.
         */
        public StatCancelListener(String type) {
            statType = type;
        }

        /**
         * Final so a subclass cannot skip the forwarding; behavior goes in handleCancel.
         */
        @Override
        public final void onCancel(DialogInterface dialog) {
            handleCancel(dialog);
        }

        public abstract void handleCancel(DialogInterface dialog);
    }

    public static abstract class StatDismissListener implements OnDismissListener {
        private String statType = "";

        public StatDismissListener(String type) {
            statType = type;
        }

        public abstract void handleDismiss(DialogInterface dialog);

        @Override
        public final void onDismiss(DialogInterface dialog) {
            handleDismiss(dialog);
        }
    }

    public static abstract class StatKeyListener implements OnKeyListener {
        private String statType = "";

        public StatKeyListener(String type) {
            statType = type;
        }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The handler's result is returned to the dialog; true means the key event was
            // consumed.
            return handleKey(dialog, keyCode, event);
        }

        public abstract boolean handleKey(DialogInterface dialog, int keyCode, KeyEvent event);
    }

    public static abstract class StatMultiChoiceListener implements OnMultiChoiceClickListener {
        private String statType = "";

        public StatMultiChoiceListener(String type) {
            statType = type;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // which is the item index and isChecked is its new checked state, passed through
            // unchanged.
            handleMultiChoice(dialog, which, isChecked);
        }


        public abstract void handleMultiChoice(DialogInterface dialog, int which, boolean isChecked);
    }


    public static abstract class StatShowListener implements OnShowListener {
        private String statType = "";

        public StatShowListener(String type) {
            statType = type;
        }

        @Override
        public final void onShow(DialogInterface dialog) {
            handleShow(dialog);
        }


        public abstract void handleShow(DialogInterface dialog);
    }


    public static abstract class StatClickDialogListener implements OnClickListener {

        private String statType = "";

        public StatClickDialogListener(String type) {
            statType = type;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // A new map on every click; it is not kept after onClick returns.
            HashMap<String, String> list = new HashMap<String, String>();
            handleClick(dialog, which, list);
            if (!TextUtils.isEmpty(statType)) {
            }
        }


        /**
         * Implementations may put entries into list during the click.
         */
        public abstract void handleClick(DialogInterface dialog, int which, HashMap<String, String> list);
    }
}
