/*
 * Maps chat message objects (AoMessage) to and from rows of an eighteen-column SQLite table.
 * createTable and dropTable manage the schema. The two bindValues methods copy an entity's fields
 * into a prepared statement's parameters in column order, and the two readEntity methods build or
 * refill an entity from a cursor row. The content type and the audio, picture and video fields
 * pass through converter instances held as fields: the type is stored as an integer, the media
 * objects as text. One column order is shared by Properties, createTable, the bind indices and the
 * cursor offsets, so all four must change together; the entity has no key, and a unique index on
 * the ID column keeps ids distinct.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.entities.AudioInfo;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AO_MESSAGE".
 */
public class AoMessageDao extends AbstractDao<AoMessage, Void> {

    /**
     * Table name used by createTable and dropTable, both of which quote it in their SQL.
     */
    public static final String TABLENAME = "AO_MESSAGE";

    /**
     * Properties of entity AoMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's ordinal. The statement parameter is that
         * ordinal plus one, because SQLite parameters count from 1, and the cursor column is
         * offset plus the ordinal. For example, message is ordinal 12, bound at parameter 13 and
         * read at offset + 12.
         */
        public final static Property id = new Property(0, String.class, "id", false, "ID");
        public final static Property groupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        /**
         * Declared as Integer, not ImContentType, because the column holds the converter's integer
         * form, and the boxed type allows NULL.
         */
        public final static Property type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property sender = new Property(3, String.class, "sender", false, "SENDER");
        public final static Property recevier = new Property(4, String.class, "recevier", false, "RECEVIER");
        /**
         * Primitive-typed properties become NOT NULL columns and are always bound, even when the
         * value is zero.
         */
        public final static Property isVisible = new Property(5, int.class, "isVisible", false, "IS_VISIBLE");
        public final static Property senderReply = new Property(6, int.class, "senderReply", false, "SENDER_REPLY");
        public final static Property recevierReply = new Property(7, int.class, "recevierReply", false, "RECEVIER_REPLY");
        public final static Property audioInfo = new Property(8, String.class, "audioInfo", false, "AUDIO_INFO");
        public final static Property picInfo = new Property(9, String.class, "picInfo", false, "PIC_INFO");
        public final static Property videoInfo = new Property(10, String.class, "videoInfo", false, "VIDEO_INFO");
        public final static Property bonus = new Property(11, String.class, "bonus", false, "BONUS");
        public final static Property message = new Property(12, String.class, "message", false, "MESSAGE");
        public final static Property orderNum = new Property(13, int.class, "orderNum", false, "ORDER_NUM");
        public final static Property createTime = new Property(14, long.class, "createTime", false, "CREATE_TIME");
        /**
         * A boolean stored as INTEGER: bindValues writes 1 or 0, and readEntity treats any
         * non-zero value as true.
         */
        public final static Property isNewMessage = new Property(15, boolean.class, "isNewMessage", false, "IS_NEW_MESSAGE");
        public final static Property sendState = new Property(16, int.class, "sendState", false, "SEND_STATE");
        public final static Property issues = new Property(17, int.class, "issues", false, "ISSUES");
    }

    /**
     * Turns ImContentType into an integer for the TYPE column and back again when reading.
     */
    private final ImContentType.ImContentTypeConverter typeConverter = new ImContentType.ImContentTypeConverter();
    /**
     * An AudioInfo instance acts as the converter between AudioInfo objects and the TEXT value of
     * AUDIO_INFO. PicInfo and VideoInfo below play the same role for their own columns.
     */
    private final AudioInfo audioInfoConverter = new AudioInfo();
    private final PicInfo picInfoConverter = new PicInfo();
    private final VideoInfo videoInfoConverter = new VideoInfo();

    public AoMessageDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is used for both the table and its index, so with ifNotExists both
        // statements become no-ops on an existing schema instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Nullable object fields map to plain TEXT or INTEGER columns, while primitive fields are
        // NOT NULL. The trailing unique index on ID makes an insert of a duplicate non-null id
        // fail with a constraint error. Under SQLite's rules, rows with a NULL id do not collide.
        db.execSQL("CREATE TABLE " + constraint + "\"AO_MESSAGE\" (" +
                "\"ID\" TEXT," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: groupId
                "\"TYPE\" INTEGER," + // 2: type
                "\"SENDER\" TEXT," + // 3: sender
                "\"RECEVIER\" TEXT," + // 4: recevier
                "\"IS_VISIBLE\" INTEGER NOT NULL ," + // 5: isVisible
                "\"SENDER_REPLY\" INTEGER NOT NULL ," + // 6: senderReply
                "\"RECEVIER_REPLY\" INTEGER NOT NULL ," + // 7: recevierReply
                "\"AUDIO_INFO\" TEXT," + // 8: audioInfo
                "\"PIC_INFO\" TEXT," + // 9: picInfo
                "\"VIDEO_INFO\" TEXT," + // 10: videoInfo
                "\"BONUS\" TEXT," + // 11: bonus
                "\"MESSAGE\" TEXT," + // 12: message
                "\"ORDER_NUM\" INTEGER NOT NULL ," + // 13: orderNum
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 14: createTime
                "\"IS_NEW_MESSAGE\" INTEGER NOT NULL ," + // 15: isNewMessage
                "\"SEND_STATE\" INTEGER NOT NULL ," + // 16: sendState
                "\"ISSUES\" INTEGER NOT NULL );"); // 17: issues
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AO_MESSAGE_ID ON \"AO_MESSAGE\"" +
                " (\"ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table in SQLite also drops IDX_AO_MESSAGE_ID, so no separate index drop is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AO_MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AoMessage entity) {
        // Resets every parameter to NULL before binding. The null checks below skip parameters for
        // null fields, so without this reset a reused statement would keep the previous entity's
        // value in those slots.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        ImContentType type = entity.getType();
        if (type != null) {
            // Stores the content type through typeConverter, which the TYPE column's Integer
            // property expects. A null type leaves the parameter NULL.
            stmt.bindLong(3, typeConverter.convertToDatabaseValue(type));
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(4, sender);
        }
 
        String recevier = entity.getRecevier();
        if (recevier != null) {
            stmt.bindString(5, recevier);
        }
        // isVisible, senderReply and recevierReply are primitives feeding NOT NULL columns, so
        // they are bound unconditionally.
        stmt.bindLong(6, entity.getIsVisible());
        stmt.bindLong(7, entity.getSenderReply());
        stmt.bindLong(8, entity.getRecevierReply());
 
        AudioInfo audioInfo = entity.getAudioInfo();
        if (audioInfo != null) {
            // The media object is turned into text by its converter; only a non-null object is
            // converted.
            stmt.bindString(9, audioInfoConverter.convertToDatabaseValue(audioInfo));
        }
 
        PicInfo picInfo = entity.getPicInfo();
        if (picInfo != null) {
            stmt.bindString(10, picInfoConverter.convertToDatabaseValue(picInfo));
        }
 
        VideoInfo videoInfo = entity.getVideoInfo();
        if (videoInfo != null) {
            stmt.bindString(11, videoInfoConverter.convertToDatabaseValue(videoInfo));
        }
 
        String bonus = entity.getBonus();
        if (bonus != null) {
            stmt.bindString(12, bonus);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(13, message);
        }
        stmt.bindLong(14, entity.getOrderNum());
        stmt.bindLong(15, entity.getCreateTime());
        // Encodes the boolean as 1 or 0 to fit the INTEGER column.
        stmt.bindLong(16, entity.getIsNewMessage() ? 1L: 0L);
        stmt.bindLong(17, entity.getSendState());
        stmt.bindLong(18, entity.getIssues());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AoMessage entity) {
        // Same binding as the DatabaseStatement overload, but against Android's SQLiteStatement
        // directly. Any change to one must be mirrored in the other, or the two write paths would
        // store different rows.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        ImContentType type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, typeConverter.convertToDatabaseValue(type));
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(4, sender);
        }
 
        String recevier = entity.getRecevier();
        if (recevier != null) {
            stmt.bindString(5, recevier);
        }
        stmt.bindLong(6, entity.getIsVisible());
        stmt.bindLong(7, entity.getSenderReply());
        stmt.bindLong(8, entity.getRecevierReply());
 
        AudioInfo audioInfo = entity.getAudioInfo();
        if (audioInfo != null) {
            stmt.bindString(9, audioInfoConverter.convertToDatabaseValue(audioInfo));
        }
 
        PicInfo picInfo = entity.getPicInfo();
        if (picInfo != null) {
            stmt.bindString(10, picInfoConverter.convertToDatabaseValue(picInfo));
        }
 
        VideoInfo videoInfo = entity.getVideoInfo();
        if (videoInfo != null) {
            stmt.bindString(11, videoInfoConverter.convertToDatabaseValue(videoInfo));
        }
 
        String bonus = entity.getBonus();
        if (bonus != null) {
            stmt.bindString(12, bonus);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(13, message);
        }
        stmt.bindLong(14, entity.getOrderNum());
        stmt.bindLong(15, entity.getCreateTime());
        stmt.bindLong(16, entity.getIsNewMessage() ? 1L: 0L);
        stmt.bindLong(17, entity.getSendState());
        stmt.bindLong(18, entity.getIssues());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key can be read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public AoMessage readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the same code works when
        // its columns do not begin at column 0. Nullable columns are checked with isNull first, so
        // SQL NULL becomes a Java null instead of a default such as 0 or an empty conversion. The
        // NOT NULL columns are read directly.
        AoMessage entity = new AoMessage(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sender
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // recevier
            cursor.getInt(offset + 5), // isVisible
            cursor.getInt(offset + 6), // senderReply
            cursor.getInt(offset + 7), // recevierReply
            cursor.isNull(offset + 8) ? null : audioInfoConverter.convertToEntityProperty(cursor.getString(offset + 8)), // audioInfo
            cursor.isNull(offset + 9) ? null : picInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)), // picInfo
            cursor.isNull(offset + 10) ? null : videoInfoConverter.convertToEntityProperty(cursor.getString(offset + 10)), // videoInfo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bonus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // message
            cursor.getInt(offset + 13), // orderNum
            cursor.getLong(offset + 14), // createTime
            cursor.getShort(offset + 15) != 0, // isNewMessage
            cursor.getInt(offset + 16), // sendState
            cursor.getInt(offset + 17) // issues
        );
        // A fresh entity per call; the overload below reuses an existing object instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AoMessage entity, int offset) {
        // Overwrites every field of the given entity, including setting nullable fields to null
        // when their column is NULL, so no value from the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Reads the stored integer and maps it back through typeConverter, mirroring the
        // conversion in bindValues.
        entity.setType(cursor.isNull(offset + 2) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setSender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecevier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsVisible(cursor.getInt(offset + 5));
        entity.setSenderReply(cursor.getInt(offset + 6));
        entity.setRecevierReply(cursor.getInt(offset + 7));
        // Each media column is parsed by the same converter instance that produced its text in
        // bindValues.
        entity.setAudioInfo(cursor.isNull(offset + 8) ? null : audioInfoConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setPicInfo(cursor.isNull(offset + 9) ? null : picInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setVideoInfo(cursor.isNull(offset + 10) ? null : videoInfoConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setBonus(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMessage(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOrderNum(cursor.getInt(offset + 13));
        entity.setCreateTime(cursor.getLong(offset + 14));
        // Reads the flag as a short and treats any non-zero value as true, matching the 1/0
        // written by bindValues.
        entity.setIsNewMessage(cursor.getShort(offset + 15) != 0);
        entity.setSendState(cursor.getInt(offset + 16));
        entity.setIssues(cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(AoMessage entity, long rowId) {
        // The new rowId is ignored, because AoMessage has no key property to receive it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(AoMessage entity) {
        // Without a key, every entity reports null here.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AoMessage entity) {
        // Returns false for every entity, since no key is ever assigned.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows entities of this type to be written with update calls as well as inserted.
        return true;
    }
    
}
