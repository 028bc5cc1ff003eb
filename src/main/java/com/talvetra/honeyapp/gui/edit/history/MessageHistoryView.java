/*
 * View contract for the message history screen: it shows a dialog, displays the accumulated
 * message list and is told when a page load finishes.
 */
package com.talvetra.honeyapp.gui.edit.history;

import android.support.v4.app.DialogFragment;

import com.talvetra.honeyapp.base.BaseView2;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;

import java.util.List;

public interface MessageHistoryView extends BaseView2 {

    void showDialog(DialogFragment dialog);
    void showMessages(List<HACommonMessage> messages);
    void onMessagesLoaded();
}
