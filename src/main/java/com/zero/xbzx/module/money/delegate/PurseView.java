/*
 * Drives the wallet screen. setupView caches the two balance labels and the voucher code input,
 * and tints the pay center icon. showAccountInfo and showVouchers fill the screen from server
 * models, so they depend on setupView having run first. getVoucherCode reads the code the user
 * typed, and showReceiveSuccess confirms a redeemed voucher in a modal dialog.
 */
package com.zero.xbzx.module.money.delegate;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils2;

import java.text.DecimalFormat;
import java.util.List;

public class PurseView extends BaseViewDelegate {

    private TextView accountMoneyView;
    private TextView parentCardMoneyView;
    private EditText voucherCodeInput;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_purser;
    }

    public void setupView() {
        TextView titleView = getViewById(R.id.tv_title);
        titleView.setText("我的钱包");

        accountMoneyView = getViewById(R.id.tv_account_money);
        parentCardMoneyView = getViewById(R.id.tv_parent_card_money);
        voucherCodeInput = getViewById(R.id.et_voucher_exchange_code);
        ImageView rightView = getViewById(R.id.iv_right);
        Drawable drawable =
                ContextCompat.getDrawable(getContext(), R.drawable.ic_student_pay_center);
        // The icon is shown only when the drawable resolves. Otherwise the right image view keeps
        // its layout default.
        if (drawable != null) {
            rightView.setVisibility(View.VISIBLE);
            // Wrapping gives a tintable copy of the drawable, so the tint works on older platform
            // versions.
            Drawable compatDrawable = DrawableCompat.wrap(drawable);
            if (AppConfig.isParentApp() || AppConfig.isStudentApp()) {
                DrawableCompat.setTint(compatDrawable, Color.WHITE);
            }

            rightView.setImageDrawable(compatDrawable);
        }
    }

    /**
     * A null accountInfo is ignored and leaves the previous texts on screen.
     */
    public void showAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String accountMoney = decimalFormat.format(accountInfo.getAmount() * 1.0 / 100) + "学豆";
            accountMoneyView.setText(accountMoney);

            DecimalFormat decimalFormatCard = new DecimalFormat("0.00");
            String parentCardMoney =
                    decimalFormatCard.format(accountInfo.getParentCardAmount() * 1.0 / 100) + "学豆";
            // When the card flag is 0, the not-opened label is shown instead of the amount. For
            // example, a card amount of 3000 shows as 30.00 only when the flag is non-zero.
            parentCardMoneyView.setText(
                    accountInfo.getIsOpenParentCard() == 0 ? "未开通" : parentCardMoney);
        }
    }

    public void showVouchers(List<VoucherInfo> vouchers) {
        // A null list and an empty list both show the empty-voucher label.
        if (vouchers != null && !vouchers.isEmpty()) {
            getViewById(R.id.tv_voucher_empty).setVisibility(View.GONE);
            getViewById(R.id.layout_voucher_detail).setVisibility(View.VISIBLE);
            View questionLayout = getViewById(R.id.layout_question_voucher);
            TextView tvChargeVoucherAdvice = getViewById(R.id.tv_charge_voucher_info);
            // Only the first voucher in the list is displayed.
            VoucherInfo info = vouchers.get(0);

            getViewById(R.id.layout_voucher_detail).setBackgroundResource(
                    info.getAvailable() != 0 ? R.drawable.shape_bg_voucher_enable
                            : R.drawable.shape_bg_voucher_disable);
            // Background rules: an unavailable voucher gets the disabled background. Type 1 gets
            // the second enabled background and shows the advice text instead of the question
            // layout. Type 2 does the reverse. Any other type gets the enabled background and
            // keeps both visibilities unchanged.
            if (info.getAvailable() == 0) {
                getViewById(R.id.layout_voucher_detail)
                        .setBackgroundResource(R.drawable.shape_bg_voucher_disable);
            } else {
                if (info.getType() == 1) {
                    getViewById(R.id.layout_voucher_detail).setBackgroundResource(R.drawable.shape_bg_voucher_enable2);
                    questionLayout.setVisibility(View.GONE);
                    tvChargeVoucherAdvice.setVisibility(View.VISIBLE);
                } else if (info.getType() == 2) {
                    getViewById(R.id.layout_voucher_detail).setBackgroundResource(R.drawable.shape_bg_voucher_enable);
                    questionLayout.setVisibility(View.VISIBLE);
                    tvChargeVoucherAdvice.setVisibility(View.GONE);
                } else {
                    getViewById(R.id.layout_voucher_detail).setBackgroundResource(R.drawable.shape_bg_voucher_enable);
                }
            }

            tvChargeVoucherAdvice.setText(info.getDescription());

            TextView typeView = getViewById(R.id.tv_voucher_name);
            typeView.setText(info.getTypeName());

            TextView countView = getViewById(R.id.tv_voucher_count);
            // One decimal place here: 1050 hundredths shows as 10.5 and 1000 as 10.0.
            DecimalFormat format = new DecimalFormat("0.0");
            countView.setText(String.valueOf(format.format(info.getAmount() *1.0/100)));

            TextView timeView = getViewById(R.id.tv_voucher_time);
            String date = DateUtils2.formatDate(info.getExpireTime());
            // Expiry time is compared with the current epoch milliseconds. A time at or before now
            // shows expired rather than the date.
            timeView.setText(info.getExpireTime() > System.currentTimeMillis() ? "有效期至：" + date
                    : "已过期");
        } else {
            getViewById(R.id.tv_voucher_empty).setVisibility(View.VISIBLE);
            getViewById(R.id.layout_voucher_detail).setVisibility(View.GONE);
        }
    }

    public String getVoucherCode() {
        // Surrounding spaces are trimmed, so an input of only spaces returns an empty string.
        return voucherCodeInput.getText().toString().trim();
    }

    public void showReceiveSuccess(String resultDesc) {
        final Dialog dialog = new Dialog(getContext(), R.style.custom_dialog2);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_receive_voucher_success,
                null, false);
        TextView tvVoucherSuccessInfo = view.findViewById(R.id.tv_voucher_info);
        tvVoucherSuccessInfo.setText(resultDesc);
        view.findViewById(R.id.tv_sure).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.setContentView(view);
        // The dialog cannot be dismissed by back or an outside tap, so the confirm button is the
        // only way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
