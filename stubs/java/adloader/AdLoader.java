package adloader;

import android.app.Activity;

import adevent.AdEventListener;

/**
 * Stand-in for the ad SDK's ad loader (ads are not rebuilt): no ad is served, so load and show put
 * nothing into the container.
 */
public class AdLoader {
    public AdLoader(AdLoaderParams params, Activity activity, AdEventListener listener) {
    }

    public void load() {
    }

    public void show() {
    }

    public void destroy() {
    }
}
