package adloader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's loader parameters (ads are not rebuilt): it takes the container
 * and the ad slot, which serve no ad here.
 */
public class AdLoaderParams {
    public AdLoaderParams(ViewGroup container, Context context, Activity activity, String posId) {
    }
}
