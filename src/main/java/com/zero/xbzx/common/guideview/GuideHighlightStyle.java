/*
 * Keeps a tip text and builds from it a white 16sp TextView on request; the no-arg constructor
 * falls back to a fixed default text.
 */
package com.zero.xbzx.common.guideview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The tip shown next to the highlighted view.
 */
public class GuideHighlightStyle {
    private final CharSequence text;

    public GuideHighlightStyle() {
        this("点这里可以修改你擅长的学科");
    }

    public GuideHighlightStyle(CharSequence text) {
        this.text = text;
    }

    View createTipView(Context context) {
        TextView tip = new TextView(context);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        // Sp units make the size follow the user's font scale setting.
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tip;
    }
}
