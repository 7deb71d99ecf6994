package banner;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's banner settings (ads are not rebuilt): container and size in pixels.
 */
public class BannerAdConfig {
    public final Activity activity;
    public final ViewGroup container;
    public final int width;
    public final int height;

    public BannerAdConfig(Activity activity, ViewGroup container, int width, int height) {
        this.activity = activity;
        this.container = container;
        this.width = width;
        this.height = height;
    }
}
