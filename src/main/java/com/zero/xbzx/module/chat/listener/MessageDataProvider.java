package com.zero.xbzx.module.chat.listener;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoMessageDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 当前分组的消息数据管理对象
 */
class MessageDataProvider implements ChatCallbacks.MessageDataSource {
    private AoMessageDao messageDao;
    private int page = 1;
    private ChatCallbacks.ListCallback<AoMessage> listener;
    private Disposable syncDisposable;
    /**
     * Single process-wide instance with one listener and one paging position, so loads and syncs
     * for different groups share this state.
     */
    private static final MessageDataProvider instance = new MessageDataProvider();
    /**
     * Each of these notice texts is kept once per group: incoming copies are dropped, and stored
     * duplicates are collapsed when the group is loaded.
     */
    private String[] noticeTexts = new String[]{"快挑一位老师来解答吧"};
    private Disposable loadDisposable;

    private MessageDataProvider() {
        messageDao = GreenDaoManager.getInstance().getDaoSession().getAoMessageDao();
    }

    public static MessageDataProvider getInstance() { return instance; }

    @Override
    public void setListener(ChatCallbacks.ListCallback<AoMessage> listener) { this.listener = listener; }

    @Override
    public void markGroupRead(String groupId) {
        if (TextUtils.isEmpty(groupId)) { return; }
        Database db = GreenDaoManager.getInstance().getDaoSession().getDatabase();
        db.execSQL("UPDATE " + messageDao.getTablename() + " SET " + AoMessageDao.Properties.isNewMessage.columnName + " =   0   WHERE " + AoMessageDao.Properties.groupId.columnName + "  =   ?", new Object[]{groupId});
    }

    @Override
    public long countUnread(String groupId) {
        if (TextUtils.isEmpty(groupId)) { return 0; }
        messageDao.detachAll();
        QueryBuilder<AoMessage> queryBuilder = messageDao.queryBuilder();
        long unreadCount = queryBuilder.where(queryBuilder.and(AoMessageDao.Properties.groupId.eq(groupId), AoMessageDao.Properties.isNewMessage.eq(true))).buildCount().count();
        return unreadCount;
    }

