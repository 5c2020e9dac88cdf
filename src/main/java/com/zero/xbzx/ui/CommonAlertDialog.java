package com.zero.xbzx.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Confirm/cancel alert that is shown as soon as it is created; the texts and listeners set
 * afterwards update the showing dialog. Built on {@link MaterialDialog}. The listeners do not
 * dismiss: callers dismiss {@link #getDialog()} themselves. A title id of -1 means no title.
 */
public class CommonAlertDialog {
    private final Context context;
    private final MaterialDialog dialog;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public CommonAlertDialog(Context context, int titleResId) {
        this.context = context;
        dialog = new MaterialDialog(context);
        setTile(titleResId);
        dialog.setNegativeButton(context.getString(android.R.string.cancel), this::onCancelClick);
        dialog.setPositiveButton(context.getString(android.R.string.ok), this::onOkClick);
        dialog.show();
    }

    private void onOkClick(View v) {
        if (okListener != null) {
            okListener.onClick(v);
        }
    }

    private void onCancelClick(View v) {
        if (cancelListener != null) {
            cancelListener.onClick(v);
        }
    }

    public void setTile(int titleResId) {
        dialog.setTitle(titleResId == -1 ? null : context.getString(titleResId));
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void setCancel(String text) {
        dialog.getNegativeButton().setText(text);
    }

    public void setCancel(int resId) {
        dialog.getNegativeButton().setText(resId);
    }

    public void setConfirm(String text) {
        dialog.getPositiveButton().setText(text);
    }

    public Dialog getDialog() {
        return dialog.getDialog();
    }

    public void setOnOKListener(View.OnClickListener listener) {
        okListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }
}
