package k3;

import android.util.Log;

import cn.jiguang.analytics.android.api.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service (not served): tracked events are logged and kept in memory.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public final List<Event> events = new ArrayList<>();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(Event event) {
        Log.i("AnalyticsTracker", "" + event);
        events.add(event);
    }
}
