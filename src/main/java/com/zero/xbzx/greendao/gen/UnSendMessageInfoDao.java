/*
 * Maps UnSendMessageInfo entities to rows of the UN_SEND_MESSAGE_INFO table for greenDAO. The
 * static createTable and dropTable methods manage the schema, including a unique index on
 * MESSAGE_ID. The bindValues methods write an entity's fields into statement parameters 1 to 5,
 * and readKey and readEntity read them back from a cursor starting at a given offset. Four things
 * must stay in step: the ordinals in Properties, the column order in the CREATE statement, the
 * bind indices (ordinal + 1) and the cursor offsets (offset + ordinal). Changing one without the
 * others puts values in the wrong columns. After an insert, updateKeyAfterInsert copies the
 * generated row id into the entity.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.UnSendMessageInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "UN_SEND_MESSAGE_INFO".
 */
public class UnSendMessageInfoDao extends AbstractDao<UnSendMessageInfo, Long> {

    public static final String TABLENAME = "UN_SEND_MESSAGE_INFO";

    /** Second names callers use for columns; outside Properties' own fields, which greenDAO reflects over (one per column). */
    public interface Aliases {
        /**
         * Points at the same Property object as createTime, so a query built with either name
         * filters or orders on CREATE_TIME.
         */
        Property CreateTime = Properties.createTime;
    }

    /**
     * Properties of entity UnSendMessageInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements Aliases {
        /**
         * The ordinal is the cursor offset used by readEntity and one less than the bind index
         * used by bindValues; only id is the primary key, stored in "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property messageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property socketEvent = new Property(2, String.class, "socketEvent", false, "SOCKET_EVENT");
        public final static Property message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property createTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
    }

    public UnSendMessageInfoDao(DaoConfig config) {
        super(config);
    }

    public UnSendMessageInfoDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same clause is prefixed to both the table and the index statement, so with
        // ifNotExists a repeated call does not fail on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With the unique index created below, inserting a second row with the same non-null
        // messageId fails with a constraint error, while SQLite allows any number of NULL message
        // ids.
        db.execSQL("CREATE TABLE " + constraint + "\"UN_SEND_MESSAGE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESSAGE_ID\" TEXT," + // 1: messageId
                "\"SOCKET_EVENT\" TEXT," + // 2: socketEvent
                "\"MESSAGE\" TEXT," + // 3: message
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 4: createTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_UN_SEND_MESSAGE_INFO_MESSAGE_ID ON \"UN_SEND_MESSAGE_INFO\"" +
                " (\"MESSAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table in SQLite also removes its MESSAGE_ID index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UN_SEND_MESSAGE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UnSendMessageInfo entity) {
        // Statements are reused between entities, and null fields below are skipped rather than
        // bound; clearing first makes skipped parameters NULL instead of the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
 
        String socketEvent = entity.getSocketEvent();
        if (socketEvent != null) {
            stmt.bindString(3, socketEvent);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
        // createTime is a primitive long, so it is bound on every call and matches the NOT NULL
        // column.
        stmt.bindLong(5, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UnSendMessageInfo entity) {
        // Same binding as the DatabaseStatement overload for the platform SQLiteStatement; both
        // must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
 
        String socketEvent = entity.getSocketEvent();
        if (socketEvent != null) {
            stmt.bindString(3, socketEvent);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
        stmt.bindLong(5, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first mapped column; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UnSendMessageInfo readEntity(Cursor cursor, int offset) {
        // The offset lets a joined cursor hold these columns after others; for example, offset 5
        // reads id from column 5 and createTime from column 9.
        UnSendMessageInfo entity = new UnSendMessageInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // socketEvent
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.getLong(offset + 4) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UnSendMessageInfo entity, int offset) {
        // Fills an existing instance in place instead of creating one, using the same column
        // offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSocketEvent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UnSendMessageInfo entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the generated rowId is the key value and is written
        // back so the entity can later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UnSendMessageInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UnSendMessageInfo entity) {
        // Unlike getKey there is no null check, so entity must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update and refresh on these entities.
        return true;
    }
    
}
