/*
 * Wraps a platform Dialog whose layout is inflated once in the constructor, so every view field is
 * ready before any setter runs. Title, message and custom content are hidden when set to null or
 * replaced, and buttons appear only when set. setButton also shows the divider only while both
 * buttons are visible. Because the Dialog and views are reused, one instance can be shown,
 * dismissed, set up again and shown again.
 */
package com.zero.xbzx.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zero.xbzx.R;

/**
 * Alert dialog with an optional title, message or custom body and up to two buttons. The views are
 * built in the constructor, so buttons exist as soon as they are set; an instance can be dismissed,
 * set up again and shown again.
 */
public class MaterialDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentFrame;
    private final View buttonBar;
    private final View buttonDivider;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context);
        // Must be requested before setContentView, or the platform throws; it removes the Dialog's
        // own title bar so only the layout's title view is used.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent because the Dialog window becomes the parent when
        // setContentView runs below.
        View root = LayoutInflater.from(context).inflate(R.layout.ui_material_dialog, null, false);
        titleView = root.findViewById(R.id.ui_dialog_title);
        messageView = root.findViewById(R.id.ui_dialog_message);
        contentFrame = root.findViewById(R.id.ui_dialog_content);
        buttonBar = root.findViewById(R.id.ui_dialog_buttons);
        buttonDivider = root.findViewById(R.id.ui_dialog_button_divider);
        positiveButton = root.findViewById(R.id.ui_dialog_positive);
        negativeButton = root.findViewById(R.id.ui_dialog_negative);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // The transparent window background lets the layout's own background and shape show
        // instead of the default dialog frame.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * A null title hides the view, but an empty string keeps it visible with no text.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the message area with the given view.
     */
    public void setContentView(View view) {
        // The old content is removed first, so repeated calls replace the body instead of stacking
        // views.
        contentFrame.removeAllViews();
        // A view can have only one parent, so a view still attached elsewhere is detached first;
        // otherwise addView would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentFrame.addView(view);
        contentFrame.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    /**
     * Buttons are only ever shown here, never hidden again. For example, setting only the positive
     * button leaves the divider hidden, and setting the negative one later makes both visible and
     * shows the divider.
     */
    private void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        boolean both = positiveButton.getVisibility() == View.VISIBLE
                && negativeButton.getVisibility() == View.VISIBLE;
        buttonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    /**
     * Exposed so callers can change the text after setup, as CommonAlertDialog does for its
     * labels.
     */
    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Package-private, so only classes in this package reach the underlying Dialog.
     */
    Dialog getDialog() {
        return dialog;
    }
}
