/*
 * Maps VideoInfo objects to rows of the VIDEO_INFO table. It creates and drops the table, binds an
 * entity's seven fields to statement parameters, and reads a cursor row back into a new or
 * existing VideoInfo. The column order in the CREATE TABLE text, the bind indexes, the cursor
 * offsets and the Properties ordinals all describe one layout and must change together. The row id
 * is the key: a null id lets SQLite assign one on insert, and that value is then written back to
 * the entity.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.entities.VideoInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VideoInfoDao extends AbstractDao<VideoInfo, Long> {

    public static final String TABLENAME = "VIDEO_INFO";

    public VideoInfoDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // _id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row. WIDTH and HEIGHT
        // are NOT NULL because they are read and written as primitive floats that always have a
        // value.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "\"VIDEO_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"THUMB_URL\" TEXT,\"VIDEO_URL\" TEXT,\"WIDTH\" REAL NOT NULL ,\"HEIGHT\" REAL NOT NULL ,\"LOCAL_VIDEO_PATH\" TEXT,\"LOCAL_THUMB_PATH\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_INFO\"");
    }

    protected final void bindValues(DatabaseStatement stmt, VideoInfo entity) {
        // The clear matters because a statement is reused across entities. A null field is skipped
        // rather than bound, and without the clear it would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so the AUTOINCREMENT column assigns a new id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(2, thumbUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(3, videoUrl);
        }
        // Width and height are bound as doubles; a float such as 1.5f widens exactly to 1.5, so
        // nothing is lost on the way in.
        stmt.bindDouble(4, entity.getWidth());
        stmt.bindDouble(5, entity.getHeight());
 
        String localVideoPath = entity.getLocalVideoPath();
        if (localVideoPath != null) {
            stmt.bindString(6, localVideoPath);
        }
 
        String localThumbPath = entity.getLocalThumbPath();
        if (localThumbPath != null) {
            stmt.bindString(7, localThumbPath);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement version, but on the raw Android statement
     * type; the two must stay identical.
     */
    protected final void bindValues(SQLiteStatement stmt, VideoInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(2, thumbUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(3, videoUrl);
        }
        stmt.bindDouble(4, entity.getWidth());
        stmt.bindDouble(5, entity.getHeight());
 
        String localVideoPath = entity.getLocalVideoPath();
        if (localVideoPath != null) {
            stmt.bindString(6, localVideoPath);
        }
 
        String localThumbPath = entity.getLocalThumbPath();
        if (localThumbPath != null) {
            stmt.bindString(7, localThumbPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor, so the same code
        // works when its columns follow others in a joined row; with offset 0, the id is column 0
        // and WIDTH is column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity through the seven-argument constructor in column order. Nullable columns
     * become null, while width and height are read as floats without a null check.
     */
    public VideoInfo readEntity(Cursor cursor, int offset) {
        VideoInfo entity = new VideoInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // thumbUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // videoUrl
            cursor.getFloat(offset + 3), // width
            cursor.getFloat(offset + 4), // height
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localVideoPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // localThumbPath
        );
        return entity;
    }
     
    /**
     * Overwrites every field of the given entity from the row, so the caller keeps the same object
     * instead of getting a new one.
     */
    public void readEntity(Cursor cursor, VideoInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThumbUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVideoUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.getFloat(offset + 3));
        entity.setHeight(cursor.getFloat(offset + 4));
        entity.setLocalVideoPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocalThumbPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VideoInfo entity, long rowId) {
        // rowId comes from the insert; writing it back lets later updates and deletes find the row
        // by its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VideoInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoInfo entity) {
        // A null id means the entity has no row yet, which decides between insert and update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    public static class Properties {
        /**
         * Ordinals match the cursor column positions; only id is flagged as the primary key, and
         * it maps to the _id column.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property thumbUrlProperty = new Property(1, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property videoUrlProperty = new Property(2, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property widthProperty = new Property(3, float.class, "width", false, "WIDTH");
        public final static Property heightProperty = new Property(4, float.class, "height", false, "HEIGHT");
        public final static Property localVideoPathProperty = new Property(5, String.class, "localVideoPath", false, "LOCAL_VIDEO_PATH");
        public final static Property localThumbPathProperty = new Property(6, String.class, "localThumbPath", false, "LOCAL_THUMB_PATH");
    }

}
