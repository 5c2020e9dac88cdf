/*
 * Forwards a click to the static PayQuestionDialog.checkPasswordsMatch, passing along the dialog,
 * two labels, two clear buttons and two password inputs captured at construction, then the clicked
 * view; it keeps no state of its own and does no work itself.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zero.xbzx.ui.PasswordEditView;

/**
 * 将点击事件连同捕获的控件转交给 PayQuestionDialog 处理
 */
public final class CheckPasswordsMatchListener implements View.OnClickListener {
    private final PayQuestionDialog dialog;
    private final TextView tvPasswordLabel;
    private final TextView tvConfirmLabel;
    private final Button btnClear1;
    private final Button btnClear2;
    private final PasswordEditView etPassword;
    private final PasswordEditView etConfirm;

    public CheckPasswordsMatchListener(PayQuestionDialog dialog, TextView tvPasswordLabel, TextView tvConfirmLabel, Button btnClear1, Button btnClear2, PasswordEditView etPassword, PasswordEditView etConfirm) {
        this.dialog = dialog;
        this.tvPasswordLabel = tvPasswordLabel;
        this.tvConfirmLabel = tvConfirmLabel;
        this.btnClear1 = btnClear1;
        this.btnClear2 = btnClear2;
        this.etPassword = etPassword;
        this.etConfirm = etConfirm;
    }

    @Override
    public final void onClick(View view) {
        // Argument order matches the constructor, with the clicked view added last, so changing
        // either signature means changing both together.
        PayQuestionDialog.checkPasswordsMatch(dialog, tvPasswordLabel, tvConfirmLabel, btnClear1, btnClear2, etPassword, etConfirm, view);
    }
}
