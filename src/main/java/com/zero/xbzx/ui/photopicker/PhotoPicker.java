package com.zero.xbzx.ui.photopicker;

import android.app.Activity;
import android.content.Intent;

import com.zero.xbzx.ui.photopicker.fragment.PhotoPickerFragment;

import java.util.ArrayList;

/**
 * Opens {@link PhotoPickerActivity}. The result is RESULT_OK with the chosen paths in
 * "SELECTED_PHOTOS", or, for a photo taken with the picker's camera, its path in "photo_path".
 */
public final class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private PhotoPicker() {
    }

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;
        private boolean showCamera = true;
        private ArrayList<String> selected;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            this.selected = selected;
            return this;
        }

        public void start(Activity activity) {
            start(activity, REQUEST_CODE);
        }

        public void start(Activity activity, int requestCode) {
            // A capture left from an earlier picker must not be taken for this one.
            PhotoPickerFragment.camerPath = "";
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra("MAX_COUNT", photoCount);
            intent.putExtra("SHOW_CAMERA", showCamera);
            intent.putExtra("SHOW_GIF", false);
            intent.putExtra("PREVIEW_ENABLED", true);
            intent.putExtra("column", 3);
            if (selected != null) {
                intent.putStringArrayListExtra("ORIGINAL_PHOTOS", selected);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
