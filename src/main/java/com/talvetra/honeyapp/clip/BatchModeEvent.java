/*
 * Carries a batch-mode flag set in the constructor and a separate delete flag that stays false
 * until setDelete is called; both flags can be changed afterwards.
 */
package com.talvetra.honeyapp.clip;

public class BatchModeEvent extends BaseEvent {
    private boolean batchMode = false;
    private boolean delete = false;

    public BatchModeEvent(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public boolean getBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }


    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
