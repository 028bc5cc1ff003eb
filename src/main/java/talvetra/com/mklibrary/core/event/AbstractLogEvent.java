/*
 * Base for log events: shares JSON key and action name constants, stamps each instance with its
 * creation time, and holds a type and log id; subclasses supply the type, the validity check and
 * the JSON form.
 */
package talvetra.com.mklibrary.core.event;

import org.json.JSONObject;

public abstract class AbstractLogEvent {
    public static final String KEY_TYPE = "type";                   // 统计事件类型
    public static final String KEY_BID = "bid";
    public static final String KEY_NAME = "name";                   // 事件名称
    public static final String KEY_URL = "url";
    public static final String KEY_NET = "net";                     // 网络类型
    public static final String KEY_DATA = "data";                   // json格式的数据包
    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_T_ALL = "t_all";

    public static final String ACTION_OPEN_URL = "OpenURL";
    public static final String ACTION_DOWNLOAD_PACKAGE = "DownloadPackage";

    /**
     * Set once at construction as epoch milliseconds in decimal text.
     */
    protected String timestamp = String.valueOf(System.currentTimeMillis());

    // 构造时由子类的 getType() 提供默认类型
    protected String type = getType();
    /**
     * Null until setLogId is called.
     */
    private String logId;

    public abstract String getType();

    /**
     * Defaults to false unless a subclass overrides it.
     */
    public boolean isAvailable() {
        return false;
    }

    public abstract boolean isValid();

    public abstract JSONObject toJson();

    public void setLogId(String pLogID) {
        logId = pLogID;
    }

    public String getLogId() {
        return logId;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
