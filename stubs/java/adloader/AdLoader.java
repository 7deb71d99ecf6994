package adloader;

import android.app.Activity;

import adevent.AdEventListener;

/**
 * Stand-in for the ad SDK's ad loader (ads are not rebuilt): no ad is served, so load and show put
 * nothing into the container.
 */
public class AdLoader {
    public final AdLoaderParams params;
    public final AdEventListener listener;

    public AdLoader(AdLoaderParams params, Activity activity, AdEventListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void load() {
    }

    public void show() {
    }

    public void destroy() {
    }
}
