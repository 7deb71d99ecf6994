/*
 * Web page screen that shows its parent's first right-hand button with the eyes icon; tapping it
 * calls toggleEyes on the inherited page view. The button is looked up and set up only after
 * super.onCreate has run.
 */
package com.veltelor.lightingsimulation.module.webview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.veltelor.lightingsimulation.R;

/**
 * CRMEB WebView 界面，在右侧显示眼睛按钮。
 */
public class CrmebWebViewActivity extends WebViewActivity {

    private void onRightButtonClick(View view) {
        pageView.toggleEyes();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView rightButton = pageView.findViewById(R.id.btnRight1);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.btn_eyes_show);
        rightButton.setOnClickListener(this::onRightButtonClick);
    }
}
