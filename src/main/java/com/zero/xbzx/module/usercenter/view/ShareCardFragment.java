/*
 * Builds a share card. initView sets the title, shows the more icon on the right and keeps
 * filePath. showStatistics writes the persisted-day count and today's solved count, then after one
 * second captures the share content into shareBitmap and saves it to filePath. showShareDialog
 * creates the ShareDialog once, with the listener from that first call, and shows it on every
 * call. getShareImage serves the saved capture or a fresh one, recompressed when its pixel memory
 * reaches 32 KB.
 */
package com.zero.xbzx.module.usercenter.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.StudentStatistical;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.module.money.share.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ShareCardFragment extends BaseViewDelegate {

    private TextView solveCountView;
    private TextView dayCountView;

    private ShareDialog shareDialog;
    private Bitmap shareBitmap;
    private String filePath;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_share_card;
    }

    public void initView(String filePath, ShareDialog.ShareListener shareListener) {
        this.filePath = filePath;
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.clock_share_app);
        ImageView rightImage = findViewById(R.id.iv_right);
        rightImage.setImageResource(R.drawable.ic_more_white);
        rightImage.setVisibility(View.VISIBLE);

        solveCountView = findViewById(R.id.tv_solve_question);
        dayCountView = findViewById(R.id.tv_studay_day);
    }

    public void showShareDialog(ShareDialog.ShareListener shareListener) {
        // The dialog and its listener are fixed by the first call; listeners passed on later calls
        // are not applied.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext(), true, false);
            shareDialog.setShareListener(shareListener);
        }
        shareDialog.show();

    }

    public Bitmap getShareImage() {
        // Uses the bitmap saved by saveShareImage when it exists, so the image matches what was
        // written to filePath.
        Bitmap tempBitmap = (shareBitmap == null) ? captureShareContent() : shareBitmap;
        int byteCount = getBitmapByteCount(tempBitmap);
        if (byteCount < 32 * 1024) {
            return tempBitmap;
        } else {
            byte[] data = compressToLimit(tempBitmap);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    private byte[] compressToLimit(Bitmap tempBitmap) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();//实例化输出流
        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);//将图片转换为字节包装的字节流

        int quality = 100;
        // After the initial PNG, this tries JPEG from quality 100 down to 20 in steps of 10. It
        // stops once the output is under 32 KB or quality reaches 10, and returns the last output
        // either way.
        while (out.toByteArray().length > 32 * 1024) {
            if (quality == 10) {
                break;
            }
            out.reset();
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        }
        return out.toByteArray();
    }

    private int getBitmapByteCount(Bitmap bitmap) {
        int byteCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            byteCount = bitmap.getAllocationByteCount();
        } else {
            byteCount = bitmap.getByteCount();
        }
        return byteCount;
    }

    public void showStatistics(StudentStatistical studentStatistical) {

        // studentStatistical must be non-null and initView must have run, since both views are
        // dereferenced here.
        dayCountView.setText(studentStatistical.getPersistday() + "天");
        solveCountView.setText(studentStatistical.getTodayresolve() + "道");

        // The capture waits one second on the app Handler, after the counts above have been set.
        AppInstance.getInstance().getHandler().postDelayed(() -> saveShareImage(), 1000);
    }

    private void saveShareImage() {
        shareBitmap = captureShareContent();
        try {
            BitmapUtils.saveToFile(shareBitmap, new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap captureShareContent() {
        View contentView = findViewById(R.id.ll_share_content);
        // The drawing cache is turned on only for this read; the crop uses the measured size, so
        // the view must already have been measured.
        contentView.setDrawingCacheEnabled(true);
        Bitmap contentBitmap = Bitmap.createBitmap(
                contentView.getDrawingCache(),
                0,
                0,
                contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());
        contentView.setDrawingCacheEnabled(false);
        return contentBitmap;

    }

}
