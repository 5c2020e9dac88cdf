/*
 * Counts down on a verification-code button by posting one message per second to itself on the
 * main looper. startCountdown sends a message with what=1 and the remaining seconds in arg1. Each
 * handled tick writes the seconds plus the optional suffix into the TextView and posts the next
 * tick 1000 ms later with one second less. At zero, or on resetButton, the button is enabled
 * again, and because the constructor disables the view, callers create the handler when the
 * countdown begins.
 */
package com.zero.xbzx.module.login.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.util.PhoneUtils;

import java.lang.ref.WeakReference;

/****************************************************************
 * 验证码发送创建按钮倒计时
 */
public class CountdownHandler extends Handler {

    /**
     * Weak, so a queued tick does not keep a closed screen's view alive; once the view is
     * collected, the chain stops at the next tick.
     */
    private WeakReference<TextView> viewRef;

    private String hint;

    /**
     * Set by resetButton, so any tick still delivered after a reset is ignored.
     */
    private boolean cancelled = false;

    public CountdownHandler(TextView view) {
        super(Looper.getMainLooper());
        view.setEnabled(false);
        viewRef = new WeakReference<>(view);
    }

    public CountdownHandler(TextView view, String suffix) {
        super(Looper.getMainLooper());
        view.setEnabled(false);
        viewRef = new WeakReference<>(view);
        hint = suffix;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int what = msg.what;
        int restSeconds = msg.arg1;
        if (what != 1 || cancelled) {
            return;
        }

        TextView textView = viewRef.get();
        if (textView != null) {
            // E.g. arg1 5 with suffix "x" gives "5sx", and with no suffix just "5s".
            String text = String.valueOf(restSeconds) + "s";
            if (!PhoneUtils.isEmpty((CharSequence) hint)) {
                text += hint;
            }
            textView.setText(text);

            // With total 60 the view shows 60s down to 0s, which is 61 updates over about 60
            // seconds, and then the "again" label.
            if (restSeconds == 0) {
                resetButton(true);
            } else {
                Message restMsg = this.obtainMessage();
                restMsg.what = 1;
                restMsg.arg1 = restSeconds - 1;
                this.sendMessageDelayed(restMsg, 1000);
            }
        }
    }

    /**
     * 设置倒计时总秒数，并开始计时
     *
     * @param total 倒计时总时长(s)
     */
    public void startCountdown(int total) {
        Message msg = obtainMessage();
        msg.what = 1;
        msg.arg1 = total;
        // Cleared so a countdown can run again after an earlier reset.
        cancelled = false;
        sendMessage(msg);
    }

    /**
     * 重置控件状态
     */
    public void resetButton(boolean again) {
        // Queued ticks are dropped, so a later startCountdown runs the only chain. again=false
        // restores the initial label, and true shows the "get again" label.
        cancelled = true;
        removeMessages(1);
        TextView textView = viewRef.get();
        if (textView != null) {
            textView.setEnabled(true);
            if (!again) {
                textView.setText(R.string.login_get_verification_code_btn);
            } else {
                textView.setText(R.string.login_get_verification_code_again);
            }
        }
    }
}
