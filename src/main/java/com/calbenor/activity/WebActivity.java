/*
 * Shows one web page in a WebView under a title bar. Callers use start, which packs the "url" and
 * "title" extras that initView reads back. JavaScript is enabled, links open inside the WebView,
 * and a progress bar follows loading and hides at 100.
 */
package com.calbenor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.FatherActivity;

/**
 * 网页：用户协议、隐私政策、商城链接
 */
public class WebActivity extends FatherActivity {

    /**
     * The extra keys "url" and "title" must match the ones read in initView.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ProgressBar progressBar = findViewById(R.id.progressBar);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and shows again as soon as a new load reports
                // less.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void doOperate() {

    }
}
