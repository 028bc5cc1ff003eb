/*
 * Plain data holder for a proxy preload task's counters, timings and identifiers, with a
 * serializer to JSON. All fields are public and mutable. toJsonString writes each field under a
 * key equal to its field name, so the output can be matched back field for field.
 */
package com.dorviria.proxy;

import org.json.JSONException;
import org.json.JSONObject;

/** One preload task of the proxy as the native side reports it (fields by their JSON names). */
public class PreloadTaskInfo {
    /**
     * Counts and codes are 32-bit ints, the sizes, times and rates below are longs, and the
     * strings may be null.
     */
    public int mEventCode;
    public int mEventSubCode;
    public int mTaskId;
    public int mStatus;
    public int mPriority;
    public int mEndReasonCode;
    public int mHttpCode;
    public int mIsFirstNetworkPacket;
    public int mPreloadThreadNumber;
    public long mRequireStart;
    public long mRequireSize;
    public long mRequireDuration;
    public long mDownloadedSize;
    public long mDownloadedDuration;
    public long mConnectUsedTime;
    public long mUsedTime;
    public long mCompleteTimestamp;
    public long mDownloadRate;
    public long mDownloadLimitRate;
    public long mAverageRate;
    public long mWaitTime;
    public long mAddTimestamp;
    public long mTcpConnectTime;
    public long mDnsUsedTime;
    public long mHttpHeaderTime;
    public long mHttpBodyTime;
    public long mFirstWriteTimestamp;
    public String mUrl;
    public String mKey;
    public String mHttpHeader;
    public String mEndReasonStr;
    public String mCdnIp;
    public String mSessionID;
    public String mDNSServers;

    /** The task as a JSON object of the same fields. */
    public String toJsonString() {
        // Built fresh on each call, so the output reflects the fields at call time.
        JSONObject json = new JSONObject();
        // Keys repeat the field names letter for letter, so a new field needs its own put here.
        try {
            json.put("mEventCode", mEventCode);
            json.put("mEventSubCode", mEventSubCode);
            json.put("mTaskId", mTaskId);
            json.put("mStatus", mStatus);
            json.put("mPriority", mPriority);
            json.put("mEndReasonCode", mEndReasonCode);
            json.put("mHttpCode", mHttpCode);
            json.put("mIsFirstNetworkPacket", mIsFirstNetworkPacket);
            json.put("mPreloadThreadNumber", mPreloadThreadNumber);
            json.put("mRequireStart", mRequireStart);
            json.put("mRequireSize", mRequireSize);
            json.put("mRequireDuration", mRequireDuration);
            json.put("mDownloadedSize", mDownloadedSize);
            json.put("mDownloadedDuration", mDownloadedDuration);
            json.put("mConnectUsedTime", mConnectUsedTime);
            json.put("mUsedTime", mUsedTime);
            json.put("mCompleteTimestamp", mCompleteTimestamp);
            json.put("mDownloadRate", mDownloadRate);
            json.put("mDownloadLimitRate", mDownloadLimitRate);
            json.put("mAverageRate", mAverageRate);
            json.put("mWaitTime", mWaitTime);
            json.put("mAddTimestamp", mAddTimestamp);
            json.put("mTcpConnectTime", mTcpConnectTime);
            json.put("mDnsUsedTime", mDnsUsedTime);
            json.put("mHttpHeaderTime", mHttpHeaderTime);
            json.put("mHttpBodyTime", mHttpBodyTime);
            json.put("mFirstWriteTimestamp", mFirstWriteTimestamp);
            // org.json drops a key whose value is null, so unset strings are absent from the
            // output rather than written as null.
            json.put("mUrl", mUrl);
            json.put("mKey", mKey);
            json.put("mHttpHeader", mHttpHeader);
            json.put("mEndReasonStr", mEndReasonStr);
            json.put("mCdnIp", mCdnIp);
            json.put("mSessionID", mSessionID);
            json.put("mDNSServers", mDNSServers);
        } catch (JSONException e) {
            // Any failed put discards the partial object and yields an empty JSON object.
            return "{}";
        }
        // Compact form with no whitespace.
        return json.toString();
    }
}
