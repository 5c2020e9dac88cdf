/*
 * Maps AoTeacherCertification objects to rows of the AO_TEACHER_CERTIFICATION SQLite table through
 * greenDAO's AbstractDao. Rows are keyed by a Long id that SQLite generates on insert when none is
 * set. Each Properties ordinal ties the pieces together: createTable declares the columns in that
 * order, bindValues binds column n at statement index n+1, and readKey and readEntity read column
 * n at cursor offset plus n. The base class calls bindValues when writing and readEntity when
 * loading, and after an insert it calls updateKeyAfterInsert so the new row id reaches the entity.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.user.model.AoTeacherCertification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AO_TEACHER_CERTIFICATION".
 */
public class AoTeacherCertificationDao extends AbstractDao<AoTeacherCertification, Long> {

    /**
     * createTable and dropTable spell this name out in their own SQL strings, so renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "AO_TEACHER_CERTIFICATION";

    /** Second names callers use for columns; outside Properties' own fields, which greenDAO reflects over (one per column). */
    public interface Aliases {
        /**
         * Because Properties implements Aliases, Properties.Unread is the same Property object as
         * Properties.isNewMessage and targets the IS_NEW_MESSAGE column.
         */
        Property Unread = Properties.isNewMessage;
        /**
         * Same object as updateTime, so a query that filters or sorts on UpdateTime works on the
         * UPDATE_TIME column.
         */
        Property UpdateTime = Properties.updateTime;
    }

    /**
     * Properties of entity AoTeacherCertification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements Aliases {
        /**
         * The first argument is the ordinal, which must match the column's position in createTable
         * and its offset in readEntity; true marks id as the primary key, stored in the "_id"
         * column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property realname = new Property(2, String.class, "realname", false, "REALNAME");
        public final static Property status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property result = new Property(4, String.class, "result", false, "RESULT");
        public final static Property updateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property description = new Property(7, String.class, "description", false, "DESCRIPTION");
        /**
         * A Java boolean kept in an INTEGER column as 1 or 0.
         */
        public final static Property isNewMessage = new Property(8, boolean.class, "isNewMessage", false, "IS_NEW_MESSAGE");
    }

    public AoTeacherCertificationDao(DaoConfig config) {
        super(config);
    }

    public AoTeacherCertificationDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, running this against a schema that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATUS, UPDATE_TIME and IS_NEW_MESSAGE are NOT NULL because their fields are primitives
        // and are always bound; the TEXT columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AO_TEACHER_CERTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"REALNAME\" TEXT," + // 2: realname
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"RESULT\" TEXT," + // 4: result
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 5: updateTime
                "\"TITLE\" TEXT," + // 6: title
                "\"DESCRIPTION\" TEXT," + // 7: description
                "\"IS_NEW_MESSAGE\" INTEGER NOT NULL );"); // 8: isNewMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AO_TEACHER_CERTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AoTeacherCertification entity) {
        // Clearing resets every parameter to NULL, so when a null field skips its bind below, NULL
        // is stored; without the reset a reused statement would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indexes are 1-based: ordinal 0 (id) binds at 1 and ordinal 5 (updateTime) at 6.
            // Leaving id unbound stores NULL into the AUTOINCREMENT key, so SQLite picks the next
            // row id.
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(3, realname);
        }
        stmt.bindLong(4, entity.getStatus());
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(5, result);
        }
        stmt.bindLong(6, entity.getUpdateTime());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
        // true binds as 1 and false as 0.
        stmt.bindLong(9, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AoTeacherCertification entity) {
        // Same binding for the path that passes a raw Android SQLiteStatement; both overloads must
        // bind identical indexes, so a column change needs both edited.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(3, realname);
        }
        stmt.bindLong(4, entity.getStatus());
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(5, result);
        }
        stmt.bindLong(6, entity.getUpdateTime());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
        stmt.bindLong(9, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, and it is nonzero when
        // other columns come first; the id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AoTeacherCertification readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Nullable columns go through isNull so a NULL becomes a
        // Java null, NOT NULL columns are read directly, and any nonzero IS_NEW_MESSAGE value
        // reads as true.
        AoTeacherCertification entity = new AoTeacherCertification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // realname
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // result
            cursor.getLong(offset + 5), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.getShort(offset + 8) != 0 // isNewMessage
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AoTeacherCertification entity, int offset) {
        // Overwrites every field of an existing object instead of allocating a new one, using the
        // same offsets as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRealname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setResult(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsNewMessage(cursor.getShort(offset + 8) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AoTeacherCertification entity, long rowId) {
        // rowId is the key SQLite just generated, for example 42, and it is written into the
        // entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AoTeacherCertification entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AoTeacherCertification entity) {
        // Unlike getKey, this dereferences entity, so the entity must not be null; a null id means
        // no key has been set or generated yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that instances are mutable, so it may write keys and reread values
        // into existing objects.
        return true;
    }
    
}
