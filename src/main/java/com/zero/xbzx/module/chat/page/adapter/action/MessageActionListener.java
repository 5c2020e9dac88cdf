/*
 * Callbacks that chat message rows use to hand user actions to their host: clicks, image loading,
 * copying text and paying a quotation.
 */
package com.zero.xbzx.module.chat.page.adapter.action;

import android.widget.ImageView;

import com.zero.xbzx.api.chat.model.message.AoMessage;

/**
 * @description ： 消息列表点击事件接口
 */

public interface MessageActionListener {
    void onMessageClick(AoMessage message);

    void loadImage(ImageView view, String url);

    void onMessageClickAt(AoMessage message, int action);

    void copyText(String message);

    void onPayQuotation(String group, String amount);
}
