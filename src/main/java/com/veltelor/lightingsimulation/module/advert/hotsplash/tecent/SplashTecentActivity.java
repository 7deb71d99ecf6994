/*
 * Shows a full-screen splash ad, then opens MainActivity or just closes. onCreate stores the alert
 * flag and either loads the ad or first requests READ_PHONE_STATE. The permission result either
 * loads the ad or sends the user to the app settings page. The ad SDK reports back through the
 * SplashADListener methods. Dismissal goes through jumpToMainIfReady, which works with onResume
 * and onPause through canJump to hold the jump until the screen is in front. A failed load waits
 * out the rest of fetchTimeoutMs on the main-thread handler before leaving.
 */
package com.veltelor.lightingsimulation.module.advert.hotsplash.tecent;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import c3.BaseActivity;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.main.MainActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import v3.PrefsStore;

/**
 * 腾讯广告开屏
 */
public class SplashTecentActivity extends BaseActivity implements SplashADListener{

    public ViewGroup adContainer;
    public SplashAD splashAd;
    public ImageView splashHolder;

    /**
     * True means in the foreground: onResume sets it and onPause clears it.
     * jumpToMainIfReady also sets it while in the background, so the next onResume does the
     * deferred jump.
     */
    public boolean canJump = false;

    /**
     * Overwritten in onCreate from the need_start_demo_list extra, which defaults to false there,
     * so the initial true only holds before onCreate.
     */
    public boolean needStartDemoList = true;

    /**
     * 拉取开屏广告超时时间
     */
    public int fetchTimeoutMs = 2000;
    /**
     * 开始拉取广告时间
     */
    public long fetchStartTime = 0;
    /**
     * Bound to the main looper, so the delayed work posted by onNoAD runs on the UI thread and may
     * start activities and call finish.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    public final String adAlertKey = "KEY_AD_ALERT";


    @Override
    public boolean isSplashEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tecent_splash);
        adContainer = findViewById(R.id.splash_container);
        splashHolder = findViewById(R.id.splash_holder);

        boolean needLogo = getIntent().getBooleanExtra("need_logo", false); //是否需要有启动logo
        needStartDemoList = getIntent().getBooleanExtra("need_start_demo_list", false);

        if (!needLogo) {
            View appLogo = findViewById(R.id.app_logo);
            appLogo.setVisibility(View.GONE);
        }
        saveAlertAccepted(true);

        // With the flag set, the ad is fetched at once; otherwise the permission request goes
        // first, and its result callback starts the fetch.
        if (isAlertAccepted()) {
            fetchAndShowAd(this, adContainer, getPosId(), this, 0);
        } else {
            requestPermissionsAndLoadAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the runnable posted by onNoAD, so a destroyed splash never starts MainActivity or
        // calls finish later.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave the splash with it while
        // the ad runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }



    // 6.0+ 请求权限
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestPermissionsAndLoadAd() {
        List<String> lackedPermission = new ArrayList<>();
        // Only READ_PHONE_STATE is checked; if it is already granted, the ad loads with no dialog.
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (lackedPermission.size() == 0) {
            fetchAndShowAd(this, adContainer, getPosId(), this, 0);
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns true for an empty array, which Android delivers when a request is cancelled, so a
     * cancelled request passes this test.
     */
    public final boolean allPermissionsGranted(int[] grantResults) {
        boolean hasAllGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                hasAllGranted = false;
                break;
            }
        }
        return hasAllGranted;
    }

    public final void fetchAndShowAd(Activity activity, ViewGroup adContainer, String posId,
                                SplashADListener listener, int fetchTimeout) {
        // Start time that onNoAD reads to work out how much of the timeout is left.
        fetchStartTime = System.currentTimeMillis();

        splashAd = new SplashAD(activity, posId, listener, fetchTimeout);
        splashAd.showFullScreenAd(adContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // True here means jumpToMainIfReady already ran while the activity was paused, so the
        // deferred jump happens now; on the first resume canJump is still false.
        if (canJump) {
            jumpToMainIfReady();
        }
        canJump = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // && binds tighter than ||, so the ad loads either when request 1024 came back with every
        // permission granted, or when the alert flag is already stored as true, whatever the
        // grants.
        if (requestCode == 1024 && allPermissionsGranted(grantResults) || isAlertAccepted()) {
            fetchAndShowAd(this, adContainer, getPosId(), this, 0);
        } else {
            // Stores the flag before leaving for the settings screen, so on the next launch
            // onCreate and this check both take the ad path.
            saveAlertAccepted(true);
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        jumpToMainIfReady();
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i("AD_DEMO", "SplashADLoaded");
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");

    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
        /** 如果加载广告失败，则等满超时时间后跳转到主页 */
        long alreadyDelayMills = System.currentTimeMillis() - fetchStartTime;//已经等待的时间
        // Example with fetchTimeoutMs 2000: a failure after 500 ms waits 1500 ms more; after 2500
        // ms the delay is 0 and the jump is posted at once.
        long shouldDelayMills = alreadyDelayMills > fetchTimeoutMs ? 0 : fetchTimeoutMs - alreadyDelayMills;//根据设定的超时时间，判断还应该再等多久

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike jumpToMainIfReady, this does not look at canJump, so it may start
                // MainActivity and finish while the activity is in the background.
                if (isNeedStartDemoList(SplashTecentActivity.this)) {
                    Intent intent = new Intent(SplashTecentActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, shouldDelayMills);

    }

    @Override
    public void onPause() {
        super.onPause();
        canJump = false;
    }

    /**
     * 页面在前台时跳转到主页，否则等 onResume 后再跳转
     */
    public final void jumpToMainIfReady() {
        if (canJump) {
            // When need_start_demo_list was false, the splash just finishes and returns to
            // whatever was beneath it.
            if (needStartDemoList) {
                Intent intent = new Intent(SplashTecentActivity.this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            canJump = true;
        }
    }

    /**
     * 获取广告位id
     * */
    public final String getPosId() {
        // Ad slot id handed to SplashAD on every fetch.
        return "YOUR_SPLASH_POS_ID";
    }


    /**
     * 是否需要启动主页
     * @return
     */
    public static boolean isNeedStartDemoList(SplashTecentActivity activity) {
        return activity.needStartDemoList;
    }

    public final void saveAlertAccepted(boolean accept) {
        PrefsStore.getInstance().getPrefs().edit().putBoolean(adAlertKey, accept).apply();
    }

    public final boolean isAlertAccepted() {
        return PrefsStore.getInstance().getPrefs().getBoolean(adAlertKey, false);
    }
}
