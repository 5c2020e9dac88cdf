/*
 * Keeps a per-user avatar URL cache in a local greenDAO table and refreshes it from the user-info
 * service. getLocalAvatar only reads the table. syncAvatar starts a background query whose map
 * step, saveRemoteAvatar, writes a changed URL, and then onSyncSuccess or onSyncError ends the
 * sync. The syncingUsers list is shared by these steps under this object's monitor and stops a
 * second request for a user whose sync is still pending. Listeners learn of a stored change
 * through the "avatar_sync_finish" event, which carries the user id.
 */
package com.zero.xbzx.module.usercenter.avatar;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.chat.model.entities.SysUser;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.api.user.model.AvatarInfo;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.greendao.gen.AvatarInfoDao;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AvatarProvider {

    /**
     * 异步同步用户头像的队列
     */
    private volatile List<String> syncingUsers;

    private static final AvatarProvider INSTANCE = new AvatarProvider();

    private AvatarInfoDao avatarInfoDao;

    private AvatarProvider() {
        // Holds the ids of users whose remote query has started but not yet finished; syncAvatar
        // adds to it and the two callbacks remove from it, each while holding this object's lock.
        syncingUsers = new ArrayList<>();
        avatarInfoDao = GreenDaoManager.getInstance().getDaoSession().getAvatarInfoDao();
    }

    public static AvatarProvider getInstance() {
        return INSTANCE;
    }

    /**
     * 获取本地的头像地址
     * <p>Warning!!!! 可能会返回空字符串，表示没有头像</p>
     * @param userId 用户名称
     * @return 返回头像地址
     */
    public String getLocalAvatar(String userId) {
        if (TextUtils.isEmpty(userId)) {
            Logger.debug("AvatarProvider", "传入用户名为空，获取头像失败");
            return "";
        }
        Logger.debugObjects("AvatarProvider", "获取===", userId, "头像");
        // At most one row is read. An empty result, like an empty id, yields an empty string, so
        // callers can tell there is no cached avatar.
        List<AvatarInfo> infoList = avatarInfoDao.queryBuilder()
                .where(AvatarInfoDao.Properties.userIdColumn.eq(userId)).limit(1).build().list();
        if (infoList != null && ! infoList.isEmpty()) {
            Logger.debugObjects("AvatarProvider", "本地库中===", userId, "===头像为===",
                    infoList.get(0).getUserAvatar());
            return infoList.get(0).getUserAvatar();
        } else {
            Logger.debugObjects("AvatarProvider", "本地库中没有===", userId, "==头像信息===");
            return "";
        }
    }

    /**
     * 同步头像
     * @param userId 用户名
     */
    @SuppressLint("CheckResult")
    public synchronized void syncAvatar(String userId) {
        if (TextUtils.isEmpty(userId)) {
            Logger.debug("AvatarProvider", "同步头像的用户名为空不需要同步头像===");
            return;
        }
        // A user already in the list is skipped, so repeated calls while a request is pending send
        // one request. The id is removed in either callback, and after that a new sync is allowed.
        if (syncingUsers.contains(userId)) {
            Logger.debugObjects("AvatarProvider", userId, "===头像正在同步中===");
            return;
        }
        // The query is subscribed on the io scheduler, so this method returns without waiting. An
        // exception from the request or from saveRemoteAvatar goes to onSyncError, and the boolean
        // it returns goes to onSyncSuccess.
        Logger.debugObjects("AvatarProvider", "开始同步===", userId, "===头像===");
        // 添加到队列中
        syncingUsers.add(userId);
        // 开始异步获取
        RetrofitHelper.create(UserInfoApi.class)
                .queryUserInfo(userId)
                .subscribeOn(Schedulers.io())
                .map(resultResponse -> saveRemoteAvatar(userId, resultResponse))
                .subscribe(aBoolean -> onSyncSuccess(userId, aBoolean),
                        throwable -> onSyncError(userId, throwable));
    }

    /**
     * 保存远端获取的头像信息
     *
     * @param userId   用户名
     * @param response response
     * @throws Exception exception
     */
    private Boolean saveRemoteAvatar(String userId, ResultResponse response)
            throws Exception {
        // The stored URL is read first so the remote one is written only when it differs. With no
        // row, myAvatar stays null and any non-empty remote URL counts as new.
        List<AvatarInfo> infoList = avatarInfoDao.queryBuilder()
                .where(AvatarInfoDao.Properties.userIdColumn.eq(userId)).limit(1).build().list();
        String myAvatar = null;
        if (infoList != null && !infoList.isEmpty()) {
            myAvatar = infoList.get(0).getUserAvatar();
        }
        JsonObject result = (JsonObject) response.getResult();
        // The Gson object is parsed again with org.json to get its "sysUser" member. If that
        // member is absent, getJSONObject throws and the sync ends in onSyncError.
        JSONObject jsonObject = new JSONObject(result.toString());
        SysUser user = GsonCreator.getGson().fromJson(
                jsonObject.getJSONObject("sysUser").toString(), SysUser.class);
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            String avatarUrl = user.getAvatar();
            Logger.debugObjects("AvatarProvider", userId, "当前头像地址为===", avatarUrl);
            // 如果跟本地的不一样，需要保存到本地库操作
            if (!avatarUrl.equals(myAvatar)) {
                // For example, a stored "a.png" and a remote "b.png" replace the row and return
                // true. A remote "a.png", or an empty remote avatar, returns false and leaves the
                // row as it is.
                AvatarInfo info = new AvatarInfo();
                info.setUserId(userId);
                info.setUserAvatar(user.getAvatar());
                avatarInfoDao.insertOrReplace(info);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 同步头像成功
     *
     * @param userId   用户名
     * @param aBoolean 是否需要刷新
     * @throws Exception 异常
     */
    private void onSyncSuccess(String userId, Boolean aBoolean) throws Exception {
        synchronized (this) {
            syncingUsers.remove(userId);
        }
        // Only a true result, meaning a new URL was stored, posts the event; an unchanged URL is
        // just logged.
        if (aBoolean) {
            Logger.debugObjects("AvatarProvider", "同步", userId, "头像地址成功，已更新到最新===");
            EventBus.getInstance().post(new Event("avatar_sync_finish", userId));
        } else {
            Logger.debugObjects("AvatarProvider", "同步", userId, "头像地址成功，本地头像没有发生变化===");
        }
    }

    private void onSyncError(String userId, Throwable throwable) throws Exception {
        synchronized (this) {
            syncingUsers.remove(userId);
        }
        Logger.debugObjects("AvatarProvider", "同步", userId, "头像地址失败==", throwable.getMessage());
    }

}
