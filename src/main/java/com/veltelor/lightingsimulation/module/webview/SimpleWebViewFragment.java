/*
 * Creates a WebView each time the fragment's view is created, loads the URL kept in its arguments,
 * and destroys the WebView when the view goes.
 */
package com.veltelor.lightingsimulation.module.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A web page inside a screen: the page at the "url" argument, links opening in place. The title
 * is not shown.
 */
public class SimpleWebViewFragment extends Fragment {

    public WebView webView;

    public static SimpleWebViewFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        // The URL goes into the arguments rather than a field because Android restores a
        // fragment's arguments when it recreates the fragment.
        args.putString("url", url);
        SimpleWebViewFragment fragment = new SimpleWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString("url"));
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
    }
}
