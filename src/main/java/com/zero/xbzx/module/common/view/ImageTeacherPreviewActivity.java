/*
 * Runs a teacher's image viewer. Like the plain preview, it pages through paths with an
 * ImagePreviewAdapter, shows a "current / total" counter and rotates the current image in 90
 * degree steps. Here the counter sits in a black title bar with a save icon, and the screen adds a
 * voice-record button. The record button is shown only when showImages is told the content carries
 * voice, and three methods switch it between idle, recording and ended looks. showImages must run
 * first, because it looks up every view the other methods touch.
 */
package com.zero.xbzx.module.common.view;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.common.view.adapter.ImagePreviewAdapter;
import com.zero.xbzx.ui.RotateTransformation;
import com.zero.xbzx.ui.ViewPagerFixed;

import java.io.File;
import java.util.List;

public class ImageTeacherPreviewActivity extends BaseViewDelegate {

    private ViewPagerFixed viewPager;
    private ImagePreviewAdapter adapter;

    private TextView pageIndexText;


    private View recordLayout;
    private View recordIcon;
    private TextView recordText;


    private List<String> imagePaths;

    private int rotateStep = 0;
    /**
     * rotateStep chooses the next angle and rotation keeps the last one; selecting another page
     * resets them to 0 and 90, so the next rotate on the new page starts at 90.
     */
    private float rotation = 90;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_teacher_preview;
    }

    public void showImages(boolean isContainVoice, List<String> imagePaths, int pageIndex) {

        View top = findViewById(R.id.common_title_bar_layout);
        top.setBackgroundColor(Color.BLACK);
        // The title bar's title text serves as the page counter on this screen.
        pageIndexText = (TextView) findViewById(R.id.tv_title);
        ImageView rightView = (ImageView) findViewById(R.id.iv_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setImageResource(R.drawable.pic_save);
        this.imagePaths = imagePaths;

        viewPager = (ViewPagerFixed) findViewById(R.id.vp_image);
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
        // updatePageIndex is also called directly so the counter matches the start page; for
        // example, pageIndex 2 of 5 images shows "3 / 5".
        viewPager.setCurrentItem(pageIndex);
        updatePageIndex(pageIndex);

        recordLayout = findViewById(R.id.iv_record_layout);
        recordIcon = findViewById(R.id.iv_record_icon);
        recordText = (TextView) findViewById(R.id.tv_record);
        if (isContainVoice) {
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
        }
        // The record button always starts in its idle look, whether or not it is visible.
        showIdleRecordState();
    }

    private void updatePageIndex(int position) {
        String pageText = position + 1 + " / " + imagePaths.size();
        pageIndexText.setText(pageText);
    }

    public void showIdleRecordState() {
        recordLayout.setBackgroundResource(R.drawable.btn_teacher_record_normal);
        recordIcon.setVisibility(View.GONE);
        recordText.setText(R.string.image_preview_record_start);
        recordText.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    public void showRecordingState(String duration) {
        recordLayout.setBackgroundResource(R.drawable.btn_teacher_recording);
        recordIcon.setVisibility(View.VISIBLE);
        recordIcon.setBackgroundResource(R.drawable.btn_teacher_recording_oval);
        // The caller's duration text is formatted into the recording string resource, so each
        // update must pass the display text ready to show.
        recordText.setText(getContext().getString(R.string.image_preview_recording, duration));
        recordText.setTextColor(getContext().getResources().getColor(R.color.md_lite_blue));
    }

    public void showRecordEndState() {
        // The ended look reuses the recording background but swaps the oval icon for a rectangle
        // and shows the end text.
        recordLayout.setBackgroundResource(R.drawable.btn_teacher_recording);
        recordIcon.setVisibility(View.VISIBLE);
        recordIcon.setBackgroundResource(R.drawable.btn_teacher_recording_rectangle);
        recordText.setText(R.string.image_preview_record_end);
        recordText.setTextColor(getContext().getResources().getColor(R.color.md_lite_blue));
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

        // Reloading from the path on each call makes the angle absolute; the call after 270 uses
        // 360, which shows the image upright again.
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
