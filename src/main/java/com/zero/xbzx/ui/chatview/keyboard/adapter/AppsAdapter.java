/*
 * Keeps its own copy of the function list and binds each row's icon, its name, and a dimmed name
 * for disabled items. setDataList clears and refills the list, and null gives an empty grid. Taps
 * send the AppBean id to the listener, and the same id is the grid item id.
 */
package com.zero.xbzx.ui.chatview.keyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.ui.chatview.keyboard.data.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the chat functions. Tapping an enabled item reports its id; disabled items
 * are greyed out and ignore taps.
 */
public class AppsAdapter extends BaseAdapter {

    /**
     * Receives AppBean ids, not grid positions.
     */
    public interface OnFunctionItemClickListener {
        void onFunctionItemClick(int id);
    }

    private final LayoutInflater inflater;
    private final OnFunctionItemClickListener listener;
    private final List<AppBean> data = new ArrayList<>();

    public AppsAdapter(Context context, OnFunctionItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Copies the entries, so adding or removing items in the caller's list shows only after the
     * next call.
     */
    public void setDataList(List<AppBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are rebound fully, including the click listener, so a reused row never
        // reports its previous item's id.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_keyboard_app, parent, false);
        final AppBean bean = data.get(position);
        ImageView icon = view.findViewById(R.id.iv_app_icon);
        TextView name = view.findViewById(R.id.tv_app_name);
        icon.setImageResource(bean.getIcon());
        name.setText(bean.getFuncName());
        // Only the name is dimmed, to half alpha; the icon keeps full opacity.
        name.setAlpha(bean.isEnable() ? 1f : 0.5f);
        // isEnable is read at tap time, so setEnable affects taps even before the grid redraws.
        view.setOnClickListener(v -> {
            if (bean.isEnable() && listener != null) {
                listener.onFunctionItemClick(bean.getId());
            }
        });
        return view;
    }
}
