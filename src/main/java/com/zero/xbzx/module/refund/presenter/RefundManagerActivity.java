/*
 * Shows a paged list of refund entries, fetched by RefundManagerPresenter into the
 * RefundManagerActivity2 delegate. The delegate gets two callbacks: one reloads with the flag
 * true, the other with false, and both hand the binder the delegate itself. onResume also reloads
 * with true, so the list is fetched again each time the screen comes back to the foreground.
 * onDestroy cancels any pending request.
 */
package com.zero.xbzx.module.refund.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.refund.appeal.RefundManagerActivity2;
import com.zero.xbzx.module.refund.binder.RefundManagerPresenter;

public class RefundManagerActivity extends BaseActivity<RefundManagerActivity2, RefundManagerPresenter> {

    @Override
    public RefundManagerPresenter getDataBinder() {
        return createDataBinder();
    }

    public RefundManagerPresenter createDataBinder() {
        return new RefundManagerPresenter();
    }

    @Override
    protected Class<RefundManagerActivity2> getViewDelegateClass() {
        return RefundManagerActivity2.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No load starts here; the first fetch comes from onResume, which runs after onCreate.
        mViewDelegate.initView(this::refreshRefunds, this::loadMoreRefunds);
    }

    private void refreshRefunds() {
        mBinder.loadRefundManagers(this.mViewDelegate, true);
    }

    private void loadMoreRefunds() {
        mBinder.loadRefundManagers(this.mViewDelegate, false);
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(this::onClick, R.id.iv_navigate_icon);
    }

    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This uses the same flag as refreshRefunds, so it repeats what the refresh callback does.
        mBinder.loadRefundManagers(this.mViewDelegate, true);
    }

    @Override
    protected void onDestroy() {
        mBinder.cancelRequest();
        super.onDestroy();
    }

}
