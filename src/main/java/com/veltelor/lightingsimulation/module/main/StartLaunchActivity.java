/*
 * Routes app start-up. If privacy is accepted and AdManager reports its privacy flag unset, it
 * opens the main page at once. Otherwise it waits briefly, reads the meta_act value, and opens
 * either the main page plus the ad page or the privacy acceptance screen. Each branch that starts
 * a page then finishes this activity.
 */
package com.veltelor.lightingsimulation.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import c3.BaseActivity;

import com.veltelor.lightingsimulation.R;

import u3.AppConfigManager;

import v3.AdManager;
import v3.Logger;

public class StartLaunchActivity extends BaseActivity {

    public TextView tipText;
    /**
     * Left empty so the back key does nothing during launch.
     */
    public void onBackPressed() {
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_launch);
        tipText = findViewById(R.id.txvTip);
        if (AppConfigManager.getInstance().isPrivacyAccepted() && !AdManager.getInstance().isPrivacyShown()) {
            goToMain();
        } else {
            scheduleLaunch();
        }
    }

    public void onResume() {
        super.onResume();
        Logger.debug("LightingSimulation", "ChannelName2=oppo");
    }

    public final void scheduleLaunch() {
        if (isFinishing()) {
            return;
        }
        long delay;
        if (AppConfigManager.getInstance().isPrivacyAccepted()) {
            delay = 100;
        } else {
            // The delay is 100 ms when privacy is already accepted and 1500 ms otherwise, before
            // the privacy screen is shown.
            delay = 1500;
        }
        // Posting on tipText runs the check on the UI thread after the delay.
        tipText.postDelayed(() -> {
            checkMetaAdAndGo();
        }, delay);
    }

    private void checkMetaAdAndGo() {
        AdManager ads = AdManager.getInstance();
        String value = ads.getValue(this, "meta_act");
        // Any non-null value counts as an ad; the launch still goes on to the main page (with the
        // ad page) or the privacy page.
        boolean hasAd = value != null;
        Logger.info("AdLaunchActivity1", "meta:" + value);
        if (hasAd) {
            goToMainOrPrivacy();
            return;
        }
        goToMainOrPrivacy();
    }

    public final void openAdPage() {
        startActivity(new Intent("com.veltelor.lightingsimulation.ad-page"));
    }

    public final void goToMainOrPrivacy() {
        if (AppConfigManager.getInstance().isPrivacyAccepted()) {
            startActivity(new Intent("com.veltelor.lightingsimulation.main-page"));
            // The ad page is started after the main page, so it opens on top of it.
            openAdPage();
        } else {
            Intent intent = new Intent(this, AcceptPrivacyActivity.class);
            startActivity(intent);
        }
        finish();
    }

    public final void goToMain() {
        startActivity(new Intent("com.veltelor.lightingsimulation.main-page"));
        finish();
    }
}
