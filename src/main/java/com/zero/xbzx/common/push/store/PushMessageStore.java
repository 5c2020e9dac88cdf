/*
 * Shared by both push receivers. saveIfAbsent records a newsId in the greenDAO PushMessageInfo
 * table and tells the caller whether the id was new, and dispatch forwards an envelope to
 * PushCenter. Callers dispatch only on false, so the table decides which notifications were
 * already delivered.
 */
package com.zero.xbzx.common.push.store;

import android.text.TextUtils;

import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushCenter;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.common.push.core.message.PushPayload;
import com.zero.xbzx.common.push.data.entity.PushMessageInfo;
import com.zero.xbzx.greendao.gen.PushMessageInfoDao;

public class PushMessageStore {

    /**
     * name and type pass unchanged to PushCenter.
     */
    public static void dispatch(String name, String type, PushEnvelope<?> envelope) {
        PushCenter.getInstance().dispatch(name, type, envelope);
    }

    /**
     * 保存消息通知到数据库
     *
     * @param newsId      消息中携带的id
     * @param pushMessage 要保存的消息
     * @return 如果id为空或数据库中存在该id的消息 则返回true 否则返回false
     */
    public static boolean saveIfAbsent(String newsId, PushPayload pushMessage) {
        // A null or empty id counts as already saved, so callers skip dispatch.
        if (TextUtils.isEmpty(newsId)) return true;
        PushMessageInfoDao pushMessageInfoDao = GreenDaoManager.getInstance().getDaoSession().getPushMessageInfoDao();
        // Counts matching rows rather than loading them.
        boolean hasSave = pushMessageInfoDao
                .queryBuilder()
                .where(PushMessageInfoDao.Properties.newsId.eq(newsId))
                .buildCount().count() > 0;
        if (hasSave) return true;
        // With a null payload nothing is written, yet false is still returned. The caller then
        // treats the id as new and dispatches it, and a later call with the same id again finds no
        // row.
        if (pushMessage != null) {
            PushMessageInfo pushMessageInfo = new PushMessageInfo();
            pushMessageInfo.setNewsId(newsId);
            // The whole payload is stored as Gson JSON, so any field Gson serializes, such as
            // GePushMessage's taskId, goes into messageJson.
            pushMessageInfo.setMessageJson(GsonCreator.getGson().toJson(pushMessage));
            pushMessageInfoDao.insertOrReplace(pushMessageInfo);
        }
        return false;
    }
}
