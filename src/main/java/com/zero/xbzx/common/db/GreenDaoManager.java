package com.zero.xbzx.common.db;

import android.content.Context;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.greendao.gen.ChatDaoMaster;
import com.zero.xbzx.greendao.gen.ChatDaoSession;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import org.greenrobot.greendao.database.Database;

/**
 * Holds the chat database session. Every account has its own database file; open() switches to the
 * file of the account now signed in, and getDaoSession() opens it on first use. A session handed
 * out earlier stays usable (its database is not closed) but keeps pointing at the old file.
 */
public class GreenDaoManager {
    private static final GreenDaoManager instance = new GreenDaoManager();

    private ChatDaoSession daoSession;
    private String databaseName;

    private GreenDaoManager() {
    }

    public static GreenDaoManager getInstance() {
        return instance;
    }

    public synchronized void open() {
        String name = currentDatabaseName();
        if (daoSession != null && name.equals(databaseName)) {
            return;
        }
        Context context = AppInstance.getInstance().getContext();
        Database db = new OpenHelper(context, name).getWritableDb();
        daoSession = new ChatDaoMaster(db).newSession();
        databaseName = name;
    }

    public synchronized ChatDaoSession getDaoSession() {
        if (daoSession == null) {
            open();
        }
        return daoSession;
    }

    /**
     * "chat_<account>.db", with "guest" when nobody is signed in and any character other than a
     * letter, digit or underscore replaced.
     */
    private static String currentDatabaseName() {
        String user = LoginPrefs.getUserName();
        if (user == null || user.isEmpty()) {
            user = "guest";
        }
        return "chat_" + user.replaceAll("[^A-Za-z0-9_]", "_") + ".db";
    }

    /**
     * A schema upgrade drops and recreates every table, so stored rows are lost.
     */
    private static class OpenHelper extends ChatDaoMaster.ChatOpenHelper {
        OpenHelper(Context context, String name) {
            super(context, name, null);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            ChatDaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
