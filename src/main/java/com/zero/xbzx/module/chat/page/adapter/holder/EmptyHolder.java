/*
 * Holder for rows with nothing to draw: bind ignores the message, listener and position and leaves
 * the inflated view unchanged.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.view.View;

import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;

class EmptyHolder extends BaseHolder {

    EmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(final AoMessage data, final MessageActionListener listener, int position) {
    }
}
