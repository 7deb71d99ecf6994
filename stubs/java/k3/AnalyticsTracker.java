package k3;

import android.util.Log;

import cn.jiguang.analytics.android.api.Event;

/**
 * Stand-in for the analytics service (not served): tracked events are logged.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void track(Event event) {
        Log.i("AnalyticsTracker", "" + event);
    }
}
