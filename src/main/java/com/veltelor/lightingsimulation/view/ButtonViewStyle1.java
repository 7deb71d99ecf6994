/*
 * A compound button view. Its constructors inflate a fixed layout into the view itself and keep
 * references to the icon and label children, which the public setters then restyle.
 */
package com.veltelor.lightingsimulation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltelor.lightingsimulation.R;

public class ButtonViewStyle1 extends FrameLayout {

    public final ImageView iconView;
    public final TextView labelView;

    public ButtonViewStyle1(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonViewStyle1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below search them. If the layout lacks either id, that field is null and its setters
        // throw.
        inflater.inflate(R.layout.layout_button_style_1, this, true);
        iconView = findViewById(R.id.btnIcon);
        labelView = findViewById(R.id.txvLabel);
    }

    public void setLabelColor(@ColorInt int color) {
        labelView.setTextColor(color);
    }

    public void setupImage(@DrawableRes int imageSource) {
        // The drawable is set as the background, not the image source, so it stretches to the
        // view's bounds.
        iconView.setBackgroundResource(imageSource);
    }

    public void setupLabel(String label) {
        labelView.setText(label);
    }
}
