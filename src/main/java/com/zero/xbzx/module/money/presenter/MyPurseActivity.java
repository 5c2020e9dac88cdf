/*
 * Runs the wallet screen. onCreate sets the page title from the "title" extra and registers a
 * ReceivePaySuccessHandler. Both onResume and that handler reload the account into MyPurseView
 * through AccountDataBinder. The click handler routes the five bound ids to other screens,
 * choosing targets by app flavour from AppConfig. onDestroy unregisters the handler.
 */
package com.zero.xbzx.module.money.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.handler.ReceivePaySuccessHandler;
import com.zero.xbzx.module.money.databinder.AccountDataBinder;
import com.zero.xbzx.module.money.delegate.MyPurseView;
import com.zero.xbzx.module.refund.presenter.RefundManagerActivity;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;

public class MyPurseActivity extends BaseActivity {

    public static String TITLE_EXTRA_KEY = "title";
    /**
     * Created with the instance, so the refreshData callback exists before onCreate registers it
     * on the event bus.
     */
    private ReceivePaySuccessHandler balanceListener = new ReceivePaySuccessHandler(this::refreshData);

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    /**
     * 数据绑定器
     * @return 绑定器
     */
    public AccountDataBinder createBinder() {
        return new AccountDataBinder();
    }

    @Override
    protected Class<MyPurseView> getViewDelegateClass() {
        return MyPurseView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives a null title, which is passed on to setupPage as is.
        String pageTitle = intent.getStringExtra(TITLE_EXTRA_KEY);
        ((MyPurseView) mViewDelegate).setupPage(pageTitle);
        EventBus.getInstance().register(balanceListener);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume brings the balance up to date after returning from recharge,
        // withdrawal or trade detail screens.
        super.onResume();
        ((AccountDataBinder) mBinder).loadAccount((MyPurseView) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((MyPurseView) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon,
                R.id.tv_auxiliary_tool, R.id.btn_charge_in, R.id.tv_set_pay_password,
                R.id.tv_common_questions});
    }

    /**
     * 点击事件
     *
     * @param view 所属布局
     */
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        } else if (id == R.id.tv_auxiliary_tool) {
            startActivity(new Intent(this, TradeDetailActivity.class));
        } else if (id == R.id.btn_charge_in) {
            // Three cases: neither student nor parent app opens StudentRechargeActivity by name,
            // the parent app opens RechargeActivity, and the student app opens WithdrawActivity.
            if (!AppConfig.isStudentApp()){
                if(!AppConfig.isParentApp()){
                    // The class is looked up by name at run time. If it is absent from the build,
                    // the exception is caught and printed and the click does nothing.
                    try {
                        startActivity(new Intent(MyPurseActivity.this,
                                Class.forName("com.zero.xbzx.module.money.presenter.StudentRechargeActivity")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    startActivity(new Intent(MyPurseActivity.this,RechargeActivity.class));

                }

            }else {
                try {
                    Intent intent = new Intent(MyPurseActivity.this,
                            Class.forName("com.zero.xbzx.module.money.presenter.WithdrawActivity"));

                    Log.d("purse_debug","dasdada"+((MyPurseView) mViewDelegate).moneyView.getText().toString());
                    // Passes the balance as the displayed text string, not a number, under
                    // "get_my_account_balance".
                    intent.putExtra("get_my_account_balance",
                            ((MyPurseView) mViewDelegate).moneyView.getText().toString());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.tv_set_pay_password) {
            startActivity(new Intent(this, ChangePayPasswordHomeActivity.class));
        } else if (id == R.id.tv_common_questions) {
            // The student app opens the help page in WebViewActivity with key "helpAndFeedback";
            // the other apps open refund management.
            if (AppConfig.isStudentApp()) {
                Intent commonQuestionIntent = new Intent(this, WebViewActivity.class);
                commonQuestionIntent.putExtra("intent_key_for_web_view", "helpAndFeedback");
                startActivity(commonQuestionIntent);
            } else {
                startActivity(new Intent(this, RefundManagerActivity.class));
            }
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        EventBus.getInstance().unregister(balanceListener);
    }

    private void refreshData(){
        // Returns early if either base field is null, so a payment event arriving before they are
        // set does not throw.
        if(mBinder==null||mViewDelegate==null){
            return;
        }
        ((AccountDataBinder) mBinder).loadAccount((MyPurseView) mViewDelegate);
    }

}
