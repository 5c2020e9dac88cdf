/*
 * Wallet home screen. A PurseView delegate and a StudentPurseDataBinder reload the wallet data on
 * every onResume. The click dispatcher either opens the balance, parent card, pay center, voucher
 * list or exchange record screens, or redeems the typed voucher code through the binder, which is
 * given this activity. showVoucherDialog is the public entry that shows an exchanged voucher for
 * claiming, and the binder is released in onDestroy.
 */
package com.zero.xbzx.module.money.presenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherExchangeInfo;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.money.databinder.StudentPurseDataBinder;
import com.zero.xbzx.module.money.delegate.PurseView;

/**
 * Description: 钱包界面
 */

public class StudentPurseActivity extends BaseActivity{

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<PurseView> getViewDelegateClass() {
        return PurseView.class;
    }

    public StudentPurseDataBinder createBinder() {
        return new StudentPurseDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PurseView) mViewDelegate).setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((StudentPurseDataBinder) mBinder).loadData((PurseView) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((PurseView) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon, R.id.layout_account_money,
                R.id.layout_parent_card, R.id.iv_right, R.id.tv_voucher_more, R.id.tv_voucher_exchange_detail,
                R.id.tv_exchange_voucher});
    }

    private void onClick(View v) {
        if(v.getId() == R.id.iv_navigate_icon) {
            this.finish();
        } else if(v.getId() == R.id.layout_account_money) {
            startActivity(new Intent(this, StudentAccountBalanceActivity.class));
        } else if(v.getId() == R.id.layout_parent_card) {
            // Passes the binder's current parent-card state, which StudentParentCardActivity reads
            // as card_open_state.
            Intent intent = new Intent(this, StudentParentCardActivity.class);
            intent.putExtra("card_open_state", ((StudentPurseDataBinder) mBinder).isParentCardOpen());
            startActivity(intent);
        } else if(v.getId() == R.id.iv_right) {
            startActivity(new Intent(this, StudentPayCenterActivity.class));
        } else if(v.getId() == R.id.tv_voucher_more) {
            startActivity(new Intent(this, VoucherDetailActivity.class));
        } else if(v.getId() == R.id.tv_voucher_exchange_detail) {
            startActivity(new Intent(this, VoucherExchangeRecordActivity.class));
        } else if(v.getId() == R.id.tv_exchange_voucher) {
            ((StudentPurseDataBinder) mBinder).exchangeVoucher(this, ((PurseView) mViewDelegate).getVoucherCode());
        }
    }

    /**
     * Builds a dialog that shows how the voucher was obtained and its amount, then offers close
     * and claim buttons.
     */
    public void showVoucherDialog(final VoucherExchangeInfo voucherInfo, String voucherWay) {
        final Dialog dialog = new Dialog(this, R.style.custom_dialog2);

        // The displayed amount is the stored amount divided by 100, followed by the 学豆 unit.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_voucher_by_code, null, false);
        ((TextView) view.findViewById(R.id.tv_voucher_way)).setText(voucherWay);
        ((TextView) view.findViewById(R.id.tv_voucher_amount)).setText((voucherInfo.getAmount() / 100) + "学豆");

        //关闭弹窗
        view.findViewById(R.id.iv_close_dialog).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        //领取代金券
        view.findViewById(R.id.tv_receive_voucher).setOnClickListener(v -> {
            // Claims the voucher by its id through receiveVoucher2 only when a binder exists; the
            // dialog is dismissed in either case.
            if (mBinder != null) {
                ((StudentPurseDataBinder) mBinder).receiveVoucher2((PurseView) mViewDelegate, voucherInfo.getId());
            }
            dialog.dismiss();
        });

        dialog.setContentView(view);
        // The dialog cannot be cancelled, so the back key and outside taps do not close it; only
        // the close icon or the claim button dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Releases the binder before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        ((StudentPurseDataBinder) mBinder).release();
        super.onDestroy();
    }
}
