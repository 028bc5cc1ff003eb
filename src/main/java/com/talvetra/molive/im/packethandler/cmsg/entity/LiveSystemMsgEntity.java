/*
 * Holds a live system message's icon, actions, disappear flag and show time. It is read from JSON
 * by parser and written back by getJsonJtr using the same four keys. Because the keys match, the
 * output of getJsonJtr can be fed back into parser.
 */
package com.talvetra.molive.im.packethandler.cmsg.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSystemMsgEntity extends BaseEntity {

    String event_icon;
    String actions;
    int is_disappear;
    long showTime;

    public int getIs_disappear() {
        return is_disappear;
    }

    public void setIs_disappear(int is_disappear) {
        this.is_disappear = is_disappear;
    }

    public String getEvent_icon() {
        return event_icon;
    }

    public void setEvent_icon(String event_icon) {
        this.event_icon = event_icon;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * Returns null when the body is not a valid JSON object. Missing keys default to "" for
     * strings and 0 for numbers, so a body of "{}" gives an entity with empty strings and zeros.
     */
    public static LiveSystemMsgEntity parser(String body) {
        LiveSystemMsgEntity liveSystemMsgEntity = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            liveSystemMsgEntity = new LiveSystemMsgEntity();
            liveSystemMsgEntity.event_icon = jsonObject.optString("event_icon");
            liveSystemMsgEntity.actions = jsonObject.optString("actions");
            liveSystemMsgEntity.is_disappear = jsonObject.optInt("is_disappear");
            liveSystemMsgEntity.showTime = jsonObject.optLong("showTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return liveSystemMsgEntity;
    }

    /**
     * org.json drops a key whose value is null, so a null icon or actions field is left out of the
     * output rather than written as null.
     */
    public String getJsonJtr() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("event_icon", event_icon);
            jb.put("actions", actions);
            jb.put("is_disappear", is_disappear);
            jb.put("showTime", showTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jb.toString();
    }
}
