/*
 * Turns incoming room chat packets into IMRoomMessage objects and delivers them in batches from a
 * dedicated looper thread. matchReceive fills the common fields, accepts only packets of type
 * "cmsg", parses content for types 1, 2 and 4, and then queues the message. The first message put
 * into an empty queue schedules a check 100 ms later. That check waits another 1 or 2 seconds if
 * five or more messages have piled up, then drains the whole queue and posts it as one ListEvent.
 * The queue is shared by the receiving thread and the looper thread, and both sides touch it only
 * while holding lock.
 */
package com.talvetra.molive.im.packethandler.cmsg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.event.model.ListEvent;
import com.talvetra.honeyapp.foundation.event.bus.EventPoster;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.molive.account.UserManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class RoomMessageHandler implements PacketHandler {

    private AbstractConnection connection = null;
    private TaggedLogger log = new TaggedLogger(this);
    private Lock lock = new ReentrantLock();
    /**
     * Pending messages, filled by the receiving thread and drained by the looper thread. Both
     * sides use it only while holding lock.
     */
    List<IMRoomMessage> messages = new ArrayList<IMRoomMessage>(5);
    private Handler handler = null;
    private Looper looper = null;
    /**
     * A dispatch with this code first checks the backlog and may put itself off. A dispatch with
     * the code below drains the queue without checking.
     */
    private static final int HANDLER_WHAT_DISPATH_CHECKEWAIT = 123;
    private static final int HANDLER_WHAT_DISPATH_NOTCHECKEWAIT = 234;
    /**
     * Set by the looper thread once handler exists. It is volatile so that the receiving thread's
     * polling loop sees the change.
     */
    private volatile boolean handlerInited = false;

    public RoomMessageHandler(AbstractConnection connection) {
        super();
        this.connection = connection;
        // Background thread that owns the looper. It assigns looper and handler, so neither field
        // is usable until handlerInited turns true.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                looper = Looper.myLooper();
                handler = new DispatchMessageHandler(Looper.myLooper());
                handlerInited = true;
                Looper.loop();
            }
        }).start();
    }

    @Override
    public boolean matchReceive(IMJPacket packet) throws JSONException, Exception {

        // Returns true only for a "cmsg" packet whose content type is 1, 2 or 4. That message is
        // queued for dispatch before the method returns.
        boolean success = false;
        IMRoomMessage message = new IMRoomMessage();

        processMessageBaseInfo(packet, message);
        boolean isGroupChatMessage = processGroupMessage(packet, message);
        if(isGroupChatMessage) {


            boolean contentSuccess = parseMessageDetail(packet, message);
            if (contentSuccess) {
                dispatchParsedMessage(message);
                success = true;
            }
        }
        return success;
    }

    @Override
    public void registerHandler(String pattern, PacketHandler handler) {

    }


    /**
     * Stops the looper thread. After this, looper is null, so dispatchParsedMessage drops later
     * messages without queuing them.
     */
    public void release(){
        if(looper != null){
            looper.quit();
            looper = null;
        }
    }

    /**
     * 消息被放到队列中去. 队列为空时, 100 毫秒后触发一次 dispatch.
     */
    private void dispatchParsedMessage(IMRoomMessage message) throws InterruptedException {
        // Until the looper thread has finished setup, the receiving thread blocks in steps of 2
        // seconds to give it time to create the handler.
        while(!handlerInited){
            Thread.sleep(2000);
        }
        // A null looper means release has run, and the message is discarded.
        if(looper != null){
            lock.lock();
            try{
                // Only the message that finds the queue empty schedules a dispatch. Later arrivals
                // ride on the pending one, so emptiness must be checked before the add.
                if(messages.isEmpty()){
                    handler.sendEmptyMessageDelayed(HANDLER_WHAT_DISPATH_CHECKEWAIT, 100);
                }
                messages.add(message);
            } finally {
                lock.unlock();
            }
        }

    }

    private boolean parseMessageDetail(IMJPacket packet, IMRoomMessage message) {
        boolean parseContentSuccessful = false;
        // A missing "type" reads as 0, which falls through the switch and yields false. Types 2
        // and 4 are accepted without filling any content.
        int type = packet.optInt("type");
        switch (type) {
            case 1:
                processTextMessage(packet, message);
                parseContentSuccessful = true;
                break;
            case 2:
            case 4:
                parseContentSuccessful = true;
                break;
        }
        return parseContentSuccessful;
    }

    private boolean processMessageBaseInfo(IMJPacket packet, IMRoomMessage message) {
        message.setMsgId(packet.getMsgId());
        message.setRemoteUserId(packet.getRemoteUserId());
        // Without "t" the local receive time is used. A missing distance or "dt" becomes -1.
        message.setTimestamp(new Date(packet.optLong("t", System.currentTimeMillis())));
        message.setDistance(packet.optInt("distance", -1));
        message.setDistanceTime(packet.optLong("dt", -1L));
        // A message counts as received when its sender differs from the current user. Received
        // messages get status 7, own messages get status 9.
        message.setReceived(!UserManager.getInstance().getUserId().equals(message.getRemoteUserId()));
        if (message.isReceived()) {
            message.setStatus(7);
        } else {
            message.setStatus(9);
        }
        return true;
    }

    protected boolean processGroupMessage(IMJPacket packet, IMRoomMessage message) {
        boolean handle = false;
        // Only the "cmsg" packet type is handled. It is tagged with session type 2 and the
        // packet's community id.
        String type = packet.getPacketType();
        if ("cmsg".equals(type)) {
            message.setChatSessionType(2);
            message.setCommunityId(packet.getCommunityId());
            handle = true;
        }
        return handle;
    }

    public static void processTextMessage(IMJPacket packet, IMRoomMessage message) {
        message.setContentType(1);
        message.setContentStyle(packet.getContentStyle());
        message.setNick(packet.getNick());
        message.setTextContent(packet.getTextContent());
        message.setText_color(packet.getTextColor());
        message.setTitle(packet.getTitle());
        message.setTitle_color(packet.getTitleColor());
        message.setFortune(packet.getFortune());
        message.setCharm(packet.getCharm());
        message.setLabels(packet.getLabels());
        message.setGtag(packet.getGtag());
        message.setIs_sys_msg(packet.getIsSysMsg());
        message.setIs_show_colon(packet.getIsShowColon());

        // The body is parsed as a packet of its own, and its fields add to the message. The body's
        // color replaces the text color set above, and an empty target falls back to the body's
        // fallback target. If parsing throws, the header fields stay, but the body string is not
        // stored.
        if(packet.getBody() != null){
            try{
                IMJPacket jPacket = IMJPacket.parse(packet.getBody().toString());
                message.setBody(packet.getBody().toString());
                if(jPacket != null){
                    message.setStarThumbs(jPacket.getStarThumbs());
                    message.setBuyTimes(jPacket.getBuyTimes());
                    message.setTarget(jPacket.getTarget());
                    if(TextUtils.isEmpty(message.getTarget())){
                        message.setTarget(jPacket.getFallbackTarget());
                    }
                    message.setImg(jPacket.getImg());
                    message.setImgSize(jPacket.getImgSize());
                    message.setProductId(jPacket.getProductId());
                    message.setGoto(jPacket.getGoto());
                    message.setEflag(jPacket.optInt("eflag"));
                    message.setActions(jPacket.getActions());
                    message.setBackgroundImg(jPacket.getBackgroundImg());
                    message.setText_color(jPacket.getColor());
                    message.setStroke(jPacket.getStroke());
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a message as content type 4 with status 5, copying only the text content.
     */
    public static void processNotice(IMJPacket packet, IMRoomMessage message) {
        message.setContentType(4);
        message.setStatus(5);
        message.setTextContent(packet.getTextContent());
    }

    private class DispatchMessageHandler extends Handler {
        public DispatchMessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * 如果消息数量不少于5条, 延迟 1 秒 (超过10条时 2 秒) 再处理
         */
        private boolean checkWaittingMoreMessages() {
            // The size is read under the shared lock so that it matches what the receiver is
            // adding. For example, 7 queued messages reschedule in 1000 ms, 12 in 2000 ms, and 4
            // return false so the dispatch happens at once.
            lock.lock();
            try {
                if (messages.size() < 5) {
                    return false;
                } else {
                    if (messages.size() > 10) {
                        sendEmptyMessageDelayed(HANDLER_WHAT_DISPATH_NOTCHECKEWAIT, 2000);
                    } else {
                        sendEmptyMessageDelayed(HANDLER_WHAT_DISPATH_NOTCHECKEWAIT, 1000);
                    }
                    return true;
                }
            } finally {
                lock.unlock();
            }

        }

        private Bundle buildingRoomMessageBundle(ArrayList<IMRoomMessage> messages) {

            Bundle bundle = new Bundle();
            // Wraps the list under the key "messagearray" as a Serializable value.
            bundle.putSerializable("messagearray", messages);
            return bundle;
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_WHAT_DISPATH_CHECKEWAIT || msg.what == HANDLER_WHAT_DISPATH_NOTCHECKEWAIT) {
                // The rescheduled dispatch uses the other code, so it drains even if the backlog
                // is still large. While it is pending the queue is not empty, so no new check gets
                // scheduled.
                if (msg.what == HANDLER_WHAT_DISPATH_CHECKEWAIT) {
                    boolean waittingMore = checkWaittingMoreMessages();
                    if (waittingMore) {
                        return;
                    }
                }
                ArrayList<IMRoomMessage> localMessageList;
                lock.lock();
                try {
                    // Copying and clearing happen in one locked step, so no message is lost or
                    // sent twice. The event is posted outside the lock so that receiving is not
                    // blocked.
                    localMessageList = new ArrayList<IMRoomMessage>(messages.size());
                    localMessageList.addAll(messages);
                    messages.clear();
                } finally {
                    lock.unlock();
                }
                dispatchRoomMessage(localMessageList);

            }

        }
    }


    /**
     * A null list posts nothing, and the method returns true either way.
     */
    public static boolean dispatchRoomMessage(ArrayList<IMRoomMessage> messageArray) {
        if(messageArray != null){
            EventPoster.post(new ListEvent<IMRoomMessage>(messageArray));
        }
        return true;
    }
}
