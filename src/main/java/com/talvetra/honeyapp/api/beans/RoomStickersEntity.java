/*
 * Carries a sticker listing response. DataEntity holds a default_num count and two
 * StickerGroupEntity groups, box and cartoon, each with a title, a list of EffectInfo and a
 * select_count. Callers reach the effects through getData, then getBox or getCartoon, then
 * getList, and every step may return null if that part was never set.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.EffectInfo;
import com.talvetra.honeyapp.api.request.ApiBean;

import java.util.List;

public class RoomStickersEntity extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Both groups share this one type, so box and cartoon differ only by which DataEntity field
     * holds them.
     */
    public static class StickerGroupEntity {
        private String title;
        private List<EffectInfo> list;
        /**
         * An int stored as given; this class does not check it against the length of list.
         */
        private int select_count;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<EffectInfo> getList() {
            return list;
        }

        public void setList(List<EffectInfo> list) {
            this.list = list;
        }

        public int getSelect_count() {
            return select_count;
        }

        public void setSelect_count(int select_count) {
            this.select_count = select_count;
        }
    }

    public static class DataEntity {
        private int default_num;
        private StickerGroupEntity box;
        private StickerGroupEntity cartoon;

        public int getDefault_num() {
            return default_num;
        }

        public void setDefault_num(int default_num) {
            this.default_num = default_num;
        }

        public StickerGroupEntity getBox() {
            return box;
        }

        public void setBox(StickerGroupEntity box) {
            this.box = box;
        }

        public StickerGroupEntity getCartoon() {
            return cartoon;
        }

        public void setCartoon(StickerGroupEntity cartoon) {
            this.cartoon = cartoon;
        }
    }
}
