/*
 * Builder that opens PhotoPagerActivity over a list of photo paths at a chosen position, with or
 * without a delete button. The extra keys below are shared with PhotoPagerActivity, which reads
 * them back.
 */
package com.zero.xbzx.ui.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens {@link PhotoPagerActivity} over some photos. It returns RESULT_OK with the photos left
 * (after deletes) in "SELECTED_PHOTOS".
 */
public final class PhotoPreview {
    /**
     * Request code the caller matches in onActivityResult to recognise the preview's result.
     */
    public static final int REQUEST_CODE = 666;
    /**
     * Package-private keys: only PhotoPagerActivity reads them.
     */
    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_SHOW_DELETE = "show_delete";

    private PhotoPreview() {
    }

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> photos = new ArrayList<>();
        private int currentItem;
        private boolean showDeleteButton = true;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            // Null becomes an empty list, so the intent always carries a list.
            this.photos = photos == null ? new ArrayList<>() : photos;
            return this;
        }

        /**
         * Not checked here; ImagePagerFragment clamps it into the range of the paths.
         */
        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            this.showDeleteButton = showDeleteButton;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            // The builder's list goes into the intent as it is.
            intent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            intent.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
