/*
 * Draws a horizontal row of step icons joined by connector lines, with each step's label centred
 * below its icon. Callers pass the list to setStepViewTexts and set colours and icons through
 * chained setters; each setter returns this and invalidates, and the two that can change size also
 * request layout. onMeasure takes the height from the icon, the gap and one text line, and takes
 * the width from the parent. onDraw splits the content width into equal cells, one per step, and
 * draws all connectors before the icons and labels.
 */
package com.zero.xbzx.ui.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zero.xbzx.ui.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal progress of steps: an icon per step joined by lines, with the step name under each
 * icon. Completed steps use the complete icon and colours, the current step the attention icon,
 * and any other state the default icon. A line is "completed" when the step it leads to is.
 */
public class HorizontalStepView extends View {
    /**
     * Stored as passed, not copied, so later edits to the caller's list show up on the next draw.
     */
    private List<StepBean> steps = new ArrayList<>();
    /**
     * Its colour is set again for each connector in onDraw; the constructor sets its stroke to 2
     * dp.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int completedLineColor = Color.WHITE;
    private int unCompletedLineColor = Color.LTGRAY;
    private int completedTextColor = Color.WHITE;
    private int unCompletedTextColor = Color.LTGRAY;
    /**
     * Each icon stays null until its setter is called; a null icon is skipped in onDraw, while its
     * label and lines are still drawn.
     */
    private Drawable completeIcon;
    private Drawable defaultIcon;
    private Drawable attentionIcon;
    /**
     * Fixed at construction in pixels: at density 2, iconSize is 36 px and gap is 12 px; gap
     * separates the icon bottom from the text top.
     */
    private final int iconSize;
    private final int gap;

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconSize = Math.round(18 * density);
        gap = Math.round(6 * density);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Goes through the public setter so the 14 sp default is converted the same way as later
        // calls.
        setTextSize(14);
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> steps) {
        // Null becomes an empty list, so onDraw's size check never meets null.
        this.steps = steps == null ? new ArrayList<>() : steps;
        requestLayout();
        invalidate();
        return this;
    }

    public HorizontalStepView setTextSize(int sp) {
        // SP units follow the user's font scale: 14 sp at density 2 and font scale 1 gives 28 px.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        // Layout is needed because onMeasure's height depends on the text's font metrics.
        requestLayout();
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        // Colour and icon setters only invalidate, since they do not change the measured size.
        completedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        completedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        unCompletedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with no padding at density 2, where the font's descent minus ascent is 33 px: 36
        // + 12 + 33 = 81 px. resolveSize returns that height unless the spec is exact or caps it
        // lower. getDefaultSize takes the spec's width for both exact and at-most specs.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = getPaddingTop() + iconSize + gap + (int) Math.ceil(fm.descent - fm.ascent) + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = steps.size();
        // With no steps nothing is drawn, and cell below never divides by zero.
        if (count == 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 300 px of content and 3 steps give cells of 100 px, with icon centres at 50,
        // 150 and 250 plus the left padding.
        float cell = contentWidth / (float) count;
        float iconCenterY = getPaddingTop() + iconSize / 2f;
        float half = iconSize / 2f;
        // Starts at 1 because there are count - 1 connectors, and connector i joins step i - 1 to
        // step i. With the numbers above and an 18 px half icon, connector 1 runs from 68 to 132,
        // so it stops at the icon edges.
        for (int i = 1; i < count; i++) {
            float startX = getPaddingLeft() + cell * (i - 1) + cell / 2 + half;
            float endX = getPaddingLeft() + cell * i + cell / 2 - half;
            linePaint.setColor(isCompleted(steps.get(i)) ? completedLineColor : unCompletedLineColor);
            canvas.drawLine(startX, iconCenterY, endX, iconCenterY, linePaint);
        }
        // Ascent is negative, so subtracting it moves the baseline down by the ascent height,
        // which places the text top one gap below the icons, as measured in onMeasure.
        float baseline = getPaddingTop() + iconSize + gap - textPaint.getFontMetrics().ascent;
        for (int i = 0; i < count; i++) {
            StepBean step = steps.get(i);
            float centerX = getPaddingLeft() + cell * i + cell / 2;
            Drawable icon = iconFor(step);
            if (icon != null) {
                // Bounds are reset before every draw, so one Drawable instance can serve every
                // step that shares a state.
                icon.setBounds(Math.round(centerX - half), getPaddingTop(),
                        Math.round(centerX + half), getPaddingTop() + iconSize);
                icon.draw(canvas);
            }
            // Only STEP_COMPLETED gets the completed colour; current and undone steps share the
            // uncompleted colour.
            textPaint.setColor(isCompleted(step) ? completedTextColor : unCompletedTextColor);
            if (step.getName() != null) {
                canvas.drawText(step.getName(), centerX, baseline, textPaint);
            }
        }
    }

    private static boolean isCompleted(StepBean step) {
        return step.getState() == StepBean.STEP_COMPLETED;
    }

    /**
     * Any state other than STEP_COMPLETED or STEP_CURRENT falls to the default icon, including
     * STEP_UNDO and unknown values.
     */
    private Drawable iconFor(StepBean step) {
        if (step.getState() == StepBean.STEP_COMPLETED) {
            return completeIcon;
        }
        if (step.getState() == StepBean.STEP_CURRENT) {
            return attentionIcon;
        }
        return defaultIcon;
    }
}
