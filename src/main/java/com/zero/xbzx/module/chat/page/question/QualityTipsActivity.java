/*
 * Shows a web page in a WebView with a loading bar. The address comes from the xbzx.qualityUrl
 * system property, with a built-in default when the property is unset. initWebView runs before
 * loadUrl, so the settings and clients apply to the first load. The chrome client feeds load
 * progress to the bar, and the page client shows the bar when a page starts and hides it when the
 * page finishes.
 */
package com.zero.xbzx.module.chat.page.question;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

public class QualityTipsActivity extends BaseViewDelegate {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_quality_test_tips_activity;
    }

    public void initViews() {
        ((TextView)findViewById(R.id.tv_title)).setText("开通质检老师资格");
        webView = findViewById(R.id.web_view_quality_tips);
        progressBar = findViewById(R.id.loading_progressbar);

        initWebView();
        // System.getProperty returns the second argument when the property is not set.
        webView.loadUrl(System.getProperty("xbzx.qualityUrl", "http://www.quality-pages.example:10082/h5/cms/quality.html"));
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript is enabled while file access, including access from file URLs, is turned off.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);

        // Sets the text zoom to its current value, so it stays at the WebView's default.
        mWebSettings.setTextZoom(mWebSettings.getTextZoom());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView. Returning true tells the WebView that
                // the app has handled the URL, so no other app opens it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar becomes visible for each page load, including links followed inside the
                // view.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
