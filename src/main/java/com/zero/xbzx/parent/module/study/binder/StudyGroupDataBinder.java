package com.zero.xbzx.parent.module.study.binder;

import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.child.ChildServiceApi;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoGroupDao;
import com.zero.xbzx.parent.module.study.view.StudyFragment2;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class StudyGroupDataBinder implements DataBinder {
    private Disposable mDisposable;
    private int mPageNo = 1;
    private final AoGroupDao mGroupDao;

    public StudyGroupDataBinder() {
        mGroupDao = GreenDaoManager.getInstance().getDaoSession().getAoGroupDao();
    }

    public void bind(BindingChild bindingChild, StudyFragment2 view) {
        // A null child is treated like an empty name: the view shows its empty state and no
        // request is made.
        String childName = bindingChild == null ? "" : bindingChild.getChildname();
        if (TextUtils.isEmpty(childName)) {
            view.showEmptyState();
            return;
        }
        mPageNo = 1;
        loadGroups(view, childName);
    }

    private void loadGroups(final StudyFragment2 view, final String childName) {
        // Cancels an earlier sync, for example one from a quick second refresh, so that only one
        // paging chain writes to the table.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        mDisposable = RetrofitHelper.create(ChildServiceApi.class)
                .getStudyGroupList(childName, mPageNo)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .map(result -> cacheGroupPage(childName, result))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLastPage -> onPageLoaded(view, childName, isLastPage),
                        throwable -> onLoadError(view, childName, throwable));
    }

    /**
     * Groups are tied to the child through the username column. Page 1 deletes that child's stored
     * groups before inserting, while later pages only add. Returns true for a null or empty page,
     * which ends paging.
     */
    private Boolean cacheGroupPage(String childName, ResultResponse result) throws Exception {
        if (mPageNo == 1) {
            mGroupDao.queryBuilder()
                    .where(AoGroupDao.Properties.username.eq(childName))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        List<AoGroup> groups = (List<AoGroup>) result.getResult();
        boolean isEmpty = groups == null || groups.isEmpty();
        if (!isEmpty) {
            mGroupDao.insertOrReplaceInTx(groups);
        }
        return isEmpty;
    }

    private void onPageLoaded(StudyFragment2 view, String childName, Boolean isLastPage) throws Exception {
        mDisposable = null;
        // Example with two full pages: mPageNo goes 1, 2, 3. Page 3 returns true, so the stored
        // groups are shown.
        if (!isLastPage) {
            // 请求下一页数据
            ++mPageNo;
            Logger.debugObjects("StudyDataBinder", "同步下一页分组数据==page==", mPageNo);
            loadGroups(view, childName);
        } else {
            showCachedGroups(view, childName);
            Logger.debug("StudyDataBinder", "同步所有分组信息完成");
        }
    }

    /**
     * A request failure on page 1 happens before the table is cleared, so the old groups stay.
     * After that, only the pages stored so far appear.
     */
    private void onLoadError(StudyFragment2 view, String childName, Throwable ignore) throws Exception {
        mDisposable = null;
        Logger.debug("StudyDataBinder", "同步分组信息失败==page==" + mPageNo);
        showCachedGroups(view, childName);
    }

    private void showCachedGroups(StudyFragment2 view, String childName) {
        // An empty name shows the empty state, but the query still runs and showGroups still
        // receives its result.
        if (TextUtils.isEmpty(childName) && view != null) {
            view.showEmptyState();
        }
        // Newest groups come first by updateTime.
        List<AoGroup> groups = mGroupDao.queryBuilder()
                .where(AoGroupDao.Properties.username.eq(childName))
                .orderDesc(AoGroupDao.Properties.updateTime)
                .list();
        if (view != null) {
            view.showGroups(groups);
        }
    }

    public void unbind() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
