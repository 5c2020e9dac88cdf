/*
 * Opens a family card for the child passed in the "childInfo" extra. The parent types an amount,
 * which is multiplied by 100 and handed to a PayDialog once the READ_PHONE_STATE permission is
 * held, and the same child is forwarded to AutoRechargeMoneyActivity. A ReceivePaySuccessHandler
 * stays registered on the EventBus from onCreate to onDestroy, and its callback runs refreshData,
 * which switches the view to its result state. FamilyCardStubPresenter is bound to the view on
 * each resume, and its request is cancelled on destroy.
 */
package com.zero.xbzx.parent.module.familycard.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.module.chat.handler.ReceivePaySuccessHandler;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.pay.PayDialog;
import com.zero.xbzx.parent.module.familycard.recharge.FamilyCardStubPresenter;
import com.zero.xbzx.parent.module.familycard.view.OpenFamilyCardView;

public class OpenFamilyCardActivity extends BaseActivity {
    /**
     * Non-null only while a dialog exists; onDialogDismiss clears it.
     */
    private PayDialog dialog;
    private BindingChild childInfo;
    /**
     * Held in a field so the instance unregistered in onDestroy is the same one registered in
     * onCreate.
     */
    private ReceivePaySuccessHandler refreshListener = new ReceivePaySuccessHandler(() -> refreshData());

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public FamilyCardStubPresenter createDataBinder() {
        return new FamilyCardStubPresenter();
    }

    @Override
    protected Class<OpenFamilyCardView> getViewDelegateClass() {
        return OpenFamilyCardView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this.refreshListener);
        this.childInfo = (BindingChild) getIntent().getSerializableExtra("childInfo");
        ((OpenFamilyCardView) this.mViewDelegate).bindChild(this.childInfo);
    }

    @Override
    protected void bindEventListener() {
        ((OpenFamilyCardView) this.mViewDelegate).setClickListeners(v -> onViewClick(v),
                new int[]{R.id.iv_navigate_icon, R.id.open_family_card, R.id.open_auto_money, R.id.open_card_finish_page});
    }

    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navigate_icon:
                finish();
                return;
            case R.id.open_auto_money:
                Intent intent = new Intent(this, AutoRechargeMoneyActivity.class);
                // Passes the same BindingChild on under the key that AutoRechargeMoneyActivity
                // reads.
                intent.putExtra("childInfo", this.childInfo);
                startActivity(intent);
                return;
            case R.id.open_card_finish_page:
                finish();
                return;
            // If the permission is already held, the dialog opens at once; otherwise the same
            // parse-and-show step runs from onGetPermission after the user grants it. The typed
            // text is taken as whole units and multiplied by 100, so "20" becomes 2000.
            // Non-numeric or decimal text such as "12.5" throws NumberFormatException and shows a
            // toast instead. The product uses int arithmetic, so inputs above 21474836 wrap
            // around.
            case R.id.open_family_card:
                if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(), "android.permission.READ_PHONE_STATE")) {
                    try {
                        showPayDialog(this.childInfo.getChildname(), Integer.parseInt(((OpenFamilyCardView) this.mViewDelegate).getInputText()) * 100);
                    } catch (NumberFormatException e) {
                        Toast.makeText(AppInstance.getInstance().getContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                requestPermission("本次操作需要读取手机状态权限", new String[]{"android.permission.READ_PHONE_STATE"}, new PermissionResultListener() {
                    @Override
                    public void onGetPermission() {
                        try {
                            // Reads the input again at grant time, so the amount used is whatever
                            // the field holds when permission comes back.
                            OpenFamilyCardActivity.this.showPayDialog(OpenFamilyCardActivity.this.childInfo.getChildname(), Integer.parseInt(((OpenFamilyCardView) OpenFamilyCardActivity.this.mViewDelegate).getInputText()) * 100);
                        } catch (NumberFormatException e) {
                            Toast.makeText(AppInstance.getInstance().getContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        Toast.makeText(AppInstance.getInstance().getContext(), "拒绝了读取手机状态权限", 0).show();
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Binds the presenter to the view on each resume, not only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FamilyCardStubPresenter) this.mBinder).bindView((OpenFamilyCardView) this.mViewDelegate);
    }

    @Override
    protected void onDestroy() {
        ((FamilyCardStubPresenter) this.mBinder).cancelRequest();
        super.onDestroy();
        EventBus.getInstance().unregister(this.refreshListener);
    }

    public void showPayDialog(String username, int amount) {
        // An existing dialog is reused as it is, without the new username and amount. Because
        // onDialogDismiss clears the field, each dialog opened after a dismiss is built fresh with
        // the current values.
        if (this.dialog == null) {
            this.dialog = new PayDialog(this, username, amount);
        }
        this.dialog.show();
        this.dialog.setOnDismissListener(di -> onDialogDismiss(di));
    }

    private void onDialogDismiss(DialogInterface dialog) {
        this.dialog = null;
    }

    private void refreshData() {
        // Skips the update when mViewDelegate is null, so the handler callback does nothing when
        // there is no view.
        if (this.mViewDelegate != null) {
            ((OpenFamilyCardView) this.mViewDelegate).showResult();
        }
    }
}
