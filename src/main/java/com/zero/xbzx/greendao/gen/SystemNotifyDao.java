/*
 * Maps SystemNotify objects to the SYSTEM_NOTIFY table through greenDAO's AbstractDao, with an
 * auto-assigned _id key, nullable TITLE and MESSAGE text, and NOT NULL CREATE_TIME and
 * IS_NEW_MESSAGE columns. The ordinals in Properties set the column order that createTable, both
 * bindValues overloads and both readEntity overloads follow, and Aliases gives the last two
 * columns second names. An insert's row id is written back to the entity's id.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.user.model.SystemNotify;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYSTEM_NOTIFY".
 */
public class SystemNotifyDao extends AbstractDao<SystemNotify, Long> {

    public static final String TABLENAME = "SYSTEM_NOTIFY";

    /** Second names callers use for columns; outside Properties' own fields, which greenDAO reflects over (one per column). */
    public interface Aliases {
        /**
         * Unread and CreateTime are the very Property objects isNewMessage and createTime, so
         * either name yields the same column in a query, also when reached as Properties.Unread or
         * Properties.CreateTime.
         */
        Property Unread = Properties.isNewMessage;
        Property CreateTime = Properties.createTime;
    }

    /**
     * Properties of entity SystemNotify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements Aliases {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property message = new Property(2, String.class, "message", false, "MESSAGE");
        /**
         * A primitive long, so CREATE_TIME is NOT NULL and always bound.
         */
        public final static Property createTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
        public final static Property isNewMessage = new Property(4, boolean.class, "isNewMessage", false, "IS_NEW_MESSAGE");
    }

    public SystemNotifyDao(DaoConfig config) {
        super(config);
    }

    public SystemNotifyDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases the row id; an insert with it NULL gets the next id
        // from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_NOTIFY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"MESSAGE\" TEXT," + // 2: message
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: createTime
                "\"IS_NEW_MESSAGE\" INTEGER NOT NULL );"); // 4: isNewMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_NOTIFY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SystemNotify entity) {
        // Clearing first leaves a skipped null title or message as NULL rather than a value from
        // an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
        // createTime and the boolean go to slots 4 and 5 (ordinal plus one); the boolean is
        // written as 1 or 0.
        stmt.bindLong(4, entity.getCreateTime());
        stmt.bindLong(5, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SystemNotify entity) {
        // SQLiteStatement twin of the overload above; keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
        stmt.bindLong(4, entity.getCreateTime());
        stmt.bindLong(5, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SystemNotify readEntity(Cursor cursor, int offset) {
        // Reads five columns from offset in ordinal order: with offset 0, createTime is column 3
        // and isNewMessage is column 4, read as true for any non-zero value.
        SystemNotify entity = new SystemNotify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.getLong(offset + 3), // createTime
            cursor.getShort(offset + 4) != 0 // isNewMessage
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SystemNotify entity, int offset) {
        // Fills an existing object from the same columns as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setIsNewMessage(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SystemNotify entity, long rowId) {
        // Stores the SQLite-assigned row id so hasKey becomes true for this object.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SystemNotify entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SystemNotify entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
