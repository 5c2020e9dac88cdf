/*
 * Fills the about page: showAboutInfo sets the 关于我们 (About us) title, the version line and the
 * logo on views from activity_about_us, so it must run after that layout is in place.
 */
package com.zero.xbzx.module.usercenter.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.app.AppConfig;

public class AboutUsView extends BaseViewDelegate {

    public void showAboutInfo() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("关于我们");
        TextView versionText = (TextView) findViewById(R.id.tv_app_version);
        ImageView appLogo = (ImageView) findViewById(R.id.iv_app_logo);

        // With a version name of 2.1.0 the label reads 版本号 2.1.0.
        versionText.setText(String.format("版本号 %s", AppConfig.getVersionName()));
        appLogo.setImageResource(AppConfig.getLauncherIconRes());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
