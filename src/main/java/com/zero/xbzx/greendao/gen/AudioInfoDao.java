/*
 * Maps AudioInfo records, each a set of text fields about an audio file, to the AUDIO_INFO SQLite
 * table through greenDAO's AbstractDao. Rows are keyed by a Long id that SQLite generates on
 * insert. Each Properties ordinal is the column's position in createTable and its cursor offset in
 * readEntity, and one less than its bind index in bindValues, so all of these must stay aligned.
 * Writes go through bindValues and loads go through readKey and readEntity. After an insert,
 * updateKeyAfterInsert copies the generated id back onto the entity.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.entities.AudioInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUDIO_INFO".
 */
public class AudioInfoDao extends AbstractDao<AudioInfo, Long> {

    public static final String TABLENAME = "AUDIO_INFO";

    /**
     * Properties of entity AudioInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag; the column is named "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property audioUrl = new Property(1, String.class, "audioUrl", false, "AUDIO_URL");
        /**
         * fileSize and duration are strings in TEXT columns, so ordering a query by them compares
         * text rather than numbers ("9" sorts after "10").
         */
        public final static Property fileSize = new Property(2, String.class, "fileSize", false, "FILE_SIZE");
        public final static Property duration = new Property(3, String.class, "duration", false, "DURATION");
        public final static Property keyHash = new Property(4, String.class, "keyHash", false, "KEY_HASH");
        public final static Property mimeType = new Property(5, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property localFilePath = new Property(6, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
    }

    public AudioInfoDao(DaoConfig config) {
        super(config);
    }

    public AudioInfoDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is nullable TEXT, which is why bindValues and readEntity check
        // each of them for null.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AUDIO_URL\" TEXT," + // 1: audioUrl
                "\"FILE_SIZE\" TEXT," + // 2: fileSize
                "\"DURATION\" TEXT," + // 3: duration
                "\"KEY_HASH\" TEXT," + // 4: keyHash
                "\"MIME_TYPE\" TEXT," + // 5: mimeType
                "\"LOCAL_FILE_PATH\" TEXT);"); // 6: localFilePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioInfo entity) {
        // Resetting every parameter to NULL first means a null field just skips its bind and is
        // stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indexes are 1-based: ordinal 0 binds at 1 and localFilePath (ordinal 6) at 7. An
            // unset id leaves the AUTOINCREMENT key NULL, so SQLite generates one.
            stmt.bindLong(1, id);
        }
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(2, audioUrl);
        }
 
        String fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindString(3, fileSize);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(4, duration);
        }
 
        String keyHash = entity.getKeyHash();
        if (keyHash != null) {
            stmt.bindString(5, keyHash);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(7, localFilePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioInfo entity) {
        // Mirrors the overload above for a raw Android SQLiteStatement; the two must bind
        // identical indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(2, audioUrl);
        }
 
        String fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindString(3, fileSize);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(4, duration);
        }
 
        String keyHash = entity.getKeyHash();
        if (keyHash != null) {
            stmt.bindString(5, keyHash);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(7, localFilePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first column of this table within the cursor row; the key is at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioInfo readEntity(Cursor cursor, int offset) {
        // Every column goes through isNull so that a NULL in the row becomes a Java null;
        // arguments are passed in column order.
        AudioInfo entity = new AudioInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // audioUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileSize
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // duration
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // keyHash
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mimeType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // localFilePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioInfo entity, int offset) {
        // Refills an existing AudioInfo from the row, using the same offsets as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAudioUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileSize(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyHash(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocalFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AudioInfo entity, long rowId) {
        // rowId is the key SQLite just generated; once it is stored on the entity, later updates
        // and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioInfo entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioInfo entity) {
        // Dereferences entity, so the entity must not be null; a null id means no key has been set
        // or generated yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class write keys and refreshed values into existing AudioInfo instances.
        return true;
    }
    
}
