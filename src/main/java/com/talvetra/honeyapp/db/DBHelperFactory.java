/*
 * One enum constant per table, each holding a DbHelper subclass chosen by the int code passed to
 * the constant. The inner helpers add table-specific queries on top of DbHelper's
 * findByConditionModel, findByCondition, count and excuteUpdate. Where getDBType is overridden, 0
 * or 1 picks the database, matching AtomicMapManager's TYPE_GLOBAL and TYPE_ACCOUNT. reset builds
 * a new helper with the same switch, so callers that kept the old one go on using it. The static
 * accessors cast getDb to the concrete helper class.
 */
package com.talvetra.honeyapp.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.statistic.FlowEntityWrapper;
import com.talvetra.molive.im.packethandler.cmsg.HATransforBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum DBHelperFactory {
    VIDEO_INFO_HELPER(0),
    MESSAGE_TABLE(1),
    MUSIC_TABLE(2),
    FLOW_LOG_TABLE(3),
    USER_TABLE(4);

    /**
     * Codes 0 to 4 follow the declaration order; any other code would leave db null.
     */
    private int dbType;
    private DbHelper db;

    public DbHelper getDb() {
        return db;
    }

    /**
     * For example, MUSIC_TABLE(2) reaches case 2 and holds a MusicTableHelper over MusicBean.
     */
    DBHelperFactory(int type) {
        dbType = type;
        switch (dbType) {
            case 0:
                db = new VideoInfoHelper(VideoInfo.class);
                break;
            case 1:
                db = new MessageTableHelper(HATransforBean.class);
                break;
            case 2:
                db = new MusicTableHelper(MusicBean.class);
                break;
            case 3:
                db = new FlowLogHelper(FlowEntityWrapper.SerializeLogger.class);
                break;
            case 4:
                db = new UserInfoHelper(UserInfo.class);
                break;
        }
    }

    /**
     * Must stay in step with the constructor's switch when a constant is added.
     */
    public void reset(){
        switch (dbType) {
            case 0:
                db = new VideoInfoHelper(VideoInfo.class);
                break;
            case 1:
                db = new MessageTableHelper(HATransforBean.class);
                break;
            case 2:
                db = new MusicTableHelper(MusicBean.class);
                break;
            case 3:
                db = new FlowLogHelper(FlowEntityWrapper.SerializeLogger.class);
                break;
            case 4:
                db = new UserInfoHelper(UserInfo.class);
                break;
        }
    }

    /**
     * Returns an empty string for every constant.
     */
    public String getFactoryDBName() {
        return "";
    }


    /**
     * The cast relies on code 1 mapping to MessageTableHelper; changing the switch would make it
     * throw ClassCastException.
     */
    public static MessageTableHelper getMessageTable() {
        return (MessageTableHelper) MESSAGE_TABLE.getDb();
    }

    public static MusicTableHelper getMusicTable() {
        return (MusicTableHelper) MUSIC_TABLE.getDb();
    }
    public static FlowLogHelper getFlowLogHelper() {
        return (FlowLogHelper) FLOW_LOG_TABLE.getDb();
    }


    public static void resetMessageTable(){
        MESSAGE_TABLE.reset();
    }

    /**
     * Inner classes are non-static, so each helper instance is bound to the enum constant that
     * built it.
     */
    public class VideoInfoHelper extends DbHelper<VideoInfo> {


        public VideoInfoHelper(Class<VideoInfo> clz) {
            super(clz);
        }

    }

    public class MessageTableHelper extends DbHelper<HATransforBean> {
        public MessageTableHelper(Class<HATransforBean> clz) {
            super(clz);
        }

        /**
         * Returns the newest 20 messages by descending id and marks the unread ones read, in the
         * table and in the returned beans.
         */
        public List<HATransforBean> getLatestMsg() {
            List<HATransforBean> hatBeans = findByConditionModel("", new String[]{}, "id desc", "20");
            List<String> ids = new ArrayList<>();
            for (HATransforBean bean : hatBeans) {
                // 0 = unread
                if (bean.getReaded() == 0) {
                    ids.add(bean.getId() + "");
                    bean.setReaded(1);
                }
            }
            // Runs even when ids is empty; it still opens and then closes the writable database.
            updateReadStats(1, ids);
            return hatBeans;
        }

        public int getMsgCountSince(HATransforBean lastBean) {
            int count = count(null, null);
            return count;
        }

        @Override
        protected String tableName() {
            return "Message";
        }

        /**
         * Pages backwards: ids strictly below lastBean's id, newest first, at most 20. For
         * lastBean id 100 it returns 99 down to 80 where present and marks the unread ones read. A
         * null lastBean throws NullPointerException.
         */
        public List<HATransforBean> getMsgByLastBean(HATransforBean lastBean) {
            List<HATransforBean> msgList = findByConditionModel("id < ?", new String[]{lastBean.getId() + ""}, "id desc", "20");
            List<String> ids = new ArrayList<>();
            for (HATransforBean bean : msgList) {
                if (bean.getReaded() == 0) {
                    ids.add(bean.getId() + "");
                    bean.setReaded(1);
                }
            }
            updateReadStats(1, ids);
            return msgList;
        }

        /**
         * 1 matches TYPE_ACCOUNT, the per-user database.
         */
        @Override
        public int getDBType() {
            return 1;
        }


        /**
         * Counts rows whose readed is 0, the unread value used in getLatestMsg.
         */
        public int getUnreadCount() {
            return count("readed = ?", new String[]{"0"});
        }

        /**
         * Writes statTo into readed with one update per id, all on one writable handle. The handle
         * is closed in finally even if an update throws.
         */
        public void updateReadStats(int statTo, List<String> ids) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                ContentValues values = null;
                for (String id : ids) {
                    values = new ContentValues();
                    values.put("readed", statTo);
                    excuteUpdate(database, values, "id = ?", new String[]{id});
                }
            } finally {
                closeWritableDatabase();
            }
        }

        @Override
        public void replace(HATransforBean instance) {
            super.replace(instance);
        }
    }

    public class UserInfoHelper extends DbHelper<UserInfo> {


        public UserInfoHelper(Class<UserInfo> clz) {
            super(clz);
        }

        @Override
        public int getDBType() {
            // Account database, like the message and flow log helpers.
            return 1;
        }

        /**
         * Returns the first row whose hid matches, or null when the list is null or empty.
         */
        public UserInfo getUserInfoById(String hid) {
            List<UserInfo> userInfoList = findByCondition("hid =?", hid);
            if (userInfoList != null && !userInfoList.isEmpty()) {
                return userInfoList.get(0);
            }
            return null;
        }


    }

    public class FlowLogHelper extends DbHelper<FlowEntityWrapper.SerializeLogger> {
        public FlowLogHelper(Class<FlowEntityWrapper.SerializeLogger> clz) {
            super(clz);
        }


        @Override
        public int getDBType() {
            return 1;
        }


    }

    public class MusicTableHelper extends DbHelper<MusicBean> {
        /**
         * 60 * 60 * 24 * 3 = 259200 seconds.
         */
        private static final int THREE_DAYS = 60 * 60 * 24 * 3;

        public MusicTableHelper(Class<MusicBean> clz) {
            super(clz);
        }

        @Override
        public int getDBType() {
            // 0 matches TYPE_GLOBAL, the shared database where the MusicBean table is created.
            return 0;
        }

        public List<MusicBean> getAllMusics() {
            List<MusicBean> musicBeans = findByConditionModel("", new String[]{}, "", null);
            return musicBeans;
        }

        public MusicBean getMusicBeanByPath(String localPath) {
            List<MusicBean> musicBeans = findByConditionModel("trackFilePath = ?", new String[]{localPath}, "", null);
            // Returns the first match, or null when none match.
            return musicBeans.size() > 0 ? musicBeans.get(0) : null;
        }

        public MusicBean getMusicBeanById(String id) {
            List<MusicBean> musicBeans = findByConditionModel(" trackId = ?", new String[]{id}, "", null);
            return musicBeans.size() > 0 ? musicBeans.get(0) : null;
        }

        /**
         * modifiedTime is compared in seconds: with the clock at 1,000,000,000 s the cutoff is
         * 999,740,800. Returns the paths of matching rows, or an empty list when there are none.
         */
        public List<String> getAllTimeoutMusic() {
            List<MusicBean> timeOutBeans =
                    findByConditionModel("modifiedTime < ?", new String[]{System.currentTimeMillis() / 1000 - THREE_DAYS + ""}, "", null);
            List<String> pathList = new ArrayList<>();
            if (timeOutBeans != null && timeOutBeans.size() > 0) {
                for (MusicBean musicBean : timeOutBeans) {
                    pathList.add(musicBean.getTrackFilePath());
                }
            }
            return pathList;
        }

        /**
         * Keyed by track file path; if two rows share a path, the later row in getAllMusics wins.
         */
        public Map<String, MusicBean> getMusicBeansPathMap() {
            Map<String, MusicBean> musicBeanMap = new HashMap<>();
            List<MusicBean> musicBeanList = getAllMusics();
            for (MusicBean musicBean : musicBeanList) {
                musicBeanMap.put(musicBean.getTrackFilePath(), musicBean);
            }
            return musicBeanMap;
        }


    }

}
