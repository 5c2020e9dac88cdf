/*
 * Paged list of pay orders. onCreate wires the view's pull-to-refresh and load-more gestures to
 * PurseDetailPresenter.loadPurseDetails, passing true to reload from the start and false to fetch
 * the next page, then starts the first load. Pending presenter requests are cancelled in
 * onDestroy.
 */
package com.zero.xbzx.module.messagecenter.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.messagecenter.presenter2.PurseDetailPresenter;
import com.zero.xbzx.module.messagecenter.view.TeacherPurseViewDelegate;

public class TeacherPurseActivity extends BaseActivity<TeacherPurseViewDelegate,PurseDetailPresenter> {
    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs before the first load because it creates the refresh layout and adapter
        // that the load results are written into.
        mViewDelegate.bindRefreshCallbacks(() -> refreshPurseList(), () -> loadMorePurse());
        mBinder.loadPurseDetails(mViewDelegate, true);
    }

    private void refreshPurseList() {
        mBinder.loadPurseDetails(mViewDelegate,true);
    }

    private void loadMorePurse() {
        mBinder.loadPurseDetails(mViewDelegate,false);
    }

    public PurseDetailPresenter createBinder() {
        return new PurseDetailPresenter();
    }

    @Override
    protected Class<TeacherPurseViewDelegate> getViewDelegateClass() {
        return TeacherPurseViewDelegate.class;
    }

    @Override
    protected void onDestroy() {
        // Pending loads are cancelled first, before the base class teardown runs.
        mBinder.cancelRequest();
        super.onDestroy();
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(view -> handleClick(view), new int[]{R.id.iv_navigate_icon});
    }

    private void handleClick(View view) {
        if (view.getId() == R.id.iv_navigate_icon) {
            finish();
        }
    }

}
