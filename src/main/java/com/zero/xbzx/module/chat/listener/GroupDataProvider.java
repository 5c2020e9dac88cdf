/*
 * Process-wide singleton that keeps the local GreenDAO table of chat groups in step with the
 * server and reports changes to one registered ListCallback. setLoading reads the table on an io
 * thread and delivers it in display order; if the current user is not marked synced, it starts
 * syncGroupList instead. syncGroupList fetches pages one at a time, wiping ordinary rows on page
 * 1, until a page comes back empty or fails. It then marks the user synced and calls setLoading
 * again, so the fresh table reaches the callback. Pushes, new messages and removals each update
 * one row and notify the callback on the main thread.
 */
package com.zero.xbzx.module.chat.listener;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoGroupDao;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Package-private with a private constructor, so other code reaches it only through getInstance.
 */
class GroupDataProvider implements ChatCallbacks.GroupDataCallback {
    private static final GroupDataProvider INSTANCE = new GroupDataProvider();
    private AoGroupDao groupDao;
    /**
     * Non-null only while a setLoading query is in flight; setLoading uses it to refuse
     * overlapping loads.
     */
    private Disposable loadSubscription;
    /**
     * Holds the pending page request; syncGroupList disposes it before starting another, so only
     * the newest request reaches onSynced.
     */
    private Disposable syncSubscription;
    private ChatCallbacks.ListCallback<AoGroup> callback;
    /**
     * Next server page to request, counting from 1; setLoading resets it and each non-empty page
     * advances it.
     */
    private int page = 1;

    public static GroupDataProvider getInstance() {
        return INSTANCE;
    }

    private GroupDataProvider() {
        // INSTANCE is built during class initialisation, so the DAO session must already exist
        // when this class is first touched.
        groupDao = GreenDaoManager.getInstance().getDaoSession().getAoGroupDao();
    }

    @Override
    public void setGroupListener(ChatCallbacks.ListCallback<AoGroup> callback) {
        this.callback = callback;
    }

