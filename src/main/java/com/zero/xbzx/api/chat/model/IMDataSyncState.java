package com.zero.xbzx.api.chat.model;

/**
 * Whether the messages of one group/answer id were synced; itemId is the key.
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class IMDataSyncState {
    private String itemId;
    private boolean isSyncFinish;

    public IMDataSyncState() {
    }

    public IMDataSyncState(String itemId, boolean isSyncFinish) {
        this.itemId = itemId;
        this.isSyncFinish = isSyncFinish;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean getIsSyncFinish() {
        return isSyncFinish;
    }

    public void setIsSyncFinish(boolean isSyncFinish) {
        this.isSyncFinish = isSyncFinish;
    }
}
