package adevent;

/**
 * Stand-in for the ad SDK's ad event listener (ads are not rebuilt): it hears no events, since the
 * stand-in loaders serve no ads.
 */
public class AdEventListener {
}
