package com.zero.xbzx.ui.chatview.keyboard.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Writes the first frame of the video as a JPEG to thumbPath. Returns thumbPath, or null when
     * the frame cannot be read or written.
     */
    public static String extractThumbnail(String videoPath, String thumbPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            try (FileOutputStream out = new FileOutputStream(thumbPath)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                frame.recycle();
            }
            return thumbPath;
        } catch (RuntimeException | IOException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
                // nothing to release
            }
        }
    }
}
