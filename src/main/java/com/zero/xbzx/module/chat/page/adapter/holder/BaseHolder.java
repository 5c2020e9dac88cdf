package com.zero.xbzx.module.chat.page.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;

/**
 * Base for chat rows. Every row layout must contain tv_message_date, because the adapter sets it
 * before bind runs.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    TextView dateView;

    public BaseHolder(View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.tv_message_date);
    }

    abstract void bind(AoMessage message, MessageActionListener listener, int position);
}
