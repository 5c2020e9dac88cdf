package com.zero.xbzx.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds text shown anywhere in a view tree (dialogs and screens built from layouts without ids at hand). */
public final class ViewText {
    private ViewText() {
    }

    public static boolean contains(View root, String text) {
        return find(root, text) != null;
    }

    /** The first TextView under root whose text contains the given text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
