package nativead;

import android.content.Context;

/**
 * Stand-in for the ad SDK's native ad slot (ads are not rebuilt).
 */
public class NativeAdSource {
    public NativeAdSource(String posId, Context context) {
    }
}
