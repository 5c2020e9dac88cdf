/*
 * Shows the student's account balance through an AccountBalanceView delegate and a
 * StudentAccountBalanceDataBinder handed to the base activity. The view is set up once in
 * onCreate. The account is reloaded on every onResume, so the balance is fetched again whenever
 * the screen comes back to the foreground. The binder is disposed before the base teardown runs.
 */
package com.zero.xbzx.module.money.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.money.databinder.StudentAccountBalanceDataBinder;
import com.zero.xbzx.module.money.delegate.AccountBalanceView;

public class StudentAccountBalanceActivity extends BaseActivity {
    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<AccountBalanceView> getViewDelegateClass() {
        return AccountBalanceView.class;
    }

    /**
     * Returns a new binder on each call and getDataBinder goes through it; every cast of mBinder
     * in this class assumes the base class stores a binder of this type.
     */
    public StudentAccountBalanceDataBinder createBinder() {
        return new StudentAccountBalanceDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AccountBalanceView) mViewDelegate).setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((StudentAccountBalanceDataBinder) mBinder).loadAccount((AccountBalanceView) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((AccountBalanceView) mViewDelegate).setClickListeners(this::onClick,
                new int[]{R.id.iv_navigate_icon, R.id.btn_charge_in});
    }

    /**
     * Handles only the two ids registered in bindEventListener; any other view is ignored.
     */
    private void onClick(View v) {
        if(v.getId() == R.id.iv_navigate_icon) {
            this.finish();
        } else if(v.getId() == R.id.btn_charge_in) {
            // The recharge screen is looked up by class name, so if that class cannot be loaded
            // the exception is printed and the user stays on this screen.
            try {
                startActivity(new Intent(this, Class.forName("com.zero.xbzx.module.money.presenter.StudentRechargeActivity")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((StudentAccountBalanceDataBinder) mBinder).dispose();
        super.onDestroy();
    }

}
