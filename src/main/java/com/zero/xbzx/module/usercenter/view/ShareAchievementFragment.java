/*
 * Builds a shareable achievement card. initView picks the student or teacher slogans and QR code,
 * loads the avatar and keeps filePath. showAchievement fills in the statistics from the overview
 * JSON, then one second later captures the share content into shareBitmap and writes it to
 * filePath. getShareImage returns that capture, or a fresh one if none exists yet, and
 * recompresses it when its pixel memory reaches 32 KB. isStudent decides both the texts and the
 * JSON keys, so initView must run first.
 */
package com.zero.xbzx.module.usercenter.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAchievementFragment extends BaseViewDelegate {

    private boolean isStudent;
    private TextView statsCountView;
    private TextView statsLabelView;
    private TextView answerCountView;
    private TextView solveView;
    /**
     * Set by saveShareImage; it stays null until that delayed save has run, and after that every
     * getShareImage call reuses it.
     */
    private Bitmap shareBitmap;
    private String filePath;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_share_my_achievement;
    }

    public void initView(boolean isStudent, String userPhoto, String filePath) {
        this.isStudent = isStudent;
        this.filePath = filePath;
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_share_app);

        RoundImageView avatarView = findViewById(R.id.iv_user_avatar);
        ((TextView) findViewById(R.id.tv_user_name)).setText("我是" + LoginPrefs.getUserNickname());

        TextView userSlogenView = findViewById(R.id.tv_user_slogan);
        TextView userSlogenEnView = findViewById(R.id.tv_slogan_en);
        TextView userSlogenCnView = findViewById(R.id.tv_slogan_cn);

        TextView adTextView = findViewById(R.id.tv_user_ad_text);
        ImageView qCodeIv = findViewById(R.id.iv_app_qrcode);

        if (!isStudent) {
            userSlogenView.setText("我在这里当老师，赚学豆");
            userSlogenEnView.setText("Make Money, At Home");
            userSlogenCnView.setText("「足不出户的家教方式」");
            adTextView.setText("和我一起做家教");
            qCodeIv.setImageResource(R.drawable.img_qcode_teacher);
        } else {
            userSlogenView.setText("我在这里解决学习难题");
            userSlogenEnView.setText("Start Ask , Study Up");
            userSlogenCnView.setText("「提问，是学习最好的开始」");
            adTextView.setText("和我一起学习");
            qCodeIv.setImageResource(R.drawable.img_qcode_student);
        }
        statsCountView = findViewById(R.id.tv_growth_stats_count);
        statsLabelView = findViewById(R.id.tv_growth_stats_label);
        answerCountView = findViewById(R.id.tv_solve_question_count);
        solveView = findViewById(R.id.tv_solve_question);

        ImageLoader.with(AppInstance.getInstance().getContext()).load(userPhoto).placeholder(R.drawable
                .user_photo).into(avatarView);
    }

    public Bitmap getShareImage() {
        Bitmap tempBitmap = (shareBitmap == null) ? captureShareContent() : shareBitmap;
        int byteCount = getBitmapByteCount(tempBitmap);
        // The threshold applies to decoded pixel memory, not file size. For example, a 100 x 100
        // bitmap at 4 bytes per pixel takes 40,000 bytes, which is above 32,768, so it goes
        // through compressToLimit.
        if (byteCount < 32 * 1024) {
            return tempBitmap;
        } else {
            byte[] data = compressToLimit(tempBitmap);
            // The compressed bytes are decoded back into a Bitmap, so the caller gets the
            // reduced-quality image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    private byte[] compressToLimit(Bitmap tempBitmap) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();//实例化输出流
        // The first attempt is lossless PNG; if that already fits in 32 KB, it is returned
        // unchanged.
        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);//将图片转换为字节包装的字节流

        int quality = 100;
        // Each pass encodes JPEG at the current quality and then lowers it by 10, so the tries run
        // 100, 90 and on down to 20. When quality reaches 10 the loop stops, and the last output
        // is returned even if it is still above 32 KB.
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


    public void showAchievement(JsonObject userOverview) {
        try {
            // Gson's JsonObject is reparsed into org.json, so getInt and getLong throw
            // JSONException on a missing or non-numeric key.
            JSONObject userOverviewJson = new JSONObject(userOverview.toString());
            if (!isStudent) {
                DecimalFormat df = new DecimalFormat("0.00");
                int count = userOverviewJson.getInt("totalIncome");
                int myAnswerCount = userOverviewJson.getInt("totalAnswer");
                // totalIncome is divided by 100 and shown with two decimals; for example, 12345
                // becomes "123.45" followed by the unit.
                String countString = df.format((count * 1.0) / 100) + "学豆";
                statsCountView.setText(countString);
                statsLabelView.setText("累计收入");
                answerCountView.setText(String.valueOf(myAnswerCount) + "道");
                solveView.setText("解决难题");
            } else {
                // duration is treated as milliseconds and truncated to whole minutes: 5,400,000
                // becomes 90, and 59,999 becomes 0.
                int allStudyTime = (int) (userOverviewJson.getLong("duration") / 1000 / 60);
                int solvedQuestion = userOverviewJson.getInt("resolve");
                String minute = String.valueOf(allStudyTime) + "分钟";
                statsCountView.setText(minute);
                statsLabelView.setText("累计学习");
                answerCountView.setText(String.valueOf(solvedQuestion) + "道");
                solveView.setText("解决难题");

            }
        } catch (JSONException e) {
            // After a parse failure, views set before the failing key keep their new text and the
            // rest keep their old text, but the capture below is still scheduled.
            e.printStackTrace();
        }
        // The capture runs one second later on the app Handler, after the new texts have been set.
        AppInstance.getInstance().getHandler()
                .postDelayed(() -> saveShareImage(), 1000);
    }

    private void saveShareImage() {
        shareBitmap = captureShareContent();
        try {
            // A write failure is only logged; shareBitmap still holds the capture for
            // getShareImage.
            BitmapUtils.saveToFile(shareBitmap, new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap captureShareContent() {
        View contentView = findViewById(R.id.ll_share_content);
        // The drawing cache is on only for this read; the crop uses the measured size, so the view
        // must already have been measured.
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
