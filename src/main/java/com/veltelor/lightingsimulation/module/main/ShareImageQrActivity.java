/*
 * Builds a QR code for a share link that carries the user's id, optionally passing a snapshot of
 * the logo view to the QR maker, and shares a snapshot of the whole layout. Generation starts on
 * first window focus and on each logo toggle. The logo is captured on the UI thread, the QR bitmap
 * is made on a new thread, and the result is posted back to the image view.
 */
package com.veltelor.lightingsimulation.module.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import c3.BaseActivity;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.api.LsUser;

import i3.ApiService;

import s3.ShareManager;

import u3.UserSession;

import v3.QrCodeUtil;
import v3.ToastUtil;

public class ShareImageQrActivity extends BaseActivity {

    public ImageView logoImage, qrImage;
    public boolean generated = false, logoEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image_qr);
        logoImage = findViewById(R.id.imgLogo);
        qrImage = findViewById(R.id.imgQr);
        // Each tap flips logoEnabled and starts a fresh generation with or without the logo.
        findViewById(R.id.btnLogoToggle).setOnClickListener((v) -> {
            logoEnabled = !logoEnabled;
            refreshQrAsync();
        });
        findViewById(R.id.btnShare).setOnClickListener(this::onShareClicked);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waits for first focus so the logo view is laid out and can be captured; generated keeps
        // later focus changes from rebuilding the code.
        if (!hasFocus) return;
        if (generated) return;
        generated = true;
        refreshQrAsync();
    }

    public final void refreshQrAsync() {
        runOnUiThread(() -> {
            generateQrCode();
        });
    }

    private void showQr(Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
    }

    public final void generateQrCode() {
        Bitmap logo = logoEnabled ? captureView(R.id.imgLogo) : null;
        // The logo is snapshotted here on the UI thread; only the encoding runs on the new thread.
        new Thread(() -> createQrBitmap(logo)).start();
    }

    private void createQrBitmap(Bitmap logo) {
        // 130 dp scaled by screen density, for example 390 px at density 3.0.
        int qrSize = (int) dpToPx(130);
        Bitmap qr = QrCodeUtil.createQr(buildShareUrl(), qrSize, getResources().getColor(R.color.black), logo);
        if (qr == null) {
            ToastUtil.show("生成失败，请联系开发者");
            return;
        }
        // Posts back because views may only be touched on the UI thread.
        runOnUiThread(() -> showQr(qr));
    }

    public final String buildShareUrl() {
        LsUser user = UserSession.instance.getUser();
        // Without a logged-in user, the link ends in ?t=-.
        String uid = user != null ? user.getMySpreadUid() : "-";
        return ApiService.baseUrl + "?t=" + uid;
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final Bitmap captureView(int viewId) {
        View view = findViewById(viewId);
        view.setDrawingCacheEnabled(true);
        // Copies the cache before disabling it, since disabling the drawing cache releases the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public final void shareLayoutImage() {
        Bitmap bitmap = captureView(R.id.layoutImage);
        ShareManager.getInstance().shareBitmap(bitmap);
    }

    private void onShareClicked(View btn) {
        shareLayoutImage();
    }
}
