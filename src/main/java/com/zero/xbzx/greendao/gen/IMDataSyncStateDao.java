/*
 * Persists IMDataSyncState flags in the IMDATA_SYNC_STATE table through greenDAO. Each row pairs a
 * text itemId supplied by the caller, which is the primary key, with a sync-finished boolean
 * stored as 0 or 1. The key is not generated, so updateKeyAfterInsert returns the entity's own
 * itemId and never uses the rowId. Properties ordinals match the column order, the cursor offsets,
 * and the bind indexes minus one.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.IMDataSyncState;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IMDATA_SYNC_STATE".
 */
public class IMDataSyncStateDao extends AbstractDao<IMDataSyncState, String> {

    public static final String TABLENAME = "IMDATA_SYNC_STATE";

    /**
     * Properties of entity IMDataSyncState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property itemIdColumn = new Property(0, String.class, "itemId", true, "ITEM_ID");
        /**
         * A Java boolean stored in an INTEGER NOT NULL column as 1 or 0.
         */
        public final static Property isSyncFinishColumn = new Property(1, boolean.class, "isSyncFinish", false, "IS_SYNC_FINISH");
    }

    public IMDataSyncStateDao(DaoConfig config) {
        super(config);
    }

    public IMDataSyncStateDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ITEM_ID cannot be NULL, so an entity whose itemId is null fails on insert instead of
        // receiving a key.
        db.execSQL("CREATE TABLE " + constraint + "\"IMDATA_SYNC_STATE\" (" + //
                "\"ITEM_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: itemId
                "\"IS_SYNC_FINISH\" INTEGER NOT NULL );"); // 1: isSyncFinish
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMDATA_SYNC_STATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMDataSyncState entity) {
        stmt.clearBindings();
 
        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(1, itemId);
        }
        // true binds as 1 and false as 0; the primitive is always bound, which matches the NOT
        // NULL column.
        stmt.bindLong(2, entity.getIsSyncFinish() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMDataSyncState entity) {
        // Same binding for a raw Android SQLiteStatement; keep the indexes identical to the
        // overload above.
        stmt.clearBindings();
 
        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(1, itemId);
        }
        stmt.bindLong(2, entity.getIsSyncFinish() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Read without isNull because ITEM_ID is declared NOT NULL.
        return cursor.getString(offset + 0);
    }    

    @Override
    public IMDataSyncState readEntity(Cursor cursor, int offset) {
        // Any nonzero IS_SYNC_FINISH value, not only 1, reads back as true.
        IMDataSyncState entity = new IMDataSyncState( //
            cursor.getString(offset + 0), // itemId
            cursor.getShort(offset + 1) != 0 // isSyncFinish
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IMDataSyncState entity, int offset) {
        entity.setItemId(cursor.getString(offset + 0));
        entity.setIsSyncFinish(cursor.getShort(offset + 1) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(IMDataSyncState entity, long rowId) {
        // rowId is SQLite's internal row number and is not the text key, so the existing itemId is
        // returned.
        return entity.getItemId();
    }
    
    @Override
    public String getKey(IMDataSyncState entity) {
        if(entity != null) {
            return entity.getItemId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMDataSyncState entity) {
        // The entity must not be null; a null itemId means no key has been set.
        return entity.getItemId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
