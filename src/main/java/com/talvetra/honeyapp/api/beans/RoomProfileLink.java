/*
 * Holds the parsed response for a room's link and conference state, extending ApiBean with one
 * data object. DataEntity carries int flags and versions plus two nested objects:
 * ConferenceWindowEntity for one window's float geometry, and ConferenceDataEntity for a list of
 * ConferenceItemEntity rows, each with its own double-based WindowBean. ConferenceEntity is also
 * nested in DataEntity as a separate flat record. Apart from ConferenceEntity.toString, every
 * method only stores or returns a field, so no value is validated or derived here.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

import java.util.List;

public class RoomProfileLink extends ApiBean {


    /**
     * Stays null until setData runs or a parser fills it, so callers of getData must handle null.
     */
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Fields default to 0 or null when never set, so a missing flag reads the same as an explicit
     * 0.
     */
    public static class DataEntity {


        /**
         * Kept as int rather than boolean; the class does not restrict these values to 0 and 1.
         */
        private int show_link_btn;
        private int conference_permissions;
        /**
         * Independent of conference_data: either object can be present while the other is null.
         */
        private ConferenceWindowEntity conference_window;
        private ConferenceDataEntity conference_data;

        /**
         * conference_roomid is the only String in DataEntity and is stored exactly as set, with no
         * parsing.
         */
        private String conference_roomid;
        /**
         * link_v and profile_v are plain ints with no link between them; DataEntity never compares
         * or increments them.
         */
        private int link_v;
        private int profile_v;


        public void setShow_link_btn(int show_link_btn) {
            this.show_link_btn = show_link_btn;
        }

        public void setConference_permissions(int conference_permissions) {
            this.conference_permissions = conference_permissions;
        }

        public void setConference_window(ConferenceWindowEntity conference_window) {
            this.conference_window = conference_window;
        }

        public void setConference_data(ConferenceDataEntity conference_data) {
            this.conference_data = conference_data;
        }

        public void setLink_v(int link_v) {
            this.link_v = link_v;
        }

        public int getShow_link_btn() {
            return show_link_btn;
        }

        public int getConference_permissions() {
            return conference_permissions;
        }

        public ConferenceWindowEntity getConference_window() {
            return conference_window;
        }

        public int getProfile_v() {
            return profile_v;
        }

        public void setProfile_v(int profile_v) {
            this.profile_v = profile_v;
        }

        public String getConference_roomid() {
            return conference_roomid;
        }

        public void setConference_roomid(String conference_roomid) {
            this.conference_roomid = conference_roomid;
        }

        public ConferenceDataEntity getConference_data() {
            return conference_data;
        }

        public int getLink_v() {
            return link_v;
        }

        /**
         * Geometry is stored as float here, while ConferenceItemEntity.WindowBean uses double for
         * the same names, so copying between the two narrows or widens values.
         */
        public static class ConferenceWindowEntity {
            /**
             * originx, originy, size_wid, size_hgt and ymargin are kept exactly as set; no method
             * clamps them or converts units.
             */
            private float originx;
            private float originy;
            private float size_wid;
            private float size_hgt;
            private float ymargin;
            /**
             * Uses camelCase, unlike the snake_case fields beside it, so any name-based mapping
             * sees the key masterAgoraId.
             */
            private String masterAgoraId;
            /**
             * A long here, while ConferenceItemEntity.timesec is an int; a value above 2147483647
             * would not fit if moved from this field into that one.
             */
            private long timesec;

            public float getOriginx() {
                return originx;
            }

            public void setOriginx(float originx) {
                this.originx = originx;
            }

            public float getOriginy() {
                return originy;
            }

            public void setOriginy(float originy) {
                this.originy = originy;
            }

            public float getSize_wid() {
                return size_wid;
            }

            public void setSize_wid(float size_wid) {
                this.size_wid = size_wid;
            }

            public float getSize_hgt() {
                return size_hgt;
            }

            public void setSize_hgt(float size_hgt) {
                this.size_hgt = size_hgt;
            }

            public float getYmargin() {
                return ymargin;
            }

            public void setYmargin(float ymargin) {
                this.ymargin = ymargin;
            }

            public String getMasterAgoraId() {
                return masterAgoraId;
            }

            public void setMasterAgoraId(String masterAgoraId) {
                this.masterAgoraId = masterAgoraId;
            }

            public void setTimesec(long timesec) {
                this.timesec = timesec;
            }

            public long getTimesec() {
                return timesec;
            }
        }

        /**
         * Wraps the conference item list with two ints; list stays null if never set, so callers
         * must check before iterating.
         */
        public static class ConferenceDataEntity {
            /**
             * lines and enable are not checked against the list size or against each other by this
             * class.
             */
            private int lines;
            private int enable;
            private List<ConferenceItemEntity> list;

            public int getLines() {
                return lines;
            }

            public void setLines(int lines) {
                this.lines = lines;
            }

            public List<ConferenceItemEntity> getList() {
                return list;
            }

            public void setList(List<ConferenceItemEntity> list) {
                this.list = list;
            }

            public int getEnable() {
                return enable;
            }

            public void setEnable(int enable) {
                this.enable = enable;
            }
        }

        /**
         * One entry of the conference list, carrying id strings, scores and a WindowBean;
         * slave_live is meant to take the states listed below.
         */
        public static class ConferenceItemEntity {
            /**
             * 副播连线状态
             * 1在线、2暂停、0关闭、-1无连线
             */
            public static final int SLAVE_LIVE_ONLINE = 1;
            public static final int SLAVE_LIVE_PAUSE = 2;
            /**
             * Because int fields start at 0, an item whose slave_live was never set reads as
             * SLAVE_LIVE_CLOSE, not SLAVE_LIVE_NONE.
             */
            public static final int SLAVE_LIVE_CLOSE = 0;
            public static final int SLAVE_LIVE_NONE = -1;

            /**
             * momoid and agora_momoid are separate fields, and WindowBean holds another
             * agora_momoid; nothing here keeps the three in step.
             */
            private String momoid;
            private String avatar;
            private String nickname;
            /**
             * master_version and guest_version are opaque Strings; no method parses or compares
             * them.
             */
            private String master_version;
            private String guest_version;
            /**
             * The setter stores any int; it does not reject values outside the four SLAVE_LIVE
             * constants.
             */
            private int slave_live;
            /**
             * charm, fortune, thumbs and score are independent ints, and score_str is stored
             * separately rather than derived from score.
             */
            private int charm;
            private int fortune;
            private int thumbs;
            private int score;
            /**
             * Null until set; this item's window geometry lives here in double precision.
             */
            private WindowBean window;
            /**
             * May be null or empty; the setter keeps the list reference it is given.
             */
            private List<String> rank_avatar;
            private String agora_momoid;
            private String score_str;
            private int timesec;


            public String getMomoid() {
                return momoid;
            }

            public void setMomoid(String momoid) {
                this.momoid = momoid;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getGuest_version() {
                return guest_version;
            }

            public void setGuest_version(String guest_version) {
                this.guest_version = guest_version;
            }

            public int getSlave_live() {
                return slave_live;
            }

            public void setSlave_live(int slave_live) {
                this.slave_live = slave_live;
            }

            public int getCharm() {
                return charm;
            }

            public void setCharm(int charm) {
                this.charm = charm;
            }

            public int getFortune() {
                return fortune;
            }

            public void setFortune(int fortune) {
                this.fortune = fortune;
            }

            public int getThumbs() {
                return thumbs;
            }

            public void setThumbs(int thumbs) {
                this.thumbs = thumbs;
            }

            public String getMaster_version() {
                return master_version;
            }

            public void setMaster_version(String master_version) {
                this.master_version = master_version;
            }

            public WindowBean getWindow() {
                return window;
            }

            public void setWindow(WindowBean window) {
                this.window = window;
            }

            public String getAgora_momoid() {
                return agora_momoid;
            }

            public void setAgora_momoid(String agora_momoid) {
                this.agora_momoid = agora_momoid;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setScore_str(String score_str) {
                this.score_str = score_str;
            }

            public void setTimesec(int timesec) {
                this.timesec = timesec;
            }

            public void setRank_avatar(List<String> rank_avatar) {
                this.rank_avatar = rank_avatar;
            }

            public int getScore() {
                return score;
            }

            public String getScore_str() {
                return score_str;
            }

            public int getTimesec() {
                return timesec;
            }

            public List<String> getRank_avatar() {
                return rank_avatar;
            }

            /**
             * Window rectangle for one conference item: origin and size as doubles plus an
             * agora_momoid string.
             */
            public static class WindowBean {
                private double originx;
                private double originy;
                private double size_wid;
                private double size_hgt;
                private String agora_momoid;

                public double getOriginx() {
                    return originx;
                }

                public void setOriginx(double originx) {
                    this.originx = originx;
                }

                public double getOriginy() {
                    return originy;
                }

                public void setOriginy(double originy) {
                    this.originy = originy;
                }

                public double getSize_wid() {
                    return size_wid;
                }

                public void setSize_wid(double size_wid) {
                    this.size_wid = size_wid;
                }

                public double getSize_hgt() {
                    return size_hgt;
                }

                public void setSize_hgt(double size_hgt) {
                    this.size_hgt = size_hgt;
                }

                /**
                 * The accessor names drop the underscore while the field keeps agora_momoid; the
                 * outer item's getAgora_momoid reads a different field.
                 */
                public String getAgoraMomoid() {
                    return agora_momoid;
                }

                public void setAgoraMomoid(String momoid) {
                    this.agora_momoid = momoid;
                }
            }


        }

        /**
         * A flat record of ids, display strings and ints; unlike ConferenceItemEntity, it has no
         * nested WindowBean and no slave_live field.
         */
        public static class ConferenceEntity {

            private String momoid;
            private String avatar;
            private String nickname;
            /**
             * online_type and max_window are plain ints with no range check in this class.
             */
            private int online_type;
            private int max_window;
            private String cover;
            private int charm;
            private int fortune;

            public String getMomoid() {
                return momoid;
            }

            public void setMomoid(String momoid) {
                this.momoid = momoid;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public int getOnline_type() {
                return online_type;
            }

            /**
             * The parameter name differs from the field, but the setter still writes online_type.
             */
            public void setOnline_type(int oline_type) {
                this.online_type = oline_type;
            }

            public int getMax_window() {
                return max_window;
            }

            public void setMax_window(int max_window) {
                this.max_window = max_window;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public int getCharm() {
                return charm;
            }

            public void setCharm(int charm) {
                this.charm = charm;
            }

            public int getFortune() {
                return fortune;
            }

            public void setFortune(int fortune) {
                this.fortune = fortune;
            }

            @Override
            public String toString() {
                // The string covers momoid through cover; charm and fortune are left out, so two
                // entities differing only in those print identically.
                return "ConferenceEntity{" +
                        "momoid='" + momoid + '\'' +
                        ", avatar='" + avatar + '\'' +
                        ", nickname='" + nickname + '\'' +
                        ", online_type=" + online_type +
                        ", max_window=" + max_window +
                        ", cover='" + cover + '\'' +
                        '}';
            }
        }
    }
}
