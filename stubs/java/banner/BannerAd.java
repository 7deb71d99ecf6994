package banner;

/**
 * Stand-in for the ad SDK's banner (ads are not rebuilt): no ad is served, so show puts nothing
 * into the container.
 */
public class BannerAd {
    public BannerAd(BannerAdConfig config) {
    }

    public void show() {
    }

    public void destroy() {
    }
}
