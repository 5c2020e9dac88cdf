/*
 * Button that counts down while disabled, used for code-resend timing. Disabling it starts tick,
 * which shows "(Ns)", decrements the count and schedules the next tick one second later on a
 * main-looper Handler. When the count reaches 0 the button re-enables itself. That cancels pending
 * ticks and restores the text captured after inflation. setStartTime resumes from a given count,
 * and getCurrentTime reports the remaining seconds, or 0 when the button is idle.
 */
package com.zero.xbzx.module.login.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.lang.ref.WeakReference;

/**
 * Description: 倒计时按钮
 */

public class CountDownButton extends AppCompatButton {

    /**
     * Starts at LoginPrefs.codeCountdownSeconds and is set back to it on every reset.
     */
    private int remainingSeconds;
    private String originalText;
    private CountDownHandler tickHandler = new CountDownHandler(this);

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        remainingSeconds = LoginPrefs.codeCountdownSeconds;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label from the layout, captured once so each reset can restore it.
        originalText = getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling starts the countdown; enabling cancels it and restores the label.
        if (!enabled) {
            tick();
        } else {
            resetCountdown();
        }
    }

    private void tick() {
        // The value is shown before it is decremented. With a count of 2 the button shows "(2s)"
        // and goes to 1; a second later it shows "(1s)", hits 0 and re-enables at once.
        setText("(" + (remainingSeconds--) + "s)");
        if (remainingSeconds <= 0) {
            setEnabled(true);
            return;
        } else {
            tickHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void resetCountdown() {
        if (tickHandler != null) {
            // Removing queued ticks keeps an enabled button from continuing to count.
            tickHandler.removeMessages(1);
        }
        remainingSeconds = LoginPrefs.codeCountdownSeconds;
        setText(originalText);
    }

    /**
     * 设置按钮开始倒计时的时间
     *
     * @param seconds
     */
    public void setStartTime(int seconds) {
        // Starts ticking from the given count without calling setEnabled(false). A count of zero
        // or less ends the countdown right away.
        if (seconds > 0) {
            remainingSeconds = seconds;
            tick();
        } else {
            setEnabled(true);
        }
    }

    public int getCurrentTime() {
        // Both a count of zero or less and the untouched full count mean no countdown is running,
        // so both report 0. One second into a 60-second run the result is 59.
        if (remainingSeconds <= 0 || remainingSeconds == LoginPrefs.codeCountdownSeconds) {
            return 0;
        }
        return remainingSeconds;
    }

    /**
     * Static with a weak reference, so queued messages do not keep the button alive once it is
     * gone.
     */
    private static class CountDownHandler extends Handler {
        private WeakReference<CountDownButton> buttonRef;

        CountDownHandler(CountDownButton button) {
            // Bound to the main looper, so tick updates the text on the UI thread.
            super(Looper.getMainLooper());
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                CountDownButton button = buttonRef.get();
                if (null != button) {
                    button.tick();
                }
            }
        }
    }
}
