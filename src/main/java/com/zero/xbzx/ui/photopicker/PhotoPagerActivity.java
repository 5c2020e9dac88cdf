/*
 * Shows a list of photo paths in an ImagePagerFragment, with a "current of total" title and an
 * optional delete button. Paths, start position and delete visibility come from the intent built
 * by PhotoPreview; after that the fragment's path list is the only state. Deleting the last photo,
 * the back button and the system back all end in onBackPressed, which returns the remaining paths
 * with RESULT_OK.
 */
package com.zero.xbzx.ui.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.ui.photopicker.fragment.ImagePagerFragment;

import java.util.ArrayList;

/**
 * Pages through the photos given by {@link PhotoPreview}, optionally deleting them. Leaving
 * returns the photos left as "SELECTED_PHOTOS".
 */
public class PhotoPagerActivity extends AppCompatActivity {
    private ImagePagerFragment pagerFragment;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__picker_activity_photo_pager);
        titleView = findViewById(R.id.tv_pager_title);
        View deleteView = findViewById(R.id.tv_pager_delete);
        findViewById(R.id.tv_pager_back).setOnClickListener(v -> onBackPressed());

        // After a recreation the fragment manager has already restored the pager, so the intent
        // extras are read only on the first creation.
        pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(R.id.pager_container);
        if (pagerFragment == null) {
            ArrayList<String> photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
            int current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
            pagerFragment = ImagePagerFragment.newInstance(photos == null ? new ArrayList<>() : photos, current);
            // commitNow attaches the fragment at once, so the listener and the title below see it
            // right away.
            getSupportFragmentManager().beginTransaction().replace(R.id.pager_container, pagerFragment).commitNow();
        }
        // Set on every creation because the listener does not survive a recreation; each page
        // change refreshes the title.
        pagerFragment.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // The delete button shows unless the caller turned it off.
        boolean showDelete = getIntent().getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true);
        deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(v -> deleteCurrent());
        updateTitle();
    }

    private void deleteCurrent() {
        pagerFragment.removeCurrent();
        // Removing the only photo closes the screen instead of showing an empty pager.
        if (pagerFragment.getPaths().isEmpty()) {
            onBackPressed();
        } else {
            updateTitle();
        }
    }

    private void updateTitle() {
        int count = pagerFragment.getPaths().size();
        // Shows a 1-based position, so with 5 photos and page 2 current the arguments are 3 and 5;
        // an empty list gives 0 and 0.
        titleView.setText(getString(R.string.__picker_image_index, count == 0 ? 0 : pagerFragment.getCurrentItem() + 1, count));
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Hands back a copy, so the result does not share the fragment's live list.
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(pagerFragment.getPaths()));
        setResult(RESULT_OK, data);
        finish();
    }
}
