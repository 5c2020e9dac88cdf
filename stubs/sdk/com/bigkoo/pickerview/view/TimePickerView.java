// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view) with its default
// year / month / day wheels (years 1900-2100), starting at today. 确定 reports the chosen day at
// 00:00 local time.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900, END_YEAR = 2100;
    private NumberPicker year, month, day;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    View createContent(Context context) {
        // Always year / month / day starting at today, whatever the options hold; the library
        // takes the shown wheels, the start date and the range from its builder (setType, setDate,
        // setRangDate).
        Calendar today = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        year = addWheel(context, row);
        month = addWheel(context, row);
        day = addWheel(context, row);
        fill(year, numbers(START_YEAR, END_YEAR, "年"), today.get(Calendar.YEAR) - START_YEAR);
        fill(month, numbers(1, 12, "月"), today.get(Calendar.MONTH));
        fill(day, numbers(1, today.getActualMaximum(Calendar.DAY_OF_MONTH), "日"), today.get(Calendar.DAY_OF_MONTH) - 1);
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(START_YEAR + year.getValue(), month.getValue(), 1);
            fill(day, numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"), day.getValue());
        };
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
        return row;
    }

    private static String[] numbers(int from, int to, String unit) {
        String[] texts = new String[to - from + 1];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (from + i) + unit;
        }
        return texts;
    }

    @Override
    void returnData(View v) {
        if (options.timeSelectListener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(START_YEAR + year.getValue(), month.getValue(), day.getValue() + 1);
            options.timeSelectListener.onTimeSelect(c.getTime(), v);
        }
    }
}
