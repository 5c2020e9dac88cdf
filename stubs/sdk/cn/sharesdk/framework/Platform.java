// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): one share target. No client app or
// ShareSDK server is reachable here, so share answers the listener with onError, on the main
// thread as ShareSDK does once its share screen returns.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        PlatformActionListener l = listener;
        if (l != null) {
            Throwable error = new IllegalStateException(getName() + " client is not available");
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, ACTION_SHARE, error));
        }
    }

    /** What to share. Nothing here can carry a share out, so the values are not kept. */
    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setShareType(int shareType) {
        }

        public void setUrl(String url) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImageData(Bitmap imageData) {
        }

        public void setImageData(byte[] imageData) {
        }
    }
}
