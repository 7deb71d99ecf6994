package banner;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's banner settings (ads are not rebuilt): it takes the container and
 * the size in pixels, which serve no ad here.
 */
public class BannerAdConfig {
    public BannerAdConfig(Activity activity, ViewGroup container, int width, int height) {
    }
}
