/*
 * Maps AoGroup objects to rows of the SQLite table AO_GROUP for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, updates, loads and refreshes rows. createTable and dropTable
 * manage the schema, including a unique index on GROUP_ID. bindValues writes an entity into a
 * prepared statement, readEntity and readKey read one back from a cursor, and updateKeyAfterInsert
 * copies the generated row id onto the entity. The four places that must agree are the column list
 * in createTable, the Properties ordinals, the cursor offsets and the bind indexes: ordinal i is
 * cursor column offset+i and statement parameter i+1. The lastMessage field goes through
 * lastMessageConverter, both when it is stored as TEXT and when it is read back.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AO_GROUP".
*/
public class AoGroupDao extends AbstractDao<AoGroup, Long> {

    /**
     * The table name must match the literal "AO_GROUP" that createTable and dropTable write into
     * their SQL, since those methods do not read this constant.
     */
    public static final String TABLENAME = "AO_GROUP";

    /**
     * Properties of entity AoGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are the ordinal, the Java type, the field name, whether it is the
         * primary key, and the column name. aoGroupId is the only key and maps to the "_id"
         * column, so AbstractDao uses it for every load, update and delete by key.
         */
        public final static Property aoGroupId = new Property(0, Long.class, "aoGroupId", true, "_id");
        public final static Property id = new Property(1, String.class, "id", false, "ID");
        public final static Property groupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property answerId = new Property(3, String.class, "answerId", false, "ANSWER_ID");
        public final static Property groupName = new Property(4, String.class, "groupName", false, "GROUP_NAME");
        public final static Property groupAvatar = new Property(5, String.class, "groupAvatar", false, "GROUP_AVATAR");
        public final static Property username = new Property(6, String.class, "username", false, "USERNAME");
        /**
         * Primitive properties such as this one match the NOT NULL columns in createTable. The
         * read methods take them straight from the cursor with no null check, and the bind methods
         * bind them on every call.
         */
        public final static Property communicate = new Property(7, int.class, "communicate", false, "COMMUNICATE");
        public final static Property recevier = new Property(8, String.class, "recevier", false, "RECEVIER");
        public final static Property money = new Property(9, int.class, "money", false, "MONEY");
        public final static Property status = new Property(10, int.class, "status", false, "STATUS");
        public final static Property result = new Property(11, int.class, "result", false, "RESULT");
        public final static Property subjectname = new Property(12, String.class, "subjectname", false, "SUBJECTNAME");
        public final static Property subjectvalue = new Property(13, String.class, "subjectvalue", false, "SUBJECTVALUE");
        public final static Property tcomment = new Property(14, int.class, "tcomment", false, "TCOMMENT");
        public final static Property scomment = new Property(15, int.class, "scomment", false, "SCOMMENT");
        public final static Property createTime = new Property(16, long.class, "createTime", false, "CREATE_TIME");
        public final static Property updateTime = new Property(17, long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * The type is declared as String.class because the column holds the converter's text. The
         * entity itself holds an AoMessage.
         */
        public final static Property lastMessage = new Property(18, String.class, "lastMessage", false, "LAST_MESSAGE");
        /**
         * Booleans have no SQLite type, so this one is stored as INTEGER 1 or 0 and read back as
         * nonzero equals true.
         */
        public final static Property isTeacherInvitedCache = new Property(19, boolean.class, "isTeacherInvitedCache", false, "IS_TEACHER_INVITED_CACHE");
        public final static Property cacheExpireTime = new Property(20, long.class, "cacheExpireTime", false, "CACHE_EXPIRE_TIME");
        public final static Property mode = new Property(21, int.class, "mode", false, "MODE");
        public final static Property maxMoney = new Property(22, int.class, "maxMoney", false, "MAX_MONEY");
        public final static Property minMoney = new Property(23, int.class, "minMoney", false, "MIN_MONEY");
        public final static Property orderId = new Property(24, String.class, "orderId", false, "ORDER_ID");
        public final static Property vedioFlag = new Property(25, int.class, "vedioFlag", false, "VEDIO_FLAG");
        public final static Property quality = new Property(26, int.class, "quality", false, "QUALITY");
        public final static Property isQualityTest = new Property(27, boolean.class, "isQualityTest", false, "IS_QUALITY_TEST");
    }

