/*
 * Maps UserAccount objects to the NEW_MESSAGE_INFO table through greenDAO, storing a Long userId
 * key, an optional nickname and an int role. userId is declared INTEGER PRIMARY KEY AUTOINCREMENT,
 * so an account saved without one gets a generated id, which updateKeyAfterInsert then writes into
 * the entity. Properties ordinals set the column order used by createTable, the bind indexes
 * (ordinal plus one) and the cursor offsets in both readEntity methods.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.module.common.account.UserAccount;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NEW_MESSAGE_INFO".
 */
public class NewMessageInfoDao extends AbstractDao<UserAccount, Long> {

    public static final String TABLENAME = "NEW_MESSAGE_INFO";

    /**
     * Properties of entity UserAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key at ordinal 0, stored in column USER_ID rather than "_id".
         */
        public final static Property userId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        /**
         * role is a primitive int, so its column is NOT NULL and it is always bound.
         */
        public final static Property role = new Property(2, int.class, "role", false, "ROLE");
    }

    public NewMessageInfoDao(DaoConfig config) {
        super(config);
    }

    public NewMessageInfoDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the offsets used in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_MESSAGE_INFO\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: userId
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"ROLE\" INTEGER NOT NULL );"); // 2: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_MESSAGE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAccount entity) {
        // Resetting to NULL first is what lets a null userId or nickname skip its bind and still
        // store NULL.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            // When userId is null the key stays NULL and SQLite assigns the next id; when it is
            // set, that exact id is written.
            stmt.bindLong(1, userId);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
        // role (ordinal 2) is bound at index 3 on every call.
        stmt.bindLong(3, entity.getRole());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAccount entity) {
        // Mirrors the overload above for a raw Android SQLiteStatement; both must use the same
        // indexes.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
        stmt.bindLong(3, entity.getRole());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key in the row is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserAccount readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: userId and nickname may come back null, and role is read
        // directly.
        UserAccount entity = new UserAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.getInt(offset + 2) // role
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserAccount entity, int offset) {
        // Refills an existing UserAccount using the same offsets as the constructing readEntity.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRole(cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserAccount entity, long rowId) {
        // The generated rowId, for example 7, becomes the entity's userId and is returned as its
        // key.
        entity.setUserId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserAccount entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserAccount entity) {
        // The entity must not be null; a null userId means the account has no key yet.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class write keys and refreshed values into existing UserAccount instances.
        return true;
    }
    
}
