/*
 * Displays the message history list and forwards its events to MessageHistoryPresenter,
 * implementing MessageHistoryView so the presenter can push results back. The presenter is
 * attached only between onResume and onPause. The initial load and pull-to-refresh call
 * presenter.reset, load-more calls reloadMessages, and a tapped message goes to updateMessage.
 * showMessages and onMessagesLoaded end the load-more and refresh states, and closeHost decides
 * whether to dismiss a dialog or finish an activity.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptyMessageView;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.message.MessageAdapter;
import com.talvetra.honeyapp.gui.edit.history.MessageHistoryPresenter;
import com.talvetra.honeyapp.gui.edit.history.MessageHistoryView;
import com.talvetra.honeyapp.gui.views.swipe.HoneySmartRefreshLayout;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;

import java.util.List;

// 私信列表
public class MessageFragment extends BaseHoneyLifeHoldFragment implements MessageHistoryView {
    protected MoliveRecyclerView recyclerView;
    protected MessageAdapter adapter;
    protected HoneySmartRefreshLayout refreshLayout;
    protected ImageButton backButton; // back button that closes the host
    /**
     * Notified from onDestroy, however the fragment was closed.
     */
    protected DismissListener listener;
    /**
     * Set only through showDialog; it stays null when no dialog has registered itself.
     */
    private Object host;
    protected MessageHistoryPresenter presenter= new MessageHistoryPresenter();
    
    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_message;
    }

    @Override
    protected void setupViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.back_btn);
        recyclerView = (MoliveRecyclerView) view.findViewById(R.id.message_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MessageAdapter(new MessageAdapter.MessageClickListener() {

            @Override
            public void onMessageClick(HACommonMessage msg, int position) {
                if(presenter!=null){
                    presenter.updateMessage(msg);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(new EmptyMessageView(getContext()));
        recyclerView.setAutoShowEmptyView(true);

        refreshLayout = (HoneySmartRefreshLayout) view.findViewById(R.id.swipe_container);

        // refreshLayout has to be found before this call, because initDatas starts the refresh on
        // it.
        initDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.detachView(false);
    }

    @Override
    protected void initDatas() {
        // Shows the refresh indicator and asks the presenter to start over; onMessagesLoaded ends
        // the indicator.
        refreshLayout.autoRefresh();
        presenter.reset();
    }

    @Override
    protected void initViews() {
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                presenter.reloadMessages();
            }
        });
        // A pull-to-refresh restarts loading from the beginning through showContent.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                showContent();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHost();
            }
        });
    }

    @Override
    protected void doLoadMore() {

    }

    /**
     * With no host, the app's current activity is finished; a DialogFragment host is dismissed;
     * any other host finishes this fragment's activity.
     */
    public void closeHost(){
        if(host==null){
            AppManager.getInstance().getCurrentActivity().finish();
        }else if(host instanceof DialogFragment){
            ((DialogFragment) host).dismiss();
        }else{
            getActivity().finish();
        }
    }

    public interface DismissListener{
       void onClose();
    }
    
    @Override
    public void showMessages(List<HACommonMessage> messages) {
        adapter.setData(messages);
        // A null or empty list removes the footer so that load-more cannot trigger, and returns
        // before any finish call.
        if(messages==null||messages.isEmpty()){
            refreshLayout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter) null);
            return;
        }

        // When the presenter has no more messages, load-more is ended now and marked finished by a
        // post that runs 1000 ms later.
        if(!presenter.hasMoreMessages()) {
            refreshLayout.finishLoadmore();
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setLoadmoreFinished(true);
                }
            }, 1000);
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * Reloads from scratch with the same presenter.reset call that initDatas makes.
     */
    public void showContent() {
        presenter.reset();
    }

    @Override
    public void onMessagesLoaded() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void showDialog(DialogFragment dialogFragment){
        this.host = dialogFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listener!=null){
            listener.onClose();
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }
}
