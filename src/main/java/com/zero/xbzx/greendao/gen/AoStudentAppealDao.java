/*
 * Maps AoStudentAppeal entities to the AO_STUDENT_APPEAL table for greenDAO. The bindValues
 * overloads write an entity's 18 fields to an insert or update statement. The readEntity overloads
 * rebuild an entity from a cursor row. The pics array and the AoGroup value are turned into TEXT
 * by two converter objects and parsed back on read. A Property's ordinal, its column position in
 * createTable, its bind index (ordinal + 1) and its cursor offset (offset + ordinal) must stay in
 * step; money, for example, has ordinal 6, bind index 7 and cursor column offset + 6.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.db.converter.StringArrayConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AO_STUDENT_APPEAL".
 */
public class AoStudentAppealDao extends AbstractDao<AoStudentAppeal, Long> {

    /**
     * Must stay equal to the quoted table name in createTable and dropTable, which spell it out
     * again.
     */
    public static final String TABLENAME = "AO_STUDENT_APPEAL";

    /** Second names callers use for columns; outside Properties' own fields, which greenDAO reflects over (one per column). */
    public interface Aliases {
        /**
         * Unread and CreateTime are the same Property objects as isNewMessage and createTime, so a
         * query built with either name uses the same column. Because Properties implements
         * Aliases, they can be reached as Properties.Unread.
         */
        Property Unread = Properties.isNewMessage;
        Property CreateTime = Properties.createTime;
    }

    /**
     * Properties of entity AoStudentAppeal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements Aliases {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * only id is the key, stored in the _id column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property groupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        public final static Property reason = new Property(4, String.class, "reason", false, "REASON");
        public final static Property details = new Property(5, String.class, "details", false, "DETAILS");
        /**
         * The primitive properties (money, status, the two times and isNewMessage) map to NOT NULL
         * columns and are always bound.
         */
        public final static Property money = new Property(6, int.class, "money", false, "MONEY");
        public final static Property pics = new Property(7, String.class, "pics", false, "PICS");
        public final static Property status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property statusDes = new Property(9, String.class, "statusDes", false, "STATUS_DES");
        public final static Property progressDes = new Property(10, String.class, "progressDes", false, "PROGRESS_DES");
        public final static Property result = new Property(11, String.class, "result", false, "RESULT");
        public final static Property action = new Property(12, String.class, "action", false, "ACTION");
        public final static Property serviceno = new Property(13, String.class, "serviceno", false, "SERVICENO");
        /**
         * Declared with String.class because the column holds the converter's text, not an AoGroup
         * object.
         */
        public final static Property aoGroup = new Property(14, String.class, "aoGroup", false, "AO_GROUP");
        public final static Property createTime = new Property(15, long.class, "createTime", false, "CREATE_TIME");
        public final static Property updateTime = new Property(16, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property isNewMessage = new Property(17, boolean.class, "isNewMessage", false, "IS_NEW_MESSAGE");
    }

    /**
     * The same converter instances serve both writes and reads, so what toDatabaseValue stores is
     * what toEntityProperty parses back.
     */
    private final StringArrayConverter stringArrayConverter = new StringArrayConverter();
    /**
     * An AoGroup instance is used here only as a converter, through convertToDatabaseValue and
     * convertToEntityProperty.
     */
    private final AoGroup aoGroupConverter = new AoGroup();

