/*
 * Shows a web page in a dialog with confirm, cancel and close buttons, and can host two ads: a
 * loader-driven ad and a banner. Callers set the texts, address, listener and showAd before the
 * first show, since onCreate reads them once while building the view. show() lets the base class
 * create the view first, so the ads exist by the time it calls their show methods. Dismissal
 * through dismiss() or through the listener registered in onCreate destroys both ads, nulls their
 * fields and notifies the listener.
 */
package com.veltelor.lightingsimulation.view.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.veltelor.lightingsimulation.R;

import adevent.AdEventListener;
import adloader.AdLoader;
import adloader.AdLoaderParams;
import banner.BannerAd;
import banner.BannerAdConfig;

public class XWebviewDialog extends Dialog {

    /**
     * Kept for the ad SDK, which receives both the activity and its application context.
     */
    public final Activity activity;

    public XWebviewListener listener;

    public String cancelText;

    public String confirmText;

    public String url;

    public WebView webView;

    /**
     * Read in onCreate, show and dismiss. Changing it after the first show neither creates nor
     * removes ad slots, because onCreate runs only once per dialog.
     */
    public boolean showAd = false;

    public AdLoader adLoader;
    public BannerAd bannerAd;

    public View closeButton;

    public XWebviewDialog(@NonNull Activity activity) {
        super(activity, R.style.selectDialog);
        this.activity = activity;
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    /**
     * Runs after each dismissal. When showAd is set, these destroy calls repeat those in
     * dismiss(), which is harmless because each destroy nulls its field and skips when it is
     * already null.
     */
    private void onDismissed(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }
        destroyAdLoader();
        destroyBannerAd();
    }

    /**
     * Ads are destroyed after the window is removed, and their references dropped, so a later show
     * or dismissal does not reach a destroyed ad.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (this.showAd) {
            destroyAdLoader();
            destroyBannerAd();
        }
    }

    /**
     * Nulling the field after destroy makes a second call a no-op and lets show skip the ad.
     */
    public final void destroyAdLoader() {
        if (this.adLoader != null) {
            this.adLoader.destroy();
            this.adLoader = null;
        }
    }

    public final void destroyBannerAd() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
    }

    public final void setupAds() {
        ViewGroup adLayout = findViewById(R.id.adLayout);
        // GONE rather than INVISIBLE, so the ad area takes no space when ads are off.
        adLayout.setVisibility(this.showAd ? View.VISIBLE : View.GONE);
        if (this.showAd) {
            ViewGroup adContainer1 = findViewById(R.id.adLayout1);
            initAdLoader(adContainer1);

            ViewGroup adContainer2 = findViewById(R.id.adLayout2);
            initBannerAd(adContainer2);
        }
    }

    public final void initAdLoader(ViewGroup adContainer) {
        AdLoaderParams params = new AdLoaderParams(adContainer,
                activity.getApplicationContext(), activity, "YOUR_AD_PLACEMENT_ID");
        this.adLoader = new AdLoader(params, activity, new AdEventListener());
    }

    public final void initBannerAd(ViewGroup adContainer) {
        int adWidth = adContainer.getMeasuredWidth();
        // No layout pass has happened while onCreate runs, so the measured width is 0 and the
        // banner gets 640 pixels. The height always comes from a dimension resource.
        if (adWidth == 0) {
            adWidth = 640;  //设置默认宽度
        }

        int adHeight = (int) (adContainer.getResources().getDimension(R.dimen.simpe_ad_dialog_height_2));
        BannerAdConfig bannerAdConfig = new BannerAdConfig(this.activity, adContainer, adWidth, adHeight);
        this.bannerAd = new BannerAd(bannerAdConfig);
    }

    public final void setupWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                // true 表示不调用外部浏览器
                return true;
            }

        });

        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // 打开js交互
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_x_webview_dialog);
        // Ads are built here, inside onCreate, so they exist by the time show() calls them.
        setupAds();

        closeButton = findViewById(R.id.btnCloseWebView);
        closeButton.setOnClickListener(this::onCloseClick);

        Button confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this::onConfirmClick);

        Button cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this::onCancelClick);

        // Registering here means the listener's onDismiss and the ad cleanup run on every
        // dismissal, including a cancel.
        setOnDismissListener(this::onDismissed);

        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        WebView webview = findViewById(R.id.webview);
        this.webView = webview;
        setupWebView(this.webView);
        webview.loadUrl(url);
    }

    public void setListener(XWebviewListener listener) {
        this.listener = listener;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void show() {
        // On the first call the base class runs onCreate, which builds the ads, so the ad calls
        // must come after it. After a dismissal the ads are destroyed and nulled and onCreate does
        // not run again, so a later show skips them.
        super.show();
        if (this.showAd) {
            //show ad
            if (this.adLoader != null) {
                this.adLoader.show();
            }
            if (this.bannerAd != null) {
                this.bannerAd.show();
            }
        }
    }

    public interface XWebviewListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);

        void onDismiss();
    }
}
