/*
 * Java side of a native preloading proxy. A static initializer loads four native libraries, and
 * the instance methods pass cache, task, rate and server commands to private native methods,
 * mostly returning their results unchanged. Results flow the other way through the static methods
 * postEventFromNative and postProxyServerResultFromNative. postEventFromNative parses a JSON
 * string into a PreloadTaskInfo and routes it by event code to a listener. Both listeners are
 * static, so every instance shares them. md5 and getDNS are standalone static helpers.
 */
package com.dorviria.proxy;

import com.getkeepsafe.relinker.ReLinker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ProxyPreload {
    private static final String TAG = "ProxyPreload";

    static {
        // so lib
        try {
            // If any of these four loads throws UnsatisfiedLinkError, all four names go to ReLinker.loadLibrary,
            // including any that already loaded.
            System.loadLibrary("c++_shared");
            // c++_shared is loaded before the other three libraries, and the ReLinker fallback
            // keeps the same order.
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("mdlog");
            System.loadLibrary("mproxy");
        }catch (UnsatisfiedLinkError e){
            // The fallback passes ProxyContextHolder.sContext, so ProxyContextHolder.init should
            // have been called before this class is first initialized.
            ReLinker.loadLibrary(ProxyContextHolder.sContext, "c++_shared");
            ReLinker.loadLibrary(ProxyContextHolder.sContext, "ijkffmpeg");
            ReLinker.loadLibrary(ProxyContextHolder.sContext, "mdlog");
            ReLinker.loadLibrary(ProxyContextHolder.sContext, "mproxy");
        }
    }

    public long mNativeContext; //! accessed by native methods
    public int m_taskId;
    public int m_status;
    public String m_url;
    public String m_key;
    public String m_httpHeader;
    public int m_priority;
    public long m_start;
    public long m_bytes;
    public long m_milliSeconds;
    public long m_downloadedBytes;
    public long m_downloadedDuration;
    public long m_connectUsedTime;
    public long m_usedTime;
    public String m_completeTimePoint;
    public long m_downloadRate;
    public long m_downloadLimitRate;
    public long m_waitTime;
    public int m_endReasonCode;
    public String m_endReasonStr;

    /**
     * Static, so a setter called on any instance replaces the single listener used by the static
     * event methods for all instances.
     */
    private static OnPreloadTaskCompleteListener mPreloadTaskCompleteListener = null;
    private static ProxyServerResultListener mProxyServerResultListener = null;

    /**
     * Filled only by the two add methods, and only with task IDs above zero; nothing in this class
     * removes entries.
     */
    private HashMap<Integer, String> taskIdMap = new HashMap<>();

    /**
     * onPreloadTaskComplete is called for event codes 3, 5 and 6, and onPreloadError for codes 1,
     * 2, 4 and 7, with the event sub code passed as the error.
     */
    public interface OnPreloadTaskCompleteListener {
        void onPreloadTaskComplete(int taskId, String url, String Key, String sessionID, long downloadSize, PreloadTaskInfo update);
        void onPreloadError(int error,int taskId, String url, String Key, PreloadTaskInfo refresh);
    }

    public  interface ProxyServerResultListener {
        void onProxyServerResult(String result);
    }

    /**
     * A null string is ignored. Every key read below must be present with a usable type; otherwise
     * JSONObject throws, the empty catch swallows it, and no listener hears about the event.
     * mDNSServers is not taken from the JSON but filled by getDNS on each event.
     */
    public static void postEventFromNative(String jsonstring){
        if (jsonstring == null){
            return;
        }

        PreloadTaskInfo myTask = new PreloadTaskInfo();
        try{
            JSONObject jObject = new JSONObject(jsonstring);
            myTask.mEventCode = jObject.getInt("mEventCode");
            myTask.mEventSubCode = jObject.getInt("mEventSubCode");

            myTask.mTaskId = jObject.getInt("mTaskId");
            myTask.mStatus = jObject.getInt("mStatus");
            myTask.mUrl = jObject.getString("mUrl");
            myTask.mKey = jObject.getString("mKey");
            myTask.mHttpHeader = jObject.getString("mHttpHeader");
            myTask.mPriority = jObject.getInt("mPriority");

            myTask.mRequireStart = jObject.getLong("mRequireStart");
            myTask.mRequireSize = jObject.getLong("mRequireSize");
            myTask.mRequireDuration = jObject.getLong("mRequireDuration");

            myTask.mDownloadedSize = jObject.getLong("mDownloadedSize");
            myTask.mDownloadedDuration = jObject.getLong("mDownloadedDuration");

            myTask.mConnectUsedTime = jObject.getLong("mConnectUsedTime");
            myTask.mUsedTime = jObject.getLong("mUsedTime");
            myTask.mCompleteTimestamp = jObject.getLong("mCompleteTimestamp");

            myTask.mDownloadRate = jObject.getLong("mDownloadRate");
            myTask.mDownloadLimitRate = jObject.getLong("mDownloadLimitRate");
            myTask.mAverageRate = jObject.getLong("mAverageRate");

            myTask.mWaitTime = jObject.getLong("mWaitTime");
            myTask.mEndReasonCode = jObject.getInt("mEndReasonCode");
            myTask.mEndReasonStr = jObject.getString("mEndReasonStr");

            myTask.mAddTimestamp = jObject.getLong("mAddTimestamp");
            myTask.mTcpConnectTime = jObject.getLong("mTcpConnectTime");
            myTask.mDnsUsedTime = jObject.getLong("mDnsUsedTime");
            myTask.mHttpHeaderTime = jObject.getLong("mHttpHeaderTime");
            myTask.mHttpBodyTime = jObject.getLong("mHttpBodyTime");

            myTask.mHttpCode = jObject.getInt("mHttpCode");
            myTask.mCdnIp = jObject.getString("mCdnIp");
            myTask.mSessionID = jObject.getString("mSessionID");
            myTask.mFirstWriteTimestamp = jObject.getLong("mFirstWriteTimestamp");
            myTask.mIsFirstNetworkPacket = jObject.getInt("mIsFirstNetworkPacket");

            myTask.mPreloadThreadNumber = jObject.getInt("mPreloadThreadNumber");
            // Reads the device DNS properties afresh for every event parsed.
            myTask.mDNSServers = getDNS();
            postEventFromNativeDeal(myTask.mEventCode, myTask.mEventSubCode, myTask);
        }catch (Exception e){

        }

        return;
    }

    /**
     * Codes outside 0 to 7 are dropped, and code 0 is accepted but does nothing. For example, code
     * 3 reaches onPreloadTaskComplete with mDownloadedSize as the size, while code 4 with sub code
     * 5 reaches onPreloadError with error 5. If no listener is set, every code is dropped.
     */
    private static void postEventFromNativeDeal(int EventCode, int EventSubCode, Object obj) {
        PreloadTaskInfo myTask = (PreloadTaskInfo) obj;
        if (EventCode > 7 || EventCode < 0) {
            return;
        }

        switch (EventCode) {
            case 0:
                break;
            case 1:
            case 2:
            case 4:
            case 7:

                if (mPreloadTaskCompleteListener != null) {
                    mPreloadTaskCompleteListener.onPreloadError(EventSubCode, myTask.mTaskId, myTask.mUrl.toString(), myTask.mKey.toString(), myTask);
                }

                break;
            case 3:
                if (mPreloadTaskCompleteListener != null) {
                    mPreloadTaskCompleteListener.onPreloadTaskComplete(myTask.mTaskId, myTask.mUrl.toString(), myTask.mKey.toString(), myTask.mSessionID, myTask.mDownloadedSize, myTask);
                }
                break;
            case 5:
            case 6:
                if (mPreloadTaskCompleteListener != null) {
                    mPreloadTaskCompleteListener.onPreloadTaskComplete(myTask.mTaskId, myTask.mUrl.toString(), myTask.mKey.toString(), myTask.mSessionID, myTask.mDownloadedSize, myTask);
                }
                break;
            default:
                break;
        }
        return;
    }

    /**
     * Writes the static field, replacing any listener set through another instance.
     */
    public void setProxyServerResultListener(ProxyServerResultListener proxyServerResultListener) {
        mProxyServerResultListener = proxyServerResultListener;
        return;
    }

    /**
     * With no listener set, the result is discarded.
     */
    public static void postProxyServerResultFromNative(String result){
        if(mProxyServerResultListener != null)
        {
            mProxyServerResultListener.onProxyServerResult(result);
        }
    }

    /**
     * Arguments go to native code unchanged, and the native long is returned as-is.
     */
    public long proxyInit(String cachePath, String ipaddr, int port, int max_task, int max_part){
        return nativeProxyInit(cachePath, ipaddr, port, max_task, max_part);
    }

    public void proxyUninit(){
        nativeProxyUnInit();
    }

    public void proxyHttpServerStart(){
        nativeProxyHttpServerStart();
    }

    /**
     * The Object[] returned by the native call is discarded; proxyUpdateTaskInfoForStatus is the
     * wrapper that hands the array back.
     */
    public void proxyUpdateAllTaskInfo(){
        nativeProxyUpdateAllTaskInfo();
    }

    public Object[] proxyUpdateTaskInfoForStatus(int taskStatusInPreload){
        Object []  result =nativeProxyUpdateTaskInfoForStatus(taskStatusInPreload);
        return result;
    }

    /**
     * A task ID above zero is remembered with its key in taskIdMap. Zero or negative values are
     * returned to the caller without being recorded.
     */
    public int proxyAddPreloadTaskWithRangeSize(String key, String url, long start, long size, String httpHeader, int priority, long priorityReservedSize, String sessionID){
        int taskID = nativeProxyAddPreloadTaskWithRangeSize(key, url, start, size, httpHeader, priority, priorityReservedSize, sessionID);
        if (taskID > 0) {
           taskIdMap.put(taskID, key);
        }
        return taskID;
    }

    /**
     * Same as proxyAddPreloadTaskWithRangeSize, with an extra duration argument passed through.
     * Only IDs above zero go into taskIdMap.
     */
    public int proxyAddPreloadTaskWithPreloadDuration(String key, String url, long start, long size, long duration, String httpHeader, int priority, long priorityReservedSize, String sessionID){
       int taskID =   nativeProxyAddPreloadTaskWithPreloadDuration(key, url, start, size, duration, httpHeader, priority, priorityReservedSize, sessionID);
        if (taskID > 0) {
            taskIdMap.put(taskID, key);
        }
        return taskID;
    }

    public int proxyLimitRate(int taskId, long limitRate){
        return nativeProxyLimitRate(taskId, limitRate);
    }

    /**
     * This and the other remove, pause and resume wrappers below pass their argument straight to
     * native code and return its int unchanged. They do not update taskIdMap.
     */
    public int proxyRemovePreloadTaskWithId(int task_id){
        return nativeProxyRemovePreloadTaskWithId(task_id);
    }

    public int proxyRemovePreloadTaskWithFileKey(String fileKey){
        return nativeProxyRemovePreloadTaskWithFileKey(fileKey);
    }

    public int proxyPausePreloadTaskWithId(int task_id){
        return nativeProxyPausePreloadTaskWithId(task_id);
    }

    public int proxyPausePreloadTaskWithFileKey(String fileKey){
        return nativeProxyPausePreloadTaskWithFileKey(fileKey);
    }

    public int proxyResumePreloadTaskWithId(int task_id){
        return nativeProxyResumePreloadTaskWithId(task_id);
    }

    public int proxyResumePreloadTaskWithFileKey(String fileKey){
        return nativeProxyResumePreloadTaskWithFileKey(fileKey);
    }

    public int proxyClearAllPreloadTask(){
        return nativeProxyClearAllPreloadTask();
    }

    public int proxyPauseAllPreloadTask(){
        return nativeProxyPauseAllPreloadTask();
    }

    public int proxyResumeAllPreloadTask(){
        return nativeProxyResumeAllPreloadTask();
    }


    /**
     * The status value is passed through unchecked, and the native count is returned.
     */
    public  int proxyGetTaskCount(int status){
        return nativeProxyGetTaskCount(status);
    }

    public long proxyGetAllDownloadedBytes(){
        return nativeProxyGetAllDownloadedBytes();
    }

    public long proxyGetCurAllDownloadRate(){
        return nativeProxyGetCurAllDownloadRate();
    }

    /**
     * The returned string comes straight from native code; no Java-side fallback to originalURL is
     * made.
     */
    public String proxySwitchPlayURL(String originalURL,String accurateURL, String userAgent){
        return nativeProxySwitchPlayURL(originalURL,accurateURL, userAgent);
    }

    public void proxyUpdatePlayerPreloadSize(long playerPreloadSize){
        nativeProxyUpdatePlayerPreloadSize(playerPreloadSize);
    }


    public void setOnPreloadTaskCompleteListener(OnPreloadTaskCompleteListener listener) {
        mPreloadTaskCompleteListener = listener;
    }

    /**
     * Hashes the bytes of s in the platform default charset. Each digest byte is masked with 0xff
     * to get 0 to 255 and padded to two hex digits, so byte -1 gives "ff" and byte 10 gives "0a".
     * The result is 32 lowercase hex characters, or "" if MD5 is unavailable. A null s throws
     * NullPointerException.
     */
    public final static String md5(String s) {
        try {
            byte[] strTemp = s.getBytes();
            // 使用MD5創建MessageDigest對象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                String hex = Integer.toHexString(b & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * A null config string is skipped without calling native code.
     */
    public void proxySetConfig(String jsonParam){
        if(jsonParam != null){
            nativeProxySetConfig(jsonParam);
        }
    }

    /**
     * A null key returns 0 without calling native code; otherwise the native result is returned.
     */
    public int proxyCheckCacheExist(String fileKey){
        int cha = 0;
        if (fileKey != null)
            cha = nativeProxyCheckCacheExist(fileKey);
        return cha;
    }

    public void proxyClearCache(){
        nativeProxyClearCache();
    }

    public void proxyClearAllCache()
    {
        nativeProxyClearAllCache();
    }

    public String proxyGenerateSession(){
        String jsonSession = nativeProxyGenerateSession();
        return jsonSession;
    }

    /**
     * An empty key returns -1 without calling native code. A null key throws NullPointerException
     * at isEmpty.
     */
    public long proxyClearCacheWithKey(String key) {    //fileKey
         if (!key.isEmpty()) {
             return nativeClearCacheWithKey(key);
         }
         return -1;
     }

    /**
     * Reads net.dns1 to net.dns4 through the hidden android.os.SystemProperties.get by reflection,
     * skipping null, empty and duplicate values. Any exception ends the loop and keeps the servers
     * collected so far. Each server is followed by ", ", so servers A and B give "A, B, " and no
     * servers give "".
     */
    public static String getDNS() {
            String dns = "";
            ArrayList<String> dnsList = new ArrayList<String>();
            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                Method method = SystemProperties.getMethod("get", new Class[]{String.class});
                final String[] netDnsStrings = {"net.dns1", "net.dns2", "net.dns3", "net.dns4",};

                for (String property : netDnsStrings) {
                    String value = (String)method.invoke(null, property);
                    if (value != null) {
                        if ("".equals(value) == false && dnsList.contains(value) == false) {
                            dnsList.add(value);
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (Throwable e) {
            }

            for (String dnsServer : dnsList) {
                dns += dnsServer + ", ";
            }
            return dns;
        }


    /**
     * Native counterparts of the public proxy wrappers above, resolved from the libraries loaded
     * by the static initializer.
     */
    private native long nativeProxyInit(String cachePath, String ipaddr, int port, int max_task, int max_part);

    private native void nativeProxyUnInit();

    private native void nativeProxyHttpServerStart();

    /**
     * Returns an array, but its only caller, proxyUpdateAllTaskInfo, discards it.
     */
    private native Object[] nativeProxyUpdateAllTaskInfo();

    private native Object[] nativeProxyUpdateTaskInfoForStatus(int taskStatusInPreload);

    private native int nativeProxyAddPreloadTaskWithRangeSize(String key, String url, long start, long size, String httpHeader, int priority, long priorityReservedSize, String sessionID);

    private native int nativeProxyAddPreloadTaskWithPreloadDuration(String key, String url, long start, long size, long duration, String httpHeader, int priority, long priorityReservedSize, String sessionID);

    private native int nativeProxyLimitRate(int taskId, long limitRate);

    private native int nativeProxyRemovePreloadTaskWithId(int task_id);

    private native int nativeProxyRemovePreloadTaskWithFileKey(String fileKey);

    private native int nativeProxyPausePreloadTaskWithId(int task_id);

    private native int nativeProxyPausePreloadTaskWithFileKey(String fileKey);

    private native int nativeProxyResumePreloadTaskWithId(int task_id);

    private native int nativeProxyResumePreloadTaskWithFileKey(String fileKey);

    private native int nativeProxyClearAllPreloadTask();

    private native int nativeProxyPauseAllPreloadTask();

    private native int nativeProxyResumeAllPreloadTask();

    private native int nativeProxyGetTaskCount(int status);

    private native long nativeProxyGetAllDownloadedBytes();

    private native long nativeProxyGetCurAllDownloadRate();

    private native String nativeProxySwitchPlayURL(String originalURL,String accurateURL, String userAgent);

    private native void nativeProxyUpdatePlayerPreloadSize(long playerPreloadSize);

    private native void nativeProxySetConfig(String jsonParam);

    private native int nativeProxyCheckCacheExist(String fileKey);

     private native void nativeProxyClearCache();

     private native void nativeProxyClearAllCache();

    private native String nativeProxyGenerateSession();

    private native long nativeClearCacheWithKey(String key);
}
