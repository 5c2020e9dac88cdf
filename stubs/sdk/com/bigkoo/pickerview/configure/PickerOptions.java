// Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview.configure): the values a
// builder collects for the picker it builds.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String textContentTitle = "";
    public int textSizeContent = 18;
    public int dividerColor = Color.LTGRAY;
    public int textColorCenter = Color.BLACK;
    public boolean cancelable = true;
}
