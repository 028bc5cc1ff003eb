/*
 * Loads stored chat messages page by page from HoneyImMsgDAO on a background task and passes the
 * growing list to a MessageHistoryView. Each stored bean's JSON is parsed into a message, and the
 * bean is kept by message id, so the last loaded message can act as the paging cursor and edited
 * messages can be written back. reset clears everything and reloads from the first page.
 */
package com.talvetra.honeyapp.gui.edit.history;

import com.google.gson.Gson;
import com.talvetra.honeyapp.base.BasePresenter;
import com.talvetra.honeyapp.db.HoneyImMsgDAO;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;
import com.talvetra.molive.im.packethandler.cmsg.HATransforBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

public class MessageHistoryPresenter extends BasePresenter<MessageHistoryView> {

    /**
     * Messages loaded so far, in page order. It is also the lock that reset and doInBackground
     * hold while they touch the paging state.
     */
    final List<HACommonMessage> messages = new ArrayList<>();
    /**
     * Maps each message id to the stored bean it was parsed from, so updateMessage and paging can
     * find the database row.
     */
    HashMap<String, HATransforBean> transferBeans = new HashMap<>();
    LoadMessagesTask loadTask = new LoadMessagesTask();

    public void reset() {
        synchronized (messages) {
            messages.clear();
            transferBeans.clear();
        }
        reloadMessages();
    }

    public void reloadMessages() {
        // Cancels any load still in flight and starts a new task instead of re-executing the old
        // one. With an empty message list the new task fetches the first page via listMsgs;
        // otherwise loadMoreMsgs continues from the bean of the last loaded message.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadMessagesTask();
        loadTask.execute();
    }


    public boolean hasMoreMessages() {
        // True while fewer messages are loaded than the DAO reports in total; for example, 40
        // loaded of 55 stored gives true.
        return messages.size() < HoneyImMsgDAO.getmInstance().getMsgCount();
    }

    public void updateMessage(HACommonMessage updatedJavabean) {
        HATransforBean bean = transferBeans.get(updatedJavabean.getMsgId());
        // A message that was never loaded has no bean, and nothing is written for it.
        if (bean != null) {
            String jsonStr = new Gson().toJson(updatedJavabean,HACommonMessage.class);
            bean.setGsonString(jsonStr);
            HoneyImMsgDAO.getmInstance().updateElement(bean);
        }
    }

    private class LoadMessagesTask extends AsyncTask<Void, Void, List<HACommonMessage>> {
        boolean loading = false;

        public boolean isLoading() {
            return loading;
        }

        @Override
        protected List<HACommonMessage> doInBackground(Void... params) {
            synchronized (messages) {
                loading = true;
                List<HACommonMessage> pageList = new ArrayList<>();
                List<HATransforBean> list;
                if (messages.isEmpty()) {
                    list = HoneyImMsgDAO.getmInstance().listMsgs();
                } else {
                    String lastId = messages.get(messages.size() - 1).getMsgId();
                    HATransforBean lastBean = transferBeans.get(lastId);
                    list = HoneyImMsgDAO.getmInstance().loadMoreMsgs(lastBean);
                }
                for (HATransforBean bean : list) {
                    try {
                        HACommonMessage haCommonMessage = new Gson().fromJson(bean.getGsonString(), HACommonMessage.class);
                        transferBeans.put(haCommonMessage.getMsgId(), bean);
                        if (haCommonMessage != null) {
                            pageList.add(haCommonMessage);
                        }
                    } catch (Exception e) {
                        // entries that cannot be parsed are skipped
                    }
                }
                return pageList;
            }
        }

        @Override
        protected void onPostExecute(List<HACommonMessage> list) {
            loading = false;
            messages.addAll(list);
            if (getView() != null) {
                getView().showMessages(messages);
                getView().onMessagesLoaded();
            }
        }
    }
}
