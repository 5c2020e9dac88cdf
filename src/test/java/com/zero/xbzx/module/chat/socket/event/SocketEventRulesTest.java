/*
 * Feeds hand-built JSON messages and invitations to the event handlers under the asking app's
 * configuration, then checks the message table and the group cache. The static helpers msg, kept
 * and invite are package-visible and are also used by NoticeEventsTest, so both test classes
 * depend on their field names and fixed values.
 */
package com.zero.xbzx.module.chat.socket.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which socket messages the asking app keeps; it caches no invitation (the answering app's rules: NoticeEventsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class SocketEventRulesTest {

    /**
     * Every message goes to group G112; only type, orderNum and text vary, and those are the
     * fields the keep rule judges.
     */
    static JSONObject msg(String id, int type, int orderNum, String text) throws Exception {
        return new JSONObject().put("id", id).put("groupId", "G112").put("type", type).put("orderNum", orderNum).put("message", text);
    }

    /**
     * Counts rows in the message table with this id, so the result is true whenever at least one
     * row matches, duplicates included.
     */
    static boolean kept(String id) {
        return GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().queryBuilder().where(AoMessageDao.Properties.id.eq(id)).count() > 0;
    }

    @Test
    public void visibleByTypeOrByTheOtherSidesOrderNum() throws Exception {
        MessageEventHandler h = new MessageEventHandler();
        h.onEvent("messageevent", null, msg("v1", 0, 2, "老师说"));      // from the answerer: shown to the asker
        h.onEvent("messageevent", null, msg("v2", 0, 1, "自己的"));      // the asker's own side: hidden
        h.onEvent("messageevent", null, msg("v3", 0, 0, "隐藏"));
        h.onEvent("messageevent", null, msg("v4", 8, 0, "系统提示"));    // Notice: always shown
        h.onEvent("messageevent", null, msg("v5", 1, 2, ""));          // a picture with empty text
        // A batch is judged message by message: v6, from the other side with empty text, is kept;
        // v7, from the asker's own side, is dropped; v8, of type 6, is kept even though its
        // orderNum is 0.
        h.onEvent("batchevent", null, new JSONArray().put(msg("v6", 0, 2, "")).put(msg("v7", 0, 1, "x")).put(msg("v8", 6, 0, "已解决")));
        assertTrue(kept("v1") && kept("v4") && kept("v5") && kept("v6") && kept("v8"));
        assertFalse(kept("v2") || kept("v3") || kept("v7"));
    }

    /**
     * The age is subtracted from the current time to give createTime, while updateTime is now, so
     * the caller sets how old the invitation looks; status 0 and an answerId of "A" plus the id
     * are fixed.
     */
    static JSONObject invite(String id, long age) throws Exception {
        return new JSONObject().put("groupId", id).put("answerId", "A" + id).put("status", 0)
                .put("createTime", System.currentTimeMillis() - age).put("updateTime", System.currentTimeMillis());
    }

    @Test
    public void theAskerCachesNoInvitation() throws Exception {
        GroupEventHandler h = new GroupEventHandler();
        h.onEvent("inviteevent", null, invite("I0", 60_000));
        // The invitation is one minute old, an age the answering app would cache, yet the asking
        // app must leave it out of the group cache.
        assertNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I0"));
    }
}
