/*
 * Describes a contacts reply. DataEntity bundles the strings title, desc, text, cover and web_url,
 * the two ints type and remain, and two separate lists of MatchedEntity. MatchedEntity implements
 * ContactItem, so entries from either list can be passed wherever that interface is expected.
 * ContactsDealUpload reuses this same DataEntity type, so changing its fields changes both
 * replies.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.gui.holder.contact.ContactItem;
import java.util.List;

public class ContactsDealRelation extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * A bare int with no constants defined here; the class does not restrict its values, and
         * it reads 0 when never set.
         */
        private int type;
        private String title;
        private String desc;
        private String text;
        private String cover;
        private String web_url;
        /**
         * An int that starts at 0; nothing in this class decrements it or bounds it.
         */
        private int remain;
        /**
         * matched and lists share an element type but are separate fields: setting one leaves the
         * other untouched, and either may be null.
         */
        private List<MatchedEntity> matched;
        private List<MatchedEntity> lists;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getWeb_url() {
            return web_url;
        }

        public void setWeb_url(String web_url) {
            this.web_url = web_url;
        }

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public List<MatchedEntity> getMatched() {
            return matched;
        }

        public void setMatched(List<MatchedEntity> matched) {
            this.matched = matched;
        }

        public List<MatchedEntity> getLists() {
            return lists;
        }

        public void setLists(List<MatchedEntity> lists) {
            this.lists = lists;
        }

        public static class MatchedEntity implements ContactItem {
            private String hid;
            /**
             * hash has a getter but no setter, so outside code cannot assign it, and it stays null
             * unless the object is populated some other way.
             */
            private String hash;
            private String name;
            private String avatar;
            private String contactName;
            /**
             * Stored as a primitive boolean, so a missing value reads as false, exactly like a
             * real false.
             */
            private boolean is_following;

            public String getHid() {
                return hid;
            }

            public void setHid(String hid) {
                this.hid = hid;
            }

            public String getHash() {
                return hash;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getContactName() {
                return contactName;
            }

            public void setContactName(String contactName) {
                this.contactName = contactName;
            }

            public boolean isIs_following() {
                return is_following;
            }

            public void setIs_following(boolean is_following) {
                this.is_following = is_following;
            }
        }
    }
}
