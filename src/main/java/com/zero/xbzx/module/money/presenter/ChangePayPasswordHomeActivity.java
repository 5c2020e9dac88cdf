/*
 * Shows whether the user has a payment password set. On creation it queries the account through
 * PayApi on an IO thread and writes the status text on the main thread. It queries again whenever
 * the event bus delivers a non-null event to the listener tagged "pay_password_update_event". The
 * reset row opens SetPayPasswordActivity. accountDisposable doubles as an in-flight flag, and both
 * callbacks clear it; onDestroy unregisters the listener and disposes any pending query.
 */
package com.zero.xbzx.module.money.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;

public class ChangePayPasswordHomeActivity extends BaseActivity {

    /**
     * Non-null only while a query is pending; loadAccount checks it to avoid overlapping requests.
     */
    private Disposable accountDisposable;
    private PayPasswordUpdateListener eventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password_home);
        initViews();
        eventListener = new PayPasswordUpdateListener();
        // Registered after initViews has already started the first query, so an event arriving
        // during that query is dropped by loadAccount's guard.
        EventBus.getInstance().register(eventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventListener != null) {
            EventBus.getInstance().unregister(eventListener);
        }
        if (accountDisposable != null) {
            accountDisposable.dispose();
            accountDisposable = null;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("设置支付密码");
        loadAccount();
        findViewById(R.id.iv_navigate_icon).setOnClickListener(this::onBackClick);
        findViewById(R.id.rl_reset_password).setOnClickListener(this::onResetPasswordClick);
    }

    /**
     * 点击了返回键
     *
     * @param view 所属布局
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 点击了重置
     *
     * @param view 所属布局
     */
    private void onResetPasswordClick(View view) {
        startActivity(new Intent(this, SetPayPasswordActivity.class));
    }


    /**
     * 获取用户信息
     */
    private void loadAccount() {
        // Returns without doing anything while a query is pending. For example, two update events
        // in quick succession produce one request.
        if (accountDisposable == null) {
            // Each reply passes through ResultUtils.processorResult before observeOn moves
            // delivery to the main thread, where the callbacks touch views and the flag.
            accountDisposable = RetrofitHelper.create(PayApi.class).queryAccount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAccountLoaded, this::onAccountError);
        }
    }

    /**
     * 获取用户信息成功
     *
     * @param result 服务器返回信息
     * @throws Exception 获取异常
     */
    private void onAccountLoaded(ResultResponse result) throws Exception {
        // The cast assumes the payload is an AccountInfo. TextUtils.isEmpty treats both null and
        // "" as an unset password.
        AccountInfo accountInfo = (AccountInfo) result.getResult();
        String password = accountInfo.getPassword();
        TextView passwordStatusView = (TextView) findViewById(R.id.tv_password_status);
        if (!TextUtils.isEmpty(password)) {
            passwordStatusView.setText("已设置");
        } else {
            passwordStatusView.setText("未设置");
        }
        // Clearing the flag lets the next update event start a fresh query.
        accountDisposable = null;
    }

    /**
     * 获取用户信息失败
     *
     * @param throwable 获取信息异常
     * @throws Exception 获取异常
     */
    private void onAccountError(Throwable throwable) throws Exception {
        Logger.error("AccountInfo", throwable.getMessage());
        // On failure the status text keeps its previous value; clearing the flag still allows a
        // retry on the next event.
        accountDisposable = null;
    }


    /**
     * 支付密码更新事件监听
     */
    private class PayPasswordUpdateListener extends EventSubscriber{

        /**
         * 事件接收
         *
         * @param event 事件
         */
        @Override
        public void onEvent(Event event) {
            // Null events are ignored; any other event delivered to this tag triggers a reload.
            if (event == null) {
                return;
            }
            loadAccount();
        }

        /**
         * 获取Tag值
         *
         * @return Tag
         */
        @Override
        public String getTag() {
            return "pay_password_update_event";
        }
    }

}
