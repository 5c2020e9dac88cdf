package com.zero.xbzx.module.question.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.ui.chatview.keyboard.utils.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows image paths, with the literal "1" as the add-button entry, which is expected to be last.
 */
public class SendImageAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, so moves and removals made here also change the caller's list.
     */
    private List<String> imagePaths;
    /**
     * Per instance, so each adapter reports clicks to its own listener.
     */
    private OnItemClickListener clickListener;


    public SendImageAdapter(Activity activity, List<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        inflater = LayoutInflater.from(activity);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final ImageView image;
        private final ImageView addIcon;
        private final ImageView deleteIcon;
        private final FrameLayout imageContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_img);
            addIcon = (ImageView) itemView.findViewById(R.id.iv_add);
            deleteIcon = (ImageView) itemView.findViewById(R.id.im_delete);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.id_rl_img);
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    /**
     * create ViewHolder
     */
    public ViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.send_grid_item, parent, false);
        return  new ViewHolder(view);
    }

    /**
     * bind data to ViewHolder
     */
    public void bindImageViewHolder(final ViewHolder holder, int position) {
        String image = imagePaths.get(position);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageContainer.getLayoutParams();
        // Three equal square cells fill the display width after DensityUtil.dp2px(38.0F) is subtracted. For
        // example, with a width of 1080 and a subtracted amount of 114, each cell is 966 / 3 =
        // 322.
        int width = (int) ((ScreenUtil.getDisplayWidth() - DensityUtil.dp2px(38.0F)) / 3.0);
        params.width = width;
        params.height = width;
        params.bottomMargin = DensityUtil.dp2px(7.0F);
        params.rightMargin = DensityUtil.dp2px(7.0F);
        holder.imageContainer.setLayoutParams(params);


        // Any path other than "1" is loaded as an image; "1" shows the add icon.
        if (!"1".equals(image)) {//是图片的话
            holder.addIcon.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);

            ImageLoader.with(AppInstance.getInstance().getContext()).load(image.toString()).into(holder.image);//加载图片

        } else {//是加号的话

            holder.addIcon.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.addIcon.setImageResource(R.drawable.icon_addpic_focused);
            Log.d("SendImageAdapter", "image.:" + image.toString());
        }

        // Each click reads the holder's current adapter position, so clicks stay correct after
        // drags without a rebind.
        holder.addIcon.setOnClickListener(new ViewHolderClickListener(holder));
        holder.image.setOnClickListener(new ViewHolderClickListener(holder));
        holder.deleteIcon.setOnClickListener(new ViewHolderClickListener(holder));
    }

    @Override
    public int getItemCount() {
        // At most three cells are shown: five paths display only the first three, and a null list
        // displays none.
        return imagePaths == null ? 0 : imagePaths.size()<3?imagePaths.size():3;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * Called when an item is moved by user manipulation(drag).
     * <p>
     * Swap the items and call {@link #notifyItemMoved(int, int)} only if the specified items are
     * movable.
     *
     * @param fromPosition Index of the item initiating the move.
     * @param toPosition   Index of the item switching with.
     *
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Any move that touches the last entry is refused, so the add entry stays at the end.
        if (fromPosition == imagePaths.size() - 1 || toPosition == imagePaths.size() - 1) {
            return;
        }
        // Adjacent swaps shift the items in between. For example, [A, B, C, 1] moved from 0 to 2
        // becomes [B, C, A, 1], which matches what notifyItemMoved describes.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(imagePaths, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(imagePaths, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Called when an item is moved by swipe.
     * Remove the item from the list and call {@link #notifyItemRemoved(int)} if the specified
     * item is removable.
     * @param position Index of the item that is swiped.
     */
    public void removeItem(int position) {
        // The last entry is never removed.
        if (position == imagePaths.size() - 1) {
            return;
        }
        imagePaths.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 设置点击事件.
     */
    public void setOnClickListener(OnItemClickListener l) {
        // Assigns the listener for this adapter instance only.
        this.clickListener = l;
    }

    /**
     * 通过图片路径获取file文件集合(不含最后一项)
     */
    public List<File> getImageFiles() {
        List<File> files = new ArrayList<>();
        // A null list, or one holding only the add entry, gives an empty result; the last entry is
        // always excluded.
        if (imagePaths != null && imagePaths.size() > 1) {
            for (int i = 0; i < imagePaths.size() - 1; i++) {
                files.add(new File(imagePaths.get(i)));

            }
        }
        return files;
    }

    //设置点击监听事件
    public class ViewHolderClickListener implements View.OnClickListener {

        private ViewHolder viewHolder;

        public ViewHolderClickListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Add, delete and image clicks all report the same way; the listener tells them apart
            // by v.getId().
            if (id == R.id.iv_add || id == R.id.im_delete) {//点击添加或删除
                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while a layout update is
                    // pending.
                    int position = viewHolder.getAdapterPosition();
                    clickListener.onItemClick(v,position);
                }
            }else if (id == R.id.iv_img) {//点击图片
                if (clickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    clickListener.onItemClick(v,position);
                }


            }
        }
    }

}
