/*
 * RecyclerView adapter for the picker grid: an optional camera cell at position 0 followed by one
 * cell per gallery Photo. The selection is a list of Photo values that starts from the original
 * paths, and it matches grid photos by path because Photo compares by path alone. Check-mark taps
 * go through toggle, which asks the OnItemCheckListener before changing the selection; picture
 * taps report the photo's index in the list, and camera taps are passed on to the camera listener.
 */
package com.zero.xbzx.ui.photopicker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.ui.photopicker.entity.Photo;
import com.zero.xbzx.ui.photopicker.event.OnItemCheckListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of the picker, optionally led by a camera cell. Tapping a check mark asks the
 * OnItemCheckListener, then toggles the photo in the selection; tapping the picture opens it.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The camera cell's view type is the only one that gets no PhotoViewHolder.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    public interface OnPhotoClickListener {
        void onPhotoClick(int photoIndex);
    }

    private final LayoutInflater inflater;
    /**
     * Gallery photos in display order, without the camera cell.
     */
    private final List<Photo> photos = new ArrayList<>();
    /**
     * Starts with the original paths wrapped with id 0; they still match gallery entries, because
     * equality ignores the id.
     */
    private final List<Photo> selectedPhotos = new ArrayList<>();
    private final boolean showCamera;
    private OnItemCheckListener onItemCheckListener;
    private OnPhotoClickListener onPhotoClickListener;
    private View.OnClickListener onCameraClickListener;

    public PhotoGridAdapter(Context context, boolean showCamera, List<String> originalPhotos) {
        this.inflater = LayoutInflater.from(context);
        this.showCamera = showCamera;
        if (originalPhotos != null) {
            for (String path : originalPhotos) {
                selectedPhotos.add(new Photo(0, path));
            }
        }
    }

    /**
     * Copies the list's contents, so the caller may keep or change its own list afterwards.
     */
    public void setPhotos(List<Photo> list) {
        photos.clear();
        photos.addAll(list);
        notifyDataSetChanged();
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.onItemCheckListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.onPhotoClickListener = listener;
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        this.onCameraClickListener = listener;
    }

    /**
     * The live selection; callers may change it and then call notifyDataSetChanged.
     */
    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>(selectedPhotos.size());
        for (Photo photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Override
    public int getItemViewType(int position) {
        // With the camera shown, position 0 is the camera cell and every other position is a
        // photo.
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // The camera cell adds one item: 10 photos give 11 positions, or 10 without it.
        return photos.size() + (showCamera ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA) {
            View view = inflater.inflate(R.layout.__picker_item_camera, parent, false);
            // The listener is read at click time, so it may be set after this holder is created.
            view.setOnClickListener(v -> {
                if (onCameraClickListener != null) {
                    onCameraClickListener.onClick(v);
                }
            });
            // ViewHolder is abstract, so an empty anonymous subclass wraps the camera view.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new PhotoViewHolder(inflater.inflate(R.layout.__picker_item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PhotoViewHolder)) {
            return;
        }
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        // Shifts past the camera cell, so adapter position 1 binds photos[0].
        final int index = showCamera ? position - 1 : position;
        final Photo photo = photos.get(index);
        ImageLoader.with(photoHolder.imageView.getContext()).load(photo.getPath()).into(photoHolder.imageView);
        // Selection is matched by path, so the same file is checked no matter which Photo object
        // holds it.
        boolean checked = selectedPhotos.contains(photo);
        photoHolder.checkView.setSelected(checked);
        photoHolder.imageView.setAlpha(checked ? 0.8f : 1f);
        // The position is read when tapped, so a recycled holder reports where it is now; it
        // includes the camera offset, unlike the index given to onPhotoClick.
        photoHolder.checkView.setOnClickListener(v -> toggle(photoHolder.getAdapterPosition(), photo));
        photoHolder.imageView.setOnClickListener(v -> {
            if (onPhotoClickListener != null) {
                // Index into photos as it was at bind time, with the camera cell already excluded.
                onPhotoClickListener.onPhotoClick(index);
            }
        });
    }

    private void toggle(int position, Photo photo) {
        // State before the toggle, given to the listener together with the current count.
        boolean isCheck = selectedPhotos.contains(photo);
        boolean allowed = onItemCheckListener == null
                || onItemCheckListener.OnItemCheck(position, photo, isCheck, selectedPhotos.size());
        if (!allowed) {
            return;
        }
        // The selection is checked again after the listener returns, so the toggle works on
        // whatever the list holds now.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
        // Redraws only this cell's check mark and dimming.
        notifyItemChanged(position);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView checkView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
            checkView = itemView.findViewById(R.id.tv_photo_check);
        }
    }
}
