/*
 * A Dialog anchored to the bottom of the screen with capture, album and cancel items. The
 * constructor inflates the layout, sets up the window and wires the three clicks. Capture and
 * album close the sheet and then notify the listener, while cancel only closes it.
 */
package com.zero.xbzx.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zero.xbzx.R;

/**
 * Bottom sheet offering "take a photo" or "pick from the album". Choosing an item dismisses the
 * sheet and then tells the listener.
 */
public class StartCameraDialog extends Dialog {

    public interface OnItemClickListener {
        void onStartCapture();

        void onPicImage();
    }

    private OnItemClickListener listener;
    private final TextView titleView;
    private final TextView captureView;
    private final TextView albumView;

    public StartCameraDialog(Context context) {
        super(context);
        // Requested before setContentView, as the platform requires, so no title bar appears above
        // the custom layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_dialog_start_camera);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity and full width with wrap-content height make the window sit at the
            // bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        titleView = findViewById(R.id.ui_camera_title);
        captureView = findViewById(R.id.ui_camera_capture);
        albumView = findViewById(R.id.ui_camera_album);
        captureView.setOnClickListener(this::onCaptureClick);
        albumView.setOnClickListener(this::onAlbumClick);
        // Cancel only dismisses the sheet; the listener hears nothing.
        findViewById(R.id.ui_camera_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Shows the title and replaces all three texts for avatar selection. The click behavior stays
     * the same.
     */
    public void updateUIForUpdateAvatar() {
        titleView.setText(R.string.ui_avatar_title);
        titleView.setVisibility(View.VISIBLE);
        captureView.setText(R.string.ui_avatar_take_photo);
        albumView.setText(R.string.ui_avatar_pick_from_album);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The sheet is dismissed before the callback, so the listener runs after the sheet has begun
     * closing; with no listener set, the tap only closes it.
     */
    private void onCaptureClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onStartCapture();
        }
    }

    private void onAlbumClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onPicImage();
        }
    }
}
