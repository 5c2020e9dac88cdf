/*
 * Lets the user ask for a refund on the chat group passed in the "groupInfo" extra. onCreate reads
 * the group and gives the view delegate a whole-unit amount. onClick then closes the screen, opens
 * the reason dialog, or submits through the RefundApplyPresenter binder. Photo picker results come
 * back through onActivityResult into the delegate's image list, and onDestroy cancels the binder's
 * pending request.
 */
package com.zero.xbzx.module.refund.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.refund.appeal.ApplyRefundActivity;
import com.zero.xbzx.module.refund.binder.RefundApplyPresenter;

import java.util.ArrayList;

public class AskRefundActivity extends BaseActivity<ApplyRefundActivity, RefundApplyPresenter> {

    private AoGroup group;

    @Override
    public RefundApplyPresenter getDataBinder() {
        return createDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = (AoGroup) getIntent().getSerializableExtra("groupInfo");
        // Integer division drops the remainder, so a stored 1250 shows as 12; a missing group
        // shows 0. submitRefund still receives the unscaled value from getMoney.
        int money = (group != null) ? group.getMoney() / 100 : 0;
        mViewDelegate.initViews(this,money);
    }

    public RefundApplyPresenter createDataBinder() {
        return new RefundApplyPresenter();
    }

    @Override
    protected Class<ApplyRefundActivity> getViewDelegateClass() {
        return ApplyRefundActivity.class;
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(this::onClick, R.id.iv_navigate_icon, R.id.ll_refund_reason, R.id.btn_ask_refund);
    }

    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        } else if (id == R.id.ll_refund_reason) {
            mViewDelegate.showReasonDialog(this);
        } else if (id == R.id.btn_ask_refund && group != null) {
            EventLogger.recordEvent("refoundevent");
            mViewDelegate.submitRefund(mBinder, group.getGroupId(), group.getMoney());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for request codes 233 or 666 are handled. A single "photo_path" extra
        // adds one image; otherwise the "SELECTED_PHOTOS" list is passed to setImages, and for 666
        // the selection is refreshed with it first.
        if (resultCode == Activity.RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            if (data.hasExtra("photo_path")) {
                mViewDelegate.addImage(data.getStringExtra("photo_path"));
            } else {
                ArrayList<String> selectedPhoto = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // A missing list leaves the current images untouched.
                if (selectedPhoto != null) {
                    if (requestCode == 666) {
                        mViewDelegate.refreshSelection(selectedPhoto);
                    }
                    mViewDelegate.setImages(selectedPhoto);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        mBinder.cancelRequest();
        super.onDestroy();
    }

}
