package com.zero.xbzx.module.chat.page.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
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

    /**
     * Keeps the subscriber on the bus only while the row is attached, so rows that are recycled or
     * left behind with their closed screen stop receiving events.
     */
    void registerWhileAttached(final EventSubscriber subscriber) {
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getInstance().register(subscriber);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getInstance().unregister(subscriber);
            }
        });
    }
}
