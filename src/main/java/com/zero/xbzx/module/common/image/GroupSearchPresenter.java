/*
 * Searches locally stored groups by name. search runs a GreenDAO substring query on an io thread
 * and delivers the list to the screen on the main thread, keeping at most one query in flight
 * through searchDisposable.
 */
package com.zero.xbzx.module.common.image;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.greendao.gen.AoGroupDao;
import com.zero.xbzx.module.common.view.SearchGroupActivity2;

import java.util.List;

public class GroupSearchPresenter implements DataBinder {

    private AoGroupDao groupDao;
    private Disposable searchDisposable;


    public GroupSearchPresenter() {
        groupDao = GreenDaoManager.getInstance().getDaoSession().getAoGroupDao();
    }

    /**
     * An empty keyword returns at once and leaves any running search untouched; otherwise the
     * previous search is disposed first, so only the newest keyword's results reach the screen.
     */
    public void search(SearchGroupActivity2 context) {
        String keyword = context.getKeyword();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        searchDisposable = Observable.<List<AoGroup>>create(e -> queryGroups(keyword, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> showResults(context, list), e -> showError(context, e));
    }

    private void queryGroups(String keyword, ObservableEmitter<List<AoGroup>> e) throws Exception {
        // The keyword is wrapped in % on both sides, so "math" matches a group named "Advanced
        // math 2".
        e.onNext(groupDao.queryBuilder()
                .where(AoGroupDao.Properties.groupName.like("%" + keyword + "%"))
                .build()
                .list());
    }

    private void showResults(SearchGroupActivity2 context, List list) throws Exception {
        context.showResults(list);
        // Clearing the handle after delivery marks that no search is running.
        searchDisposable = null;
    }

    /**
     * On failure the screen gets null instead of a list.
     */
    private void showError(SearchGroupActivity2 context, Throwable e) throws Exception {
        context.showResults(null);
        searchDisposable = null;
    }

    public void cancelSearch() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
    }
}
