/*
 * Round-trips rows through the greenDAO session that GreenDaoManager opens after a user name is
 * stored. Unsent messages are read newest first and then deleted by message id. System notices are
 * then filtered by their unread flag. Each table is detached before its reads, so the results come
 * from the database rather than from cached entities.
 */
package com.zero.xbzx.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zero.xbzx.api.chat.model.UnSendMessageInfo;
import com.zero.xbzx.api.user.model.SystemNotify;
import com.zero.xbzx.greendao.gen.ChatDaoSession;
import com.zero.xbzx.greendao.gen.SystemNotifyDao;
import com.zero.xbzx.greendao.gen.UnSendMessageInfoDao;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoManagerTest {

    @Test
    public void rowsRoundTripAndAreFoundByProperty() {
        LoginPrefs.setUserName("10500000004");
        GreenDaoManager.getInstance().open();
        ChatDaoSession session = GreenDaoManager.getInstance().getDaoSession();

        // the socket's queue of unsent messages: queued, read newest first, deleted by message id once sent
        UnSendMessageInfoDao unsent = session.getUnSendMessageInfoDao();
        // A null id lets greenDAO assign the key; insertOrReplace would overwrite a row with an
        // equal key.
        unsent.insertOrReplace(new UnSendMessageInfo(null, "m1", "chatevent", "{\"a\":1}", 1000L));
        unsent.insertOrReplace(new UnSendMessageInfo(null, "m2", "chatevent", "{\"a\":2}", 2000L));
        // Clears greenDAO's identity scope so the queries below read back stored rows, not the
        // inserted objects.
        unsent.detachAll();
        // Sorting by CreateTime descending puts 2000 (m2) before 1000 (m1).
        List<UnSendMessageInfo> queued = unsent.queryBuilder().orderDesc(UnSendMessageInfoDao.Properties.CreateTime).list();
        assertEquals("m2", queued.get(0).getMessageId());
        assertEquals("{\"a\":1}", queued.get(1).getMessage());
        // The delete runs as SQL on the messageId column; loadAll then reads the database and
        // finds only m1.
        unsent.queryBuilder().where(UnSendMessageInfoDao.Properties.messageId.eq("m2")).buildDelete().executeDeleteWithoutDetachingEntities();
        assertEquals("m1", unsent.loadAll().get(0).getMessageId());
        assertEquals(1, unsent.count());

        SystemNotifyDao notices = session.getSystemNotifyDao();
        // A reference is kept because insert fills in the id, which is used for the load below.
        SystemNotify read = new SystemNotify(null, "认证结果", "已通过", 3000L, false);
        notices.insert(read);
        notices.insert(new SystemNotify(null, "认证结果", "未通过", 4000L, true));
        notices.detachAll();
        // Only the second notice was stored with true, so the list holds exactly that one.
        List<SystemNotify> unread = notices.queryBuilder().where(SystemNotifyDao.Properties.Unread.eq(true)).list();
        assertEquals(1, unread.size());
        assertEquals("未通过", unread.get(0).getMessage());
        // The first notice, stored with false, reads back false through getIsNewMessage.
        assertFalse(notices.load(read.getId()).getIsNewMessage());
    }
}
