/*
 * Drives a swipeable full-screen image viewer. showImages wires a ViewPager to an
 * ImagePreviewAdapter, keeps the path list and shows a "current / total" counter, which the page
 * listener refreshes. rotate reloads the current page's image into the adapter's primary view with
 * a rotation angle that advances on each call and resets whenever another page is selected.
 * showImages must run before rotate or getCurrentImagePath, because both read the pager and the
 * path list it sets.
 */
package com.zero.xbzx.module.common.view;

import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.common.view.adapter.ImagePreviewAdapter;
import com.zero.xbzx.ui.RotateTransformation;

import java.io.File;
import java.util.List;

public class ImagePreviewActivity2 extends BaseViewDelegate {

    private ViewPager viewPager;
    private ImagePreviewAdapter adapter;
    private TextView pageIndexText;

    private List<String> imagePaths;

    /**
     * rotateStep chooses the next angle in rotate and rotation holds the angle last applied;
     * selecting another page resets them to 0 and 90.
     */
    private int rotateStep = 0;
    private float rotation = 90;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    public void showImages(List<String> imagePaths, int pageIndex) {
        this.imagePaths = imagePaths;

        viewPager = (ViewPager) findViewById(R.id.vp_image);
        pageIndexText = (TextView) findViewById(R.id.tv_pic_index);
        adapter = new ImagePreviewAdapter();

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageIndex(position);
                rotateStep = 0;
                rotation = 90;
            }
        });
        adapter.setPaths(imagePaths);
        viewPager.setCurrentItem(pageIndex);
        updatePageIndex(pageIndex);
    }

    private void updatePageIndex(int position) {
        // Integer addition happens before string concatenation, so position 0 of 3 images reads "1
        // / 3".
        String pageText = position + 1 + " / " + imagePaths.size();
        pageIndexText.setText(pageText);
    }

    public void rotate() {
        // Cycle the rotation angle in 90 degree steps
        if (rotateStep == 0) {
            rotation = 90;
            rotateStep = 1;
        } else if (rotateStep == 1) {
            rotation = 180;
            rotateStep = 2;
        } else if (rotateStep == 2) {
            rotation = 270;
            rotateStep = 3;
        } else if (rotateStep == 3) {
            rotation = 360;
            rotateStep = 0;
        }

        // The image is reloaded from its source path on each call, so the angle is absolute rather
        // than cumulative; the call after 270 uses 360 and shows the image upright again.
        String path = imagePaths.get(viewPager.getCurrentItem());
        ImageLoader.with(getContext()).load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                .transform(new RotateTransformation(rotation))
                .thumbnail(0.1f)
                .into(adapter.getPrimaryView());
    }

    public String getCurrentImagePath() {
        return imagePaths.get(viewPager.getCurrentItem());
    }
}
