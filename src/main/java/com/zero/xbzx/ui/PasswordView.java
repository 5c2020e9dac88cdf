/*
 * A plain View that acts as a four-digit keyboard input. A tap focuses it and asks for the soft
 * keyboard, and onCreateInputConnection declares a numeric IME without a full editor behind it.
 * Digits and delete then arrive as key events in onKeyDown, which edit the code buffer. Each edit
 * goes through onChanged, which redraws and notifies the listener. onDraw reads the same buffer
 * and focus state to fill the boxes and highlight the next one.
 */
package com.zero.xbzx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Verification code input: four boxes filled digit by digit from the soft keyboard. Tapping the
 * view focuses it and opens the keyboard.
 */
public class PasswordView extends View {
    private static final int LENGTH = 4;

    public interface PasswordListener {
        void passwordChange(String value, boolean isComplete);

        void passwordComplete(String value);

        void keyEnterPress(String value, boolean isComplete);
    }

    /**
     * The digits typed so far, oldest first, never more than LENGTH; it is the only state that
     * onDraw and the listener read.
     */
    private final StringBuilder code = new StringBuilder();
    private PasswordListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
        // Focusable in touch mode so the requestFocus on tap succeeds and the IME can attach.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies with an empty, incomplete value but never calls passwordComplete.
     */
    public void clearPassword() {
        code.setLength(0);
        invalidate();
        if (listener != null) {
            listener.passwordChange("", false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // Every event is consumed, so the view also gets the ACTION_UP that shows the keyboard.
        return true;
    }

    /**
     * Without this, the input method would not treat a plain View as a text target.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Requests a numeric keyboard whose action key is Done.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // Not a full editor: committed text reaches onKeyDown as key events.
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (code.length() < LENGTH) {
                // The key code's offset from KEYCODE_0 gives the digit: KEYCODE_7 appends '7'.
                // Digits typed after four are consumed but ignored.
                code.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                onChanged();
            }
            return true;
        }
        // Delete removes only the last digit and does nothing on an empty buffer, but it is still
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (code.length() > 0) {
                code.deleteCharAt(code.length() - 1);
                onChanged();
            }
            return true;
        }
        // Enter reports the current value and whether it is full, without changing the buffer.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (listener != null) {
                listener.keyEnterPress(code.toString(), code.length() == LENGTH);
            }
            return true;
        }
        // Any other key keeps the default View handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every change calls passwordChange, and passwordComplete follows only when the length is
     * exactly four. Deleting from four back to three reports an incomplete value.
     */
    private void onChanged() {
        invalidate();
        if (listener != null) {
            String value = code.toString();
            boolean complete = value.length() == LENGTH;
            listener.passwordChange(value, complete);
            if (complete) {
                listener.passwordComplete(value);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = boxPaint.getStrokeWidth() / 2;
        float gap = getResources().getDisplayMetrics().density * 8;
        // Four boxes and three gaps share the width: width 400 at density 2 gives stroke 2, half
        // 1, gap 16, and cell (400 − 2 − 48) / 4 = 87.5.
        float cell = (getWidth() - 2 * half - gap * (LENGTH - 1)) / LENGTH;
        float bottom = getHeight() - half;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < LENGTH; i++) {
            float left = half + i * (cell + gap);
            rect.set(left, half, left + cell, bottom);
            // The box at the next digit's index is highlighted only while focused; with four
            // digits there is no such box, so none is highlighted.
            boolean next = i == code.length() && hasFocus();
            boxPaint.setColor(Color.parseColor(next ? "#3C8CFF" : "#D8D8D8"));
            canvas.drawRect(rect, boxPaint);
            if (i < code.length()) {
                // Ascent is negative, so subtracting half of ascent + descent moves the baseline
                // down and centers the digit vertically in the box.
                float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
                canvas.drawText(String.valueOf(code.charAt(i)), rect.centerX(), baseline, textPaint);
            }
        }
    }

    /**
     * Redraws on focus change so the highlighted box appears or disappears.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }
}
