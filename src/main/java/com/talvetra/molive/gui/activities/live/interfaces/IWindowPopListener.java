/*
 * Callback pair invoked when an integer-identified window is shown by someone or dismissed.
 */
package com.talvetra.molive.gui.activities.live.interfaces;

public interface IWindowPopListener {

    void onWindowPop(int who, int window);

    void onWindowDismiss(int window);
}
