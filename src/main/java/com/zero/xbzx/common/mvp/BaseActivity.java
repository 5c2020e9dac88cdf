package com.zero.xbzx.common.mvp;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.zero.xbzx.common.mvp.base.ViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.StatusBarUtil;

/**
 * Base screen. onCreate builds the view delegate from getViewDelegateClass() and shows its root
 * view, takes the binder from getDataBinder(), then calls bindEventListener(). A subclass that
 * returns no delegate class sets its own content view. showImmersive() runs once the subclass's
 * onCreate has finished, so the content view exists by then.
 */
public class BaseActivity<T extends ViewDelegate, D extends DataBinder> extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 0x501;

    protected T mViewDelegate;
    protected D mBinder;
    private PermissionResultListener permissionListener;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<T> delegateClass = getViewDelegateClass();
        if (delegateClass != null) {
            try {
                mViewDelegate = delegateClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + delegateClass.getName(), e);
            }
            // Inflated against the content frame so the layout root keeps its layout params.
            ViewGroup content = findViewById(android.R.id.content);
            mViewDelegate.create(getLayoutInflater(), content, savedInstanceState);
            setContentView(mViewDelegate.getRootView());
        }
        mBinder = (D) getDataBinder();
        bindEventListener();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showImmersive();
    }

    protected Class<T> getViewDelegateClass() {
        return null;
    }

    public DataBinder getDataBinder() {
        return null;
    }

    protected void bindEventListener() {
    }

    /**
     * Styles the status bar. By default the theme's status bar is kept.
     */
    protected void showImmersive() {
    }

    protected void setImmerseColor(int color) {
        StatusBarUtil.setStatusBarColor(getWindow(), color);
    }

    protected void setImmerseDrawable(Drawable drawable, boolean lightStatusBar) {
        StatusBarUtil.setStatusBarDrawable(getWindow(), drawable, lightStatusBar);
    }

    public boolean checkPermission(String... permissions) {
        return PermissionHelper.hasPermissions(this, permissions);
    }

    /**
     * Reports at once when every permission is already granted. Otherwise asks the system; if the
     * user has turned the request down before, the rationale is shown first and cancelling it
     * counts as a denial. Only the latest request's listener gets the result.
     */
    public void requestPermission(String rationale, String[] permissions, PermissionResultListener listener) {
        if (checkPermission(permissions)) {
            if (listener != null) {
                listener.onGetPermission();
            }
            return;
        }
        permissionListener = listener;
        boolean showRationale = false;
        for (String permission : permissions) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("确定", (DialogInterface dialog, int which) ->
                        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE))
                .setNegativeButton("取消", (DialogInterface dialog, int which) -> deliverPermissionResult(false))
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        deliverPermissionResult(granted);
    }

    private void deliverPermissionResult(boolean granted) {
        PermissionResultListener listener = permissionListener;
        permissionListener = null;
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onGetPermission();
        } else {
            listener.onPermissionDenied();
        }
    }
}
