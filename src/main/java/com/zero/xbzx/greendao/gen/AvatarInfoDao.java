/*
 * Stores AvatarInfo as rows of AVATAR_INFO through greenDAO, one row per user id, each with an
 * optional avatar string. The key is the text userId supplied by the caller rather than a
 * generated row id, so updateKeyAfterInsert ignores rowId and returns the entity's own id.
 * Properties ordinals match the column order, the cursor offsets, and the bind indexes minus one.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.user.model.AvatarInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AVATAR_INFO".
 */
public class AvatarInfoDao extends AbstractDao<AvatarInfo, String> {

    public static final String TABLENAME = "AVATAR_INFO";

    /**
     * Properties of entity AvatarInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key: ordinal 0, property name userId, stored in column USER_ID.
         */
        public final static Property userIdColumn = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property userAvatarColumn = new Property(1, String.class, "userAvatar", false, "USER_AVATAR");
    }

    public AvatarInfoDao(DaoConfig config) {
        super(config);
    }

    public AvatarInfoDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because USER_ID is TEXT PRIMARY KEY NOT NULL, an entity with a null userId fails on
        // insert instead of getting a generated key. A duplicate id fails under a plain INSERT and
        // replaces the old row under INSERT OR REPLACE.
        db.execSQL("CREATE TABLE " + constraint + "\"AVATAR_INFO\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"USER_AVATAR\" TEXT);"); // 1: userAvatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AVATAR_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AvatarInfo entity) {
        // Parameters are reset to NULL first, so a null avatar is stored as NULL, while a null
        // userId also stays NULL and is rejected by the NOT NULL key.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(2, userAvatar);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AvatarInfo entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(2, userAvatar);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // No isNull check is needed because USER_ID is declared NOT NULL.
        return cursor.getString(offset + 0);
    }    

    @Override
    public AvatarInfo readEntity(Cursor cursor, int offset) {
        AvatarInfo entity = new AvatarInfo( //
            cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // userAvatar
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AvatarInfo entity, int offset) {
        entity.setUserId(cursor.getString(offset + 0));
        entity.setUserAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(AvatarInfo entity, long rowId) {
        // rowId is SQLite's internal row number and has nothing to do with the text key, so the
        // existing userId is returned unchanged.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(AvatarInfo entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AvatarInfo entity) {
        // The entity must not be null; this is true as soon as a userId is set, whether or not the
        // row exists yet.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class write values into existing AvatarInfo instances.
        return true;
    }
    
}
