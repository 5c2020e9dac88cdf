/*
 * Supplies ViewPager pages that each show one image from a list of paths in a zoomable PhotoView.
 * Remote paths are loaded by URI and all others as local files. Tapping any page finishes the top
 * activity. The page the pager reports as primary is kept so callers can redraw it.
 */
package com.zero.xbzx.module.common.view.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.glide.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {

    private PhotoView primaryView;
    private List<String> paths = new ArrayList<>();

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return object == view;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        String path = paths.get(position);
        // Only a leading "http" marks a remote URL, which also covers "https"; anything else is
        // read as a file path.
        ImageLoader.with(container.getContext()).load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_common_empty)
                .into(photoView);
        photoView.setOnClickListener(ImagePreviewAdapter::onImageClick);
        container.addView(photoView);
        return photoView;
    }

    // Tapping an image closes the top activity
    private static void onImageClick(View view) {
        ActivityStack.getInstance().getTopActivity().finish();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This is updated as the pager settles on a page; getPrimaryView returns null until it
        // first runs.
        primaryView = (PhotoView) object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    public PhotoView getPrimaryView() {
        return primaryView;
    }
}
