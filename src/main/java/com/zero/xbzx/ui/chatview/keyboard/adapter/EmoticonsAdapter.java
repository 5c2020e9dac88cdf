/*
 * Shows each EmojiBean's emoji string in a plain centred TextView and turns taps into listener
 * calls. XhsEmoticonsKeyBoard calls onEmoticonClick and onDeleteClick from its grid and delete
 * key. The list is kept as passed in, not copied.
 */
package com.zero.xbzx.ui.chatview.keyboard.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sj.emoji.EmojiBean;
import com.zero.xbzx.ui.chatview.Constants;
import com.zero.xbzx.ui.chatview.keyboard.interfaces.EmoticonClickListener;

import java.util.List;

/**
 * Grid adapter of the emoticon panel. A tap passes the EmojiBean to the click listener as a text
 * emoticon; the panel's delete key reports a delete.
 */
public class EmoticonsAdapter extends BaseAdapter {
    private final Context context;
    private final List<EmojiBean> emoticons;
    private final EmoticonClickListener listener;

    public EmoticonsAdapter(Context context, List<EmojiBean> emoticons, EmoticonClickListener listener) {
        this.context = context;
        this.emoticons = emoticons;
        this.listener = listener;
    }

    /**
     * The listener is a raw EmoticonClickListener, hence the unchecked suppression; the bean is
     * passed with EMOTICON_CLICK_TEXT and isDelBtn false.
     */
    @SuppressWarnings("unchecked")
    public void onEmoticonClick(int position) {
        if (listener != null) {
            listener.onEmoticonClick(emoticons.get(position), Constants.EMOTICON_CLICK_TEXT, false);
        }
    }

    @SuppressWarnings("unchecked")
    public void onDeleteClick() {
        if (listener != null) {
            listener.onEmoticonClick(null, Constants.EMOTICON_CLICK_TEXT, true);
        }
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public EmojiBean getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // 44 dp converted to pixels for the current density, e.g. 88 px at density 2.0.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    context.getResources().getDisplayMetrics());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            view.setGravity(Gravity.CENTER);
            // Text size is in sp, so it follows the user's font scale.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        // Set on every bind because a recycled view still holds an earlier emoji.
        view.setText(emoticons.get(position).emoji);
        return view;
    }
}
