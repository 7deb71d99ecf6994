/*
 * A dialog that shows a web page in a WebView with confirm and cancel buttons, and reports button
 * taps to a listener. Callers set the listener, button texts and page address before the dialog is
 * first shown, because onCreate reads them once while building the view. The dialog never
 * dismisses itself; the listener receives the dialog and decides whether to close it.
 */
package com.veltelor.lightingsimulation.view.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.veltelor.lightingsimulation.R;

public class PrivacyConfirmDialog extends Dialog {

    /**
     * When null, button taps do nothing and the dialog stays open.
     */
    public PrivacyConfirmListener listener;

    public String cancelText;

    public String confirmText;

    public String url;

    public WebView webView;

    public PrivacyConfirmDialog(@NonNull Activity activity) {
        super(activity, R.style.selectDialog);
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
     * Keeps every link the page follows inside this WebView by loading it here and returning true.
     * It also turns on JavaScript and wide-viewport scaling so the page fits the dialog's width.
     */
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

    public void setListener(PrivacyConfirmListener listener) {
        this.listener = listener;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_confirm_privacy_dialog);

        Button confirmBtn = findViewById(R.id.btn_confirm);
        // Method references bind the clicks to the private handlers, which forward to the
        // listener.
        confirmBtn.setOnClickListener(this::onConfirmClick);

        Button cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this::onCancelClick);

        // A null or empty text leaves the label the layout defines.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        WebView webview = findViewById(R.id.webview);
        // The field keeps the view so callers can reach the loaded page after creation.
        this.webView = webview;
        setupWebView(this.webView);
        webview.loadUrl(url);
    }

    public interface PrivacyConfirmListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }
}
