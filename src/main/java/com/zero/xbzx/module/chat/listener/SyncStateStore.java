/*
 * Persists a finished-or-not flag for each item id in a greenDAO table, through one instance that
 * takes its DAO from the shared session when the class loads. isSynced reads the flag, markSynced
 * and setSynced write it with insertOrReplace, and clearAll empties the table, which
 * ChatMessageManager.reset relies on.
 */
package com.zero.xbzx.module.chat.listener;

import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.IMDataSyncState;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.greendao.gen.IMDataSyncStateDao;

import java.util.List;

/**
 * 同步状态保存仓库
 */
public class SyncStateStore {
    private static final SyncStateStore INSTANCE = new SyncStateStore();
    private IMDataSyncStateDao syncStateDao;

    public static SyncStateStore getInstance() {
        return INSTANCE;
    }

    private SyncStateStore() {
        syncStateDao = GreenDaoManager.getInstance().getDaoSession().getIMDataSyncStateDao();
    }

    /**
     * 判断是否同步完成
     *
     * @param id
     * @return
     */
    public boolean isSynced(String id) {
        // An empty id counts as synced, while an id with no row counts as not synced. If several
        // rows match, only the first returned row decides.
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        List<IMDataSyncState> syncStates = syncStateDao.queryBuilder()
                .where(IMDataSyncStateDao.Properties.itemIdColumn.eq(id))
                .build()
                .list();
        if (syncStates == null || syncStates.isEmpty()) {
            return false;
        }
        return syncStates.get(0).getIsSyncFinish();
    }

    public void markSynced(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        IMDataSyncState syncState = new IMDataSyncState();
        syncState.setItemId(id);
        syncState.setIsSyncFinish(true);
        syncStateDao.insertOrReplace(syncState);
    }

    /**
     * setSynced(id, true) writes the same record as markSynced(id); passing false stores the
     * unfinished flag through the same insertOrReplace.
     */
    public void setSynced(String id, boolean isFinished) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        IMDataSyncState syncState = new IMDataSyncState();
        syncState.setItemId(id);
        syncState.setIsSyncFinish(isFinished);
        syncStateDao.insertOrReplace(syncState);
    }

    public void clearAll() {
        syncStateDao.deleteAll();
    }
}