    public AoStudentAppealDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the ChatDaoSession on to AbstractDao along with the table configuration.
     */
    public AoStudentAppealDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY AUTOINCREMENT, so when an insert leaves it NULL, SQLite
        // assigns the row id. Nullable Java types become plain TEXT columns that accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AO_STUDENT_APPEAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"GROUP_ID\" TEXT," + // 3: groupId
                "\"REASON\" TEXT," + // 4: reason
                "\"DETAILS\" TEXT," + // 5: details
                "\"MONEY\" INTEGER NOT NULL ," + // 6: money
                "\"PICS\" TEXT," + // 7: pics
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"STATUS_DES\" TEXT," + // 9: statusDes
                "\"PROGRESS_DES\" TEXT," + // 10: progressDes
                "\"RESULT\" TEXT," + // 11: result
                "\"ACTION\" TEXT," + // 12: action
                "\"SERVICENO\" TEXT," + // 13: serviceno
                "\"AO_GROUP\" TEXT," + // 14: aoGroup
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 15: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 16: updateTime
                "\"IS_NEW_MESSAGE\" INTEGER NOT NULL );"); // 17: isNewMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AO_STUDENT_APPEAL\"";
        db.execSQL(sql);
    }

    /**
     * Binds through greenDAO's DatabaseStatement wrapper; any column change has to be repeated in
     * the SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AoStudentAppeal entity) {
        // Clearing first makes every field skipped below for being null bind as SQL NULL, rather
        // than a value left over from an earlier binding of the statement.
        stmt.clearBindings();
 
        // A null id leaves placeholder 1 unbound (NULL), which lets SQLite choose the row id;
        // updateKeyAfterInsert then copies it into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(5, reason);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(6, details);
        }
        stmt.bindLong(7, entity.getMoney());
 
        // The array is stored as one TEXT value made by stringArrayConverter; a null array is
        // stored as NULL and read back as null.
        String[] pics = entity.getPics();
        if (pics != null) {
            stmt.bindString(8, stringArrayConverter.toDatabaseValue(pics));
        }
        stmt.bindLong(9, entity.getStatus());
 
        String statusDes = entity.getStatusDes();
        if (statusDes != null) {
            stmt.bindString(10, statusDes);
        }
 
        String progressDes = entity.getProgressDes();
        if (progressDes != null) {
            stmt.bindString(11, progressDes);
        }
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(12, result);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(13, action);
        }
 
        String serviceno = entity.getServiceno();
        if (serviceno != null) {
            stmt.bindString(14, serviceno);
        }
 
        // The AoGroup is flattened to text by the converter and rebuilt from that text in
        // readEntity at cursor offset 14.
        AoGroup aoGroup = entity.getAoGroup();
        if (aoGroup != null) {
            stmt.bindString(15, aoGroupConverter.convertToDatabaseValue(aoGroup));
        }
        stmt.bindLong(16, entity.getCreateTime());
        stmt.bindLong(17, entity.getUpdateTime());
        // The boolean is stored as 1 or 0 to fit the INTEGER NOT NULL column.
        stmt.bindLong(18, entity.getIsNewMessage() ? 1L: 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, with the same indices, for the platform
     * SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AoStudentAppeal entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(5, reason);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(6, details);
        }
        stmt.bindLong(7, entity.getMoney());
 
        String[] pics = entity.getPics();
        if (pics != null) {
            stmt.bindString(8, stringArrayConverter.toDatabaseValue(pics));
        }
        stmt.bindLong(9, entity.getStatus());
 
        String statusDes = entity.getStatusDes();
        if (statusDes != null) {
            stmt.bindString(10, statusDes);
        }
 
        String progressDes = entity.getProgressDes();
        if (progressDes != null) {
            stmt.bindString(11, progressDes);
        }
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(12, result);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(13, action);
        }
 
        String serviceno = entity.getServiceno();
        if (serviceno != null) {
            stmt.bindString(14, serviceno);
        }
 
        AoGroup aoGroup = entity.getAoGroup();
        if (aoGroup != null) {
            stmt.bindString(15, aoGroupConverter.convertToDatabaseValue(aoGroup));
        }
        stmt.bindLong(16, entity.getCreateTime());
        stmt.bindLong(17, entity.getUpdateTime());
        stmt.bindLong(18, entity.getIsNewMessage() ? 1L: 0L);
    }

    /**
     * offset is the cursor column where this entity's columns begin, which need not be 0 when a
     * query returns more columns; the key is the first of them.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AoStudentAppeal readEntity(Cursor cursor, int offset) {
        // Arguments are read in ordinal order and passed positionally, so they must match the
        // order of AoStudentAppeal's all-field constructor. Each nullable column is checked with
        // isNull first, so a NULL becomes null and is not read as 0 or an empty string.
        AoStudentAppeal entity = new AoStudentAppeal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reason
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // details
            cursor.getInt(offset + 6), // money
            cursor.isNull(offset + 7) ? null : stringArrayConverter.toEntityProperty(cursor.getString(offset + 7)), // pics
            cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // statusDes
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // progressDes
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // result
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // action
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // serviceno
            cursor.isNull(offset + 14) ? null : aoGroupConverter.convertToEntityProperty(cursor.getString(offset + 14)), // aoGroup
            cursor.getLong(offset + 15), // createTime
            cursor.getLong(offset + 16), // updateTime
            cursor.getShort(offset + 17) != 0 // isNewMessage
        );
        return entity;
    }
     
    /**
     * Fills an existing entity instead of creating one, with the same column-to-field mapping as
     * the constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, AoStudentAppeal entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReason(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDetails(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMoney(cursor.getInt(offset + 6));
        entity.setPics(cursor.isNull(offset + 7) ? null : stringArrayConverter.toEntityProperty(cursor.getString(offset + 7)));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setStatusDes(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setProgressDes(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setResult(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAction(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setServiceno(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAoGroup(cursor.isNull(offset + 14) ? null : aoGroupConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        entity.setCreateTime(cursor.getLong(offset + 15));
        entity.setUpdateTime(cursor.getLong(offset + 16));
        // Any nonzero stored value reads as true; the writer only ever stores 1 or 0.
        entity.setIsNewMessage(cursor.getShort(offset + 17) != 0);
     }
    
    /**
     * Called after an insert with the row id SQLite chose; an entity inserted with a null id, for
     * example, comes back holding that new id.
     */
    @Override
    protected final Long updateKeyAfterInsert(AoStudentAppeal entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AoStudentAppeal entity) {
        // A null entity yields a null key rather than a lookup.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * An entity whose id is still null counts as not yet stored.
     */
    @Override
    public boolean hasKey(AoStudentAppeal entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true allows update and refresh calls on these entities through this DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
