/*
 * Shows a list of ImageItem entries as rows, each decoding its picture from a content URI into a
 * rounded view with a delete icon. When hasAddButton is set, the final row becomes an add-picture
 * tile instead. RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to
 * createPicViewHolder and bindPicViewHolder. Each holder remembers the position it was bound at
 * and forwards clicks on the row or its delete icon to the single registered listener.
 */
package com.zero.xbzx.module.question.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.question.ImageItem;
import com.zero.xbzx.ui.RoundImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter {

    /**
     * Created lazily from the first parent's context and reused for every later holder.
     */
    private LayoutInflater inflater;
    private List<ImageItem> items;
    private OnPickedItemClickListener listener;
    private boolean hasAddButton;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPicViewHolder((SelectedPicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPicViewHolder(parent, viewType);
    }


    public void setOnItemClickListener(OnPickedItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * create ViewHolder
     */
    public SelectedPicViewHolder createPicViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new SelectedPicViewHolder(inflater.inflate(R.layout.list_item_image, parent, false));
    }

    /**
     * bind data to ViewHolder
     */
    public void bindPicViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }


    /**
     * @return get actual data size
     */
    @Override
    public int getItemCount() {
        // Counts every entry in items, including the one shown as the add tile, so the list must
        // hold an entry for that slot too; bind also calls items.get(position) for it.
        return items.size();
    }

    /**
     * ViewHolder for image picked
     */
    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RoundImageView picImage;
        private ImageView deleteIcon;
        /**
         * Position captured at the last bind, or -1 for the add tile. Clicks report this value
         * rather than the holder's current adapter position, so it stays current only until the
         * row is rebound.
         */
        private int position;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            picImage = (RoundImageView) itemView.findViewById(R.id.item_grid_image_one);
            deleteIcon = (ImageView) itemView.findViewById(R.id.item_grid_del_icon);
        }

        public void bind(int position) {
            // The row and its delete icon share this one handler, so the listener tells them apart
            // by the View it receives.
            itemView.setOnClickListener(this);
            ImageItem item = items.get(position);
            // With three entries and hasAddButton set, only position 2 becomes the add tile.
            // Without hasAddButton, every row shows a picture.
            if (hasAddButton && position == getItemCount() - 1) {
                picImage.setImageResource(R.drawable.icon_addpic_focused);
                this.position = -1;
                deleteIcon.setVisibility(View.GONE);
            } else {
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    // On FileNotFoundException the bitmap stays null, and the image is cleared
                    // while the delete icon stays visible.
                    in = context.getContentResolver().openInputStream(item.uri);
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not decoding succeeded, and a failing close
                    // is only logged.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap != null) {
                    picImage.setImageBitmap(bitmap);
                } else {
                    picImage.setImageDrawable(null);
                }
                deleteIcon.setVisibility(View.VISIBLE);
                this.position = position;
            }
            deleteIcon.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Clicks made before setOnItemClickListener is called are ignored.
            if (ImagePickerAdapter.this.listener != null) {
                ImagePickerAdapter.this.listener.onItemClick(v, position);
            }
        }
    }

    public interface OnPickedItemClickListener {
        /**
         * Called when an item or its delete icon is clicked; position is -1 for the add button
         */
        void onItemClick(View view, int position);

    }

}
