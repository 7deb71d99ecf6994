package banner;

/**
 * Stand-in for the ad SDK's banner (ads are not rebuilt): no ad is served, so show puts nothing
 * into the container.
 */
public class BannerAd {
    public final BannerAdConfig config;

    public BannerAd(BannerAdConfig config) {
        this.config = config;
    }

    public void show() {
    }

    public void destroy() {
    }
}