    @SuppressLint("CheckResult")
    public void syncGroupList() {
        // Dropping an unfinished request keeps two chains from both advancing page.
        if (syncSubscription != null) {
            syncSubscription.dispose();
            syncSubscription = null;
        }

        UserChatApi api = RetrofitHelper.create(UserChatApi.class);

        // The student app asks for its teacher groups and the teacher app for its student groups;
        // page is read here, when the call is made.
        syncSubscription = (AppConfig.isStudentApp() ? api.getTeacherGroupList(page) : api.getStudentGroupList(page))
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .map(this::saveGroups)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSynced, this::onSyncError);
    }

    /**
     * Runs on the io thread and returns true when the page marks the end of the list.
     */
    private Boolean saveGroups(ResultResponse<List<AoGroup>> result) throws Exception {
        // Only page 1 clears the table, so later pages add to it; teacher-invited cache rows and
        // quality-test rows survive the wipe.
        if (page == 1) {
            // 删除所有除缓存及质检群的群记录
            QueryBuilder<AoGroup> builder = groupDao.queryBuilder();
            builder.where(builder.and(AoGroupDao.Properties.isTeacherInvitedCache.notEq(true),
                                    AoGroupDao.Properties.isQualityTest.notEq(true))
                    )
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities()
                    ;
        }
        List<AoGroup> data = result.getResult();
        // A null or empty page is the end marker: pages 1 and 2 with data and page 3 empty give
        // three requests, with true returned only on the third.
        Boolean isLast = data == null || data.isEmpty();
        if (!isLast) {
            // insertOrReplace overwrites a row with the same key, so a group repeated across pages
            // is not duplicated.
            groupDao.insertOrReplaceInTx(data);
        }
        return isLast;
    }

    /**
     * Runs on the main thread after a page has been saved.
     */
    private void onSynced(Boolean last) throws Exception {
        // The finished request is cleared so the next syncGroupList has nothing to dispose.
        syncSubscription = null;
        if (last) {
            SyncStateStore.getInstance().markSynced(LoginPrefs.getUserName());
            // finishSync runs setLoading(false), which now finds the user synced and delivers the
            // table.
            finishSync();
            Logger.debug("GroupDataProvider", "同步所有分组信息完成");
        } else {
            page++;
            Logger.debugObjects("GroupDataProvider", "同步下一页分组数据==page==", page);
            // Recurses page by page; the chain ends only on an empty page or an error.
            syncGroupList();
        }
    }

    /**
     * A failed page still marks the user synced, so the next load shows whatever pages were saved
     * instead of syncing again.
     */
    private void onSyncError(Throwable t) throws Exception {
        syncSubscription = null;
        Logger.debug("GroupDataProvider", "同步分组信息失败==" + "page==" + page);
        finishSync();
    }

    /**
     * setLoading(false) leaves the synced flag alone, so the reload serves the database; it does
     * nothing while another load is running.
     */
    private void finishSync() {
        SyncStateStore.getInstance().markSynced(LoginPrefs.getUserName());
        setLoading(false);
    }

    /**
     * Reads the stored row before overwriting it, so notifyGroupPushed can tell a known group from
     * a new one; a null group changes nothing.
     */
    @Override
    public void updateGroup(final AoGroup groupInfo, boolean notifyEvaluation) {
        if(groupInfo == null){
            return;
        }
        List<AoGroup> lastInfo = groupDao.queryBuilder()
                .where(AoGroupDao.Properties.groupId.eq(groupInfo.getGroupId()))
                .limit(1)
                .list();

        // The write happens on the caller's thread, and it happens even when no callback is
        // registered.
        groupDao.insertOrReplace(groupInfo);
        if (callback != null) {
            // Notification is posted to the app handler, so the callback runs there rather than on
            // the pushing thread.
            AppInstance.getInstance().getHandler().post(()->{
                notifyGroupPushed(lastInfo, groupInfo, notifyEvaluation);
            });
        }
    }

    private void notifyGroupPushed(List<AoGroup> lastInfo, AoGroup groupInfo, boolean notifyEvaluation) {
        // A stored earlier row means the group already existed and goes to onInserted; a group not
        // stored before goes to onLoaded.
        if (lastInfo != null && !lastInfo.isEmpty()) {
            AoGroup lastGroupInfo = lastInfo.get(0);
            Logger.debugObjects("GroupDataProvider", "收到分组推送==\n",
                    "groupInfo====", groupInfo.getGroupName(), "previous groupInfo state==\n", lastGroupInfo.getStatus(), "\n",
                    "latest groupInfo==\n", groupInfo.getStatus());
            callback.onInserted(groupInfo);
        } else {
            Logger.debugObjects("GroupDataProvider", "收到分组推送==\n",
                    "插入分组信息==\n", groupInfo.getGroupName(), "\n");

            callback.onLoaded(groupInfo);
        }
        // group_changed is posted only when the caller asks, for example so chat screens can
        // refresh.
        if (notifyEvaluation) {
            Logger.debug("GroupDataProvider", "通知聊天页面分组信息变更========");
            EventBus.getInstance().post(new Event("group_changed", groupInfo));
        }
    }

    /**
     * Stores the whole batch in one transaction, then notifies through the app handler as
     * updateGroup does.
     */
    @Override
    public void onGroupsLoaded(final List<AoGroup> groupInfos, final boolean notifyEvaluation) {
        groupDao.insertOrReplaceInTx(groupInfos);
        if (callback != null) {
            AppInstance.getInstance().getHandler().post(() -> {
                dispatchGroupList(groupInfos, notifyEvaluation);
            });
        }
    }

    private void dispatchGroupList(List<AoGroup> groupInfos, boolean notifyEvaluation) {
        callback.onLoadedAll(groupInfos);
        // With notifyEvaluation, each group may get an evaluation prompt from
        // GroupEvaluationHelper and gets its own group_changed event.
        if (notifyEvaluation) {
            for (AoGroup group : groupInfos) {
                GroupEvaluationHelper.getInstance().notifyEvaluation(group);
                EventBus.getInstance().post(new Event("group_changed", group));
            }
        }
    }

    /**
     *
     * @param message 收到消息，更新分组的最新一条消息数据
     */
    @Override
    public void onMessage(AoMessage message) {
        // Messages without a group id, or for a group not in the table, change nothing.
        if(message==null|| TextUtils.isEmpty(message.getGroupId())){
            return;
        }
        List<AoGroup> groups = groupDao.queryBuilder()
                .where(AoGroupDao.Properties.groupId.eq(message.getGroupId()))
                .limit(1)
                .list();
        if(groups==null||groups.isEmpty()){
            return;
        }
        Logger.debug("GroupDataProvider", "更新分组的最新一条消息数据===");
        // A createTime of 0 is treated as unset and replaced with the current time, so the group
        // still sorts as the latest update.
        groups.get(0).setUpdateTime(message.getCreateTime()==0?System.currentTimeMillis():message.getCreateTime());
        groups.get(0).setLastMessage(message);
        // The group is saved before the callback hears about it, so a reload in between already
        // sees the new last message.
        groupDao.insertOrReplace(groups.get(0));
        if (callback != null) {
            Logger.debug("GroupDataProvider", "更新首页分组信息===");
            AppInstance.getInstance().getHandler().post(() -> {
                // The post reads the group list captured here, so the callback gets the same group
                // object that was saved.
                callback.onInserted(groups.get(0));
            });
        }
    }

    /**
     * Runs the lookup and delete on io and reports on the main thread; an empty id returns at
     * once.
     */
    @Override
    @SuppressLint("CheckResult")
    public void removeGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        ObservableOnSubscribe<AoGroup> observableOnSubscribe = (emitter) -> {
            List<AoGroup> list = groupDao.queryBuilder()
                    .where(AoGroupDao.Properties.groupId.eq(groupId))
                    .limit(1)
                    .list();
            // A missing row becomes an error that is only logged, so the callback hears nothing.
            if (list == null || list.isEmpty()) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Throwable("数据库中无此分组记录"));
                }
                return;
            }
            // Deletes every row with this id, not just the one read above.
            groupDao.queryBuilder()
                    .where(AoGroupDao.Properties.groupId.eq(groupId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            // The row read before the delete is passed on, so the callback still has the group's
            // details.
            emitter.onNext(list.get(0));
        };
        Observable.create(observableOnSubscribe).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((group) -> {
                    if (callback != null) {
                        // onUpdated is the callback used here to report the removal.
                        callback.onUpdated(group);
                        Logger.debugObjects("GroupDataProvider", "删除分组成功==", group.getGroupName());
                    }
                }, (throwable) -> {
                    Logger.debugObjects("GroupDataProvider", "删除分组信息失败==",
                            "分组id==", groupId, "\n===异常消息===", throwable.getMessage());
                });
    }

    /**
     * Loads the table on io; needSyncData true forces a full server sync before anything is shown.
     */
    @Override
    public void setLoading(boolean needSyncData) {
        // A load already in flight makes this a no-op, and a needSyncData request made meanwhile
        // is lost.
        if (loadSubscription != null) {
            return;
        }
        // Every load restarts paging, so a sync started from it begins at page 1.
        page = 1;
        loadSubscription = Observable.<List<AoGroup>>create((emitter) -> {
            if (needSyncData) {
                // Clearing the flag sends the check below to its error path, which starts a full
                // sync.
                SyncStateStore.getInstance().setSynced(LoginPrefs.getUserName(), false);
            }

            // The student app first drops teacher-invited cache rows whose expiry has passed; a
            // row expiring at 1000 is deleted when the current time is 1001.
            if(AppConfig.isStudentApp()){
                // 如果是学生端，更新缓存分组
                QueryBuilder<AoGroup> builder = groupDao.queryBuilder();
                builder.where(
                        builder.and(AoGroupDao.Properties.cacheExpireTime.lt(System.currentTimeMillis()),
                                AoGroupDao.Properties.isTeacherInvitedCache.eq(true))
                )
                .buildDelete()
                 .executeDeleteWithoutDetachingEntities()
                ;
            }

            // Display order: cache rows first, then quality-test rows, then nearer expiry, then
            // newest update; sorting descending puts true flags ahead of false.
            List<AoGroup> list = groupDao.queryBuilder()
                    .orderDesc(AoGroupDao.Properties.isTeacherInvitedCache)
                    .orderDesc(AoGroupDao.Properties.isQualityTest)
                    .orderAsc(AoGroupDao.Properties.cacheExpireTime)
                    .orderDesc(AoGroupDao.Properties.updateTime)
                    .list();
            // The sync flag, not the row count, decides: an empty table for a synced user is
            // delivered as an empty list.
            if (!SyncStateStore.getInstance().isSynced(LoginPrefs.getUserName())) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Throwable("本地库中没有数据，需要同步最新分组信息"));
                }
            } else {
                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<AoGroup> groupInfos) -> {
                    // Cleared before notifying so the callback may start another load.
                    loadSubscription = null;
                    if (callback != null) {
                        callback.onInsertedAll(groupInfos);
                    }
                }, (Throwable throwable) -> {
                    loadSubscription = null;
                    String message = throwable.getMessage();
                    // The error text is what tells "needs sync" apart from other failures, so both
                    // copies of the string must stay identical; any other error goes to onEmpty.
                    if (message.equals("本地库中没有数据，需要同步最新分组信息")) {
                        Logger.debug("GroupDataProvider", "本地数据库中没有分组信息，开始同步分组列表");
                        syncGroupList();
                    } else {
                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }
                });
    }

    @Override
    public void clearGroups() {
        // Deletes every row, including the cache and quality-test rows that a page-1 sync keeps.
        groupDao.deleteAll();
    }

    @Override
    public AoGroup getGroup(String groupId) {
        // Returns null for an empty id or no match; with several rows for one id, the newest
        // updateTime wins.
        if(TextUtils.isEmpty(groupId)){
            return null;
        }
        List<AoGroup> result = groupDao.queryBuilder()
                .where(AoGroupDao.Properties.groupId.eq(groupId))
                .orderDesc(AoGroupDao.Properties.updateTime)
                .limit(1)
                .list();
        if(result!=null&&!result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }
}
