/*
 * Maps SubjectAbility objects to the SUBJECT_ABILITY table through greenDAO's AbstractDao. The
 * table has an auto-assigned _id key, nullable USERNAME, TITLE and DESCRIPTION text, and NOT NULL
 * STATUS, UPDATE_TIME and IS_NEW_MESSAGE columns. Properties fixes the ordinals 0 to 6 that
 * createTable, the two bindValues overloads and the two readEntity overloads all follow, and
 * Aliases adds a second name for the boolean column. After an insert, the assigned row id is
 * copied into the entity's id.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.user.model.SubjectAbility;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUBJECT_ABILITY".
 */
public class SubjectAbilityDao extends AbstractDao<SubjectAbility, Long> {

    public static final String TABLENAME = "SUBJECT_ABILITY";

    /** Second names callers use for columns; outside Properties' own fields, which greenDAO reflects over (one per column). */
    public interface Aliases {
        /**
         * Refers to the same Property object as isNewMessage, so conditions on Unread and on
         * isNewMessage target the same column; through implements, Properties.Unread reaches it
         * too.
         */
        Property Unread = Properties.isNewMessage;
    }

    /**
     * Properties of entity SubjectAbility.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements Aliases {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property username = new Property(1, String.class, "username", false, "USERNAME");
        /**
         * int status and long updateTime are primitives, which is why their columns are NOT NULL
         * and why bindValues binds them without a null check.
         */
        public final static Property status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property updateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * A boolean held in an integer column, written as 1 or 0.
         */
        public final static Property isNewMessage = new Property(6, boolean.class, "isNewMessage", false, "IS_NEW_MESSAGE");
    }

    public SubjectAbilityDao(DaoConfig config) {
        super(config);
    }

    public SubjectAbilityDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUBJECT_ABILITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"STATUS\" INTEGER NOT NULL ," + // 2: status
                "\"TITLE\" TEXT," + // 3: title
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 5: updateTime
                "\"IS_NEW_MESSAGE\" INTEGER NOT NULL );"); // 6: isNewMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBJECT_ABILITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubjectAbility entity) {
        // Clearing first makes each null text field skipped below read as NULL instead of keeping
        // an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        // Parameter slots are ordinal plus one: status is ordinal 2, so it goes to slot 3.
        stmt.bindLong(3, entity.getStatus());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
        stmt.bindLong(6, entity.getUpdateTime());
        // true is written as 1 and false as 0.
        stmt.bindLong(7, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SubjectAbility entity) {
        // Android SQLiteStatement twin of the overload above, with the same slot numbers.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        stmt.bindLong(3, entity.getStatus());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SubjectAbility readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinals 0 to 6 counted from offset: with offset 2 the
        // updateTime comes from column 7. isNewMessage is true for any non-zero stored value.
        SubjectAbility entity = new SubjectAbility( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.getLong(offset + 5), // updateTime
            cursor.getShort(offset + 6) != 0 // isNewMessage
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SubjectAbility entity, int offset) {
        // Sets every field of an existing object from the same seven columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
        entity.setIsNewMessage(cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SubjectAbility entity, long rowId) {
        // rowId is the id SQLite gave the new row; after this, getKey returns it and hasKey is
        // true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SubjectAbility entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SubjectAbility entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
