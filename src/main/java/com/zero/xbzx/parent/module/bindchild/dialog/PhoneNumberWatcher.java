/*
 * Formats a phone-number EditText into groups of three, four and four digits separated by spaces
 * while the user types. The next button is enabled only when the text, with spaces removed, passes
 * PhoneUtils.isPhoneNumber. onTextChanged rewrites the text and cursor, and because setText fires
 * the watcher again, each rewrite is followed by a pass that finds the text already formatted and
 * stops.
 */
package com.zero.xbzx.parent.module.bindchild.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.parent.R;

public class PhoneNumberWatcher implements TextWatcher {

    final private char separator = ' ';
    private EditText    input;
    private Button      nextButton;
    private TextView    hintView;

    public PhoneNumberWatcher(EditText input, Button nextButton, TextView hintView) {
        this.input = input;
        this.nextButton = nextButton;
        this.hintView = hintView;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence == null || charSequence.length() == 0) {
            return;
        }
        int originLength = charSequence.length();
        int trimLength   = charSequence.toString().trim().length();
        // Leading or trailing whitespace is stripped first and the cursor moved to the end.
        // Grouping happens on the pass this setText triggers.
        if (originLength != trimLength) {
            input.setText(charSequence.toString().trim());
            input.setSelection(trimLength);
            return;
        }
        // Regroup the digits as "xxx xxxx xxxx", keeping separators only at index 3 and 8
        StringBuilder sb = new StringBuilder();
        // Spaces are kept only at positions 3 and 8. When the builder reaches 4 or 9 characters
        // with a digit last, a space goes in before that digit, so typing 1234 gives "123 4".
        for (int i = 0; i < charSequence.length(); i++) {
            if (i != 3 && i != 8 && charSequence.charAt(i) == separator) {
                continue;
            } else {
                sb.append(charSequence.charAt(i));
                if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != separator) {
                    sb.insert(sb.length() - 1, separator);
                }
            }
        }
        if (!sb.toString().equals(charSequence.toString())) {
            // Move the cursor past or before an inserted/removed separator
            int index = start + 1;
            // For a paste, the cursor keeps its distance from the end. Pasting 13812345678 into an
            // empty field yields 13 characters with nothing after the block, so the cursor goes to
            // 13.
            if (count > 1) {
                // Pasted text: keep the cursor after the inserted block, counted from the end
                index = Math.max(0, sb.length() - (charSequence.length() - start - count));
            } else if (sb.charAt(start) == separator) {
                // A separator sits at the edit point. Typing 4 after 123 (start 3, before 0) moves
                // the cursor to 5, past the space, while a deletion puts it at start.
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (before == 1) {
                    index--;
                }
            }
            input.setText(sb.toString());
            input.setSelection(index);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void afterTextChanged(Editable charSequence) {
        // The button is disabled first and re-enabled only for a valid number. This method only
        // ever hides the hint.
        String trim = charSequence.toString().replace(" ", "");
        setNextEnabled(false);
        if (!PhoneUtils.isPhoneNumber(trim)) {
            return;
        } else {
            setNextEnabled(true);
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Text colour is white in both states; only the background drawable changes.
     */
    private void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
        nextButton.setTextColor(Color.WHITE);
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.common_next_btn_bg_enable);
        } else {
            nextButton.setBackgroundResource(R.drawable.common_next_btn_bg_unable);
        }
    }
}