    /**
     * This one AoMessage instance converts lastMessage in both directions for every row this DAO
     * reads or writes. It is used only for its convertToDatabaseValue and convertToEntityProperty
     * methods.
     */
    private final AoMessage lastMessageConverter = new AoMessage();

    /**
     * The DaoConfig supplies the column metadata and the statements that AbstractDao reuses, and
     * the session ties this DAO to the other DAOs of the same database.
     */
    public AoGroupDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the index. With true, calling this
        // again on an existing schema does not fail on either statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines the positions that the bind and read methods assume. Adding or
        // moving a column means shifting every ordinal, offset and bind index after it. Because of
        // the unique index, SQLite rejects a plain insert of a second row with the same non-null
        // GROUP_ID, while rows with a NULL GROUP_ID may repeat.
        db.execSQL("CREATE TABLE " + constraint + "\"AO_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: aoGroupId
                "\"ID\" TEXT," + // 1: id
                "\"GROUP_ID\" TEXT," + // 2: groupId
                "\"ANSWER_ID\" TEXT," + // 3: answerId
                "\"GROUP_NAME\" TEXT," + // 4: groupName
                "\"GROUP_AVATAR\" TEXT," + // 5: groupAvatar
                "\"USERNAME\" TEXT," + // 6: username
                "\"COMMUNICATE\" INTEGER NOT NULL ," + // 7: communicate
                "\"RECEVIER\" TEXT," + // 8: recevier
                "\"MONEY\" INTEGER NOT NULL ," + // 9: money
                "\"STATUS\" INTEGER NOT NULL ," + // 10: status
                "\"RESULT\" INTEGER NOT NULL ," + // 11: result
                "\"SUBJECTNAME\" TEXT," + // 12: subjectname
                "\"SUBJECTVALUE\" TEXT," + // 13: subjectvalue
                "\"TCOMMENT\" INTEGER NOT NULL ," + // 14: tcomment
                "\"SCOMMENT\" INTEGER NOT NULL ," + // 15: scomment
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 16: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 17: updateTime
                "\"LAST_MESSAGE\" TEXT," + // 18: lastMessage
                "\"IS_TEACHER_INVITED_CACHE\" INTEGER NOT NULL ," + // 19: isTeacherInvitedCache
                "\"CACHE_EXPIRE_TIME\" INTEGER NOT NULL ," + // 20: cacheExpireTime
                "\"MODE\" INTEGER NOT NULL ," + // 21: mode
                "\"MAX_MONEY\" INTEGER NOT NULL ," + // 22: maxMoney
                "\"MIN_MONEY\" INTEGER NOT NULL ," + // 23: minMoney
                "\"ORDER_ID\" TEXT," + // 24: orderId
                "\"VEDIO_FLAG\" INTEGER NOT NULL ," + // 25: vedioFlag
                "\"QUALITY\" INTEGER NOT NULL ," + // 26: quality
                "\"IS_QUALITY_TEST\" INTEGER NOT NULL );"); // 27: isQualityTest
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AO_GROUP_GROUP_ID ON \"AO_GROUP\"" +
                " (\"GROUP_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is a no-op rather than an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AO_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AoGroup entity) {
        // The statement is reused across entities, and null fields below are skipped instead of
        // bound. Without clearing, a skipped parameter would keep the previous entity's value.
        // Once cleared, an unbound parameter is written as NULL.
        stmt.clearBindings();
 
