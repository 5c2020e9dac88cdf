/*
 * Test-record list screen built on TutorTestRecordDataBinder and the TutorTestRecordView view.
 * Every load goes through loadRecords, and its boolean picks the page. onResume and refreshRecords
 * pass true, for the first page; loadMoreRecords passes false, for the next page. onCreate gives
 * the view the refresh and load-more callbacks, and the back icon is the only click handled.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.usercenter.databind.TutorTestRecordDataBinder;
import com.zero.xbzx.module.usercenter.view.TutorTestRecordView;

/**
 * Test records in one paged list: a pull or a resume reloads the first page, and load-more
 * fetches the next one.
 */
public class TutorTestRecordActivity extends BaseActivity {

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public TutorTestRecordDataBinder createDataBinder() {
        return new TutorTestRecordDataBinder();
    }

    @Override
    protected Class<TutorTestRecordView> getViewDelegateClass() {
        return TutorTestRecordView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TutorTestRecordView) mViewDelegate).initView(this::refreshRecords, this::loadMoreRecords);
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate means the first page loads on the first visit and
        // again on every return to this screen.
        super.onResume();
        ((TutorTestRecordDataBinder) mBinder).loadRecords((TutorTestRecordView) mViewDelegate, true);
    }

    @Override
    protected void bindEventListener() {
        ((TutorTestRecordView) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon});
    }

    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        }
    }

    private void refreshRecords() {
        ((TutorTestRecordDataBinder) mBinder).loadRecords((TutorTestRecordView) mViewDelegate, true);
    }

    /**
     * false asks loadRecords to continue past the pages already loaded instead of starting over.
     */
    private void loadMoreRecords() {
        ((TutorTestRecordDataBinder) mBinder).loadRecords((TutorTestRecordView) mViewDelegate, false);
    }


}
