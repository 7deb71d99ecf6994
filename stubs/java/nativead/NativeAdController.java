package nativead;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK's native ad controller (ads are not rebuilt): it serves no ad.
 */
public class NativeAdController {
    public NativeAdController(NativeAdSource source, Activity activity, Context context) {
    }

    public void destroy() {
    }
}
