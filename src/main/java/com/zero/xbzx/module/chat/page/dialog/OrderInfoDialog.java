/*
 * Shows an order's number and creation time in a full-width dialog at the bottom of the screen,
 * with a cancel button that closes it and a copy button that puts the number on the clipboard. The
 * content view is attached in the constructor, views are looked up and filled in onCreate from the
 * AoGroup given at construction, and copying reads back the displayed text, so it depends on
 * onCreate having run.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.ui.UIToast;

/**
 * 订单详情对话框
 * 提供的功能：
 * 1. 显示订单创建时间
 * 2. 显示订单编号
 * 3. 复制订单编号到剪切板
 */
public class OrderInfoDialog extends Dialog implements  View.OnClickListener{

    private TextView orderNumView;
    private TextView createTimeView;
    /**
     * Must be non-null by the time the dialog is shown, because onCreate reads its group id and
     * creation time without a check.
     */
    private AoGroup order;


    public OrderInfoDialog(Context context, AoGroup order) {
        super(context, R.style.DialogMenu);
        this.order = order;

        View dlg = getLayoutInflater().inflate(R.layout.dialog_layout_about_question, null);
        setContentView(dlg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            // Bottom gravity plus a MATCH_PARENT width make the window span the screen width at
            // the bottom edge; the null check skips this only when the dialog has no window.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);

        orderNumView = findViewById(R.id.tv_question_order_num);
        createTimeView = findViewById(R.id.tv_creat_time);
        orderNumView.setText(order.getGroupId());
        // The pattern gives minute precision, with no seconds.
        createTimeView.setText(DateUtils.format("yyyy-MM-dd HH:mm", order.getCreateTime()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle) {
            dismiss();
        } else if (id == R.id.tv_copy) {
            copyOrderNumber();
        }
    }

    /**
     * 复制订单号到剪切板
     */
    public void copyOrderNumber() {
        // Reaches the clipboard service through the application-level context from AppInstance
        // rather than the dialog's own context.
        ClipboardManager clipboard = (ClipboardManager) AppInstance.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever orderNumView shows, so calling this before onCreate has filled the view
        // throws a NullPointerException.
        ClipData clip = ClipData.newPlainText("Label", orderNumView.getText());
        clipboard.setPrimaryClip(clip);
        UIToast.show("已复制到剪切板");
    }
}
