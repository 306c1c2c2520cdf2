/*
 * Shows a web page inside the app, with a progress bar and the page's title in the top bar.
 * initViewsAndEvents configures the WebView and its two clients before loading the URL taken from
 * the Intent. The back key walks back through the page history before leaving the screen.
 */
package com.ixsatia.community.ui.activity.activity_homepage.otherweb;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页服务入口打开的第三方网页，地址由 extra "url" 传入
 */
@ContentView(R.layout.activity_other_web)
public class OtherWebActivity extends AbsBaseActivity {

    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.wv_other_web)
    private WebView mWebView;
    @ViewInject(R.id.pb_other_web)
    private ProgressBar mProgressBar;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 链接在本页面内打开，不跳到系统浏览器
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView, so
                // followed pages enter the history that onBackPressed walks back through.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar shows while loading and hides at 100; e.g. at 40 it is visible and 40
                // percent filled.
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page's own title replaces the top-bar text, including pages reached by
                // following links.
                tvTopTitle.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        LogUtil.e("url=" + url);
        mWebView.loadUrl(url);
    }

    @Event(R.id.rl_top_back)
    private void onClick(View view) {
        // The top-bar back button closes the screen at once, unlike the back key, which first
        // steps back through the page history.
        close();
    }

    /**
     * 返回键先在网页内后退，没有上一页时关闭
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