        // A null key is left unbound, so NULL goes into the INTEGER PRIMARY KEY AUTOINCREMENT
        // column and SQLite assigns a new row id on insert.
        Long aoGroupId = entity.getAoGroupId();
        if (aoGroupId != null) {
            // SQLite parameters count from 1, so each bind index is the property ordinal plus one.
            // For example, groupId has ordinal 2 and binds at index 3.
            stmt.bindLong(1, aoGroupId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
 
        String answerId = entity.getAnswerId();
        if (answerId != null) {
            stmt.bindString(4, answerId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(5, groupName);
        }
 
        String groupAvatar = entity.getGroupAvatar();
        if (groupAvatar != null) {
            stmt.bindString(6, groupAvatar);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }
        // Primitive getters cannot return null, so these fields are bound unconditionally. An int
        // is widened to the long that bindLong takes.
        stmt.bindLong(8, entity.getCommunicate());
 
        String recevier = entity.getRecevier();
        if (recevier != null) {
            stmt.bindString(9, recevier);
        }
        stmt.bindLong(10, entity.getMoney());
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getResult());
 
        String subjectname = entity.getSubjectname();
        if (subjectname != null) {
            stmt.bindString(13, subjectname);
        }
 
        String subjectvalue = entity.getSubjectvalue();
        if (subjectvalue != null) {
            stmt.bindString(14, subjectvalue);
        }
        stmt.bindLong(15, entity.getTcomment());
        stmt.bindLong(16, entity.getScomment());
        stmt.bindLong(17, entity.getCreateTime());
        stmt.bindLong(18, entity.getUpdateTime());
 
        AoMessage lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            // The converter's text for the message is stored at index 19, which is ordinal 18. A
            // null message stays unbound and is stored as NULL.
            stmt.bindString(19, lastMessageConverter.convertToDatabaseValue(lastMessage));
        }
        // true is written as 1L and false as 0L, matching the getShort(...) != 0 test in
        // readEntity.
        stmt.bindLong(20, entity.getIsTeacherInvitedCache() ? 1L: 0L);
        stmt.bindLong(21, entity.getCacheExpireTime());
        stmt.bindLong(22, entity.getMode());
        stmt.bindLong(23, entity.getMaxMoney());
        stmt.bindLong(24, entity.getMinMoney());
 
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(25, orderId);
        }
        stmt.bindLong(26, entity.getVedioFlag());
        stmt.bindLong(27, entity.getQuality());
        stmt.bindLong(28, entity.getIsQualityTest() ? 1L: 0L);
    }

    /**
     * This overload does the same binding for Android's own SQLiteStatement, line for line. Any
     * change to columns must be made in both overloads, or the two statement paths will write
     * different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AoGroup entity) {
        stmt.clearBindings();
 
        Long aoGroupId = entity.getAoGroupId();
        if (aoGroupId != null) {
            stmt.bindLong(1, aoGroupId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
 
        String answerId = entity.getAnswerId();
        if (answerId != null) {
            stmt.bindString(4, answerId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(5, groupName);
        }
 
        String groupAvatar = entity.getGroupAvatar();
        if (groupAvatar != null) {
            stmt.bindString(6, groupAvatar);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }
        stmt.bindLong(8, entity.getCommunicate());
 
        String recevier = entity.getRecevier();
        if (recevier != null) {
            stmt.bindString(9, recevier);
        }
        stmt.bindLong(10, entity.getMoney());
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getResult());
 
        String subjectname = entity.getSubjectname();
        if (subjectname != null) {
            stmt.bindString(13, subjectname);
        }
 
        String subjectvalue = entity.getSubjectvalue();
        if (subjectvalue != null) {
            stmt.bindString(14, subjectvalue);
        }
        stmt.bindLong(15, entity.getTcomment());
        stmt.bindLong(16, entity.getScomment());
        stmt.bindLong(17, entity.getCreateTime());
        stmt.bindLong(18, entity.getUpdateTime());
 
        AoMessage lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(19, lastMessageConverter.convertToDatabaseValue(lastMessage));
        }
        stmt.bindLong(20, entity.getIsTeacherInvitedCache() ? 1L: 0L);
        stmt.bindLong(21, entity.getCacheExpireTime());
        stmt.bindLong(22, entity.getMode());
        stmt.bindLong(23, entity.getMaxMoney());
        stmt.bindLong(24, entity.getMinMoney());
 
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(25, orderId);
        }
        stmt.bindLong(26, entity.getVedioFlag());
        stmt.bindLong(27, entity.getQuality());
        stmt.bindLong(28, entity.getIsQualityTest() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0. The offset lets the entity's columns start partway into a
        // wider cursor, and a NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AoGroup readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinal order. Text and key columns are tested with isNull
        // so that NULL becomes null, while primitive columns are read directly. lastMessage is
        // passed through the converter only when its column is not NULL.
        AoGroup entity = new AoGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // aoGroupId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answerId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // groupAvatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // username
            cursor.getInt(offset + 7), // communicate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recevier
            cursor.getInt(offset + 9), // money
            cursor.getInt(offset + 10), // status
            cursor.getInt(offset + 11), // result
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // subjectname
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // subjectvalue
            cursor.getInt(offset + 14), // tcomment
            cursor.getInt(offset + 15), // scomment
            cursor.getLong(offset + 16), // createTime
            cursor.getLong(offset + 17), // updateTime
            cursor.isNull(offset + 18) ? null : lastMessageConverter.convertToEntityProperty(cursor.getString(offset + 18)), // lastMessage
            cursor.getShort(offset + 19) != 0, // isTeacherInvitedCache
            cursor.getLong(offset + 20), // cacheExpireTime
            cursor.getInt(offset + 21), // mode
            cursor.getInt(offset + 22), // maxMoney
            cursor.getInt(offset + 23), // minMoney
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // orderId
            cursor.getInt(offset + 25), // vedioFlag
            cursor.getInt(offset + 26), // quality
            cursor.getShort(offset + 27) != 0 // isQualityTest
        );
        // A new instance is returned for each call. The overload below instead fills an instance
        // the caller already holds.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AoGroup entity, int offset) {
        // This overload refreshes an existing entity in place, using the same offsets and null
        // handling as the constructor path above. Every field is overwritten, including the key.
        entity.setAoGroupId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUsername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCommunicate(cursor.getInt(offset + 7));
        entity.setRecevier(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMoney(cursor.getInt(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setResult(cursor.getInt(offset + 11));
        entity.setSubjectname(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSubjectvalue(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTcomment(cursor.getInt(offset + 14));
        entity.setScomment(cursor.getInt(offset + 15));
        entity.setCreateTime(cursor.getLong(offset + 16));
        entity.setUpdateTime(cursor.getLong(offset + 17));
        // The converter runs only for non-NULL text, so a NULL column gives a null lastMessage
        // without calling convertToEntityProperty.
        entity.setLastMessage(cursor.isNull(offset + 18) ? null : lastMessageConverter.convertToEntityProperty(cursor.getString(offset + 18)));
        // Any nonzero stored value reads as true. For example, 1 gives true and 0 gives false.
        entity.setIsTeacherInvitedCache(cursor.getShort(offset + 19) != 0);
        entity.setCacheExpireTime(cursor.getLong(offset + 20));
        entity.setMode(cursor.getInt(offset + 21));
        entity.setMaxMoney(cursor.getInt(offset + 22));
        entity.setMinMoney(cursor.getInt(offset + 23));
        entity.setOrderId(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVedioFlag(cursor.getInt(offset + 25));
        entity.setQuality(cursor.getInt(offset + 26));
        entity.setIsQualityTest(cursor.getShort(offset + 27) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AoGroup entity, long rowId) {
        // After an insert, the new row id is copied onto the entity so that later updates and
        // deletes by key find the row. For example, inserting an entity whose aoGroupId is null,
        // where SQLite returns row id 5, sets aoGroupId to 5 and returns 5.
        entity.setAoGroupId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AoGroup entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getAoGroupId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AoGroup entity) {
        // The result is true once aoGroupId is set, either by the caller or by
        // updateKeyAfterInsert after an insert.
        return entity.getAoGroupId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to run UPDATE statements on AoGroup rows.
        return true;
    }
    
}
