/*
 * Maps PicInfo objects to rows of the PIC_INFO table through greenDAO's AbstractDao. The key is a
 * nullable Long in the _id column, three text columns hold two URLs and a local file path, and
 * width and height are stored as NOT NULL REAL values. Properties, createTable, both bindValues
 * overloads and both readEntity overloads must keep the same column order, ordinals 0 to 5.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.entities.PicInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PIC_INFO".
 */
public class PicInfoDao extends AbstractDao<PicInfo, Long> {

    public static final String TABLENAME = "PIC_INFO";

    /**
     * Properties of entity PicInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key lives in a column named _id rather than an upper-case name like the
         * other columns.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property thumbUrl = new Property(1, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property originalUrl = new Property(2, String.class, "originalUrl", false, "ORIGINAL_URL");
        /**
         * Declared as float, while the table stores it as REAL: bindValues widens it to double and
         * readEntity narrows it back with getFloat, so a value such as 1.5f comes back unchanged.
         */
        public final static Property width = new Property(3, float.class, "width", false, "WIDTH");
        public final static Property height = new Property(4, float.class, "height", false, "HEIGHT");
        public final static Property localFilePath = new Property(5, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
    }

    public PicInfoDao(DaoConfig config) {
        super(config);
    }

    public PicInfoDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY and so aliases the SQLite row id; an insert with it left NULL
        // is assigned the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"PIC_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"THUMB_URL\" TEXT," + // 1: thumbUrl
                "\"ORIGINAL_URL\" TEXT," + // 2: originalUrl
                "\"WIDTH\" REAL NOT NULL ," + // 3: width
                "\"HEIGHT\" REAL NOT NULL ," + // 4: height
                "\"LOCAL_FILE_PATH\" TEXT);"); // 5: localFilePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PIC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PicInfo entity) {
        // Clearing first makes each null text field skipped below read as NULL instead of a value
        // from an earlier bind on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(2, thumbUrl);
        }
 
        String originalUrl = entity.getOriginalUrl();
        if (originalUrl != null) {
            stmt.bindString(3, originalUrl);
        }
        // Width and height are primitives and always bound, at slots 4 and 5 (ordinal plus one);
        // there is no null case for them.
        stmt.bindDouble(4, entity.getWidth());
        stmt.bindDouble(5, entity.getHeight());
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(6, localFilePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PicInfo entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must change
        // together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(2, thumbUrl);
        }
 
        String originalUrl = entity.getOriginalUrl();
        if (originalUrl != null) {
            stmt.bindString(3, originalUrl);
        }
        stmt.bindDouble(4, entity.getWidth());
        stmt.bindDouble(5, entity.getHeight());
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(6, localFilePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PicInfo readEntity(Cursor cursor, int offset) {
        // Reads the six columns starting at offset: with offset 0 the width comes from column 3
        // and the local path from column 5. Only the key and the text columns are checked for
        // NULL.
        PicInfo entity = new PicInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // thumbUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // originalUrl
            cursor.getFloat(offset + 3), // width
            cursor.getFloat(offset + 4), // height
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // localFilePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PicInfo entity, int offset) {
        // Refreshes an existing object in place, column for column as in the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThumbUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOriginalUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.getFloat(offset + 3));
        entity.setHeight(cursor.getFloat(offset + 4));
        entity.setLocalFilePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PicInfo entity, long rowId) {
        // Copies the id SQLite just assigned into the entity so getKey and hasKey see it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PicInfo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PicInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
