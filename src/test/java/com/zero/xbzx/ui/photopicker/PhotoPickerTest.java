/*
 * Runs the photo picker end to end under Robolectric. A content provider registered under the
 * "media" authority stands in for the device's image table, and photo() writes a small file plus a
 * matching row. The test starts the picker from a plain activity, waits for the grid to fill from
 * that table, ticks tiles and reads back the result intent. Gallery must be set up before any
 * photo() call, because its static db exists only after onCreate.
 */
package com.zero.xbzx.ui.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /** The device's image table (MediaStore has no provider under Robolectric): rows queried as the platform does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so photo() can insert rows directly, bypassing the provider's insert, which does
         * nothing.
         */
        static SQLiteDatabase db;

        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider setup starts with an empty
            // table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order go straight to SQLite, so whatever filter and
            // order the picker asks for are applied here.
            return db.query("images", projection, selection, args, null, null, order);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static String photo(String name, String mime, long added) throws Exception {
        // A real 3-byte file under DCIM, so _data names an existing file and _size matches it; the
        // returned path is what the result extra is compared against.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_size", 3);
        row.put("mime_type", mime);
        row.put("date_added", added);
        Gallery.db.insert("images", null, row);
        return file.getPath();
    }

    private static void check(RecyclerView grid, int position) {
        // Takes an adapter position; findViewHolderForAdapterPosition returns null for a tile not
        // yet laid out, which is why the test waits for position 3 first.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_photo_check).performClick();
    }

    /** Chosen from the device's pictures (newest first, no GIFs, at most the count asked), returned as SELECTED_PHOTOS. */
    @Test
    public void theChosenPhotosAreReturned() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        photo("old.jpg", "image/jpeg", 100);
        String newer = photo("new.png", "image/png", 300), mid = photo("mid.jpg", "image/jpeg", 200);
        photo("moving.gif", "image/gif", 400);

        Activity asker = Robolectric.setupActivity(Activity.class);
        PhotoPicker.builder().setPhotoCount(2).start(asker);
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.REQUEST_CODE, request.requestCode);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request.intent).setup().get();
        RecyclerView grid = find(picker.findViewById(R.id.container));
        // Four items are the camera tile plus the three non-GIF photos; the wait also needs the
        // last tile bound before check() uses it.
        MainLooperWait.until("the gallery in the grid", () -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(3) != null);
        // position 0 is the camera tile, then newest first
        check(grid, 2);
        // With date_added 300, 200 and 100, positions 1, 2 and 3 hold new.png, mid.jpg and
        // old.jpg. Ticking 2 and then 1 reaches the count of 2, so the third tick is refused with
        // the over-max toast.
        check(grid, 1);
        check(grid, 3);
        assertEquals(picker.getString(R.string.__picker_over_max_count_tips, 2), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_auxiliary_tool).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Paths come back in the order they were ticked, mid before newer, not in grid order.
        assertEquals(new ArrayList<>(Arrays.asList(mid, newer)), result.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS));
    }

    private static RecyclerView find(View v) {
        // Depth-first over children in index order, returning the first RecyclerView found or
        // null.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
