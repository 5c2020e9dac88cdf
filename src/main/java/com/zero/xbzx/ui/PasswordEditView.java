/*
 * Turns an EditText into a fixed-length numeric entry drawn as boxes, with a filled dot for each
 * typed digit. The real text stays in the EditText: the length filter caps it, onSelectionChanged
 * keeps the caret at the end, and onDraw paints boxes instead of the text. onTextChanged notifies
 * the listener once an insertion brings the text to full length.
 */
package com.zero.xbzx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Six-digit pay password input drawn as a row of boxes with a dot per typed digit. The finish
 * listener fires each time the sixth digit is typed.
 */
public class PasswordEditView extends AppCompatEditText {
    /**
     * Shared by the length filter, the finish check and the number of boxes drawn, so changing it
     * changes all three.
     */
    private static final int LENGTH = 6;

    public interface OnFinishInputListener {
        void onFinish(String password);
    }

    private OnFinishInputListener onFinishInput;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#D8D8D8"));
        dotPaint.setColor(Color.parseColor("#333333"));
        // Numeric password input, so the keyboard offers digits only.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        // Long press is disabled, which blocks long-press selection and editing actions on the
        // digits.
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnFinishInput(OnFinishInputListener listener) {
        this.onFinishInput = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs from the super constructor, before the listener field exists.
        if (onFinishInput != null && text.length() == LENGTH && lengthAfter > 0) {
            // lengthAfter > 0 requires inserted characters, so deleting from a full entry never
            // fires, and typing the sixth digit again after a delete fires again.
            onFinishInput.onFinish(text.toString());
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays at the end, so digits are only appended or deleted from the end.
        int end = getText() == null ? 0 : getText().length();
        // Moving the selection re-enters this method with the caret at the end, and that call
        // reaches super.
        if (selStart != end || selEnd != end) {
            setSelection(end);
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * super.onDraw is not called, so the EditText's own text is never painted; only the boxes and
     * dots are.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        // Boxes share the width inside the half-stroke inset: width 600 with stroke 3 gives half
        // 1.5 and cell (600 − 3) / 6 = 99.5.
        float cell = (getWidth() - 2 * half) / LENGTH;
        float height = getHeight() - 2 * half;
        int typed = getText() == null ? 0 : getText().length();
        // Dot radius is an eighth of the smaller of cell width and height, so dots stay inside
        // short or narrow boxes.
        float radius = Math.min(cell, height) / 8;
        for (int i = 0; i < LENGTH; i++) {
            float left = half + i * cell;
            rect.set(left, half, left + cell, half + height);
            canvas.drawRect(rect, borderPaint);
            if (i < typed) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, dotPaint);
            }
        }
    }
}
