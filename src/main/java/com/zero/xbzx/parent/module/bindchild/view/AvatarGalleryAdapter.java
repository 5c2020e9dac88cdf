/*
 * Supplies the avatar cells for the children gallery. It keeps its own list of BindingChild items
 * and renders each one's nickname, remark and avatar image. Each child's isSelected flag hides the
 * remark on the selected cell, and the gallery's selected position sets the cell scale to 1.0 for
 * the selected cell and 0.7 for the others.
 */
package com.zero.xbzx.parent.module.bindchild.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.ui.RoundImageView;

import java.util.ArrayList;
import java.util.List;

class AvatarGalleryAdapter extends BaseAdapter{

    /**
     * The adapter's own list. setItems copies entries into it rather than keeping the caller's
     * list.
     */
    private List<BindingChild> items = new ArrayList<>();
    private Context context;
    private Gallery gallery;

    AvatarGalleryAdapter(Context context, Gallery gallery) {
        this.context = context;
        this.gallery = gallery;
    }

    /**
     * Replaces the contents and redraws. A null list makes addAll throw.
     */
    public void setItems(List<BindingChild> bindChildren) {
        items.clear();
        items.addAll(bindChildren);
        notifyDataSetChanged();
    }

    /**
     * Any index outside the list gives null rather than an exception, so getView and getItem can
     * be called safely with stale positions.
     */
    public BindingChild getChildAt(int i) {
        try {
            return items.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // New cells are fixed at 88dp wide. Recycled cells keep the size they were given.
        if (view == null) {
            view = View.inflate(context, R.layout.home_avatar_item, null);
            int width = DensityUtil.dp2px(88.0f);
            view.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        BindingChild child = getChildAt(i);
        if(child != null) {
            RoundImageView imageView = (RoundImageView) view.findViewById(R.id.iv_avatar);
            TextView nickName = (TextView) view.findViewById(R.id.tv_nickname);
            nickName.setText((child.getNickname()));
            TextView textView = (TextView) view.findViewById(R.id.tv_remark);
            // The selected child's remark is GONE. Others show their remark, or stay INVISIBLE
            // with empty text so the cells keep the same height.
            if (!child.isSelected) {
                if(!TextUtils.isEmpty(child.getRemark())){
                    textView.setVisibility(View.VISIBLE);
                    textView.setText((child.getRemark()));
                }else{
                    textView.setVisibility(View.INVISIBLE);
                    textView.setText("");
                }
            }else {
                textView.setVisibility(View.GONE);
            }
            // The avatar is loaded only when a URL is present. Otherwise a recycled image view
            // keeps whatever image it showed before.
            if(!PhoneUtils.isEmpty((CharSequence) child.getAvatar())) {
                ImageLoader.with(context).load(child.getAvatar())
                        .placeholder(R.drawable.user_photo).into(imageView);
            }
        }

        // The scales 1.0 and 0.7 match the endpoints animated by GalleryScaleListener, so redrawn
        // cells agree with animated ones. A position of -1 means no selection, and every cell is
        // shrunk.
        int selectedPosition = gallery.getSelectedItemPosition();
        if (selectedPosition == i &&  selectedPosition != -1) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        } else {
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
        }
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChildAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Flags the given child as selected and clears the flag on every other item, comparing by
     * reference. A null child changes nothing.
     */
    public void setSelectedChild(BindingChild child) {
        if(child == null) {
            return;
        }
        child.isSelected = true;
        for(BindingChild item : items) {
            if(child != item) {
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }
}
