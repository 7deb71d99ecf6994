package nativead;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK's native ad controller (ads are not rebuilt): it serves no ad.
 */
public class NativeAdController {
    public final NativeAdSource source;

    public NativeAdController(NativeAdSource source, Activity activity, Context context) {
        this.source = source;
    }

    public void destroy() {
    }
}
