/*
 * Opens a page from a title, a URL and a hidden flag passed as Intent extras. open and
 * openWithClass build the Intent, and onCreate hands the title to PageView before loading the URL.
 * PageView keeps the title and the hidden flag, which both its own drawing and the page-title
 * callback read. A subclass reuses the same extras by passing its class to openWithClass.
 */
package com.veltelor.lightingsimulation.module.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.view.TitleBarView;

import c3.BaseActivity;

/**
 * A web page under a title bar. The title can start hidden (it may carry an account and its
 * password); the page's eyes button (btnRight1, shown by subclasses) shows or hides it.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE_HIDDEN = "titleHidden";

    public PageView pageView;

    public static void open(Context context, String title, String url) {
        // open always starts with the title visible; only openWithClass can start it hidden.
        openWithClass(context, title, url, false, WebViewActivity.class);
    }

    public static void openWithClass(Context context, String title, String url, boolean titleHidden,
                                     Class<? extends WebViewActivity> clz) {
        Intent intent = new Intent(context, clz);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE_HIDDEN, titleHidden);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = new PageView(this);
        setContentView(pageView);
        // The title is stored before loading, so it already decides whether the page's own title
        // may replace it when that title arrives.
        pageView.setTitle(getIntent().getStringExtra(EXTRA_TITLE), getIntent().getBooleanExtra(EXTRA_TITLE_HIDDEN, false));
        pageView.webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * The title bar and the WebView. With no title given, the page's own title shows.
     */
    public static class PageView extends LinearLayout {

        public final TitleBarView titleBar;
        public final WebView webView;
        private String title;
        private boolean titleHidden;

        public PageView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // Static View.inflate with this as root adds the layout's children to this
            // LinearLayout, so the findViewById calls below search inside it.
            inflate(context, R.layout.layout_web_page, this);
            titleBar = findViewById(R.id.titlebarView);
            webView = findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    // A null or empty title lets the page's title into the bar; a given title is
                    // never replaced by the page's.
                    if (TextUtils.isEmpty(title)) {
                        titleBar.setTitle(pageTitle);
                    }
                }
            });
        }

        public void setTitle(String title, boolean hidden) {
            this.title = title;
            this.titleHidden = hidden;
            showTitle();
        }

        public void toggleEyes() {
            // Each tap flips the flag and redraws both the title and the icon from it.
            titleHidden = !titleHidden;
            showTitle();
        }

        private void showTitle() {
            // Hidden shows a fixed mask of six asterisks, whatever the title's length.
            titleBar.setTitle(titleHidden ? "******" : title);
            ImageView eyes = findViewById(R.id.btnRight1);
            // The icon shows what a tap would do: while the title is hidden it offers showing,
            // while it is shown it offers hiding.
            eyes.setImageResource(titleHidden ? R.drawable.btn_eyes_show : R.drawable.btn_eyes_hide);
        }
    }
}
