/*
 * Invitation-code gate shown before login. onCreate sets the title and the contact button, hides
 * the navigate icon and wires the verify and contact buttons. Verifying rejects blank input, shows
 * a progress dialog and sends the trimmed code through UserAuthApi on an IO thread, with the
 * result handled on the main thread. A true result closes this screen, opens LoginActivity and
 * stores the code. A false result or an error shows the same toast. requestDisposable is non-null
 * only while a request is in flight; each handler clears it and onDestroy disposes it.
 */
package com.zero.xbzx.module.login.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.presenter.ClientServiceActivity;
import com.zero.xbzx.ui.UIToast;

public class VerifyCodeActivity extends BaseActivity {

    private EditText verifyCodeInput;

    private Disposable requestDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifycode_login_view);
        ((TextView) findViewById(R.id.tv_title)).setText("邀请码");
        TextView contactBtn = (TextView) findViewById(R.id.tv_auxiliary_tool);
        contactBtn.setTextColor(Color.parseColor("#007AFF"));
        contactBtn.setText("联系示例团队");
        // INVISIBLE hides the back arrow but keeps its space in the title bar layout.
        findViewById(R.id.iv_navigate_icon).setVisibility(View.INVISIBLE);

        verifyCodeInput = (EditText) findViewById(R.id.edit_verify_code);
        findViewById(R.id.btn_verify).setOnClickListener(this::onVerifyClick);
        findViewById(R.id.tv_auxiliary_tool).setOnClickListener(this::onContactClick);
    }

    private void onVerifyClick(View view) {
        // The trimmed text is checked here and trimmed again when sent, so whitespace-only input
        // never reaches the server.
        if (TextUtils.isEmpty(verifyCodeInput.getText().toString().trim())) {
            UIToast.show("请输入邀请码");
        } else {
            DateUtils.showProgress(this, R.string.verify_code_progress);
            requestVerifyCode(verifyCodeInput.getText().toString()
                    .trim());
        }
    }

    private void onContactClick(View view) {
        Intent intent = new Intent(this, ClientServiceActivity.class);
        startActivity(intent);
    }

    @Override
    protected void showImmersive() {
        // Sets a semi-transparent black as the immersive bar color.
        setImmerseColor(Color.parseColor("#88000000"));
    }

    public void requestVerifyCode(String verifyCode) {
        // A second call while a request is pending is ignored, so repeated taps send only one
        // request.
        if (requestDisposable == null) {
            requestDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .sendVerifyCode(verifyCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> handleVerifyResult(verifyCode, result), e -> handleVerifyError(e));
        }
    }

    private void handleVerifyResult(String verifyCode, ResultResponse result) throws Exception {
        // Cleared first so that the user can retry after a false result.
        requestDisposable = null;
        DateUtils.hideProgress();
        if ((Boolean) result.getResult()) {
            // Closes every open VerifyCodeActivity tracked by ActivityStack, this one included,
            // before opening login with key_user_action set to true.
            ActivityStack.getInstance().finishActivityOfClass(VerifyCodeActivity.class);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("key_user_action", true);
            startActivity(intent);
            // The accepted code is saved only on success, and after login has been started.
            LoginPrefs.setVerifyCode(verifyCode);
        } else {
            UIToast.show("邀请码错误或已过期");
        }
    }

    /**
     * Network or parse failures show the same message as a rejected code and reset the in-flight
     * marker so the button works again.
     */
    private void handleVerifyError(Throwable e) throws Exception {
        UIToast.show("邀请码错误或已过期");
        DateUtils.hideProgress();
        requestDisposable = null;
    }

    @Override
    protected void onDestroy() {
        // Disposing the pending request keeps its callbacks from touching this activity after it
        // is destroyed.
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        super.onDestroy();
    }
}
