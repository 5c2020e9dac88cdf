/*
 * A bottom-anchored, full-width dialog that lets the user pick one of three payment rows and hands
 * the pick to OnPayTypeChosenListener as an int code. The constructor sizes the window, onCreate
 * wires the five clickable views and picks a default row from price, and onClick keeps
 * selectedPayType and the check icons in step. The code leaves the dialog only when
 * btn_choose_pay_type is tapped; the back arrow closes it without calling the listener.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;

public class PayTypeDialog extends Dialog implements View.OnClickListener {

    private ImageView wechatIcon;
    private ImageView purseIcon;
    private ImageView alipayIcon;

    private double price;
    /**
     * Holds 0 for the purse row, 1 for the wechat row and 2 for the alipay row, as set in onClick.
     * The confirm button passes this value to the listener.
     */
    private int selectedPayType;
    private OnPayTypeChosenListener listener;

    public PayTypeDialog(Context context, double price) {
        super(context, R.style.DialogMenu);
        this.price = price;
        // The layout is inflated without a parent, so setContentView supplies its size: full width
        // and content height.
        View view = getLayoutInflater().inflate(R.layout.dialog_layout_pay_type_selection, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            // Bottom gravity plus a MATCH_PARENT width turns the dialog into a sheet across the
            // bottom of the screen. The changed attributes only apply once they are written back
            // with setAttributes.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView purseBalanceView;
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_choose_pay_type).setOnClickListener(this);
        findViewById(R.id.rl_pay_type_purse).setOnClickListener(this);
        findViewById(R.id.rl_pay_type_wechat).setOnClickListener(this);
        findViewById(R.id.rl_pay_type_alipay).setOnClickListener(this);

        purseIcon = findViewById(R.id.iv_choose_purse);
        wechatIcon = findViewById(R.id.iv_choose_wxpay);
        alipayIcon = findViewById(R.id.iv_choose_alipay);

        // Above 1, the purse row is shown and preselected as code 0, and its label is formatted
        // from price / 100; for example, 250 formats as 2.5. At 1 or below, the purse row is
        // hidden and code 1 is preselected.
        if(price > 1){
            selectedPayType = 0;
            findViewById(R.id.rl_pay_type_purse).setVisibility(View.VISIBLE);
            purseIcon.setVisibility(View.VISIBLE);
            wechatIcon.setVisibility(View.GONE);
            purseBalanceView= findViewById(R.id.tv_purse_balance);
            purseBalanceView.setText(getContext().getString(R.string.text_account_balance,price /100));
        }else {
            selectedPayType = 1;
            findViewById(R.id.rl_pay_type_purse).setVisibility(View.GONE);
            wechatIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row clicks only move the selection and its icon.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            dismiss();
        } else if (v.getId() == R.id.btn_choose_pay_type) {
            if (listener != null) {
                // With no listener set, confirm just closes the dialog.
                listener.onPayTypeChosen(selectedPayType);
            }
            dismiss();
        }
        //零钱支付
        else if (v.getId() == R.id.rl_pay_type_purse) {
            selectedPayType = 0;
            purseIcon.setVisibility(View.VISIBLE);
            wechatIcon.setVisibility(View.GONE);
            alipayIcon.setVisibility(View.GONE);
        }
        //微信支付
        else if (v.getId() == R.id.rl_pay_type_wechat) {
            selectedPayType = 1;
            purseIcon.setVisibility(View.GONE);
            wechatIcon.setVisibility(View.VISIBLE);
            alipayIcon.setVisibility(View.GONE);
        } else if (v.getId() == R.id.rl_pay_type_alipay) {
            selectedPayType = 2;
            purseIcon.setVisibility(View.GONE);
            wechatIcon.setVisibility(View.GONE);
            alipayIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setPayTypeListener(OnPayTypeChosenListener listener) {
        this.listener = listener;
    }

    public interface OnPayTypeChosenListener {

        void onPayTypeChosen(int payType);
    }
}
