// Stand-in for Tencent's ad SDK (com.qq.e), which is an outside ad service: a splash ad that never
// has an ad to show, so it reports onNoAD and the screen moves on.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchTimeout) {
        this.listener = listener;
    }

    public void showFullScreenAd(ViewGroup container) {
        listener.onNoAD(new AdError(5004, "no ad"));
    }
}
