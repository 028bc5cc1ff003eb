/*
 * Models the app-configuration reply. getData yields a DataEntity whose five fields each hold one
 * section class: Two, Three, Four, Seven and Eight. Each section is a small holder of its own
 * values, and Three nests a list of host and port pairs. Nothing here is computed: every getter
 * returns the stored reference or value, and a reader walks from data to a section and then to one
 * of its fields.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

/**
 * App configuration, in the numbered sections that the marks parameter asks for.
 */
public class ConfigAppGet extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Each section field is null until its setter runs, so a caller must null-check both data and
     * the section; for example, getData().getEight().isNeed_upgrade() throws NullPointerException
     * if either step is null.
     */
    public static class DataEntity {
        private Two two;
        private Three three;
        private Four four;
        private Seven seven;
        private Eight eight;

        public Two getTwo() {
            return two;
        }

        public void setTwo(Two two) {
            this.two = two;
        }

        public Three getThree() {
            return three;
        }

        public void setThree(Three three) {
            this.three = three;
        }

        public Four getFour() {
            return four;
        }

        public void setFour(Four four) {
            this.four = four;
        }

        public Seven getSeven() {
            return seven;
        }

        public void setSeven(Seven seven) {
            this.seven = seven;
        }

        public Eight getEight() {
            return eight;
        }

        public void setEight(Eight eight) {
            this.eight = eight;
        }

        /**
         * Holds one string for section two; the class does no parsing or validation of it.
         */
        public static class Two {
            private String arSupportAddress;

            public String getArSupportAddress() {
                return arSupportAddress;
            }

            public void setArSupportAddress(String arSupportAddress) {
                this.arSupportAddress = arSupportAddress;
            }
        }

        public static class Three {
            /**
             * getIm returns the stored list itself, so a change a caller makes to it is seen by
             * every other holder of this Three; the list may be null or empty.
             */
            private List<IMEntity> im;

            public List<IMEntity> getIm() {
                return im;
            }

            public void setIm(List<IMEntity> im) {
                this.im = im;
            }

            public static class IMEntity {
                private String host;
                /**
                 * Stored as an int with no range check, so any int, including 0 or a negative
                 * number, is kept as given; 0 is also the value when it was never set.
                 */
                private int port;

                public String getHost() {
                    return host;
                }

                public void setHost(String host) {
                    this.host = host;
                }

                public int getPort() {
                    return port;
                }

                public void setPort(int port) {
                    this.port = port;
                }
            }
        }

        public static class Four {
            /**
             * Defaults to 0.0 when never set, so this field alone cannot tell a real zero from a
             * missing value.
             */
            private double distance;

            public double getDistance() {
                return distance;
            }

            public void setDistance(double distance) {
                this.distance = distance;
            }
        }

        public static class Seven {
            /**
             * Both counters are plain ints that default to 0; the class checks neither and keeps
             * no relation between them.
             */
            private int log_count_limit;
            private int log_time_interval;

            public int getLog_count_limit() {
                return log_count_limit;
            }

            public void setLog_count_limit(int log_count_limit) {
                this.log_count_limit = log_count_limit;
            }

            public int getLog_time_interval() {
                return log_time_interval;
            }

            public void setLog_time_interval(int log_time_interval) {
                this.log_time_interval = log_time_interval;
            }
        }

        /**
         * need_upgrade and force_upgrade are independent booleans, both false until set. The class
         * does not make one imply the other, so a reader deciding what to show must handle every
         * combination of the two.
         */
        public static class Eight {
            /**
             * An int, so comparing it with another version number is numeric: 12 is greater than
             * 9, which would not hold in a string comparison.
             */
            private int current_version;
            private boolean need_upgrade;
            private boolean force_upgrade;
            private String upgrade_url;
            private String upgrade_msg;

            public int getCurrent_version() {
                return current_version;
            }

            public void setCurrent_version(int current_version) {
                this.current_version = current_version;
            }

            public boolean isNeed_upgrade() {
                return need_upgrade;
            }

            public void setNeed_upgrade(boolean need_upgrade) {
                this.need_upgrade = need_upgrade;
            }

            public boolean isForce_upgrade() {
                return force_upgrade;
            }

            public void setForce_upgrade(boolean force_upgrade) {
                this.force_upgrade = force_upgrade;
            }

            public String getUpgrade_url() {
                return upgrade_url;
            }

            public void setUpgrade_url(String upgrade_url) {
                this.upgrade_url = upgrade_url;
            }

            public String getUpgrade_msg() {
                return upgrade_msg;
            }

            public void setUpgrade_msg(String upgrade_msg) {
                this.upgrade_msg = upgrade_msg;
            }
        }
    }
}
