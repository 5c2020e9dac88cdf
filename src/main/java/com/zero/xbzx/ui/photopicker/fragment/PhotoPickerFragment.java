/*
 * Fragment for the picker screen: a grid of gallery images, newest first, loaded on a background
 * thread, plus an optional camera cell. Its options come from the arguments, and the
 * PhotoGridAdapter is made lazily on first use so the activity can reach the selection before the
 * grid view exists. Tapping a picture opens an ImagePagerFragment over every loaded path in the
 * hosting PhotoPickerActivity. A camera capture goes to a file whose path is kept across
 * recreation; on success the file is scanned, stored in camerPath and returned as "photo_path",
 * and the hosting activity finishes.
 */
package com.zero.xbzx.ui.photopicker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils;
import com.zero.xbzx.ui.photopicker.PhotoPickerActivity;
import com.zero.xbzx.ui.photopicker.adapter.PhotoGridAdapter;
import com.zero.xbzx.ui.photopicker.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the gallery's pictures, newest first. With the camera cell, a photo taken there ends
 * the picker at once: its path is stored in {@link #camerPath} and returned as "photo_path".
 */
public class PhotoPickerFragment extends Fragment {
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * The argument keys use the same strings as the extras PhotoPicker puts in its intent.
     */
    private static final String ARG_SHOW_CAMERA = "SHOW_CAMERA";
    private static final String ARG_SHOW_GIF = "SHOW_GIF";
    private static final String ARG_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    private static final String ARG_COLUMN = "column";
    private static final String ARG_MAX_COUNT = "MAX_COUNT";
    private static final String ARG_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";
    /**
     * Keeps the pending capture path when the fragment is recreated while the camera is open.
     */
    private static final String STATE_CAPTURE_PATH = "capture_path";

    /** Path of the last photo taken with the picker's camera; "" when none is pending. */
    public static String camerPath = "";

    private PhotoGridAdapter photoGridAdapter;
    /**
     * File the camera app is writing to; null when no capture is pending.
     */
    private String capturePath;

    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnable,
                                                  int column, int maxCount, ArrayList<String> originalPhotos) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_CAMERA, showCamera);
        args.putBoolean(ARG_SHOW_GIF, showGif);
        args.putBoolean(ARG_PREVIEW_ENABLED, previewEnable);
        args.putInt(ARG_COLUMN, column);
        args.putInt(ARG_MAX_COUNT, maxCount);
        args.putStringArrayList(ARG_ORIGINAL_PHOTOS, originalPhotos);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Bundle args() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    /**
     * Available from onCreate on, before the grid view exists.
     */
    public PhotoGridAdapter getPhotoGridAdapter() {
        // Built on first call from whichever of onCreate, onCreateView or the activity comes
        // first; later calls return the same adapter, so the selection is kept.
        if (photoGridAdapter == null) {
            photoGridAdapter = new PhotoGridAdapter(getContext(), args().getBoolean(ARG_SHOW_CAMERA, true),
                    args().getStringArrayList(ARG_ORIGINAL_PHOTOS));
        }
        return photoGridAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
        }
        // Builds the adapter as soon as the fragment is created.
        getPhotoGridAdapter();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAPTURE_PATH, capturePath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A column count below 1 is raised to 1; the default is 3.
        int column = Math.max(1, args().getInt(ARG_COLUMN, 3));
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), column));
        PhotoGridAdapter adapter = getPhotoGridAdapter();
        adapter.setOnCameraClickListener(v -> openCamera());
        adapter.setOnPhotoClickListener(this::openPreview);
        recyclerView.setAdapter(adapter);
        // The grid shows empty until the background query posts its result.
        loadPhotos(recyclerView);
        return recyclerView;
    }

    private void loadPhotos(final View view) {
        // The background thread holds only the application context.
        final Context context = view.getContext().getApplicationContext();
        final boolean showGif = args().getBoolean(ARG_SHOW_GIF, false);
        new Thread(() -> {
            final List<Photo> photos = queryPhotos(context, showGif);
            // Posting through the view brings the result back to the main thread before it reaches
            // the adapter.
            view.post(() -> getPhotoGridAdapter().setPhotos(photos));
        }, "photo-picker-query").start();
    }

    private static List<Photo> queryPhotos(Context context, boolean showGif) {
        List<Photo> photos = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Without GIFs this is "size > 0 AND mime_type != ?" with "image/gif" bound below; with
        // GIFs only empty files are left out.
        String selection = MediaStore.Images.Media.SIZE + " > 0"
                + (showGif ? "" : " AND " + MediaStore.Images.Media.MIME_TYPE + " != ?");
        String[] selectionArgs = showGif ? null : new String[]{"image/gif"};
        // The cursor is closed by try-with-resources; rows come newest first by date added.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 1 is DATA and column 0 is _ID, following the projection order.
                    String path = cursor.getString(1);
                    // Rows without a path, or whose file no longer exists, are skipped.
                    if (path != null && new File(path).exists()) {
                        photos.add(new Photo(cursor.getLong(0), path));
                    }
                }
            }
        } catch (RuntimeException e) {
            // No gallery access: the grid stays empty.
        }
        return photos;
    }

    private void openPreview(int photoIndex) {
        // Preview needs the option on and a PhotoPickerActivity host to show the pager.
        if (!args().getBoolean(ARG_PREVIEW_ENABLED, true) || !(getActivity() instanceof PhotoPickerActivity)) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // The list has no camera cell, so the index from onPhotoClick lines up with these paths.
        for (Photo photo : getPhotoGridAdapter().getPhotos()) {
            paths.add(photo.getPath());
        }
        ((PhotoPickerActivity) getActivity()).addImagePagerFragment(ImagePagerFragment.newInstance(paths, photoIndex));
    }

    private void openCamera() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app to handle the capture intent, a toast is shown and nothing starts.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            UIToast.show("没有可用的相机");
            return;
        }
        File file = new File(FileUtils.getUploadPhotoFile(context));
        // Recorded before the camera starts, so onActivityResult knows which file to check.
        capturePath = file.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests and results arriving with no pending capture.
        if (requestCode != REQUEST_TAKE_PHOTO || capturePath == null) {
            return;
        }
        File file = new File(capturePath);
        // A cancelled or failed capture can leave an empty file, which is deleted.
        if (resultCode != Activity.RESULT_OK || !file.exists() || file.length() == 0) {
            file.delete();
            capturePath = null;
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Scanning adds the new photo to the media store so the gallery query finds it later.
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{capturePath}, null, null);
        camerPath = capturePath;
        Intent result = new Intent();
        result.putExtra("photo_path", capturePath);
        activity.setResult(Activity.RESULT_OK, result);
        // The picker ends right after the capture, without going back to the grid.
        activity.finish();
    }
}
