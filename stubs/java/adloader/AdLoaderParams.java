package adloader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's loader parameters (ads are not rebuilt): the container and the ad slot.
 */
public class AdLoaderParams {
    public final ViewGroup container;
    public final Context context;
    public final Activity activity;
    public final String posId;

    public AdLoaderParams(ViewGroup container, Context context, Activity activity, String posId) {
        this.container = container;
        this.context = context;
        this.activity = activity;
        this.posId = posId;
    }
}
