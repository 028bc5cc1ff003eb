/*
 * Callback that reports a changed integer value to a single listener.
 */
package com.talvetra.molive.gui.common.view.dialog;

public interface OnValueChangedListener {
    public void onValueChanged(int value);
}
