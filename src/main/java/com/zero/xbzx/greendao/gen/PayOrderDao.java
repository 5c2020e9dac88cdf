/*
 * Maps PayOrder objects to rows of the PAY_ORDER SQLite table through greenDAO's AbstractDao base
 * class. Properties gives each of the 13 columns an ordinal, a Java type and a column name.
 * createTable lays the columns out in that ordinal order, the two bindValues methods write fields
 * to statement slot ordinal plus one, and the readEntity methods read cursor column offset plus
 * ordinal, so all four must keep the same order. After an insert, updateKeyAfterInsert copies the
 * new row id into databaseid, which getKey and hasKey then report.
 */
package com.zero.xbzx.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zero.xbzx.api.chat.model.entities.PayOrder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAY_ORDER".
 */
public class PayOrderDao extends AbstractDao<PayOrder, Long> {

    /**
     * Table name as written in the DDL; the quoted identifiers in createTable and dropTable repeat
     * it literally, so a rename must touch all three.
     */
    public static final String TABLENAME = "PAY_ORDER";

    /** Second names callers use for columns; outside Properties' own fields, which greenDAO reflects over (one per column). */
    public interface Aliases {
        /**
         * Holds the same Property object as Properties.isNewMessage, so a query built on Unread
         * and one built on isNewMessage name the same IS_NEW_MESSAGE column; because Properties
         * implements Aliases, Properties.Unread reaches it too.
         */
        Property Unread = Properties.isNewMessage;
        Property CreateTime = Properties.createTime;
    }

    /**
     * Properties of entity PayOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements Aliases {
        /**
         * Ordinal 0 and the only primary-key property (the true argument); its column is
         * DATABASEID, not the ID column of ordinal 1, which is a plain nullable text field.
         */
        public final static Property databaseid = new Property(0, Long.class, "databaseid", true, "DATABASEID");
        public final static Property id = new Property(1, String.class, "id", false, "ID");
        public final static Property orderId = new Property(2, String.class, "orderId", false, "ORDER_ID");
        /**
         * Primitive types map to NOT NULL columns in createTable, while the boxed Long and the
         * Strings map to nullable ones; this pairing decides which fields bindValues and
         * readEntity null-check.
         */
        public final static Property userId = new Property(3, int.class, "userId", false, "USER_ID");
        public final static Property amount = new Property(4, int.class, "amount", false, "AMOUNT");
        public final static Property type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property way = new Property(7, int.class, "way", false, "WAY");
        public final static Property remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property payer = new Property(9, String.class, "payer", false, "PAYER");
        public final static Property balance = new Property(10, long.class, "balance", false, "BALANCE");
        public final static Property createTime = new Property(11, long.class, "createTime", false, "CREATE_TIME");
        public final static Property isNewMessage = new Property(12, boolean.class, "isNewMessage", false, "IS_NEW_MESSAGE");
    }

    public PayOrderDao(DaoConfig config) {
        super(config);
    }

    public PayOrderDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed: with true the text reads CREATE TABLE IF
        // NOT EXISTS "PAY_ORDER", with false CREATE TABLE "PAY_ORDER".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATABASEID is INTEGER PRIMARY KEY, so SQLite makes it an alias of the row id; an insert
        // with it NULL gets the next id, and AUTOINCREMENT keeps ids of deleted rows from being
        // handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"PAY_ORDER\" (" + //
                "\"DATABASEID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: databaseid
                "\"ID\" TEXT," + // 1: id
                "\"ORDER_ID\" TEXT," + // 2: orderId
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"AMOUNT\" INTEGER NOT NULL ," + // 4: amount
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"WAY\" INTEGER NOT NULL ," + // 7: way
                "\"REMARK\" TEXT," + // 8: remark
                "\"PAYER\" TEXT," + // 9: payer
                "\"BALANCE\" INTEGER NOT NULL ," + // 10: balance
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 11: createTime
                "\"IS_NEW_MESSAGE\" INTEGER NOT NULL );"); // 12: isNewMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAY_ORDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PayOrder entity) {
        // Null fields below are skipped rather than bound, so clearing first is what makes a
        // skipped slot read as NULL instead of keeping a value bound for an earlier entity on the
        // same statement.
        stmt.clearBindings();
 
        Long databaseid = entity.getDatabaseid();
        if (databaseid != null) {
            // Slot index is the property ordinal plus one, since SQLite parameters count from 1; a
            // null databaseid stays unbound so the insert receives a fresh row id.
            stmt.bindLong(1, databaseid);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(3, orderId);
        }
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getAmount());
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getWay());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        String payer = entity.getPayer();
        if (payer != null) {
            stmt.bindString(10, payer);
        }
        stmt.bindLong(11, entity.getBalance());
        stmt.bindLong(12, entity.getCreateTime());
        // Booleans are written as 1 for true and 0 for false; readEntity treats any non-zero value
        // as true.
        stmt.bindLong(13, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PayOrder entity) {
        // Same slot layout as the DatabaseStatement overload above, for Android's plain statement
        // type; a column change must be made in both overloads.
        stmt.clearBindings();
 
        Long databaseid = entity.getDatabaseid();
        if (databaseid != null) {
            stmt.bindLong(1, databaseid);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(3, orderId);
        }
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getAmount());
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getWay());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        String payer = entity.getPayer();
        if (payer != null) {
            stmt.bindString(10, payer);
        }
        stmt.bindLong(11, entity.getBalance());
        stmt.bindLong(12, entity.getCreateTime());
        stmt.bindLong(13, entity.getIsNewMessage() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's block; a NULL there gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PayOrder readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, one per ordinal, and offset shifts
        // the whole block: with offset 4 the payer is read from column 13. Nullable columns are
        // checked with isNull, while the NOT NULL ones are read directly.
        PayOrder entity = new PayOrder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // databaseid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // orderId
            cursor.getInt(offset + 3), // userId
            cursor.getInt(offset + 4), // amount
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // status
            cursor.getInt(offset + 7), // way
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // payer
            cursor.getLong(offset + 10), // balance
            cursor.getLong(offset + 11), // createTime
            cursor.getShort(offset + 12) != 0 // isNewMessage
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PayOrder entity, int offset) {
        // Overwrites every field of an existing object from the same columns, in the same order as
        // the constructor form.
        entity.setDatabaseid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrderId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.getInt(offset + 3));
        entity.setAmount(cursor.getInt(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setWay(cursor.getInt(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPayer(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBalance(cursor.getLong(offset + 10));
        entity.setCreateTime(cursor.getLong(offset + 11));
        entity.setIsNewMessage(cursor.getShort(offset + 12) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PayOrder entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it makes hasKey true for this object
        // afterwards.
        entity.setDatabaseid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PayOrder entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getDatabaseid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PayOrder entity) {
        return entity.getDatabaseid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
