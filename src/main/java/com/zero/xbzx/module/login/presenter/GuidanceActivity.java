/*
 * Entry screen offering registration or login. It shows a background image taken from AppConfig
 * and requests storage permission. It sends the user to VerifyCodeActivity to register or to
 * LoginActivity to sign in, logging an analytics event for each choice. Two inner helpers support
 * a paged guide: an adapter that serves a list of page views, and a page listener. The listener
 * moves the focus dot across three indicators and reveals the enter button on the last page,
 * reaching those fields through a reference to this activity.
 */
package com.zero.xbzx.module.login.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.analytics.EventLogger;

import java.util.List;

public class GuidanceActivity extends Activity  {

    /**
     * Read by MyOnPageChangeListener at indexes 0 to 2, so it must hold at least three indicators
     * before a page is selected.
     */
    private List<ImageView> pageIndicators;
    private TextView enterButton;
    private ImageView loginImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidance_view_layout);

        loginImageView = findViewById(R.id.iv_login_view);
        loginImageView.setImageResource(AppConfig.getLoginBgRes());
        requestStoragePermission();

        findViewById(R.id.tv_register_user).setOnClickListener(this::onRegisterClick);
        findViewById(R.id.tv_login_user).setOnClickListener(this::onLoginClick);
    }

    private void onRegisterClick(View view) {
        EventLogger.recordEvent("registerevent");
        Intent intent = new Intent(this, VerifyCodeActivity.class);
        //导航至用户注册界面
        intent.putExtra("key_user_action",true);
        startActivity(intent);
    }

    private void onLoginClick(View view) {
        EventLogger.recordEvent("loginevent");
        // LoginActivity reads this false value under the same key and therefore shows
        // LoginFragment rather than RegisterFragment.
        Intent intent = new Intent(this, LoginActivity.class);
        //导航至用户登录界面
        intent.putExtra("key_user_action",false);
        startActivity(intent);
    }

    /**
     * 运行时权限
     */
    private void requestStoragePermission() {
        // If the user has declined before and a rationale is expected, nothing is requested;
        // otherwise read and write access are asked for together under request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * Serves pages from the public pages list, which must be set before the pager uses the
     * adapter; each page view serves as its own key.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        public List<View> pages;

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            // The view itself is returned as the key, which is why isViewFromObject compares by
            // identity and destroyItem removes that same view by position.
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * Activity whose indicators and enter button are updated; it must be assigned before the
         * first page change.
         */
        GuidanceActivity activity;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: selecting page 1 gives dot 1 the focus image, resets dots 0 and 2 and keeps
            // the enter button hidden; positions above 2 change nothing.
            switch (position) {
                case 0:
                    activity.pageIndicators.get(0).setImageResource(R.drawable.guide_point_foucus);
                    activity.pageIndicators.get(1).setImageResource(R.drawable.guide_point_normal);
                    activity.pageIndicators.get(2).setImageResource(R.drawable.guide_point_normal);
                    activity.enterButton.setVisibility(View.GONE);
                    break;
                case 1:
                    activity.pageIndicators.get(0).setImageResource(R.drawable.guide_point_normal);
                    activity.pageIndicators.get(1).setImageResource(R.drawable.guide_point_foucus);
                    activity.pageIndicators.get(2).setImageResource(R.drawable.guide_point_normal);
                    activity.enterButton.setVisibility(View.GONE);
                    break;
                case 2:
                    activity.pageIndicators.get(0).setImageResource(R.drawable.guide_point_normal);
                    activity.pageIndicators.get(1).setImageResource(R.drawable.guide_point_normal);
                    activity.pageIndicators.get(2).setImageResource(R.drawable.guide_point_foucus);
                    activity.enterButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