    @Override
    public void deleteGroupMessages(String groupId) {
        if (TextUtils.isEmpty(groupId)) { return; }
        QueryBuilder<AoMessage> messageQueryBuilder = messageDao.queryBuilder();
        // Teacher info messages and rows with issues equal to 1 survive this deletion.
        messageQueryBuilder.where(
                messageQueryBuilder.and(
                        AoMessageDao.Properties.groupId.eq(groupId),
                        AoMessageDao.Properties.type.notEq(ImContentType.TeacherInfo.code()),
                        AoMessageDao.Properties.issues.notEq(1)
                )
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * A message counts as unsent only when it is stored with send state 0; an unknown id gives
     * false.
     */
    public boolean hasUnsent(String msgId) {
        List<AoMessage> q = messageDao.queryBuilder().where(AoMessageDao.Properties.id.eq(msgId)).limit(1).build().list();
        if (q != null && !q.isEmpty()) {
            if (q.get(0).getSendState() == 0) { return true; }
        }
        return false;
    }

    public AoMessage findMessage(String msgId) {
        List<AoMessage> q = messageDao.queryBuilder().where(AoMessageDao.Properties.id.eq(msgId)).limit(1).build().list();
        if (q != null && !q.isEmpty()) {
            AoMessage tmp = q.get(0);
            if (tmp != null) { return tmp; }
        }
        return null;
    }

    @Override
    public void receiveMessage(AoMessage message) {
        if (message == null || TextUtils.isEmpty(message.getId())) { return; }
        if (isDuplicateNotice(message)) {
            return;
        }
        AoMessage mel = message;
        // Counted before saving, so r tells whether this id was already stored; after the save the
        // count would always be non-zero.
        long r = messageDao.queryBuilder().where(AoMessageDao.Properties.id.eq(mel.getId())).buildCount().count();
        saveMessage(mel);
        if (listener != null) {

            // Listener calls run on the handler's thread; dispatchMessage checks the listener
            // again because it may be cleared before the post runs.
            AppInstance.getInstance().getHandler().post(() -> {
                dispatchMessage(r, mel);
            });
        }
    }


    private void dispatchMessage(long r, AoMessage mel) {
        if (listener != null) {
            if (r != 0L) {
                listener.onInserted(mel);
            } else {
                listener.onLoaded(mel);
            }
        }
    }

    @Override
    public void receiveMessages(List<AoMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<AoMessage> melMsgs = new ArrayList<>();
        for (AoMessage message : messages) {
            AoMessage mel = message;
            // Filtered before saving, so a repeated notice is neither stored nor reported.
            if (!isDuplicateNotice(mel)) {
                melMsgs.add(mel);
            }
        }
        saveMessages(melMsgs);
        if (listener != null) {
            // onUpdatedAll is still called, with an empty list, when every message was filtered
            // out.
            AppInstance.getInstance().getHandler().post(() -> {
                notifyMessages(melMsgs);
            });
        }
    }

    private void notifyMessages(List melMsgs) {
        listener.onUpdatedAll(melMsgs);
    }

    @Override
    public void saveMessage(AoMessage message) {
        if (message == null) { return; }
        messageDao.insertOrReplace(message);
    }

    @Override
    public void saveMessages(List<AoMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        messageDao.insertOrReplaceInTx(messages);
    }

    @Override
    public AoMessage getLastMessage(String groupId) {
        if (TextUtils.isEmpty(groupId)) { return null; }
        // Newest message of the group by createTime, or null when the group has none.
        List<AoMessage> q = messageDao.queryBuilder().where(AoMessageDao.Properties.groupId.eq(groupId)).orderDesc(AoMessageDao.Properties.createTime).limit(1).list();
        if (q != null && !q.isEmpty()) {
            AoMessage tmp = q.get(0);
            if (tmp != null) { return tmp; }
        }
        return null;
    }

    @Override
    public void loadGroupMessages(AoGroup group, int subjectType) {
        if (group == null) {
            if (listener != null) { listener.onEmpty(); }
            return;
        }
        // A local load is still pending, so this call is dropped rather than queued. Both result
        // handlers clear the field.
        if (syncDisposable != null) {
            return;
        }
        // Remote paging always restarts from page 1 for a new load.
        page = 1;
        syncDisposable = Observable.create((ObservableOnSubscribe<List<AoMessage>>) e -> loadLocalMessages(group, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<AoMessage> messages) -> {
                            onLocalLoaded(messages);
                        },
                        (Throwable throwable) -> onLocalLoadError(group, subjectType, throwable)
                );
    }

    private void loadLocalMessages(AoGroup group, ObservableEmitter<List<AoMessage>> em) throws Exception {
        for (String noticeText : noticeTexts) {
            replaceNotice(group.getGroupId(), noticeText);
        }
        final List<AoMessage> list = messageDao.queryBuilder().where(
                AoMessageDao.Properties.groupId.eq(group.getGroupId())
        ).orderAsc(AoMessageDao.Properties.createTime).list();
        // Stored rows are used only after a full sync has marked the group. Otherwise the error
        // below starts a remote sync.
        boolean sync = SyncStateStore.getInstance().isSynced(group.getGroupId());
        if (sync) {
            em.onNext(list);
        } else {
            if (!em.isDisposed()) {
                // onLocalLoadError matches this text. Both strings must stay identical, or a
                // missing sync shows up as an empty list.
                em.onError(new Throwable("本地库中没有数据，需要同步最新聊天信息"));
            }
        }
    }

    private void onLocalLoaded(List<AoMessage> list) throws Exception {
        syncDisposable = null;
        if (listener != null) {
            listener.onInsertedAll(list);
            Logger.debug("MessageDataProvider", "加载数据库数据完成");
        }
    }

    private void onLocalLoadError(AoGroup group, int subType, Throwable throwable) throws Exception {
        syncDisposable = null;
        if ("本地库中没有数据，需要同步最新聊天信息".equals(throwable.getMessage())) {
            Logger.debug("MessageDataProvider", "本地数据库中没有分组信息，开始同步聊天列表");
            fetchRecords(group, subType);
        } else if (listener != null) {
            listener.onEmpty();
        }
    }

    public void fetchRecords(AoGroup group, int subjectType) {
        // Only one remote request runs at a time; a new fetch cancels the one in flight.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        Observable<ResultResponse<List<AoMessage>>> rl = null;
        switch (subjectType) {
            case 1001:
                rl = RetrofitHelper.create(UserChatApi.class)
                        .getChatMessageRecordList(group.getGroupId(), page);
                break;
            case 1002:
                rl = RetrofitHelper.create(UserChatApi.class)
                        .getTestChatMessageRecordList(group.getGroupId(), page);
                break;
        }
        // Unknown subject types end here without any listener callback.
        if (rl == null) { return; }
        loadDisposable = rl.subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .map((ResultResponse<List<AoMessage>> response) ->
                        saveResponse(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean resync) -> onPageSynced(group, subjectType, resync),
                        (Throwable throwable) -> onSyncError(group, subjectType, throwable));
    }

    private Boolean saveResponse(ResultResponse<List<AoMessage>> response) throws Exception {
        List<AoMessage> aoMessages = response.getResult();
        boolean isNull = aoMessages == null || aoMessages.isEmpty();
        if (!isNull) {
            messageDao.insertOrReplaceInTx(aoMessages);
        }
        // True when the page is null or empty, which ends the paging in onPageSynced.
        return isNull;
    }

    private void onPageSynced(AoGroup group, int subjectType, Boolean isNull) throws Exception {
        loadDisposable = null;
        // an empty page means every page has been fetched
        if (isNull) {
            // Example: pages 1 and 2 return rows and page 3 is empty. Page is 3 here, so resync
            // reloads from the database. If page 1 is already empty, resync reports onEmpty.
            SyncStateStore.getInstance().markSynced(group.getGroupId());
            resync(group, subjectType);
            Logger.debug("MessageDataProvider", "同步所有聊天信息完成");
        } else {
            page++;
            Logger.debugObjects("MessageDataProvider", "同步下一页聊天数据==page==", page);
            fetchRecords(group, subjectType);
        }
    }

    private void onSyncError(AoGroup group, int subjectType, Throwable throwable) throws Exception {
        // On a failure at page 1, the group stays unsynced and the listener gets onEmpty. On a
        // later page, the rows saved so far are marked synced and shown.
        loadDisposable = null;
        Logger.debug("MessageDataProvider", "同步分组信息失败==page==" + page);
        resync(group, subjectType);
    }

    private void resync(AoGroup group, int subjectType) {
        // Nothing was saved in this run, so there is nothing to reload locally.
        if (page == 1) {
            if (listener != null) {
                listener.onEmpty();
            }
            return;
        }
        SyncStateStore.getInstance().markSynced(group.getGroupId());
        GroupEvaluationHelper.getInstance().notifyEvaluation(group);
        Logger.debug("MessageDataProvider", "重新加载同步数据");
        // syncDisposable is already null, so this reload is not ignored. The group is now marked,
        // so it reads the database, and page goes back to 1.
        loadGroupMessages(group, subjectType);
    }


    @Override
    public void clearGroupMessages(String groupId) {
        if (TextUtils.isEmpty(groupId)) { return; }
        deleteGroupMessages(groupId);
    }

    @Override
    public void clearAll() {
        messageDao.deleteAll();
    }

    private void replaceNotice(String groupId, String text) {
        QueryBuilder<AoMessage> builder = messageDao.queryBuilder();
        builder.where(
                builder.and(
                        AoMessageDao.Properties.groupId.eq(groupId),
                        AoMessageDao.Properties.type.eq(ImContentType.Notice.code()),
                        AoMessageDao.Properties.message.eq(text)
                )
        );
        List<AoMessage> notices = builder.build().list();
        // With two or more matching notices, all are deleted and one, the last in query order, is
        // written back.
        if (notices != null && notices.size() > 1) {
            AoMessage last = notices.get(notices.size() - 1);
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
            saveMessage(last);
        }
    }

    private boolean isDuplicateNotice(AoMessage message) {
        // Only notices whose text is in noticeTexts are checked. The result is true when the same
        // group already stores that notice.
        if (message != null && message.getType() == ImContentType.Notice) {
            for (String noticeText : noticeTexts) {
                if (noticeText.equals(message.getMessage())) {
                    QueryBuilder<AoMessage> builder = messageDao.queryBuilder();
                    builder.where(
                            builder.and(
                                    AoMessageDao.Properties.groupId.eq(message.getGroupId()),
                                    AoMessageDao.Properties.type.eq(message.getType().code()),
                                    AoMessageDao.Properties.message.eq(message.getMessage())
                            )
                    );
                    return builder.buildCount().count() > 0;
                }
            }
        }
        return false;
    }
}
