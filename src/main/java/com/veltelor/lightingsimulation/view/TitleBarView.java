package com.veltelor.lightingsimulation.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltelor.lightingsimulation.R;

/**
 * A screen's title bar: back button, title, and a right button (btnRight1) hidden until a screen
 * shows it. Back finishes the screen unless a listener is set.
 */
public class TitleBarView extends LinearLayout {

    public TextView titleText;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.colorPrimary);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        titleText = findViewById(R.id.txvTitle);
        setOnBackClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        findViewById(R.id.btnBack).setOnClickListener(listener);
    }
}
