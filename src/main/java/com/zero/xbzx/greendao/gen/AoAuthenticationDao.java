/*
 * Maps AoAuthentication entities to the AO_AUTHENTICATION SQLite table for greenDAO. Properties
 * fixes each column's ordinal, and that ordinal drives the rest: createTable lists columns in
 * ordinal order, bindValues binds property n at index n + 1, and the readers read property n at
 * cursor offset + n. The qualifications array is stored as one TEXT column through
 * StringArrayConverter, and isNewMessage as INTEGER 0 or 1. Adding or reordering a column means
 * changing all of these places together.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.user.model.AoAuthentication;
import com.zero.xbzx.common.db.converter.StringArrayConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AO_AUTHENTICATION".
 */
public class AoAuthenticationDao extends AbstractDao<AoAuthentication, Long> {

    public static final String TABLENAME = "AO_AUTHENTICATION";
    /**
     * Turns the qualifications array into one TEXT value and back. It is used by both bindValues
     * overloads and both readEntity methods, so the stored format is whatever this converter
     * produces.
     */
    private final StringArrayConverter stringListConverter = new StringArrayConverter();

    /** Second names callers use for columns; outside Properties' own fields, which greenDAO reflects over (one per column). */
    public interface Aliases {
        /**
         * Same Property instance as isNewMessage, so a QueryBuilder condition on Unread filters on
         * IS_NEW_MESSAGE. Because Properties implements Aliases, it is also reachable as
         * Properties.Unread.
         */
        Property Unread = Properties.isNewMessage;
    }

    /**
     * Properties of entity AoAuthentication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements Aliases {
        /**
         * The first argument is the ordinal, used as the cursor offset and, plus one, as the bind
         * index. id is the only primary key and maps to column _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property idType = new Property(2, String.class, "idType", false, "ID_TYPE");
        public final static Property realname = new Property(3, String.class, "realname", false, "REALNAME");
        public final static Property idNumber = new Property(4, String.class, "idNumber", false, "ID_NUMBER");
        public final static Property idPicture = new Property(5, String.class, "idPicture", false, "ID_PICTURE");
        public final static Property qualification = new Property(6, String.class, "qualification", false, "QUALIFICATION");
        public final static Property qualifications = new Property(7, String.class, "qualifications", false, "QUALIFICATIONS");
        /**
         * Primitive-typed properties (status, updateTime and isNewMessage) have NOT NULL columns
         * and are always bound, never skipped as null.
         */
        public final static Property status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property result = new Property(9, String.class, "result", false, "RESULT");
        public final static Property updateTime = new Property(10, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property title = new Property(11, String.class, "title", false, "TITLE");
        public final static Property description = new Property(12, String.class, "description", false, "DESCRIPTION");
        /**
         * At ordinal 13, this is bound at index 14 as 1 or 0 and read back at offset + 13 with
         * getShort != 0.
         */
        public final static Property isNewMessage = new Property(13, boolean.class, "isNewMessage", false, "IS_NEW_MESSAGE");
    }


    public AoAuthenticationDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, so an existing table is
        // left alone. With false, an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id lets SQLite assign ids that are not reused after deletes. Entities
        // inserted with a null id get one, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"AO_AUTHENTICATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"ID_TYPE\" TEXT," + // 2: idType
                "\"REALNAME\" TEXT," + // 3: realname
                "\"ID_NUMBER\" TEXT," + // 4: idNumber
                "\"ID_PICTURE\" TEXT," + // 5: idPicture
                "\"QUALIFICATION\" TEXT," + // 6: qualification
                "\"QUALIFICATIONS\" TEXT," + // 7: qualifications
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"RESULT\" TEXT," + // 9: result
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 10: updateTime
                "\"TITLE\" TEXT," + // 11: title
                "\"DESCRIPTION\" TEXT," + // 12: description
                "\"IS_NEW_MESSAGE\" INTEGER NOT NULL );"); // 13: isNewMessage
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AO_AUTHENTICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AoAuthentication entity) {
        // Statements are reused across entities, so bindings are cleared first. A null field is
        // then left unbound and written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which makes SQLite pick the next AUTOINCREMENT
            // value on insert.
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String idType = entity.getIdType();
        if (idType != null) {
            stmt.bindString(3, idType);
        }

        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(4, realname);
        }

        String idNumber = entity.getIdNumber();
        if (idNumber != null) {
            stmt.bindString(5, idNumber);
        }

        String idPicture = entity.getIdPicture();
        if (idPicture != null) {
            stmt.bindString(6, idPicture);
        }

        String qualification = entity.getQualification();
        if (qualification != null) {
            stmt.bindString(7, qualification);
        }

        String[] qualifications = entity.getQualifications();
        if (qualifications != null) {
            // Bound only when non-null; an empty array still goes through the converter.
            stmt.bindString(8, stringListConverter.toDatabaseValue(qualifications));
        }
        stmt.bindLong(9, entity.getStatus());

        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(10, result);
        }
        stmt.bindLong(11, entity.getUpdateTime());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }
        // Boolean is stored as 1L for true and 0L for false.
        stmt.bindLong(14, entity.getIsNewMessage() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AoAuthentication entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String idType = entity.getIdType();
        if (idType != null) {
            stmt.bindString(3, idType);
        }

        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(4, realname);
        }

        String idNumber = entity.getIdNumber();
        if (idNumber != null) {
            stmt.bindString(5, idNumber);
        }

        String idPicture = entity.getIdPicture();
        if (idPicture != null) {
            stmt.bindString(6, idPicture);
        }

        String qualification = entity.getQualification();
        if (qualification != null) {
            stmt.bindString(7, qualification);
        }

        String[] qualifications = entity.getQualifications();
        if (qualifications != null) {
            stmt.bindString(8, stringListConverter.toDatabaseValue(qualifications));
        }
        stmt.bindLong(9, entity.getStatus());

        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(10, result);
        }
        stmt.bindLong(11, entity.getUpdateTime());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }
        stmt.bindLong(14, entity.getIsNewMessage() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, so greenDAO can read it from a cursor with other
        // columns first; for example, offset 5 reads _id from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AoAuthentication readEntity(Cursor cursor, int offset) {
        // Argument order must match the AoAuthentication constructor. Nullable columns are checked
        // with isNull so that NULL becomes null, while status, updateTime and isNewMessage are
        // read directly.
        AoAuthentication entity = new AoAuthentication( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // idType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // idNumber
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // idPicture
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // qualification
                cursor.isNull(offset + 7) ? null : stringListConverter.toEntityProperty(cursor.getString(offset + 7)), // qualifications
                cursor.getInt(offset + 8), // status
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // result
                cursor.getLong(offset + 10), // updateTime
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // title
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // description
                cursor.getShort(offset + 13) != 0 // isNewMessage
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AoAuthentication entity, int offset) {
        // Fills an existing entity in place, as when greenDAO refreshes an instance, using the
        // same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIdType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRealname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIdNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIdPicture(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQualification(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setQualifications(cursor.isNull(offset + 7) ? null : stringListConverter.toEntityProperty(cursor.getString(offset + 7)));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setResult(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdateTime(cursor.getLong(offset + 10));
        entity.setTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDescription(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsNewMessage(cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(AoAuthentication entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite rowId equals _id, so the generated id is
        // written back into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AoAuthentication entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AoAuthentication entity) {
        // True once an id is set, for example after updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities of this type.
        return true;
    }

}
