/*
 * Ties the sixteen chat DAO classes to one database at schema version 10. The static
 * createAllTables and dropAllTables run each DAO's table statement in the same fixed order. The
 * constructor registers each DAO class, so the base class holds one config per class in
 * daoConfigMap, and newSession hands that map to a ChatDaoSession. ChatOpenHelper opens the
 * database file with the same version number and builds every table when the file is first
 * created.
 */
package com.zero.xbzx.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/
public class ChatDaoMaster extends AbstractDaoMaster {
    /**
     * Used both by the master and by the open helper; Android's SQLiteOpenHelper compares it with
     * the version stored in the database file to choose between creating the tables and upgrading
     * them.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true each statement becomes CREATE TABLE IF NOT EXISTS, so running this
        // on a database that already has some tables only adds the absent ones; with false, any
        // existing table makes the SQL fail.
        PushMessageInfoDao.createTable(db, ifNotExists);
        NewMessageInfoDao.createTable(db, ifNotExists);
        AoStudentAppealDao.createTable(db, ifNotExists);
        PicInfoDao.createTable(db, ifNotExists);
        AoGroupDao.createTable(db, ifNotExists);
        AudioInfoDao.createTable(db, ifNotExists);
        PayOrderDao.createTable(db, ifNotExists);
        VideoInfoDao.createTable(db, ifNotExists);
        IMDataSyncStateDao.createTable(db, ifNotExists);
        AoMessageDao.createTable(db, ifNotExists);
        UnSendMessageInfoDao.createTable(db, ifNotExists);
        AoTeacherCertificationDao.createTable(db, ifNotExists);
        AoAuthenticationDao.createTable(db, ifNotExists);
        SystemNotifyDao.createTable(db, ifNotExists);
        SubjectAbilityDao.createTable(db, ifNotExists);
        AvatarInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes the SQL fail; pass true
        // when the current state of the database is unknown.
        PushMessageInfoDao.dropTable(db, ifExists);
        NewMessageInfoDao.dropTable(db, ifExists);
        AoStudentAppealDao.dropTable(db, ifExists);
        PicInfoDao.dropTable(db, ifExists);
        AoGroupDao.dropTable(db, ifExists);
        AudioInfoDao.dropTable(db, ifExists);
        PayOrderDao.dropTable(db, ifExists);
        VideoInfoDao.dropTable(db, ifExists);
        IMDataSyncStateDao.dropTable(db, ifExists);
        AoMessageDao.dropTable(db, ifExists);
        UnSendMessageInfoDao.dropTable(db, ifExists);
        AoTeacherCertificationDao.dropTable(db, ifExists);
        AoAuthenticationDao.dropTable(db, ifExists);
        SystemNotifyDao.dropTable(db, ifExists);
        SubjectAbilityDao.dropTable(db, ifExists);
        AvatarInfoDao.dropTable(db, ifExists);
    }
    
    public ChatDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO class must be registered here, because ChatDaoSession looks up each config in
        // daoConfigMap and would get null for a class that was never registered.
        registerDaoClass(PushMessageInfoDao.class);
        registerDaoClass(NewMessageInfoDao.class);
        registerDaoClass(AoStudentAppealDao.class);
        registerDaoClass(PicInfoDao.class);
        registerDaoClass(AoGroupDao.class);
        registerDaoClass(AudioInfoDao.class);
        registerDaoClass(PayOrderDao.class);
        registerDaoClass(VideoInfoDao.class);
        registerDaoClass(IMDataSyncStateDao.class);
        registerDaoClass(AoMessageDao.class);
        registerDaoClass(UnSendMessageInfoDao.class);
        registerDaoClass(AoTeacherCertificationDao.class);
        registerDaoClass(AoAuthenticationDao.class);
        registerDaoClass(SystemNotifyDao.class);
        registerDaoClass(SubjectAbilityDao.class);
        registerDaoClass(AvatarInfoDao.class);
    }
    
    public ChatDaoSession newSession() {
        // Session scope keeps one cached entity object per key for the life of the session, so
        // repeated loads of the same row return the same instance.
        return new ChatDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public ChatDaoSession newSession(IdentityScopeType type) {
        return new ChatDaoSession(db, type, daoConfigMap);
    }
    
    public static abstract class ChatOpenHelper extends DatabaseOpenHelper {
        public ChatOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only on a new database file, where no
            // table exists yet.
            createAllTables(db, false);
        }
    }
    
}
