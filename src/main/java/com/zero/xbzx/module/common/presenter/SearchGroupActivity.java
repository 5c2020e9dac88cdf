/*
 * Search screen for groups. The view delegate builds the views and, through the callback passed in
 * onCreate, asks the activity to hand it to GroupSearchPresenter, which runs the search against
 * it. Only the cancel button is wired, and it closes the screen.
 */
package com.zero.xbzx.module.common.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.common.image.GroupSearchPresenter;
import com.zero.xbzx.module.common.view.SearchGroupActivity2;

public class SearchGroupActivity extends BaseActivity {
    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    public GroupSearchPresenter createBinder() {
        return new GroupSearchPresenter();
    }

    @Override
    protected Class<SearchGroupActivity2> getViewDelegateClass() {
        return SearchGroupActivity2.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SearchGroupActivity2) mViewDelegate).setupViews(this::attachView);
    }

    /**
     * Passes the view delegate to the presenter as the target of the search.
     */
    private void attachView() {
        ((GroupSearchPresenter) mBinder).search((SearchGroupActivity2) this.mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((SearchGroupActivity2) mViewDelegate).setClickListeners(this::handleClick, new int[]{R.id.btn_cancel});
    }

    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * The presenter's search is cancelled before the base class runs its own destroy steps.
     */
    @Override
    protected void onDestroy() {
        ((GroupSearchPresenter) mBinder).cancelSearch();
        super.onDestroy();
    }
}
