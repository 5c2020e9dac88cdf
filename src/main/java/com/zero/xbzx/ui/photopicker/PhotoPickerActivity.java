/*
 * Lets the user pick photos from a grid and returns their paths to the caller. onCreate reads its
 * options from Intent extras and puts a PhotoPickerFragment in the container, reusing one that
 * survives recreation. It also installs a check listener that limits selections to maxCount and
 * keeps the done label's count current. Tapping the done label returns the selected paths under
 * SELECTED_PHOTOS with RESULT_OK. A full-screen ImagePagerFragment can replace the grid through
 * addImagePagerFragment, and back navigation then plays its exit animation before popping it.
 */
package com.zero.xbzx.ui.photopicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.R;
import com.zero.xbzx.ui.photopicker.entity.Photo;
import com.zero.xbzx.ui.photopicker.event.OnItemCheckListener;
import com.zero.xbzx.ui.photopicker.fragment.ImagePagerFragment;
import com.zero.xbzx.ui.photopicker.fragment.PhotoPickerFragment;
import com.zero.xbzx.ui.photopicker.utils.StatusBarStyle;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends AppCompatActivity {
    private int maxCount = 9;
    private boolean showGif = false;
    private int columnNumber = 3;
    private int total;
    private ArrayList<String> originalPhotos = null;

    private PhotoPickerFragment pickerFragment;
    private ImagePagerFragment imagePagerFragment;

    private ImageView iv_navigate_icon;
    private TextView tv_title;
    private TextView tv_auxiliary_tool;

    /**
     * Both setContentView overloads paint the status bar with the blue gradient after the content
     * is set; onCreate reaches this through the layout-id overload.
     */
    @Override
    @SuppressLint("NewApi")
    public void setContentView(View view) {
        super.setContentView(view);
        Drawable mDrawable = getDrawable(R.drawable.gradient_blue_bg);
        StatusBarStyle.setDrawable(getWindow(), mDrawable);
    }

    @Override
    @SuppressLint("NewApi")
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Drawable mDrawable = getDrawable(R.drawable.gradient_blue_bg);
        StatusBarStyle.setDrawable(getWindow(), mDrawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults when extras are missing: camera shown, GIFs hidden, preview enabled, 9 photos,
        // 3 columns and no original photos.
        boolean show_camera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        boolean show_gif = getIntent().getBooleanExtra("SHOW_GIF", false);
        boolean previewEnable = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);

        setShowGif(show_gif);
        setContentView(R.layout.__picker_activity_photo_picker);

        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        columnNumber = getIntent().getIntExtra("column", 3);
        originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only when none is found; this avoids a second grid.
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("tag");
        if (pickerFragment == null) {
            pickerFragment = PhotoPickerFragment.newInstance(show_camera, show_gif, previewEnable, columnNumber, maxCount, originalPhotos);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, pickerFragment, "tag")
                    .commit();
            // Runs the commit at once so the fragment is attached before its adapter is used just
            // below.
            getSupportFragmentManager().executePendingTransactions();
        }

        pickerFragment.getPhotoGridAdapter().setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean OnItemCheck(int position, Photo photo, final boolean isCheck, int selectedItemCount) {

                // This is selectedItemCount less one when isCheck is true and plus one otherwise.
                // For example, 3 selected with isCheck false gives 4, which is refused when
                // maxCount is 3.
                total = selectedItemCount + (isCheck ? -1 : 1);

                //设置maxCount=1的单选行为
                if (maxCount <= 1) {
                    List<Photo> photos = pickerFragment.getPhotoGridAdapter().getSelectedPhotos();
                    if (!photos.contains(photo)) {
                        photos.clear();
                        pickerFragment.getPhotoGridAdapter().notifyDataSetChanged();
                    }
                    tv_auxiliary_tool.setText(getString(R.string.__picker_done_with_count, 1, maxCount));
                    return true;
                }

                // Over the limit a toast appears and false is returned, so the label keeps its
                // previous count.
                if (total > maxCount) {
                    Toast.makeText(getActivity(), getString(R.string.__picker_over_max_count_tips, maxCount), Toast.LENGTH_LONG).show();
                    return false;
                }

                tv_auxiliary_tool.setText(getString(R.string.__picker_done_with_count, total, maxCount));
                return true;
            }
        });

        iv_navigate_icon = findViewById(R.id.iv_navigate_icon);
        tv_title = findViewById(R.id.tv_title);
        tv_auxiliary_tool = findViewById(R.id.tv_auxiliary_tool);
        tv_title.setText(R.string.__picker_title);
        // The initial count is the number of preselected paths, or 0 when none were passed.
        tv_auxiliary_tool.setText(getString(R.string.__picker_done_with_count, originalPhotos == null ? 0 : originalPhotos.size(), maxCount));

        iv_navigate_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_auxiliary_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedPhotoPaths = pickerFragment.getPhotoGridAdapter().getSelectedPhotoPaths();
                // With nothing selected the tap does nothing, and the activity stays open.
                if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
                    Intent i = new Intent();
                    i.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotoPaths);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the grid while the pager is visible, instead of leaving the activity;
        // otherwise the default back handling applies.
        if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
            imagePagerFragment.runExitAnimation(new Runnable() {
                public void run() {
                    // imagePagerFragment在动画结束后才移除
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replacing the grid and adding the transaction to the back stack lets popBackStack in
     * onBackPressed bring the grid back; the field keeps the pager for the visibility check there.
     */
    public void addImagePagerFragment(ImagePagerFragment imagePagerFragment) {
        this.imagePagerFragment = imagePagerFragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, this.imagePagerFragment)
                .addToBackStack(null)
                .commit();
    }

    public boolean isShowGif() {
        return showGif;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    /**
     * Gives the anonymous listeners a way to name the activity, since inside them this means the
     * listener.
     */
    public PhotoPickerActivity getActivity() {
        return this;
    }
}
