/*
 * Shows the user-agreement dialog as soon as it is constructed. The dialog is centred and sized to
 * the screen width minus 40dp. It cannot be cancelled by the back key or by touching outside it.
 * Callers attach handlers to the agree, disagree and two agreement-link views. Any dismissal has
 * to be done by those handlers through getDialog.
 */
package com.zero.xbzx.module.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.util.DensityUtil;

/**
 * @description: 用户协议 对话框
 */

public class AgreementDialog {

    private Dialog dialog;

    private LinearLayout contentView;

    @SuppressLint("InflateParams")
    public AgreementDialog(Activity activity){
        // Returns early with both dialog and contentView left null, so getDialog returns null in
        // this case.
        if (null == activity || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        //获取LayoutInflater对象
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        //由layout文件创建一个View对象
        contentView = (LinearLayout) layoutInflater.inflate(R.layout.layout_alert_agreement_dlg, null);
        dialog = new AlertDialog.Builder(activity).create();
        // The content is set after show so it replaces the layout AlertDialog installs when first
        // shown.
        dialog.show();
        //加载我们自定义的布局文件
        dialog.setContentView(contentView);
        // With both cancel paths turned off, the only way out is through the listeners the caller
        // attaches.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        //设置窗口相关参数
        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // For example, a 1080px-wide screen at density 3 gives 1080 − 120 = 960px.
            params.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(activity, 40);
            window.setAttributes(params);
        }
    }

    /**
     * Null when the constructor returned early because the activity was gone or finishing.
     */
    public Dialog getDialog(){
        return dialog;
    }

    /**
     * 同意
     * @param l
     */
    public void setAgreeListener(View.OnClickListener l){
        // The button views are looked up in the inflated content on each call, so listeners must
        // be set after construction.
        TextView textView = (TextView) contentView.findViewById(R.id.btn_confirm);
        textView.setOnClickListener(l);
    }

    /**
     * 不同意
     * @param l
     */
    public void setDisagreeListener(View.OnClickListener l){
        TextView textView = (TextView) contentView.findViewById(R.id.btn_cancel);
        textView.setOnClickListener(l);
    }

    /**
     * Attaches a handler to the first agreement link; onClickAgreement2 does the same for the
     * second.
     */
    public void onClickAgreement1(View.OnClickListener l){
        View textView = contentView.findViewById(R.id.tv_agreement_link1);
        textView.setOnClickListener(l);
    }

    public void onClickAgreement2(View.OnClickListener l){
        View textView = contentView.findViewById(R.id.tv_agreement_link2);
        textView.setOnClickListener(l);
    }
}
