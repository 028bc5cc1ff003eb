/*
 * Abstract data-access base for IMGlobalMessage rows keyed by Integer, plus static helpers that
 * pack a message's secondary fields into one JSON string and unpack them again. toJson writes
 * every field whatever the message type. fillFromJson always restores the common fields but
 * restores type-specific ones only for content types 1, 4, 7, 8 and 9, so contentType must already
 * be set on the target. The JSON key strings are the stored format, so writer and reader must keep
 * them identical.
 */
package com.talvetra.molive.data.message;

import android.database.sqlite.SQLiteDatabase;

import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.im.packethandler.msg.IMGlobalMessage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageDao extends BaseDao<IMGlobalMessage, Integer> {

    /**
     * Subclasses pick the database and table this DAO works on.
     */
    public MessageDao(SQLiteDatabase db, String tableName) {
        super(db, tableName);
    }

    public static String toJson(IMGlobalMessage msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("fileUploadProgrss", msg.fileUploadProgrss);
            json.put("content", msg.getContent());
            // Mentions are stored only when present, joined by commas: {"a","b"} becomes "a,b" and
            // is split on commas when read back. When the key is absent, fillFromJson leaves the
            // message's list as it was.
            if (msg.getAtPeople() != null && msg.getAtPeople().length > 0) {
                json.put("atpeoples", StringUtils.join(msg.getAtPeople(), ","));
            }
            json.put("action", msg.getAction());
            json.put("snapcount", msg.snapCount);
            json.put("snapTimeSecond", msg.snapTimeSecond);
            json.put("bubbleStyle", msg.bubbleStyle);
            json.put("custombubble", msg.customBubbleStyle);
            json.put("fileName", msg.fileName);
            json.put("actionTitle", msg.actionTitle);
            json.put("failcount", msg.failcount);
            json.put("imageUploadedLength", msg.fileUploadedLength);
            json.put("tailTitle", msg.tailTitle);
            json.put("tailAction", msg.tailAction);
            json.put("tailIcon", msg.tailIcon);
            json.put("audiotime", msg.mediatime);
            json.put("expandedName", msg.expandedName);
            json.put("source", msg.source);
            json.put("newsource", msg.newSource);
            // Booleans are stored as 1 or 0 and read back by comparing optInt to 1; isOriginImg
            // alone is stored as a JSON boolean and read with optBoolean.
            json.put("isPlayed", msg.isPlayed ? 1 : 0);
            json.put("imageHeight", msg.imageHeight);
            json.put("imageWidth", msg.imageWidth);
            json.put("layout", msg.layout);
            json.put("fileUploadSuccess", msg.fileUploadSuccess ? 1 : 0);
            json.put("diatance", msg.distance);
            json.put("realdistance", msg.realDistance);
            // Stored as epoch milliseconds, or 0 when unset; the reader builds a Date only for
            // values above 0.
            json.put("distanceTime", (msg.distanceTime != null ? msg.distanceTime.getTime() : 0));
            json.put("sayhi", (msg.isSayhi ? 1 : 0));
            json.put("fileSize", msg.fileSize);
            json.put("usertitle", msg.userTitle);
            if (msg.audio2Text != null) {
                json.put("audio2text", msg.audio2Text);
            }

            json.put("isOriginImg", msg.isOriginImg);
            json.put("originImgSize", msg.originImgSize);

            json.put("textv2", msg.textV2);
            json.put("notShowInSession", msg.notShowInSession ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    public static void fillFromJson(String jsonStr, IMGlobalMessage message) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // The opt getters supply defaults for missing keys, 0 for numbers and an empty string
            // for strings, so a missing key still overwrites the field with that default.
            message.fileUploadProgrss = json.optInt("fileUploadProgrss");
            message.setContent(json.optString("content"));
            if (json.has("atpeoples")) {
                message.setAtPeople(StringUtils.split(json.getString("atpeoples"), ","));
            }
            message.bubbleStyle = json.optInt("bubbleStyle");
            message.customBubbleStyle = json.optString("custombubble");
            message.fileName = json.optString("fileName");
            message.failcount = json.optInt("failcount");
            message.fileUploadedLength = json.optLong("imageUploadedLength");
            message.tailTitle = json.optString("tailTitle");
            message.tailAction = json.optString("tailAction");
            message.tailIcon = json.optString("tailIcon");

            message.source = json.optString("source");
            message.newSource = json.optString("newsource");
            message.fileUploadSuccess = json.optInt("fileUploadSuccess") == 1;

            // Distances default to -1 when absent; e.g. a record without "diatance" gives distance
            // -1.0f.
            message.distance = (float) json.optDouble("diatance", -1);
            message.realDistance = (float) json.optDouble("realdistance", -1);
            message.userTitle = json.optString("usertitle");
            long dt = json.optLong("distanceTime");
            if(dt > 0) {
                message.distanceTime = new Date(dt);
            }
            message.isSayhi = json.optInt("sayhi") == 1;
            message.fileSize = json.optLong("fileSize");
            message.textV2 = json.optString("textv2");
            message.notShowInSession = json.optInt("notShowInSession") == 1;

            // type-specific fields keyed by content type
            switch (message.contentType) {
                case 1:
                    message.isOriginImg = json.optBoolean("isOriginImg");
                    message.originImgSize = json.optLong("originImgSize");
                    break;
                case 7:
                    message.setAction(json.optString("action"));
                    message.actionTitle = json.optString("actionTitle");
                    message.layout = json.optInt("layout");
                    message.imageHeight = json.optInt("imageHeight");
                    message.imageWidth = json.optInt("imageWidth");
                    break;
                case 4:
                    message.isPlayed = json.optInt("isPlayed") == 1;
                    message.mediatime = json.optInt("audiotime");
                    message.expandedName = json.optString("expandedName");
                    message.audio2Text = json.optString("audio2text");
                    break;
                case 8:
                    message.snapCount = json.optInt("snapcount");
                    message.snapTimeSecond = json.optInt("snapTimeSecond");
                    break;
                case 9:
                    message.expandedName = json.optString("expandedName");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
