/*
 * Stores PushMessageInfo objects in the PUSH_MESSAGE_INFO table through greenDAO's AbstractDao,
 * one row per object, with an auto-assigned _id key and two nullable text columns, NEWS_ID and
 * MESSAGE_JSON. Every column is nullable, so the bind and read methods null-check each field. All
 * of them address columns by the ordinals 0 to 2 declared in Properties.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.common.push.data.entity.PushMessageInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUSH_MESSAGE_INFO".
 */
public class PushMessageInfoDao extends AbstractDao<PushMessageInfo, Long> {

    public static final String TABLENAME = "PUSH_MESSAGE_INFO";

    /**
     * Properties of entity PushMessageInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property newsId = new Property(1, String.class, "newsId", false, "NEWS_ID");
        public final static Property messageJson = new Property(2, String.class, "messageJson", false, "MESSAGE_JSON");
    }

    public PushMessageInfoDao(DaoConfig config) {
        super(config);
    }

    public PushMessageInfoDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id is constrained; NEWS_ID and MESSAGE_JSON have no NOT NULL or UNIQUE clause, so
        // duplicate or missing values are stored as given.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NEWS_ID\" TEXT," + // 1: newsId
                "\"MESSAGE_JSON\" TEXT);"); // 2: messageJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MESSAGE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushMessageInfo entity) {
        // Clearing first keeps a null field, which is skipped below, as NULL in the statement
        // instead of an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound so SQLite assigns the row id on insert;
            // updateKeyAfterInsert then writes it back.
            stmt.bindLong(1, id);
        }
 
        String newsId = entity.getNewsId();
        if (newsId != null) {
            stmt.bindString(2, newsId);
        }
 
        String messageJson = entity.getMessageJson();
        if (messageJson != null) {
            stmt.bindString(3, messageJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMessageInfo entity) {
        // Same three slots as the overload above, for Android's SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String newsId = entity.getNewsId();
        if (newsId != null) {
            stmt.bindString(2, newsId);
        }
 
        String messageJson = entity.getMessageJson();
        if (messageJson != null) {
            stmt.bindString(3, messageJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PushMessageInfo readEntity(Cursor cursor, int offset) {
        // Columns offset, offset+1 and offset+2 feed the constructor's id, newsId and messageJson
        // in that order; a NULL in any of them becomes null.
        PushMessageInfo entity = new PushMessageInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // newsId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // messageJson
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PushMessageInfo entity, int offset) {
        // In-place variant of the read above, using the setters instead of the constructor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PushMessageInfo entity, long rowId) {
        // Stores the new row id on the entity, after which hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PushMessageInfo entity) {
        // A null entity returns a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PushMessageInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
