/*
 * Shows HACommonMessage items with a single row layout and forwards row taps to the
 * MessageClickListener given to the constructor.
 */
package com.talvetra.honeyapp.gui.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.notice.MessageViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;

public class MessageAdapter extends BaseRecyclerAdapter<HACommonMessage> {

    MessageClickListener listener;

    public MessageAdapter(MessageClickListener listener){
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_for_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageViewHolder) holder).bindWithListener(getItemAt(position), position, new MessageClickListener() {
            @Override
            public void onMessageClick(HACommonMessage updatedJavabean, int position) {
                if (listener != null) listener.onMessageClick(updatedJavabean, position);
            }
        });
    }

    public interface MessageClickListener {
        void onMessageClick(HACommonMessage updatedJavabean, int position);
    }

}
