/*
 * Syncs one group's messages from the server into the local message table page by page, then shows
 * the stored copy in the view. bind resets to page 1 and calls loadMessages, which fetches a page
 * on an io thread and stores it with cacheMessagePage. onPageLoaded then runs on the main thread
 * and either asks for the next page or, once a page comes back empty, reads the group's rows back
 * for the view. mPageNo and mDisposable carry the state between these steps, and unbind cancels
 * the pending request.
 */
package com.zero.xbzx.parent.module.study.binder;

import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.child.ChildServiceApi;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.parent.module.study.view.StudyDetailViewDelegate;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class StudyDetailDataBinder implements DataBinder {
    private AoMessageDao mMsgDao;
    private Disposable mDisposable;
    /**
     * Grows by one after each non-empty page. cacheMessagePage reads it on the io thread to decide
     * whether to clear old rows.
     */
    private int mPageNo = 1;

    public StudyDetailDataBinder() {
        mMsgDao = GreenDaoManager.getInstance().getDaoSession().getAoMessageDao();
    }

    public void bind(AoGroup group, StudyDetailViewDelegate view) {
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            return;
        }
        mPageNo = 1;
        loadMessages(view, group.getGroupId());
    }

    private void loadMessages(final StudyDetailViewDelegate view, final String groupId) {
        // Cancels any earlier chain so that two paging loops never write the same group's rows at
        // once.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        mDisposable = RetrofitHelper.create(ChildServiceApi.class)
                .getStudyDetailMessageList(groupId, mPageNo)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .map(result -> cacheMessagePage(groupId, result))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLastPage -> onPageLoaded(view, groupId, isLastPage),
                        throwable -> onLoadError(view, groupId, throwable));
    }

    private Boolean cacheMessagePage(String groupId, ResultResponse result) throws Exception {
        // Only page 1 clears the group's stored messages, so the table ends up holding just what
        // this sync returned. Example: pages 1 and 2 have rows and page 3 is empty. Page 1 clears
        // and inserts, page 2 inserts, and page 3 returns true, which ends the loop.
        if (mPageNo == 1) {
            mMsgDao.queryBuilder()
                    .where(AoMessageDao.Properties.groupId.eq(groupId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        List messages = (List) result.getResult();
        boolean isEmpty = messages == null || messages.isEmpty();
        if (!isEmpty) {
            mMsgDao.insertOrReplaceInTx(messages);
        }
        return isEmpty;
    }

    private void onPageLoaded(StudyDetailViewDelegate view, String groupId, Boolean isLastPage) throws Exception {
        mDisposable = null;
        if (!isLastPage) {
            // 请求下一页数据
            ++mPageNo;
            Logger.debugObjects("StudyDetailDataBinder", "同步下一页分组数据==page==", mPageNo);
            loadMessages(view, groupId);
        } else {
            showCachedMessages(view, groupId);
            Logger.debug("StudyDetailDataBinder", "同步所有分组信息完成");
        }
    }

    /**
     * Errors are not shown to the user. If page 1 fails, the old cache is shown unchanged; if a
     * later page fails, only the pages stored so far are shown.
     */
    private void onLoadError(StudyDetailViewDelegate view, String groupId, Throwable ignore) throws Exception {
        mDisposable = null;
        Logger.debug("StudyDetailDataBinder", "同步分组信息失败==page==" + mPageNo);
        showCachedMessages(view, groupId);
    }

    /**
     * Messages are listed oldest first by createTime. A null view or empty id skips the query.
     */
    private void showCachedMessages(StudyDetailViewDelegate view, String groupId) {
        if (view == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        List messages = mMsgDao.queryBuilder()
                .where(AoMessageDao.Properties.groupId.eq(groupId))
                .orderAsc(AoMessageDao.Properties.createTime)
                .list();
        view.showMessages(messages);
    }

    public void unbind() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
