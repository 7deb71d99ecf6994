/*
 * Wraps an inflated layout that holds one ImageView. It shows either an image file by URI or a
 * decrypted image passed in as bytes. Both setup methods make the image visible and then hand the
 * loading to QaUtils. imagePath records which source was shown last.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.LayoutIds;
import common.QaUtils;
import common.ViewIds;

public class WidgetImageView extends FrameLayout {

    public final ImageView imageView;
    /**
     * Holds the URI path from setupImage or the file name from setupEncryptImage, whichever ran
     * last. It stays empty until one of them runs.
     */
    public String imagePath = "";

    public WidgetImageView(@NonNull Context context) {
        this(context, null);
    }

    public WidgetImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LayoutIds.f_widget_image_view, this, true);
        imageView = findViewById(ViewIds.image);

    }

    public void setupImage(Uri uri) {
        imagePath = uri.getPath();
        imageView.setVisibility(VISIBLE);
        QaUtils.showImage(getContext(), uri, imageView);
    }

    public void setupEncryptImage(String fileName, byte[] bytes) {
        imagePath = fileName;
        imageView.setVisibility(VISIBLE);
        QaUtils.showImageBytes(getContext(), bytes, imageView, true);
    }


}
