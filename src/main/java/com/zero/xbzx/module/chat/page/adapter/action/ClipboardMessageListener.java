/*
 * A message action handler whose only behavior is copying text. copyText puts the string on the
 * system clipboard as plain text and shows a confirmation toast, and every other callback does
 * nothing.
 */
package com.zero.xbzx.module.chat.page.adapter.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.ui.UIToast;

public class ClipboardMessageListener implements MessageActionListener {
    @Override
    public void onMessageClick(AoMessage message) {

    }

    @Override
    public void loadImage(ImageView view, String url) {

    }

    @Override
    public void onMessageClickAt(AoMessage message, int action) {

    }

    @Override
    public void copyText(String message) {
        ClipboardManager cmb = (ClipboardManager) AppInstance.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast appears.
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText(null, message));
            UIToast.show("已复制到剪切板");
        }
    }

    @Override
    public void onPayQuotation(String group, String amount) {

    }
}
