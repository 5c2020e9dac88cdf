/*
 * Builds the page URL from AppConfig.getH5Url(), the extra and ".html" and hands it to
 * WebPageView. The back key first walks the page history and closes the screen only when there is
 * none, while the title bar icon closes it directly.
 */
package com.zero.xbzx.module.usercenter.h5;

import android.os.Bundle;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;

/**
 * Shows one H5 page. The "intent_key_for_web_view" extra (userGuidance, privacy, helpAndFeedback,
 * complaint, history, refund_protocol) names the page under AppConfig.getH5Url().
 */
public class WebViewActivity extends BaseActivity<WebPageView, DataBinder> {

    @Override
    protected Class<WebPageView> getViewDelegateClass() {
        return WebPageView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, the extra "privacy" loads getH5Url() + "privacy.html"; if the extra is
        // missing, string concatenation turns null into "null.html".
        mViewDelegate.loadPage(AppConfig.getH5Url() + getIntent().getStringExtra("intent_key_for_web_view") + ".html");
    }

    @Override
    protected void bindEventListener() {
        // Finishes at once, skipping any page history that the back key would walk.
        mViewDelegate.setClickListeners(v -> finish(), R.id.iv_navigate_icon);
    }

    @Override
    public void onBackPressed() {
        // Falls through to the default back handling, which closes the activity, only when the
        // WebView has no earlier page.
        if (!mViewDelegate.goBack()) {
            super.onBackPressed();
        }
    }
}
