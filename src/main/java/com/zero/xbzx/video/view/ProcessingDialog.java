/*
 * Builds a borderless progress dialog from its layout and sets it to 0%. setProgress updates the
 * bar and the percent label together, and can be called again as the work advances.
 */
package com.zero.xbzx.video.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zero.xbzx.R;

/**
 * Progress dialog of a long video task, 0 to 100 percent. Back or a touch outside cancels it.
 */
public class ProcessingDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView percentView;

    public ProcessingDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_processing);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // These lookups find the views only because setContentView ran first; before it they would
        // return null.
        progressBar = findViewById(R.id.pb_processing);
        percentView = findViewById(R.id.tv_processing_percent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setProgress(0);
    }

    public void setProgress(int percent) {
        // Clamped so bar and label agree: 130 shows 100%, and -5 shows 0%.
        int value = Math.max(0, Math.min(100, percent));
        progressBar.setProgress(value);
        percentView.setText(value + "%");
    }
}
