/*
 * Shows refund records in a RefundRecordFragment delegate loaded through RefundListPresenter, and
 * opens the matching chat when an item is tapped. onCreate wires two reload callbacks, starts a
 * first load with the flag true, then registers the item callback. onDestroy cancels the binder's
 * pending request.
 */
package com.zero.xbzx.module.refund.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatActivity;
import com.zero.xbzx.module.refund.appeal.RefundRecordFragment;
import com.zero.xbzx.module.refund.binder.RefundListPresenter;

public class RefundResultActivity extends BaseActivity<RefundRecordFragment, RefundListPresenter> {

    @Override
    public RefundListPresenter getDataBinder() {
        return createDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showResults reloads with true and hideResults with false; both pass the same delegate to
        // the binder.
        mViewDelegate.initView(this::showResults, this::hideResults);
        // Unlike RefundManagerActivity, the first load starts in onCreate, so it is not repeated
        // when the screen resumes.
        mBinder.loadRefunds((RefundRecordFragment) mViewDelegate, true);
        bindItemClick();
    }

    private void showResults() {
        mBinder.loadRefunds((RefundRecordFragment) mViewDelegate, true);
    }

    private void hideResults() {
        mBinder.loadRefunds((RefundRecordFragment) mViewDelegate, false);
    }

    public RefundListPresenter createDataBinder() {
        return new RefundListPresenter();
    }

    @Override
    protected Class<RefundRecordFragment> getViewDelegateClass() {
        return RefundRecordFragment.class;
    }

    @Override
    protected void onDestroy() {
        mBinder.cancelRequest();
        super.onDestroy();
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

    private void bindItemClick() {
        ((RefundRecordFragment) mViewDelegate).setItemClickCallback(this::openChat);
    }

    private void openChat(final AoGroup aoGroup) {
        // The student app opens TeacherChatActivity and any other build opens StudentChatActivity.
        // Only the component comes from the application context; startActivity is called on this
        // activity.
        Intent p_main = new Intent(AppInstance.getInstance().getContext(), AppConfig.isStudentApp() ? TeacherChatActivity.class : StudentChatActivity.class);
        p_main.putExtra("groupInfo", aoGroup);
        // The tapped group travels as "groupInfo", the same key AskRefundActivity reads, with
        // "key_is_chat" set to false.
        p_main.putExtra("key_is_chat", false);
        startActivity(p_main);
    }

}
