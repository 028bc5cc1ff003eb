/*
 * Defines the statistics records that LogUploader stores and uploads. The base record carries a
 * timestamp primary key, the network label captured at construction, a type tag and a comma-joined
 * body, and each subclass stands for one playback or upload event. Each subclass sets its type tag
 * in its constructor. It builds the body either from explicit arguments in a chained setBody call
 * or, for the upload record, from its own public fields when onSetBody runs. Only the Expose
 * fields (network, m, body) reach the JSON, so timestamp is a database column only.
 */
package com.talvetra.honeyapp.statistic;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvetra.honeyapp.db.DBColumn;
import com.talvetra.honeyapp.db.DBTable;
import com.talvetra.honeyapp.DeviceInfoUtil;

/**
 * 播放请求中的统计
 */
public class FlowEntityWrapper
{
    /**
     * 基础的实体基类
     */
    @DBTable(userJson = false, tableColumnCount = 30)
    static public class SerializeLogger
    {
        /**
         * Row key in the database; LogUploader.addLog assigns it from a clock that keeps
         * increasing, so records added in one process get distinct keys even within one
         * millisecond.
         */
        @DBColumn(primary = true, type = DBColumn.Type.LONG)
        public long timestamp;

        /**
         * Set by the field initializer, so it records the network when the object is constructed,
         * not when it is stored or sent.
         */
        @SerializedName("network")
        @Expose
        @DBColumn(type = DBColumn.Type.TEXT)
        public String network = DeviceInfoUtil.getNetworkTypeLabel();

        /**
         * Serialized under the short key m; each subclass constructor sets it to a versioned tag
         * naming the event kind.
         */
        @Expose
        @SerializedName("m")
        @DBColumn(type = DBColumn.Type.TEXT)
        public  String type;

        /**
         * Comma-separated values in the order each subclass fixes; a null String argument is
         * written as the text null by StringBuffer.append.
         */
        @Expose
        @SerializedName("body")
        @DBColumn(type = DBColumn.Type.TEXT)
        public  String body;

        /**
         * Called by LogUploader.addLog before the timestamp is assigned and the row inserted; here
         * and in subclasses that fill the body through setBody it does nothing.
         */
        public void onSetBody(){
        }

        @Override
        public String toString() {
            // Builds a new Gson on each call and skips fields without Expose, so the output has
            // network, m and body only.
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
        }
    }

    public static class PullStart extends SerializeLogger {
        @Override
        public void onSetBody() {

        }

        public PullStart() {
            type = "v1.pullStart";
        }

        /**
         * Joins the eleven arguments in parameter order with commas and returns this, so the call
         * can be passed straight to addLog. For example timestamp 100, cid "a", seven zero
         * numbers, send "s" and recv "r" give 100,a,0,0,0,0,0,0,0,s,r.
         */
        public  PullStart setBody(long timestamp, String cid, int error, long dnsFinish,
                                 long connectFinish, long requestFinish, int statusCode,
                                 long firstPacket, long renderWave, String send, String recv) {

            StringBuffer sb = new StringBuffer();
            sb.append(timestamp).append(",");
            sb.append(cid).append(",");
            sb.append(error).append(",");
            sb.append(dnsFinish).append(",");
            sb.append(connectFinish).append(",");
            sb.append(requestFinish).append(",");
            sb.append(statusCode).append(",");
            sb.append(firstPacket).append(",");
            sb.append(renderWave).append(",");
            sb.append(send).append(",");
            sb.append(recv);
            body = sb.toString();
            return this;
        }
    }

    public static class PullStop extends SerializeLogger {
        @Override
        public void onSetBody() {

        }

        public PullStop() {
            type = "v1.pullStop";
        }

        /**
         * Five fields in parameter order, e.g. 5, "c", 200, 1024, 30 gives 5,c,200,1024,30.
         */
        public PullStop setBody(long timestamp, String cid, int statusCode, long forwardBytes, long duration)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(timestamp).append(",");
            sb.append(cid).append(",");
            sb.append(statusCode).append(",");
            sb.append(forwardBytes).append(",");
            sb.append(duration);
            body = sb.toString();
            return this;
        }

    }

    public static class BufferStart extends SerializeLogger {
        @Override
        public void onSetBody() {

        }

        public BufferStart() {
            type = "v1.bufferStart";
        }

        /**
         * Writes three fields, the timestamp followed by cid twice, so 7 and "c" give 7,c,c.
         */
        public  BufferStart setBody(long timestamp, String cid) {
            StringBuffer sb = new StringBuffer();
            sb.append(timestamp).append(",");
            sb.append(cid).append(",");
            sb.append(cid);
            body = sb.toString();
            return this;
        }
    }

    public static class BufferStop extends SerializeLogger {
        @Override
        public void onSetBody() {

        }

        public BufferStop() {
            type = "v1.bufferStop";
        }

        /**
         * Three fields in parameter order, e.g. 9, "c", 40 gives 9,c,40.
         */
        public BufferStop setBody(long timestamp, String cid, long duration) {
            StringBuffer sb = new StringBuffer();
            sb.append(timestamp).append(",");
            sb.append(cid).append(",");
            sb.append(duration);
            body = sb.toString();
            return this;
        }
    }

    /**
     * Upload-finished record; its values are assigned to public fields and only turned into the
     * body when addLog calls onSetBody, so every field must be set before that call.
     */
    public static class UploadStop extends SerializeLogger {
        @Override
        public void onSetBody() {
            // Joins ten of this class's fields in the order below; fields left unset appear as 0
            // or null.
            StringBuffer sb = new StringBuffer();
            sb.append(timestamp).append(",");
            sb.append(videoID).append(",");
            sb.append(error).append(",");
            sb.append(domain).append(",");
            sb.append(cdnip).append(",");
            sb.append(bytes).append(",");
            sb.append(duration).append(",");
            sb.append(slice).append(",");
            sb.append(expectedBytes).append(",");
            sb.append(filename);
            body = sb.toString();
        }

        public UploadStop () {
            type = "v1.uploadStop";
        }


        /**
         * Declared again here, so it hides the base field inside this class; onSetBody reads this
         * one.
         */
        public long timestamp;
        public String videoID;
        public int error;
        public String domain;
        public String cdnip;
        public long bytes;
        public long duration;
        public int slice;
        public long expectedBytes;
        public String filename;
        public int unitBytes;
    }

}
