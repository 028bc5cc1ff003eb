/*
 * Response bean whose payload wraps a single list of StickerItemsConfig entries in a nested
 * DataEntity, reached through getData() and then getStickerItemsConfigs().
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class StickersConfig extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * Null until set, so callers check both the payload and this list for null before
         * iterating.
         */
        private List<StickerItemsConfig> stickerItemsConfigs;

        public List<StickerItemsConfig> getStickerItemsConfigs() {
            return stickerItemsConfigs;
        }

        public void setStickerItemsConfigs(List<StickerItemsConfig> stickerItemsConfigs) {
            this.stickerItemsConfigs = stickerItemsConfigs;
        }
    }
}
