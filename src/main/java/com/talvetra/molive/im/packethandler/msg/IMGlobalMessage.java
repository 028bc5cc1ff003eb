/*
 * Holds one instant message: its chat routing, delivery status, media and upload state, location
 * and display details. It converts that state into several forms: an Android Parcel, Java
 * serialization, a shallow clone, and encoded location strings. Most setters take Object and
 * convert through toString, so callers can pass strings or boxed numbers alike, but the snap
 * setters require an Integer. writeToParcel and readFromParcel must keep exactly the same field
 * order, because a parcel carries no field names. Location is written as encoded JSON by the getDb
 * methods and read back by the matching parse methods, and both do so only for map messages
 * (contentType 2).
 */
package com.talvetra.molive.im.packethandler.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.foundation.util.jni.Codec;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable works through the CREATOR below, Serializable uses a fixed serialVersionUID of 1, and
 * Cloneable backs the shallow copy in clone.
 */
public class IMGlobalMessage implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = 1;
    public String actionTitle;
    public String address;
    /**
     * Kept private and reached through getAtPeople and setAtPeople; the setter stores the array
     * reference it is given, so later changes by the caller show through here.
     */
    private String[] atPeople;
    public String atText;
    public String audio2Text;
    private String content;
    public float convertAcc;
    public double convertLat;
    public double convertLng;
    public String customBubbleStyle;
    public String expandedName;
    public String fileName;
    public long fileSize;
    public int id;
    public boolean isAtMe;
    public double lat;
    public double lng;
    public int mediatime;
    public long messageTime;
    public String newSource;
    public long originImgSize;
    public String pushAction;
    public String pushMsg;
    public String remoteId;
    public String selfId;
    public int snapCount;
    public int snapTimeSecond;
    public String source;
    public String tailAction;
    public String tailIcon;
    public String tailTitle;
    public String textV2;
    public String videoFrame;
    /**
     * Defaults describe an outgoing text message to a single user: status 1 is STATUS_SENDING,
     * contentType 0 is text, chatType 1 is CHATTYPE_USER and remoteType 2 is REMOTETYPE_USER.
     */
    public int status = 1;
    public int contentType = 0;
    public int chatType = 1;
    public int remoteType = 2;
    public int stayNotifitionType = 0;
    public boolean isSayhi = false;
    public String groupId = null;
    public String discussId = null;
    public String chatroomId = null;
    public int bubbleStyle = 0;
    public boolean isPlayed = false;
    public boolean isLoadingResourse = false;
    public boolean needShowAudio2Text = false;
    public int audio2TextRequestCount = 0;
    /**
     * Set to the moment the object is built unless a parcel overwrites it.
     */
    public Date timestamp = new Date();
    public boolean fileUploadSuccess = false;
    public long fileUploadedLength = 0;
    public float fileUploadProgrss = 0.0F;
    public int failcount = 0;
    public int layout = 0;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public boolean receive = false;
    public File tempFile = null;
    public Action action = null;
    public int isMoved = 0;
    public float acc;
    /**
     * The value -1 marks an unknown distance; setDiatance falls back to it when its input cannot
     * be parsed.
     */
    public float distance = -1.0F;
    /**
     * Stays null until setDistanceTime gets a positive time, and getDistanceTime reports null as
     * 0.
     */
    public Date distanceTime = null;
    public String nick = "";
    public String userTitle = null;
    public String msgId;
    public boolean useFrontCamera = false;
    public boolean useLandScape = false;
    public boolean isOriginImg = false;
    public boolean notShowInSession = false;
    public String type12PicUrl = null;
    /**
     * Derived from newSource by parseIsSayHiFromLive and carried through parcels, but it has no
     * setter of its own.
     */
    private boolean sayHiFromLive = false;
    /**
     * Also defaults to -1; in the code shown it is set only when a parcel is read.
     */
    public float realDistance = -1.0F;

    /**
     * Boxes the primitive progress value; the setter below fills it from any object's text form.
     */
    public Float getFileUploadProgrss() {
        return Float.valueOf(this.fileUploadProgrss);
    }

    /**
     * Parses the argument's text form, so a Float or a string such as "0.5" both work. Non-numeric
     * text throws NumberFormatException, and null throws NullPointerException from toString.
     */
    public void setFileUploadProgrss(Object fileUploadProgrss) {
        this.fileUploadProgrss = Float.parseFloat(fileUploadProgrss.toString());
    }

    public IMGlobalMessage() {
    }

    /**
     * Picks the starting status from the direction: a received message starts as 5
     * (STATUS_RECE_UNREADED) and an outgoing one as 1 (STATUS_SENDING).
     */
    public IMGlobalMessage(int contentType, boolean receive) {
        this.receive = receive;
        this.contentType = contentType;
        if (receive) {
            this.status = 5;
        } else {
            this.status = 1;
        }
    }

    /**
     * Used by CREATOR; every field is filled by readFromParcel, in the order writeToParcel wrote
     * them.
     */
    protected IMGlobalMessage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Sets only the message id; every other field keeps its declared default, including status 1.
     */
    public IMGlobalMessage(String messageId) {
        this.msgId = messageId;
    }

    /**
     * Sets only the direction; unlike the two-argument constructor it leaves status at 1 even for
     * a received message.
     */
    public IMGlobalMessage(boolean isReceivedMsg) {
        this.receive = isReceivedMsg;
    }

    /**
     * Tests the content type against 15, the same value as CONTENTTYPE_MESSAGE_HONGBAO.
     */
    public boolean isHongbaoMsg() {
        return contentType == 15;
    }

    /**
     * Rebuilds messages on the receiving side of a parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<IMGlobalMessage> CREATOR = new Creator<IMGlobalMessage>() {
        @Override
        public IMGlobalMessage createFromParcel(Parcel parcel) {
            return new IMGlobalMessage(parcel);
        }

        @Override
        public IMGlobalMessage[] newArray(int size) {
            return new IMGlobalMessage[size];
        }
    };
    public static final int CONTENTTYPE_MESSAGE_TYPE10MUSIC = 12;
    public static final int CONTENTTYPE_MESSAGE_TYPE9ACTION = 11;
    public static final int CONTENTTYPE_MESSAGE_SIMPLE_ACTIONLIST = 14;
    public static final int CONTENTTYPE_MESSAGE_HONGBAO = 15;
    public static final int SNAP_COUNT_DEFAULT = 1000;
    public static final int SNAP_TIME_DEFAULT = 5;
    public static final String DBFIELD_ROMOTE_TYPE = "m_remote_type";
    public static final String DBFIELD_REMOTEID = "m_remoteid";
    public static final String DBFIELD_MSMGINFO = "m_msginfo";
    public static final String DBFIELD_SELFID = "m_self_id";
    public static final String DBFIELD_MSGID = "m_msgid";
    public static final String DBFIELD_FAILCOUNT = "m_failcount";
    public static final String DBFIELD_RECEIVE = "m_receive";
    public static final String DBFIELD_STATUS = "m_status";
    public static final String DBFIELD_TYPE = "m_type";
    public static final String DBFIELD_TIME = "m_time";
    public static final String DBFIELD_ID = "_id";
    public static final String DBFIELD_LIVE_SAYHI = "m_live_sayhi";
    public static final int REMOTETYPE_COMMERCE = 1;
    public static final int REMOTETYPE_USER = 2;
    public static final int CHATTYPE_USER = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_DISCUSS = 3;
    public static final int CHATTYPE_COMMERCE = 4;
    public static final int CHATTYPE_CHATROOM = 5;
    public static final int CHATTYPE_COMMERCE_GROUP = 6;
    public static final int CONTENTTYPE_MESSAGE_TEXT = 0;
    public static final int CONTENTTYPE_MESSAGE_IMAGE = 1;
    public static final int CONTENTTYPE_MESSAGE_MAP = 2;
    public static final int CONTENTTYPE_MESSAGE_SYSTEM = 3;
    public static final int CONTENTTYPE_MESSAGE_AUDIO = 4;
    public static final int CONTENTTYPE_MESSAGE_NOTICE = 5;
    public static final int CONTENTTYPE_MESSAGE_EMOTE = 6;
    public static final int CONTENTTYPE_MESSAGE_ACTION = 7;
    public static final int CONTENTTYPE_MESSAGE_IMAGE_SNAP = 8;
    public static final int CONTENTTYPE_MESSAGE_VIDEO = 9;
    public static final int CONTENTTYPE_MESSAGE_ACTIONLIST = 10;
    public static final String EXPAND_MESSAGE_AUDIO = "amr";
    public static final String EXPAND_MESSAGE_VIDEO = "mp4";
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENDED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_RECEIVER_READED = 4;
    public static final int STATUS_RECE_UNREADED = 5;
    public static final int STATUS_SEND_READED = 6;
    public static final int STATUS_UPLOADING = 7;
    public static final int STATUS_POSITIONING = 8;
    public static final int STATUS_IGNORE_HI = 9;
    public static final int STATUS_CLOUD = 10;
    public static final int STATUS_NONE = 11;
    public static final int STATUS_RECE_SILENT = 13;
    public static final int STATUS_IGNORE = 14;
    public static final int STATUS_IGNORE_LIVE = 15;

    /**
     * Returns the text exactly as setContent or readFromParcel stored it.
     */
    public String getContent() {
        return this.content;
    }

    /**
     * Stores the argument's text form, so a number 7 is kept as "7"; null throws
     * NullPointerException.
     */
    public void setContent(Object content) {
        this.content = content.toString();
    }

    public String[] getAtPeople() {
        return this.atPeople;
    }

    public void setAtPeople(String[] atPeople) {
        this.atPeople = atPeople;
    }

    /**
     * Returns an empty string rather than null when no action is set; otherwise it returns the
     * Action's own text form.
     */
    public String getAction() {
        return this.action != null ? this.action.toString() : "";
    }

    /**
     * A null argument is ignored and the previous action stays in place; any other value has its
     * text form parsed through Action.parse.
     */
    public void setAction(Object action) {
        if (action != null) {
            this.action = Action.parse(action.toString());
        }
    }

    public int getBubbleStyle() {
        return this.bubbleStyle;
    }

    /**
     * Goes through Integer.valueOf on the text form, so "3" gives 3, while "3.0" or empty text
     * throws NumberFormatException.
     */
    public void setBubbleStyle(Object bubbleStyle) {
        this.bubbleStyle = Integer.valueOf(bubbleStyle.toString()).intValue();
    }

    public int getSnapCount() {
        return this.snapCount;
    }

    /**
     * Casts directly, so the argument must be an Integer; a String such as "5" throws
     * ClassCastException, unlike the toString-based setters.
     */
    public void setSnapCount(Object snapCount) {
        this.snapCount = ((Integer) snapCount).intValue();
    }

    public int getSnapTimeSecond() {
        return this.snapTimeSecond;
    }

    /**
     * Same direct Integer cast as setSnapCount, with the same ClassCastException on other types.
     */
    public void setSnapTimeSecond(Object snapTimeSecond) {
        this.snapTimeSecond = ((Integer) snapTimeSecond).intValue();
    }

    public long getFileSize() {
        return this.fileSize;
    }

    /**
     * Accepts any value whose text form is a whole number, so "2048" and a Long 2048 both give
     * 2048.
     */
    public void setFileSize(Object fileSize) {
        this.fileSize = Long.valueOf(fileSize.toString()).longValue();
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(Object fileName) {
        this.fileName = fileName.toString();
    }

    public int getFailcount() {
        return this.failcount;
    }

    public void setFailcount(Object failcount) {
        this.failcount = Integer.valueOf(failcount.toString()).intValue();
    }

    /**
     * The image-named accessors read and write fileUploadedLength, the same field used for any
     * uploaded file.
     */
    public long getImageUploadedLength() {
        return this.fileUploadedLength;
    }

    public void setImageUploadedLength(Object imageUploadedLength) {
        this.fileUploadedLength = Long.valueOf(imageUploadedLength.toString()).longValue();
    }

    /**
     * The audio-named accessors map onto mediatime, which writeToParcel also sends for video.
     */
    public int getAudiotime() {
        return this.mediatime;
    }

    public void setAudiotime(Object audiotime) {
        this.mediatime = Integer.valueOf(audiotime.toString()).intValue();
    }

    public String getTailTitle() {
        return this.tailTitle;
    }

    public void setTailTitle(Object tailTitle) {
        this.tailTitle = tailTitle.toString();
    }

    public String getTailAction() {
        return this.tailAction;
    }

    public void setTailAction(Object tailAction) {
        this.tailAction = tailAction.toString();
    }

    public String getTailIcon() {
        return this.tailIcon;
    }

    public void setTailIcon(Object tailIcon) {
        this.tailIcon = tailIcon.toString();
    }

    public String getExpandedName() {
        return this.expandedName;
    }

    public void setExpandedName(Object expandedName) {
        this.expandedName = expandedName.toString();
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(Object source) {
        this.source = source.toString();
    }

    /**
     * Reports the boolean as 1 or 0, matching what setAudioPlayed expects.
     */
    public int getAudioPlayed() {
        return this.isPlayed ? 1 : 0;
    }

    /**
     * Only a parsed value of exactly 1 counts as played, so "2" or "0" both give false and
     * non-numeric text throws NumberFormatException.
     */
    public void setAudioPlayed(Object isAudioPlayed) {
        Integer played = Integer.parseInt(isAudioPlayed.toString());
        this.isPlayed = (played.intValue() == 1);
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public void setImageHeight(Object imageHeight) {
        this.imageHeight = Integer.valueOf(imageHeight.toString()).intValue();
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public void setImageWidth(Object imageWidth) {
        this.imageWidth = Integer.valueOf(imageWidth.toString()).intValue();
    }

    public int getLayout() {
        return this.layout;
    }

    public void setLayout(Object layout) {
        this.layout = Integer.valueOf(layout.toString()).intValue();
    }

    public String getActionTitle() {
        return this.actionTitle;
    }

    public void setActionTitle(Object actionTitle) {
        this.actionTitle = actionTitle.toString();
    }

    /**
     * Uses the same 1 or 0 encoding as getAudioPlayed.
     */
    public int getFileUploadSuccess() {
        return this.fileUploadSuccess ? 1 : 0;
    }

    /**
     * Only 1 marks the upload as successful; any other integer clears the flag.
     */
    public void setFileUploadSuccess(Object fileUploadSuccess) {
        Integer success = Integer.parseInt(fileUploadSuccess.toString());
        this.fileUploadSuccess = (success.intValue() == 1);
    }

    /**
     * Reads the "type" key of the newSource JSON and flags a live say-hi when it is non-zero. For
     * example {"type":3} gives true, while {"type":0}, a missing key, empty text or malformed JSON
     * all give false.
     */
    public void parseIsSayHiFromLive() {
        if (StringUtils.isNotEmpty(this.newSource)) {
            try {
                this.sayHiFromLive = new JSONObject(this.newSource).optInt("type", 0) != 0;
                // Returning here skips the reset below, which would otherwise overwrite the parsed
                // result.
                return;
            } catch (JSONException e) {
            }
        }
        this.sayHiFromLive = false;
    }

    public boolean isLiveSayHi() {
        return this.sayHiFromLive;
    }

    /**
     * Returns -1 when the distance is unknown.
     */
    public float getDiatance() {
        return this.distance;
    }

    public float getRealDistance() {
        return this.realDistance;
    }

    /**
     * Any failure, including a null argument whose toString throws, leaves the distance at -1;
     * "12.5" gives 12.5.
     */
    public void setDiatance(Object diatance) {
        try {
            this.distance = Float.parseFloat(diatance.toString());
        } catch (Exception e) {
            this.distance = -1.0F;
        }
    }

    /**
     * Returns 0 when no time is stored, so 0 and an unset time look the same to callers.
     */
    public long getDistanceTime() {
        return this.distanceTime != null ? this.distanceTime.getTime() : 0L;
    }

    /**
     * Zero or negative times clear the stored date, which keeps getDistanceTime returning 0 for
     * both.
     */
    public void setDistanceTime(long time) {
        if (time > 0L) {
            this.distanceTime = new Date(time);
        } else {
            this.distanceTime = null;
        }
    }

    /**
     * Two messages count as equal exactly when their msgId strings match; no other field is
     * compared.
     */
    public boolean equals(Object object) {
        return this.msgId.equals(((IMGlobalMessage) object).msgId);
    }

    /**
     * Builds JSON with lat, lng, acc, im and address, using "" for an empty address, and passes
     * the text through Codec.c. Non-map messages return "", and any exception also leaves "" as
     * the result.
     */
    public String getDbLocationjson() {
        String lcoStr = "";
        try {
            if (this.contentType == CONTENTTYPE_MESSAGE_MAP) {
                JSONObject lcoJson = new JSONObject();
                lcoJson.put("lat", this.lat);
                lcoJson.put("lng", this.lng);
                lcoJson.put("acc", this.acc);
                lcoJson.put("im", this.isMoved);
                lcoJson.put("address", StringUtils.isEmpty(this.address) ? "" : this.address);
                lcoStr = Codec.c(lcoJson.toString());
            } else {
                lcoStr = "";
            }
        } catch (Exception ex) {
        }
        return lcoStr;
    }

    /**
     * Does nothing and returns false for empty input or a non-map message. Otherwise it parses the
     * text returned by Codec.b as JSON.
     */
    public boolean parseDbLocationJson(String dbString) {
        boolean isSuc = false;
        if (!(StringUtils.isEmpty(dbString) || this.contentType != CONTENTTYPE_MESSAGE_MAP)) {
            try {
                JSONObject lcjson = new JSONObject(Codec.b(dbString));
                // lat, lng and acc are required: getDouble throws when one is missing. Fields
                // assigned before the failure keep their new values while the method still returns
                // false.
                this.lat = lcjson.getDouble("lat");
                this.lng = lcjson.getDouble("lng");
                // The stored accuracy is read as a double and narrowed to float.
                this.acc = Double.valueOf(lcjson.getDouble("acc")).floatValue();
                // The optional keys fall back to 0 for im and "" for address when they are absent.
                this.isMoved = lcjson.optInt("im");
                this.address = lcjson.optString("address");
                isSuc = true;
            } catch (Exception e) {
            }
        }
        return isSuc;
    }

    /**
     * Same layout and keys as getDbLocationjson, but filled from the converted coordinates and
     * convertAcc, so either parse method can read either string.
     */
    public String getDbConverLocationJson() {
        String lcoStr = "";
        try {
            if (this.contentType == CONTENTTYPE_MESSAGE_MAP) {
                JSONObject lcoJson = new JSONObject();
                lcoJson.put("lat", this.convertLat);
                lcoJson.put("lng", this.convertLng);
                lcoJson.put("acc", this.convertAcc);
                lcoJson.put("im", this.isMoved);
                lcoJson.put("address", StringUtils.isEmpty(this.address) ? "" : this.address);
                lcoStr = Codec.c(lcoJson.toString());
            } else {
                lcoStr = "";
            }
        } catch (Exception e) {
        }
        return lcoStr;
    }

    /**
     * Mirrors parseDbLocationJson, but writes to the converted fields and shares its empty-input
     * and map-only checks.
     */
    public boolean parseDbConverLocationJson(String dbString) {
        boolean isSuc = false;
        if (!(StringUtils.isEmpty(dbString) || this.contentType != CONTENTTYPE_MESSAGE_MAP)) {
            try {
                JSONObject lcjson = new JSONObject(Codec.b(dbString));
                this.convertLat = lcjson.getDouble("lat");
                this.convertLng = lcjson.getDouble("lng");
                // Reads acc through its text form, so a JSON number 1.5 or a JSON string "1.5"
                // both parse.
                this.convertAcc = Float.parseFloat(lcjson.get("acc").toString());
                this.isMoved = lcjson.optInt("im");
                this.address = lcjson.optString("address");
                isSuc = true;
            } catch (Exception e) {
            }
        }
        return isSuc;
    }

    /**
     * Prints both getAction(), which is "" when there is no action, and the raw action field,
     * which prints as "null" in that case.
     */
    public String toString() {
        return "Message [msgId=" + this.msgId + ", remoteId=" + this.remoteId + ", content=" + this.content + ", actions=" + getAction() + ", action=" + this.action + ", type=" + this.contentType + ", status=" + this.status + ", diatance=" + this.distance + ", loadRes=" + this.isLoadingResourse + "]";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: readFromParcel reads the same fields in the same
     * order, so a field added or moved on one side must change the other side too. Booleans go out
     * as 1 or 0 ints.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.contentType);
        dest.writeInt(this.chatType);
        dest.writeInt(this.remoteType);
        dest.writeInt(this.id);
        dest.writeString(this.msgId);
        dest.writeString(this.remoteId);
        dest.writeString(this.selfId);
        dest.writeInt(this.stayNotifitionType);
        dest.writeInt(this.isSayhi ? 1 : 0);
        dest.writeString(this.groupId);
        dest.writeString(this.source);
        dest.writeString(this.newSource);
        dest.writeString(this.discussId);
        dest.writeString(this.chatroomId);
        dest.writeInt(this.bubbleStyle);
        dest.writeString(this.customBubbleStyle);
        dest.writeInt(this.isPlayed ? 1 : 0);
        dest.writeInt(this.isLoadingResourse ? 1 : 0);
        dest.writeInt(this.needShowAudio2Text ? 1 : 0);
        dest.writeInt(this.audio2TextRequestCount);
        dest.writeString(this.audio2Text);
        // Date, File and String[] values are written as serializable objects; readFromParcel casts
        // them back to these types.
        dest.writeSerializable(this.timestamp);
        dest.writeLong(this.fileSize);
        dest.writeString(this.fileName);
        dest.writeInt(this.fileUploadSuccess ? 1 : 0);
        dest.writeLong(this.fileUploadedLength);
        dest.writeFloat(this.fileUploadProgrss);
        dest.writeSerializable(this.tempFile);
        dest.writeInt(this.mediatime);
        dest.writeString(this.expandedName);
        dest.writeInt(this.failcount);
        dest.writeInt(this.layout);
        dest.writeString(this.actionTitle);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeInt(this.receive ? 1 : 0);
        // Flag 0 means no special write options; the reader needs Action's class loader to
        // recreate it.
        dest.writeParcelable(this.action, 0);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeFloat(this.acc);
        dest.writeInt(this.isMoved);
        dest.writeString(this.address);
        dest.writeDouble(this.convertLat);
        dest.writeDouble(this.convertLng);
        dest.writeFloat(this.distance);
        dest.writeSerializable(this.distanceTime);
        dest.writeString(this.nick);
        dest.writeString(this.userTitle);
        dest.writeString(this.tailTitle);
        dest.writeString(this.tailAction);
        dest.writeString(this.tailIcon);
        dest.writeInt(this.snapCount);
        dest.writeInt(this.snapTimeSecond);
        dest.writeLong(this.messageTime);
        dest.writeString(this.content);
        dest.writeString(this.textV2);
        dest.writeSerializable(this.atPeople);
        dest.writeInt(this.isAtMe ? 1 : 0);
        dest.writeString(this.atText);
        dest.writeString(this.pushMsg);
        dest.writeString(this.pushAction);
        dest.writeString(this.videoFrame);
        dest.writeInt(this.useFrontCamera ? 1 : 0);
        dest.writeInt(this.useLandScape ? 1 : 0);
        dest.writeInt(this.isOriginImg ? 1 : 0);
        dest.writeLong(this.originImgSize);
        dest.writeInt(this.sayHiFromLive ? 1 : 0);
        dest.writeFloat(this.realDistance);
    }

    /**
     * Overwrites every parceled field in exactly the order writeToParcel used, so a mismatch
     * shifts all later values.
     */
    public void readFromParcel(Parcel in) {
        // Starts as true and is turned false unless the last boolean int read from the parcel is
        // exactly 1.
        boolean liveSayHi = true;
        this.status = in.readInt();
        this.contentType = in.readInt();
        this.chatType = in.readInt();
        this.remoteType = in.readInt();
        this.id = in.readInt();
        this.msgId = in.readString();
        this.remoteId = in.readString();
        this.selfId = in.readString();
        this.stayNotifitionType = in.readInt();
        if (in.readInt() == 1) {
            this.isSayhi = true;
        } else {
            this.isSayhi = false;
        }
        this.groupId = in.readString();
        this.source = in.readString();
        this.newSource = in.readString();
        this.discussId = in.readString();
        this.chatroomId = in.readString();
        this.bubbleStyle = in.readInt();
        this.customBubbleStyle = in.readString();
        if (in.readInt() == 1) {
            this.isPlayed = true;
        } else {
            this.isPlayed = false;
        }
        if (in.readInt() == 1) {
            this.isLoadingResourse = true;
        } else {
            this.isLoadingResourse = false;
        }
        if (in.readInt() == 1) {
            this.needShowAudio2Text = true;
        } else {
            this.needShowAudio2Text = false;
        }
        this.audio2TextRequestCount = in.readInt();
        this.audio2Text = in.readString();
        this.timestamp = ((Date) in.readSerializable());
        this.fileSize = in.readLong();
        this.fileName = in.readString();
        if (in.readInt() == 1) {
            this.fileUploadSuccess = true;
        } else {
            this.fileUploadSuccess = false;
        }
        this.fileUploadedLength = in.readLong();
        this.fileUploadProgrss = in.readFloat();
        this.tempFile = ((File) in.readSerializable());
        this.mediatime = in.readInt();
        this.expandedName = in.readString();
        this.failcount = in.readInt();
        this.layout = in.readInt();
        this.actionTitle = in.readString();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        if (in.readInt() == 1) {
            this.receive = true;
        } else {
            this.receive = false;
        }
        // Uses Action's own class loader so the parcel can find the Action type when it rebuilds
        // it.
        this.action = ((Action) in.readParcelable(Action.class.getClassLoader()));
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.acc = in.readFloat();
        this.isMoved = in.readInt();
        this.address = in.readString();
        this.convertLat = in.readDouble();
        this.convertLng = in.readDouble();
        this.distance = in.readFloat();
        this.distanceTime = ((Date) in.readSerializable());
        this.nick = in.readString();
        this.userTitle = in.readString();
        this.tailTitle = in.readString();
        this.tailAction = in.readString();
        this.tailIcon = in.readString();
        this.snapCount = in.readInt();
        this.snapTimeSecond = in.readInt();
        this.messageTime = in.readLong();
        this.content = in.readString();
        this.textV2 = in.readString();
        this.atPeople = ((String[]) in.readSerializable());
        this.isAtMe = (in.readInt() == 1);
        this.atText = in.readString();
        this.pushMsg = in.readString();
        this.pushAction = in.readString();
        this.videoFrame = in.readString();
        this.useFrontCamera = (in.readInt() == 1);
        this.useLandScape = (in.readInt() == 1);
        this.isOriginImg = (in.readInt() == 1);
        this.originImgSize = in.readLong();
        // Reads the value written from sayHiFromLive; anything other than 1 clears the flag.
        if (in.readInt() != 1) {
            liveSayHi = false;
        }
        this.sayHiFromLive = liveSayHi;
        this.realDistance = in.readFloat();
    }

    /**
     * Uses Object.clone, so the copy shares the same Date, File, Action and array objects with the
     * original instead of duplicating them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
