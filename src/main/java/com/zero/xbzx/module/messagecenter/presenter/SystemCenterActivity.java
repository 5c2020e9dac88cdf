/*
 * Hub screen that lists notice categories; clicking a row opens its detail screen, and the refund
 * and purse rows also clear their unread state first. PurseNoticePresenter reloads the refund and
 * purse rows on every onResume. It also reloads them whenever an "order_message" or
 * "ask_refund_about" event arrives with at least one argument. Both listeners are registered in
 * onCreate and unregistered in onDestroy, so they live exactly as long as the activity.
 */
package com.zero.xbzx.module.messagecenter.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.messagecenter.presenter2.PurseNoticePresenter;
import com.zero.xbzx.module.messagecenter.view.SystemCenterViewDelegate;
import com.zero.xbzx.module.refund.presenter.RefundResultActivity;

public class SystemCenterActivity extends BaseActivity<SystemCenterViewDelegate, PurseNoticePresenter> {


    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    /**
     * Held in a field, so the same instance that is registered is the one unregistered in
     * onDestroy.
     */
    private EventSubscriber orderMessageListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "order_message";
        }

        @Override
        public void onEvent(Event event) {
            // Events without arguments are ignored, and the checks on mBinder and mViewDelegate
            // skip the reload if either is not set.
            if (event != null && event.getArgs().length > 0) {
                if (mBinder != null && mViewDelegate != null) {
                    mBinder.loadPayNotice(mViewDelegate);
                }
            }
        }
    };

    private EventSubscriber refundAboutListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "ask_refund_about";
        }

        @Override
        public void onEvent(Event event) {
            // Same filtering as the order listener, but only the refund notice is reloaded.
            if (event != null && event.getArgs().length > 0) {
                if (mBinder != null && mViewDelegate != null) {
                    mBinder.loadRefundNotice(mViewDelegate);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(orderMessageListener);
        EventBus.getInstance().register(refundAboutListener);
        // initViews looks up the rows that showPurseNotice and showRefundNotice fill, and onResume
        // runs after onCreate, so the lookups exist before the first load.
        mViewDelegate.initViews();
    }

    public PurseNoticePresenter createBinder() {
        return new PurseNoticePresenter();
    }

    @Override
    protected Class<SystemCenterViewDelegate> getViewDelegateClass() {
        return SystemCenterViewDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(v -> handleClick(v)
                , new int[]{R.id.rl_guanfang_notice, R.id.rl_refund_notice, R.id.rl_purse_notice, R.id.rl_real_name, R.id.rl_test_notice, R.id.iv_navigate_icon});
    }

    private void handleClick(View v) {
        switch (v.getId()) {
            // This row and rl_real_name both open CommonActivity; only the boolean extra differs,
            // false here and true for rl_real_name.
            case R.id.rl_guanfang_notice:
                Intent intent1 = new Intent(SystemCenterActivity.this, CommonActivity.class);
                intent1.putExtra("key_is_real_name", false);
                startActivity(intent1);
                break;
            case R.id.rl_refund_notice:
                // The badge is cleared before the detail screen starts, and onResume reloads both
                // rows when the user comes back.
                if (mViewDelegate != null) {
                    mViewDelegate.markRefundRead();
                }
                startActivity(new Intent(SystemCenterActivity.this, RefundResultActivity.class));
                break;
            case R.id.rl_purse_notice:
                if (mViewDelegate != null) {
                    mViewDelegate.markPurseRead();
                }
                startActivity(new Intent(SystemCenterActivity.this,TeacherPurseActivity.class));
                break;
            case R.id.rl_real_name:
                Intent intent = new Intent(SystemCenterActivity.this, CommonActivity.class);
                intent.putExtra("key_is_real_name", true);
                startActivity(intent);
                break;
            case R.id.rl_test_notice:
                // This row only shows a toast and opens nothing.
                ToastUtil.showLongToast("能力测试功能暂未开放！");
                break;
            case R.id.iv_navigate_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every return picks up counts that changed while a detail screen was open.
        mBinder.loadRefundNotice(mViewDelegate);
        mBinder.loadPayNotice(mViewDelegate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(orderMessageListener);
        EventBus.getInstance().unregister(refundAboutListener);
    }
}
