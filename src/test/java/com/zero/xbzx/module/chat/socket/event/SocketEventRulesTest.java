package com.zero.xbzx.module.chat.socket.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.app.ParentAppConfig;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which socket messages the app keeps, and the answerer's 3-minute invitation window. */
@RunWith(RobolectricTestRunner.class)
public class SocketEventRulesTest {
    /** The answerer build ("student app") differs from the parent/asker build in these two flags. */
    static void answererBuild() {
        AppConfig.setConfig(new ParentAppConfig() {
            public boolean isStudentApp() {
                return true;
            }

            public boolean isParentApp() {
                return false;
            }
        });
    }

    @After
    public void restore() {
        AppConfig.setConfig(new ParentAppConfig());
    }

    private static JSONObject msg(String id, int type, int orderNum, String text) throws Exception {
        return new JSONObject().put("id", id).put("groupId", "G112").put("type", type).put("orderNum", orderNum).put("message", text);
    }

    private static boolean kept(String id) {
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
        h.onEvent("batchevent", null, new JSONArray().put(msg("v6", 0, 2, "")).put(msg("v7", 0, 1, "x")).put(msg("v8", 6, 0, "已解决")));
        assertTrue(kept("v1") && kept("v4") && kept("v5") && kept("v6") && kept("v8"));
        assertFalse(kept("v2") || kept("v3") || kept("v7"));

        answererBuild();
        h.onEvent("messageevent", null, msg("v9", 0, 1, "学生说"));
        h.onEvent("messageevent", null, msg("v10", 0, 2, "自己的"));
        assertTrue(kept("v9"));
        assertFalse(kept("v10"));
    }

    private static JSONObject invite(String id, long age) throws Exception {
        return new JSONObject().put("groupId", id).put("answerId", "A" + id).put("status", 0)
                .put("createTime", System.currentTimeMillis() - age).put("updateTime", System.currentTimeMillis());
    }

    @Test
    public void invitationsAreCachedOnlyWithinThreeMinutesAndOnlyByTheAnswerer() throws Exception {
        GroupEventHandler h = new GroupEventHandler();
        h.onEvent("inviteevent", null, invite("I0", 60_000));
        assertNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I0"));

        answererBuild();
        h.onEvent("inviteevent", null, invite("I1", 60_000));
        h.onEvent("robevent", null, invite("I2", 170_000));
        h.onEvent("inviteevent", null, invite("I3", 181_000));
        h.onEvent("robevent", null, invite("I4", 240_000));
        AoGroup fresh = ChatMessageManager.getInstance().getGroupCache().getGroup("I1");
        assertNotNull(fresh);
        assertTrue(fresh.getIsTeacherInvitedCache());
        assertEquals(fresh.getCreateTime() + 180_000, fresh.getCacheExpireTime());
        assertNotNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I2"));
        assertNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I3"));
        assertNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I4"));
    }
}
